/*
 * Singleton initiator for a left click on the offer cell of a tradable's second row. Its defaults
 * confirm a BUY of the entered lots.
 */
package com.peltalor.tools.strategies.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class StrategiesLeftClickOfferVolumeTradeInitiator extends StrategiesVolumeTradeInitiator {
    public static final StrategiesLeftClickOfferVolumeTradeInitiator INSTANCE = new StrategiesLeftClickOfferVolumeTradeInitiator();

    private StrategiesLeftClickOfferVolumeTradeInitiator() {
        super("LCLICK_ON_STRATEGIES_OFFER_VOLUME_INITIATOR");
    }

    @Override
    public void setDefaults() {
        // Same as the left-click offer price defaults except for the last argument, which is 1
        // rather than 2.
        setDefaults(TradeActionCreator.CONFIRM_TRADE, BuySell.BUY, LotsType.LOTS_ENTERED, 1, 1);
    }
}
