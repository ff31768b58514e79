/*
 * Single shared right-click initiator for offer price cells, with defaults NO_ACTION, BUY and
 * LOTS_ENTERED.
 */
package com.peltalor.tools.dom.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class DOMRightClickOnOfferPrice extends DOMClickOnPrice 
	{
	public static final DOMClickOnPrice INSTANCE = new DOMRightClickOnOfferPrice();

	private DOMRightClickOnOfferPrice() {
		super("RCLICK_ON_DOM_OFFER_PRICE_INITIATOR");
		}

	/**
	 * Matches the right-click bid price defaults except for BUY and 1 in place of SELL and 0.
	 */
	public void setDefaults() {
		setDefaults(TradeActionCreator.NO_ACTION, BuySell.BUY, LotsType.LOTS_ENTERED, 1, 2);
		}
	}
