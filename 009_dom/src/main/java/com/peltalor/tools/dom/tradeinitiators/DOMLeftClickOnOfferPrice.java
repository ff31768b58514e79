/*
 * Single shared left-click initiator for offer price cells, with defaults CONFIRM_TRADE, BUY and
 * LOTS_ENTERED.
 */
package com.peltalor.tools.dom.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class DOMLeftClickOnOfferPrice extends DOMClickOnPrice 
	{
	public static final DOMClickOnPrice INSTANCE = new DOMLeftClickOnOfferPrice();

	private DOMLeftClickOnOfferPrice() {
		super("LCLICK_ON_DOM_OFFER_PRICE_INITIATOR");
		}

	/**
	 * Matches the bid price defaults except that BUY and 1 replace SELL and 0.
	 */
	public void setDefaults() {
		setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.BUY, LotsType.LOTS_ENTERED, 1, 2);
		}
	}
