/*
 * A single shared initiator tagged LCLICK_ON_BID_VOLUME_INITIATOR. Its defaults are a SELL with
 * entered lots, using CONFIRM_TRADE, with the integers 0 and 1. It inherits the permission flags
 * and linked lookup of GrdVolumeTradeInitiator.
 */
package com.peltalor.tools.spreadgrid.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class GrdLeftClickBidVolumeTradeInitiator extends GrdVolumeTradeInitiator {
	public static final GrdLeftClickBidVolumeTradeInitiator INSTANCE = new GrdLeftClickBidVolumeTradeInitiator();
	
	private GrdLeftClickBidVolumeTradeInitiator() {
		super("LCLICK_ON_BID_VOLUME_INITIATOR");
	}

	@Override
	public void setDefaults() {
		setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.SELL, LotsType.LOTS_ENTERED, 0, 1);
	}
}
