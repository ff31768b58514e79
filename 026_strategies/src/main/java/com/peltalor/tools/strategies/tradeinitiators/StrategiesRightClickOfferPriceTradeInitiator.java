/*
 * Singleton initiator for a right click on the offer price cell. Its defaults take NO_ACTION on a
 * BUY of the entered lots, with fourth argument 1 as on every offer initiator.
 */
package com.peltalor.tools.strategies.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class StrategiesRightClickOfferPriceTradeInitiator extends StrategiesPriceTradeInitiator {
    public static final StrategiesRightClickOfferPriceTradeInitiator INSTANCE = new StrategiesRightClickOfferPriceTradeInitiator();

    private StrategiesRightClickOfferPriceTradeInitiator() {
        super("RCLICK_ON_STRATEGIES_OFFER_PRICE_INITIATOR");
    }

    @Override
    public void setDefaults() {
        setDefaults(TradeActionCreator.NO_ACTION, BuySell.BUY, LotsType.LOTS_ENTERED, 1, 2);
    }
}
