/*
 * Right-click initiator for the offer cell of a tradable's second row. Its defaults match the
 * right-click offer price initiator exactly.
 */
package com.peltalor.tools.strategies.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class StrategiesRightClickOfferVolumeTradeInitiator extends StrategiesVolumeTradeInitiator {
    public static final StrategiesVolumeTradeInitiator INSTANCE = new StrategiesRightClickOfferVolumeTradeInitiator();

    /**
     * The constructor is public and INSTANCE is typed as the base class, so callers see only the
     * volume base type.
     */
    public StrategiesRightClickOfferVolumeTradeInitiator() {
        super("RCLICK_ON_STRATEGIES_OFFER_VOLUME_INITIATOR");
    }

    @Override
    public void setDefaults() {
        setDefaults(TradeActionCreator.NO_ACTION, BuySell.BUY, LotsType.LOTS_ENTERED, 1, 2);
    }
}
