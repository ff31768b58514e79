/*
 * Offer-side left click: by default a confirmed SELL with entered lots, passing 1 where the bid
 * side passes 0.
 */
package com.peltalor.tools.reflector.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class DOMELeftClickOnOffer extends DOMEClickOnLadder {
    
    public static final String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2005";

	public static TradeInitiator INSTANCE = new DOMELeftClickOnOffer();
	
	/**
	 * Private, so the default id is built only for INSTANCE; other ids go through the public
	 * constructor.
	 */
	private DOMELeftClickOnOffer()
	{
		super("LCLICK_DOME_OFFER_INITIATOR");
	}
	
	public DOMELeftClickOnOffer(String id)
	{
	    super(id);
	}
	
	@Override
	public
	void setDefaults()
	{
		setDefaults(TradeActionCreator.CONFIRM_TRADE,BuySell.SELL,LotsType.LOTS_ENTERED,1,2);
	}
	
}
