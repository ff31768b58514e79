/*
 * A shared initiator tagged RCLICK_ON_OFFER_VOLUME_INITIATOR. Its defaults are a SELL with entered
 * lots and the action NO_ACTION, with the integers 1 and 1.
 */
package com.peltalor.tools.spreadgrid.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class GrdRightClickOfferVolumeTradeInitiator extends GrdVolumeTradeInitiator {
	/**
	 * Declared as the base TradeInitiator type, so callers see only that API through INSTANCE.
	 */
	public static final TradeInitiator INSTANCE = new GrdRightClickOfferVolumeTradeInitiator();

	public GrdRightClickOfferVolumeTradeInitiator() {
		super("RCLICK_ON_OFFER_VOLUME_INITIATOR");
	}

	@Override
	public void setDefaults() {
		setDefaults(TradeActionCreator.NO_ACTION, BuySell.SELL, LotsType.LOTS_ENTERED, 1, 1);
	}
}
