/*
 * Base class for the volume-cell initiators, with the same change permissions and getLots rule as
 * the price base. The one difference is that getBuySellLinked returns the package-visible linked
 * field instead of null. That field starts as null, and only classes in this package can assign
 * it.
 */
package com.peltalor.tools.strategies.tradeinitiators;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public abstract class StrategiesVolumeTradeInitiator extends TradeInitiator {
    /**
     * Stays null unless assigned from within this package.
     */
    TradeInitiator linked = null;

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
        return linked;
    }

    public StrategiesVolumeTradeInitiator(String token) {
        super(token);
    }

    /**
     * For example, under LOTS_ENTIRE a clicked price with volume 10 yields 10 lots and a null
     * price yields 0.
     */
    public int getLots(OrderHandler handler, Price price) {
        if (getLotsType() != LotsType.LOTS_ENTIRE) {
            return super.getLots(handler, price);
        } else {
            return price != null ? price.getVolume() : 0;
        }
    }
}
