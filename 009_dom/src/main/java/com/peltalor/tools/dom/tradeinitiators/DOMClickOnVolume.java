/*
 * Abstract trade initiator for clicks on a volume cell, with the same permissions as the price
 * variant: everything but price type may change. getLots chooses between inherited sizing and the
 * level's volume using the aggregate flag and the current lots type.
 */
package com.peltalor.tools.dom.tradeinitiators;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public abstract class DOMClickOnVolume extends TradeInitiator
	{
	TradeInitiator linked = null;
	/**
	 * Defaults to true, so the level volume branch in getLots stays unused until
	 * setAggregate(false).
	 */
	boolean isAggregate = true;

	public DOMClickOnVolume(String name) {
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
		return linked;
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
	 * Example: with aggregate off and LOTS_ENTIRE selected, a level with volume 12 gives 12 lots;
	 * otherwise the superclass decides the count.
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
