/*
 * Defines the one shared initiator for a left click on the Hit column. It defaults to a confirmed
 * SELL of the entire lots and keeps the side fixed. When aggregation is switched off, it takes the
 * lots from the clicked price's volume. Because the constructor is private and only INSTANCE
 * exists, setAggregate changes the behaviour for every table that uses it.
 */
package com.peltalor.tools.hotquotes.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class HQHitTradeInitiator extends TradeInitiator
{
    /**
     * Defaults to true, so getLots falls through to the inherited calculation until
     * setAggregate(false) is called.
     */
    boolean isAggregate = true;
   
    public static final HQHitTradeInitiator INSTANCE = new HQHitTradeInitiator();

    protected TradeInitiator link;
    
	private HQHitTradeInitiator()
	{
		super("LCLICK_ON_HIT_INITIATOR");	
	}
	
	public void setDefaults()
	{
		// The side is SELL, and because canChangeBuySell returns false the user cannot switch it.
		setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.SELL, LotsType.LOTS_ENTIRE, 0, 2);
	}
	
    public boolean canChangeBuySell()
    {
        return false;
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
	
	/**
	 * Always accepts the direct, confirm, one-side ticket and no-action creators; the ticket
	 * creator is accepted only outside a JTrader session.
	 */
	public boolean supportsTradeActionCreator(TradeActionCreator tradeActionCreator)
	{
		if (tradeActionCreator.equals(TradeActionCreator.DIRECT_TRADE))
		{
			return true;
		}
		else if (tradeActionCreator.equals(TradeActionCreator.CONFIRM_TRADE))			
		{
			return true;
		}
		else if (!SessionContext.getSessionContext().isJTrader() && tradeActionCreator.equals(TradeActionCreator.TICKET_TRADE))
		{
			return true;
		}
		else if (tradeActionCreator.equals(TradeActionCreator.ONE_SIDE_TICKET_TRADE))
		{
			return true;
		}
		else if (tradeActionCreator.equals(TradeActionCreator.NO_ACTION))
		{
			return true;
		}
		else
			return false;
	}

    public boolean supportsPriceTicker()
    {
        return false;
    }

	public boolean supportsOrderType(int orderTypeID)
	{
		if ((orderTypeID == 2) || (orderTypeID == 1) || (orderTypeID == 51))
			return true;
		else
			return false;
	}
    
    public void setAggregate(boolean aggregate)
    {
        isAggregate = aggregate;
    }
    
    @Override
    public int getLots(OrderHandler orderHandler, Price price)
    {
        // With aggregation off and entire lots selected, the lots equal the clicked price's
        // volume, so a price with volume 25 gives 25. A null price gives 0, which allowZeroLots
        // permits.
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
    
    public boolean allowZeroLots()
    {
        return true;
    }

}
