/*
 * Singleton initiator for a left click on the bid price cell of the strategies table. Its defaults
 * confirm a SELL of the entered lots.
 */
package com.peltalor.tools.strategies.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class StrategiesLeftClickBidPriceTradeInitiator extends StrategiesPriceTradeInitiator {
    public static final StrategiesLeftClickBidPriceTradeInitiator INSTANCE = new StrategiesLeftClickBidPriceTradeInitiator();

    private StrategiesLeftClickBidPriceTradeInitiator() {
        super("LCLICK_ON_STRATEGIES_BID_PRICE_INITIATOR");
    }

    @Override
    public void setDefaults() {
        // Differs from the left-click bid volume defaults only in the last argument, which is 2
        // instead of 1.
        setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.SELL, LotsType.LOTS_ENTERED, 0, 2);
    }
}
