/*
 * Right-click initiator for bid accumulation cells, with defaults NO_ACTION, SELL and
 * LOTS_ENTERED.
 */
package com.peltalor.tools.dom.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class DOMRightClickOnBidAccum extends DOMClickOnVolume 
	{
	public static final DOMClickOnVolume INSTANCE = new DOMRightClickOnBidAccum();

	public DOMRightClickOnBidAccum() {
		super("RCLICK_ON_DOM_BID_ACCUM_INITIATOR");
		}

	/**
	 * Under LOTS_ENTERED, getLots defers to TradeInitiator.getLots until the lots type is switched
	 * to LOTS_ENTIRE.
	 */
	public void setDefaults() {
		setDefaults(TradeActionCreator.NO_ACTION, BuySell.SELL, LotsType.LOTS_ENTERED, 0, 2);
		}
	}
