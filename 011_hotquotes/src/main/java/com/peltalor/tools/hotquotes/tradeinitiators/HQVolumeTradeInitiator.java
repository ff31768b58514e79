/*
 * Abstract base for labelled trade initiators that allow buy/sell, order type, lots type and trade
 * action to change while keeping the price type fixed.
 */
package com.peltalor.tools.hotquotes.tradeinitiators;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public abstract class HQVolumeTradeInitiator extends TradeInitiator {

	boolean isAggregate = true;
	
	/**
	 * Package-private and initially null; getBuySellLinked returns it as is.
	 */
	TradeInitiator linked = null; 
	
	public boolean canChangeBuySell() {
		return true;
	}
	
	public boolean canChangeOrderType() {
		return true;
	}
	
	public boolean canChangePriceType() {
		return false;
	}
	
	public boolean canChangeLotsType() {
		return true;
	}
	
	public boolean canChangeTradeAction() {
		return true;
	}
	
	public TradeInitiator getBuySellLinked() {
		return linked;
	}
	
	public HQVolumeTradeInitiator(String label) {
		super(label);
	}
	
	public void setAggregate(boolean isAggregate) {
		this.isAggregate = isAggregate;
	}
	
	public int getLots(OrderHandler handler, Price price) {
		// Non-aggregate with LOTS_ENTIRE uses the price's own volume, or 0 for a null price;
		// otherwise the superclass decides.
		if (!isAggregate) {
			if (getLotsType() == LotsType.LOTS_ENTIRE) {
				if (price != null) return price.getVolume(); else return 0;
			}
		}
		return super.getLots(handler, price);
	
	}
}
