/*
 * A shared initiator tagged RCLICK_ON_BID_VOLUME_INITIATOR. Its defaults are a BUY with entered
 * lots and the action NO_ACTION, with the integers 0 and 1.
 */
package com.peltalor.tools.spreadgrid.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class GrdRightClickBidVolumeTradeInitiator extends GrdVolumeTradeInitiator {
	/**
	 * Declared as the base TradeInitiator type, so callers see only that API through INSTANCE.
	 */
	public static final TradeInitiator INSTANCE = new GrdRightClickBidVolumeTradeInitiator();

	public GrdRightClickBidVolumeTradeInitiator() {
		super("RCLICK_ON_BID_VOLUME_INITIATOR");
	}

	@Override
	public void setDefaults() {
		setDefaults(TradeActionCreator.NO_ACTION, BuySell.BUY, LotsType.LOTS_ENTERED, 0, 1);
	}
}
