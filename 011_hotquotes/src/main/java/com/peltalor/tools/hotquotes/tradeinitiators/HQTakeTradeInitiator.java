/*
 * Sets up a single shared trade initiator, reached through INSTANCE, whose buy/sell side and price
 * type are fixed but whose order type, lots type and trade action may change. It accepts only
 * fixed sets of trade action creators and order types. When aggregation is off and lots are
 * LOTS_ENTIRE, it sizes the trade from the given price's volume instead of the superclass
 * calculation.
 */
package com.peltalor.tools.hotquotes.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class HQTakeTradeInitiator extends TradeInitiator {
	
	/**
	 * Starts true, so getLots defers to the superclass until setAggregate(false) is called.
	 */
	boolean isAggregate = true;

	/**
	 * The constructor is private, so this eagerly built instance is the only one.
	 */
	public static final HQTakeTradeInitiator INSTANCE = new HQTakeTradeInitiator(); 
	
	protected TradeInitiator link;

	private HQTakeTradeInitiator() {
		super("LCLICK_ON_TAKE_INITIATOR");
	}

	public void setDefaults() {
		setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.BUY, LotsType.LOTS_ENTIRE, 1, 2);
	}

	public boolean canChangeBuySell() {
		return false;
	}
	
	public boolean canChangeOrderType() {
		return true;
	}

	@Override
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
		return null;
	}

	public boolean supportsTradeActionCreator(TradeActionCreator docCreator) {
		if(docCreator.equals(TradeActionCreator.DIRECT_TRADE)) return true;
		if(docCreator.equals(TradeActionCreator.CONFIRM_TRADE)) return true;
		// Ticket trades are accepted only when the session context does not report isJTrader;
		// one-side ticket trades are accepted either way.
		if (!SessionContext.getSessionContext().isJTrader()){
			if(docCreator.equals(TradeActionCreator.TICKET_TRADE)) return true;
		}
		if(docCreator.equals(TradeActionCreator.ONE_SIDE_TICKET_TRADE)) return true;
		if(docCreator.equals(TradeActionCreator.NO_ACTION)) return true;
		return false;
	}

	public boolean supportsPriceTicker() {
		return false;
	}

	public boolean supportsOrderType(int type) {
		if (type == 2 ||
				type == 1 ||
				type == 51) return true;
		return false;
	}
	
	public void setAggregate(boolean isAggregate) {
		this.isAggregate = isAggregate;
	}
	
	public int getLots(OrderHandler handler, Price price) {
		// Example: with aggregation off and LOTS_ENTIRE, a price with volume 7 yields 7 lots and a
		// null price yields 0; every other combination falls through to the superclass.
		if (!isAggregate) {
			if (getLotsType() == LotsType.LOTS_ENTIRE) {
				if (price != null) return price.getVolume(); else return 0;
			}
		}
		return super.getLots(handler, price);
	}

	public boolean allowZeroLots() {
		return true;
	}
	
}
