/*
 * Provides the one right-click initiator for the Offer price column on the even line of each pair.
 * Its default takes no trade action, with BUY side and entered lots.
 */
package com.peltalor.tools.hotquotes.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class HQRightClickOfferPriceTradeInitiator extends HQPriceTradeInitiator
{
    public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2005";

    public static final HQRightClickOfferPriceTradeInitiator INSTANCE = new HQRightClickOfferPriceTradeInitiator();  
	private HQRightClickOfferPriceTradeInitiator()
	{
		super("RCLICK_ON_OFFER_PRICE_INITIATOR");	
	}
	
    public void setDefaults()
    {
        // Matches the left-click offer price default except for NO_ACTION in place of
        // CONFIRM_TRADE.
        setDefaults(TradeActionCreator.NO_ACTION, BuySell.BUY, LotsType.LOTS_ENTERED, 1, 2);
    }

}
