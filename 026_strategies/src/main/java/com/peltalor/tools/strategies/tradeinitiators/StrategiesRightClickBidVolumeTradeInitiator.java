/*
 * Right-click initiator for the bid cell of a tradable's second row. Its defaults match the
 * right-click bid price initiator exactly.
 */
package com.peltalor.tools.strategies.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class StrategiesRightClickBidVolumeTradeInitiator extends StrategiesVolumeTradeInitiator {
    public static final StrategiesVolumeTradeInitiator INSTANCE = new StrategiesRightClickBidVolumeTradeInitiator();

    /**
     * The constructor is public and INSTANCE is typed as the base class, so more instances beyond
     * INSTANCE can be created.
     */
    public StrategiesRightClickBidVolumeTradeInitiator() {
        super("RCLICK_ON_STRATEGIES_BID_VOLUME_INITIATOR");
    }

    @Override
    public void setDefaults() {
        setDefaults(TradeActionCreator.NO_ACTION, BuySell.SELL, LotsType.LOTS_ENTERED, 0, 2);
    }
}
