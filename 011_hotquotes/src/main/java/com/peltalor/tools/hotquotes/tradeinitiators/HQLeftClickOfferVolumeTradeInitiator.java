/*
 * Provides the one left-click initiator for the Offer column on the odd line of each pair,
 * defaulting to a confirmed BUY of entered lots.
 */
package com.peltalor.tools.hotquotes.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class HQLeftClickOfferVolumeTradeInitiator extends HQVolumeTradeInitiator
{
    public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2005";

    public static final HQLeftClickOfferVolumeTradeInitiator INSTANCE = new HQLeftClickOfferVolumeTradeInitiator();    
    
	private HQLeftClickOfferVolumeTradeInitiator()
	{
		super("LCLICK_ON_OFFER_VOLUME_INITIATOR");	
	}

    public void setDefaults()
    {
        // Differs from the left-click offer price default only in its final argument, which is 1
        // instead of 2.
        setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.BUY, LotsType.LOTS_ENTERED, 1, 1);
    }

}
