/*
 * Singleton initiator for a left click on the bid cell of a tradable's second row. Its defaults
 * confirm a SELL of the entered lots.
 */
package com.peltalor.tools.strategies.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class StrategiesLeftClickBidVolumeTradeInitiator extends StrategiesVolumeTradeInitiator {
    public static final StrategiesLeftClickBidVolumeTradeInitiator INSTANCE = new StrategiesLeftClickBidVolumeTradeInitiator();

    private StrategiesLeftClickBidVolumeTradeInitiator() {
        super("LCLICK_ON_STRATEGIES_BID_VOLUME_INITIATOR");
    }

    @Override
    public void setDefaults() {
        // Same as the left-click bid price defaults except for the last argument, which is 1
        // rather than 2.
        setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.SELL, LotsType.LOTS_ENTERED, 0, 1);
    }
}
