/*
 * A single shared price initiator tagged RCLICK_ON_OFFER_PRICE_INITIATOR. Its defaults are a SELL
 * with entered lots, using CONFIRM_TRADE, with the integers 1 and 2.
 */
package com.peltalor.tools.spreadgrid.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class GrdRightClickOfferPriceTradeInitiator extends GrdPriceTradeInitiator {
	public static final GrdRightClickOfferPriceTradeInitiator INSTANCE = new GrdRightClickOfferPriceTradeInitiator();
	
	/**
	 * A private constructor keeps INSTANCE as the only object.
	 */
	private GrdRightClickOfferPriceTradeInitiator() {
		super("RCLICK_ON_OFFER_PRICE_INITIATOR");
	}

	@Override
	public void setDefaults() {
		setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.SELL, LotsType.LOTS_ENTERED, 1, 2);
	}
}
