/*
 * A single shared initiator tagged RCLICK_ON_BID_PRICE_INITIATOR. Its defaults are a BUY with
 * entered lots, using CONFIRM_TRADE. It extends GrdVolumeTradeInitiator, so getBuySellLinked
 * returns that class's linked field.
 */
package com.peltalor.tools.spreadgrid.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class GrdRightClickBidPriceTradeInitiator extends GrdVolumeTradeInitiator {
	public static final GrdRightClickBidPriceTradeInitiator INSTANCE = new GrdRightClickBidPriceTradeInitiator();
	
	/**
	 * A private constructor keeps INSTANCE as the only object.
	 */
	private GrdRightClickBidPriceTradeInitiator() {
		super("RCLICK_ON_BID_PRICE_INITIATOR");
	}

	@Override
	public void setDefaults() {
		setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.BUY, LotsType.LOTS_ENTERED, 0, 2);
	}
}
