/*
 * Provides the one left-click initiator for the Bid column on the odd line of each pair,
 * defaulting to a confirmed SELL of entered lots.
 */
package com.peltalor.tools.hotquotes.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class HQLeftClickBidVolumeTradeInitiator extends HQVolumeTradeInitiator
{
    public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2005";

    public static final HQLeftClickBidVolumeTradeInitiator INSTANCE = new HQLeftClickBidVolumeTradeInitiator();
    
	private HQLeftClickBidVolumeTradeInitiator()
	{
		super("LCLICK_ON_BID_VOLUME_INITIATOR");	
	}

    public void setDefaults()
    {
        // Differs from the left-click bid price default only in its final argument, which is 1
        // instead of 2.
        setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.SELL, LotsType.LOTS_ENTERED, 0, 1);
    }

}
