/*
 * Abstract trade initiator for clicks on a price level that lets order type, lots type, buy/sell
 * and trade action be changed but keeps the price type fixed. Subclasses give the name and call
 * setDefaults, while getLots sizes the order either by the inherited rule or from the clicked
 * level's volume.
 */
package com.peltalor.tools.dom.tradeinitiators;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public abstract class DOMClickOnPrice extends TradeInitiator
	{
    TradeInitiator link;
    /**
     * Starts true, so getLots keeps the inherited sizing until setAggregate(false) is called.
     */
    boolean isAggregate = true;

    public DOMClickOnPrice(String name) {
			super(name);
			}

    public boolean canChangeOrderType() {
			return true;
			}

    public boolean canChangeLotsType() {
			return true;
			}

    public boolean canChangeBuySell() {
			return true;
			}

    public TradeInitiator getBuySellLinked() {
			return link;
			}

    public boolean canChangeTradeAction() {
			return true;
			}

    public boolean canChangePriceType() {
			return false;
			}

    public void setAggregate(boolean isAggregate) {
			this.isAggregate = isAggregate;
			}

    /**
     * Example: with isAggregate false and lots type LOTS_ENTIRE, a Price whose getVolume() is 30
     * yields 30 lots; aggregate mode or any other lots type goes to TradeInitiator.getLots.
     */
    @Override
    public int getLots(OrderHandler orderManager, Price price) {
			// in aggregate mode the entire-lots setting is ignored
    	if (isAggregate || getLotsType() != LotsType.LOTS_ENTIRE)
    		return super.getLots(orderManager, price);
    	else {
    		// don't use priceLevel quantity instead use volume from the price level
    		return price.getVolume();
    		}
    	}
	}
