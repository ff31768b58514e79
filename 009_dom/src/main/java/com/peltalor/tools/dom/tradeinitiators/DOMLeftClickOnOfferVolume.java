/*
 * Left-click initiator for offer volume cells, with defaults CONFIRM_TRADE, BUY and LOTS_ENTIRE.
 */
package com.peltalor.tools.dom.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class DOMLeftClickOnOfferVolume extends DOMClickOnVolume 
	{
	public static final DOMClickOnVolume INSTANCE = new DOMLeftClickOnOfferVolume();

	/**
	 * Public, so extra instances besides INSTANCE may be created, each holding separate settings.
	 */
	public DOMLeftClickOnOfferVolume() {
		super("LCLICK_ON_DOM_OFFER_VOLUME_INITIATOR");
		}

	public void setDefaults() {
		setDefaults(TradeActionCreator.CONFIRM_TRADE,BuySell.BUY, LotsType.LOTS_ENTIRE, 1, 2);
		}
	}
