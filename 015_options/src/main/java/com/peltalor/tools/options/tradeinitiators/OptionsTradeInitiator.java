/*
 * Each instance fixes a trade side, price type and order type, and installs them as defaults
 * together with the confirm-trade action and entered lots; setDefaults() later reapplies those
 * stored values.
 */
package com.peltalor.tools.options.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

class OptionsTradeInitiator extends TradeInitiator {

	private BuySell buySell;
	
	private int priceType;

	private int orderType;
	
	public OptionsTradeInitiator(String key, BuySell pBuySell, int pPriceType, int pOrderType) {
		super(key);
		
		buySell = pBuySell;
		
		priceType = pPriceType;
		
		orderType = pOrderType;
		
		// This passes the same values as the no-argument setDefaults, so construction and a later
		// reset produce identical defaults.
		setDefaults(TradeActionCreator.CONFIRM_TRADE, buySell, LotsType.LOTS_ENTERED, priceType, pOrderType);
	}
	
	/**
	 * The side, order type and trade action may be edited, while the lots type and price type stay
	 * locked to the stored defaults.
	 */
	public boolean canChangeBuySell () { return true; }
	public boolean canChangeLotsType () { return false; }
	public boolean canChangeOrderType () { return true; }
	public boolean canChangePriceType () { return false; }
	public boolean canChangeTradeAction () { return true; }
	
	public TradeInitiator getBuySellLinked () { return null; }
	
	public void setDefaults () {
		setDefaults(TradeActionCreator.CONFIRM_TRADE, buySell, LotsType.LOTS_ENTERED, priceType, orderType);
	}
}
