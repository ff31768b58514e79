/*
 * Provides the one left-click initiator for the Offer price column on the even line of each pair,
 * defaulting to a confirmed BUY of entered lots.
 */
package com.peltalor.tools.hotquotes.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class HQLeftClickOfferPriceTradeInitiator extends HQPriceTradeInitiator
{
    public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2005";

    public static final HQLeftClickOfferPriceTradeInitiator INSTANCE = new HQLeftClickOfferPriceTradeInitiator();
	private HQLeftClickOfferPriceTradeInitiator()
	{
		super("LCLICK_ON_OFFER_PRICE_INITIATOR");	
	}

    public void setDefaults()
    {
        // The BUY side and the 1, 2 arguments mirror the bid price initiator's SELL with 0, 2.
        setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.BUY, LotsType.LOTS_ENTERED, 1, 2);
    }
}
