/*
 * Base class for the hot-quotes Bid and Offer price initiators; subclasses supply only a name and
 * their defaults. The user may change the side, order type, lots type and trade action, but not
 * the price type. When aggregation is off and entire lots are selected, the lots come from the
 * clicked price's volume, with 0 for a null price; otherwise the inherited rule applies.
 */
package com.peltalor.tools.hotquotes.tradeinitiators;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public abstract class HQPriceTradeInitiator extends TradeInitiator
{
    /**
     * Held per instance, but each subclass exposes one shared INSTANCE, so setAggregate affects
     * every table that uses that initiator.
     */
    boolean isAggregate = true;   
    
    protected TradeInitiator link;
	
	public HQPriceTradeInitiator(String name)
	{
		super(name);
	}
	
	public boolean canChangeBuySell()
	{
		return true;
	}
    
	public boolean canChangeOrderType()
	{
	    return true;
	}

	public boolean canChangePriceType()
	{
	    return false;
	}
	
	public boolean canChangeLotsType()
	{
	    return true;
	}

    public boolean canChangeTradeAction()
    {
        return true;
    }
	
	public TradeInitiator getBuySellLinked()
	{
		return null;
	}
    
    public void setAggregate(boolean aggregate)
    {
        isAggregate = aggregate;
    }
    
    @Override
    public int getLots(OrderHandler orderHandler, Price price)
    {
        if ((isAggregate == false) && (getLotsType() == LotsType.LOTS_ENTIRE))
        {
            if (price != null)
            {
                return price.getVolume();
            }
            else
            {
                return 0;
            }
        }
        else
        {
            return super.getLots(orderHandler, price);
        }
    }
}
