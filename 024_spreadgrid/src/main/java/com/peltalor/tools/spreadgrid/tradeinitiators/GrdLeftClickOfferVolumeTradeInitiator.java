/*
 * A single shared volume initiator tagged LCLICK_ON_OFFER_VOLUME_INITIATOR. Its defaults are a BUY
 * with entered lots, using CONFIRM_TRADE, with the integers 1 and 1.
 */
package com.peltalor.tools.spreadgrid.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class GrdLeftClickOfferVolumeTradeInitiator extends GrdVolumeTradeInitiator {
	public static final GrdLeftClickOfferVolumeTradeInitiator INSTANCE = new GrdLeftClickOfferVolumeTradeInitiator();
	
	/**
	 * A private constructor keeps INSTANCE as the only object.
	 */
	private GrdLeftClickOfferVolumeTradeInitiator() {
		super("LCLICK_ON_OFFER_VOLUME_INITIATOR");
	}

	@Override
	public void setDefaults() {
		setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.BUY, LotsType.LOTS_ENTERED, 1, 1);
	}
}
