/*
 * Single shared left-click initiator for bid price cells, with defaults CONFIRM_TRADE, SELL and
 * LOTS_ENTERED.
 */
package com.peltalor.tools.dom.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class DOMLeftClickOnBidPrice extends DOMClickOnPrice 
	{
	/**
	 * With LOTS_ENTERED as default, getLots takes the inherited path until the lots type becomes
	 * LOTS_ENTIRE.
	 */
	public static final DOMClickOnPrice INSTANCE = new DOMLeftClickOnBidPrice();

	private DOMLeftClickOnBidPrice() {
		super("LCLICK_ON_DOM_BID_PRICE_INITIATOR");
		}

	public void setDefaults() {
		setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.SELL, LotsType.LOTS_ENTERED, 0, 2);
		}
	}
