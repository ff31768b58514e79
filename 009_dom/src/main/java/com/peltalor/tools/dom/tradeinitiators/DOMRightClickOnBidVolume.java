/*
 * Right-click initiator for bid volume cells, with defaults NO_ACTION, SELL and LOTS_ENTERED.
 */
package com.peltalor.tools.dom.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class DOMRightClickOnBidVolume extends DOMClickOnVolume 
	{
	public static final DOMClickOnVolume INSTANCE = new DOMRightClickOnBidVolume();

	/**
	 * Public, so further instances can be built alongside INSTANCE, each with independent
	 * settings.
	 */
	public DOMRightClickOnBidVolume() {
		super("RCLICK_ON_DOM_BID_VOLUME_INITIATOR");
		}

	public void setDefaults() {
		setDefaults(TradeActionCreator.NO_ACTION, BuySell.SELL, LotsType.LOTS_ENTERED, 0, 2);
		}
	}
