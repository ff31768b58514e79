/*
 * Single shared left-click initiator for offer accumulation cells, with defaults CONFIRM_TRADE,
 * BUY and LOTS_ENTIRE.
 */
package com.peltalor.tools.dom.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class DOMLeftClickOnOfferAccum extends DOMClickOnVolume 
	{
	public static final DOMClickOnVolume INSTANCE = new DOMLeftClickOnOfferAccum();

	private DOMLeftClickOnOfferAccum() {
		super("LCLICK_ON_DOM_OFFER_ACCUM_INITIATOR");
		}

	/**
	 * Mirrors the bid accumulation defaults, with BUY and 1 in place of SELL and 0.
	 */
	public void setDefaults() {
		setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.BUY, LotsType.LOTS_ENTIRE, 1, 1);
		}
	}
