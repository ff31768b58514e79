// Stand-in for the host's interface com.peltalor.generalgui.ui.tabbing.TradingTabComponentHolder (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.tabbing;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;

/** A tab that trades: it has an order handler and shows tradables. */
public interface TradingTabComponentHolder extends TabComponentHolder {

    OrderHandler getOrderHandler();

    boolean isTradableShownOnScreen(Tradable tradable);

    /** Makes the docked ticket the tab's trade action; false when the tab refuses it. */
    boolean setTradeAction(TradeAction action);
}
