/*
 * Single shared right-click initiator for offer accumulation cells, with defaults NO_ACTION, BUY
 * and LOTS_ENTERED.
 */
package com.peltalor.tools.dom.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class DOMRightClickOnOfferAccum extends DOMClickOnVolume 
	{
	public static final DOMClickOnVolume INSTANCE = new DOMRightClickOnOfferAccum();

	private DOMRightClickOnOfferAccum() {
		super("RCLICK_ON_DOM_OFFER_ACCUM_INITIATOR");
		}

	/**
	 * Same as the right-click bid accumulation defaults, with BUY and 1 replacing SELL and 0.
	 */
	public void setDefaults() {
		setDefaults(TradeActionCreator.NO_ACTION, BuySell.BUY, LotsType.LOTS_ENTERED, 1, 2);
		}
	}
