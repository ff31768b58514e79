/*
 * Right-click counterpart of the left bid click: the same confirmed BUY with entered lots, but 5
 * rather than 2 as the last setDefaults argument.
 */
package com.peltalor.tools.reflector.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class DOMERightClickOnBid extends DOMEClickOnLadder {
    
    public static TradeInitiator INSTANCE = new DOMERightClickOnBid();
    public static final String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2005";

	/**
	 * Public, unlike the offer-side no-argument constructors, so further instances with this id
	 * can be made.
	 */
	public DOMERightClickOnBid()
	{
		super("RCLICK_DOME_BID_INITIATOR");
	}
	
	public DOMERightClickOnBid(String id)
	{
	    super(id);
	}
		
	@Override
	public
	void setDefaults()
	{
		setDefaults(TradeActionCreator.CONFIRM_TRADE,BuySell.BUY,LotsType.LOTS_ENTERED,0,5);
	}
	
}
