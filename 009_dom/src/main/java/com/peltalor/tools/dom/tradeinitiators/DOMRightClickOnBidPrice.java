/*
 * Single shared right-click initiator for bid price cells, with defaults NO_ACTION, SELL and
 * LOTS_ENTERED.
 */
package com.peltalor.tools.dom.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class DOMRightClickOnBidPrice extends DOMClickOnPrice 
	{
	/**
	 * Built once at class load; the private constructor keeps it the only instance.
	 */
	public static final DOMClickOnPrice INSTANCE = new DOMRightClickOnBidPrice();

	private DOMRightClickOnBidPrice() {
		super("RCLICK_ON_DOM_BID_PRICE_INITIATOR");
		}

	public void setDefaults() {
		setDefaults(TradeActionCreator.NO_ACTION, BuySell.SELL, LotsType.LOTS_ENTERED, 0, 2);
		}
	}
