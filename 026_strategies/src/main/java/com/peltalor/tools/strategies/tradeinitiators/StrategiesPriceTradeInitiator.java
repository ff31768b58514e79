/*
 * Base class for the price-cell initiators of the strategies table. The user may change buy/sell,
 * order type, lots type and trade action, but never the price type. getBuySellLinked always
 * returns null. getLots takes the clicked price's own volume when the lots type is LOTS_ENTIRE.
 */
package com.peltalor.tools.strategies.tradeinitiators;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public abstract class StrategiesPriceTradeInitiator extends TradeInitiator {
    protected TradeInitiator link;

    public StrategiesPriceTradeInitiator(String token) {
        super(token);
    }

    @Override
    public boolean canChangeBuySell() {
        return true;
    }

    @Override
    public boolean canChangeOrderType() {
        return true;
    }

    @Override
    public boolean canChangePriceType() {
        return false;
    }

    @Override
    public boolean canChangeLotsType() {
        return true;
    }

    @Override
    public boolean canChangeTradeAction() {
        return true;
    }

    @Override
    public TradeInitiator getBuySellLinked() {
        return null;
    }

    /**
     * For example, under LOTS_ENTIRE a price with volume 25 gives 25 lots and a null price gives
     * 0. Any other lots type defers to TradeInitiator.
     */
    public int getLots(OrderHandler handler, Price price) {
        if (getLotsType() != LotsType.LOTS_ENTIRE) {
            return super.getLots(handler, price);
        } else {
            return price != null ? price.getVolume() : 0;
        }
    }
}
