/*
 * Right-click initiator for offer volume cells, with defaults NO_ACTION, BUY and LOTS_ENTERED.
 */
package com.peltalor.tools.dom.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class DOMRightClickOnOfferVolume extends DOMClickOnVolume 
	{
	public static final DOMClickOnVolume INSTANCE = new DOMRightClickOnOfferVolume();

	/**
	 * Public, so instances other than INSTANCE can be made, each keeping its own state.
	 */
	public DOMRightClickOnOfferVolume() {
		super("RCLICK_ON_DOM_OFFER_VOLUME_INITIATOR");
		}

	public void setDefaults() {
		setDefaults(TradeActionCreator.NO_ACTION, BuySell.BUY, LotsType.LOTS_ENTERED, 1, 2);
		}
	}
