/*
 * Right-click offer initiator: a confirmed SELL with entered lots, with 1 and 5 as the last two
 * setDefaults arguments; its only constructor is private, so other classes use INSTANCE.
 */
package com.peltalor.tools.reflector.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class DOMERightClickOnOffer extends DOMEClickOnLadder {

    public static TradeInitiator INSTANCE = new DOMERightClickOnOffer();
	public static final String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2005";

	private DOMERightClickOnOffer()
	{
		super("RCLICK_DOME_OFFER_INITIATOR");
	}
		
	@Override
	public
	void setDefaults()
	{
		setDefaults(TradeActionCreator.CONFIRM_TRADE,BuySell.SELL,LotsType.LOTS_ENTERED,1,5);
	}
	
}
