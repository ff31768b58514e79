// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.swingext.desktop.Desktop;

/**
 * What a click-to-trade does: it is populated from the order handler, the trade initiator and the
 * clicked price(s), then activated.
 */
public interface TradeAction {

    void populate(OrderHandler orderHandler, OrderSpecification spec);

    void populate(OrderHandler orderHandler, TradeInitiator initiator, Price price);

    void populate(OrderHandler orderHandler, TradeInitiator initiator, Price price, Price price2);

    void activate(Desktop desktop) throws OrderException;

    /** Whether this action may stand in for actions of the given kind. */
    boolean canReplaceTradeActionType(TradeActionCreator type);
}
