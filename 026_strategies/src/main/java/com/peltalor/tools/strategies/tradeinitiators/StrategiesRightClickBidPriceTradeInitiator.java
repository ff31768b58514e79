/*
 * Singleton initiator for a right click on the bid price cell. Its defaults take NO_ACTION on a
 * SELL of the entered lots, whereas the left-click version confirms.
 */
package com.peltalor.tools.strategies.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class StrategiesRightClickBidPriceTradeInitiator extends StrategiesPriceTradeInitiator {
    public static final StrategiesRightClickBidPriceTradeInitiator INSTANCE = new StrategiesRightClickBidPriceTradeInitiator();

    private StrategiesRightClickBidPriceTradeInitiator() {
        super("RCLICK_ON_STRATEGIES_BID_PRICE_INITIATOR");
    }

    @Override
    public void setDefaults() {
        setDefaults(TradeActionCreator.NO_ACTION, BuySell.SELL, LotsType.LOTS_ENTERED, 0, 2);
    }
}
