/*
 * A single shared trade initiator tagged LCLICK_ON_BID_PRICE_INITIATOR. Its defaults are a SELL
 * with entered lots, using CONFIRM_TRADE as the action. Its edit permissions come from
 * GrdPriceTradeInitiator.
 */
package com.peltalor.tools.spreadgrid.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class GrdLeftClickBidPriceTradeInitiator extends GrdPriceTradeInitiator {	
	public static final GrdLeftClickBidPriceTradeInitiator INSTANCE = new GrdLeftClickBidPriceTradeInitiator();
	
	/**
	 * A private constructor leaves INSTANCE as the only object of this class.
	 */
	private GrdLeftClickBidPriceTradeInitiator() {
		super("LCLICK_ON_BID_PRICE_INITIATOR");
	}

	@Override
	public void setDefaults() {
		setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.SELL, LotsType.LOTS_ENTERED, 0, 2);
	}
}
