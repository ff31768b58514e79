/*
 * Singleton initiator for a left click on the offer price cell. Its defaults confirm a BUY of the
 * entered lots.
 */
package com.peltalor.tools.strategies.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class StrategiesLeftClickOfferPriceTradeInitiator extends StrategiesPriceTradeInitiator {
    public static final StrategiesLeftClickOfferPriceTradeInitiator INSTANCE = new StrategiesLeftClickOfferPriceTradeInitiator();

    private StrategiesLeftClickOfferPriceTradeInitiator() {
        super("LCLICK_ON_STRATEGIES_OFFER_PRICE_INITIATOR");
    }

    @Override
    public void setDefaults() {
        // Compared with the bid side, the side is BUY instead of SELL and the fourth argument is 1
        // instead of 0.
        setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.BUY, LotsType.LOTS_ENTERED, 1, 2);
    }
}
