/*
 * Provides the one right-click initiator for the Bid price column on the even line of each pair.
 * Its default takes no trade action, with SELL side and entered lots.
 */
package com.peltalor.tools.hotquotes.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class HQRightClickBidPriceTradeInitiator extends HQPriceTradeInitiator
{
    public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2005";

    public static final HQRightClickBidPriceTradeInitiator INSTANCE = new HQRightClickBidPriceTradeInitiator(); 
    private HQRightClickBidPriceTradeInitiator()
	{
		super("RCLICK_ON_BID_PRICE_INITIATOR");	
	}

    public void setDefaults()
    {
        // Uses the same arguments as the left-click bid price default, except NO_ACTION in place
        // of CONFIRM_TRADE.
        setDefaults(TradeActionCreator.NO_ACTION, BuySell.SELL, LotsType.LOTS_ENTERED, 0, 2);
    }
}
