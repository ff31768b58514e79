/*
 * Single shared left-click initiator for bid accumulation cells, whose defaults are CONFIRM_TRADE,
 * SELL and LOTS_ENTIRE.
 */
package com.peltalor.tools.dom.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class DOMLeftClickOnBidAccum extends DOMClickOnVolume 
	{
	/**
	 * Built once at class load; the private constructor makes this the only instance.
	 */
	public static final DOMClickOnVolume INSTANCE = new DOMLeftClickOnBidAccum();

	public boolean isAggregate = true;
	
	private DOMLeftClickOnBidAccum() {
		super("LCLICK_ON_DOM_BID_ACCUM_INITIATOR");
		}

	public void setDefaults() {
		setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.SELL, LotsType.LOTS_ENTIRE, 0, 1);
		}
	}
