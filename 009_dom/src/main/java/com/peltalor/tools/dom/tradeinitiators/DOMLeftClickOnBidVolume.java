/*
 * Left-click initiator for bid volume cells, with defaults CONFIRM_TRADE, SELL and LOTS_ENTIRE.
 */
package com.peltalor.tools.dom.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class DOMLeftClickOnBidVolume extends DOMClickOnVolume 
	{
	public static final DOMClickOnVolume INSTANCE = new DOMLeftClickOnBidVolume();

	/**
	 * Public, so more instances than INSTANCE can exist, each with its own settings and aggregate
	 * flag.
	 */
	public DOMLeftClickOnBidVolume() {
		super("LCLICK_ON_DOM_BID_VOLUME_INITIATOR");
		}

	public void setDefaults() {
		setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.SELL, LotsType.LOTS_ENTIRE, 0, 2);
		}
	}
