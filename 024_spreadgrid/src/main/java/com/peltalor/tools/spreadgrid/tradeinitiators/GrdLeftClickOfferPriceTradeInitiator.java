/*
 * A single shared price initiator tagged LCLICK_ON_OFFER_PRICE_INITIATOR. Its defaults are a BUY
 * with entered lots, using CONFIRM_TRADE, with the integers 1 and 2.
 */
package com.peltalor.tools.spreadgrid.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class GrdLeftClickOfferPriceTradeInitiator extends GrdPriceTradeInitiator {	
	public static final GrdLeftClickOfferPriceTradeInitiator INSTANCE = new GrdLeftClickOfferPriceTradeInitiator();
	
	/**
	 * A private constructor keeps INSTANCE as the only object.
	 */
	private GrdLeftClickOfferPriceTradeInitiator() {
		super("LCLICK_ON_OFFER_PRICE_INITIATOR");
	}

	@Override
	public void setDefaults() {
		setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.BUY, LotsType.LOTS_ENTERED, 1, 2);
	}
}
