/*
 * Provides the one left-click initiator for the Bid price column on the even line of each pair,
 * defaulting to a confirmed SELL of entered lots.
 */
package com.peltalor.tools.hotquotes.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class HQLeftClickBidPriceTradeInitiator extends HQPriceTradeInitiator
{
    public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2005";

    public static final HQLeftClickBidPriceTradeInitiator INSTANCE = new HQLeftClickBidPriceTradeInitiator();

	private HQLeftClickBidPriceTradeInitiator()
	{
		super("LCLICK_ON_BID_PRICE_INITIATOR");	
	}

    public void setDefaults()
    {
        // Shares the side and the 0, 2 arguments with the right-click bid price default; only the
        // trade action differs.
        setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.SELL, LotsType.LOTS_ENTERED, 0, 2);
    }
}
