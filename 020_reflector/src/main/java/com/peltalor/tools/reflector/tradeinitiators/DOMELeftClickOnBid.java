/*
 * Left click on the bid side of the ladder: it defaults to a confirmed BUY with entered lots and
 * differs from the right-click bid only in the last setDefaults argument, 2 versus 5.
 */
package com.peltalor.tools.reflector.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class DOMELeftClickOnBid extends DOMEClickOnLadder {

	public static final String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2005";
	
	public static TradeInitiator INSTANCE = new DOMELeftClickOnBid();
	
	public DOMELeftClickOnBid()
	{
		super("LCLICK_DOME_BID_INITIATOR");
	}
	
	/**
	 * Builds an initiator with these same defaults under another id.
	 */
	public DOMELeftClickOnBid(String id)
	{
	    super(id);
	}
	
	@Override
	public
	void setDefaults()
	{
		setDefaults(TradeActionCreator.CONFIRM_TRADE,BuySell.BUY,LotsType.LOTS_ENTERED,0,2);
	}
	
}
