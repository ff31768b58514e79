// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.BuySell;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.swingext.desktop.Desktop;

import java.awt.Component;

/**
 * Places the order described by the click straight away through the order handler (and so the
 * session's OrderManager), without asking.
 */
public class DirectTradeAction implements TradeAction {

    protected OrderHandler orderHandler;
    protected OrderSpecification spec;

    public DirectTradeAction() {
    }

    public DirectTradeAction(OrderHandler orderHandler, OrderSpecification spec) {
        populate(orderHandler, spec);
    }

    /** Whether the user confirms the order first (no for a direct trade). */
    protected boolean isConfirmed() {
        return false;
    }

    public OrderSpecification getOrderSpecification() {
        return spec;
    }

    /** A specification without an account gets the handler's default one, as a click's own does. */
    public void populate(OrderHandler orderHandler, OrderSpecification spec) {
        this.orderHandler = orderHandler;
        this.spec = spec;
        if (spec != null && spec.getTraderAccount() == null && orderHandler != null) {
            orderHandler.checkDefaultTraderAccount();
            spec.setTraderAccount(orderHandler.getSelectedAccount());
        }
    }

    public void populate(OrderHandler orderHandler, TradeInitiator initiator, Price price) {
        populate(orderHandler, initiator, price, null);
    }

    /**
     * Builds the order from the handler (tradable, account, open/close, reference) and the
     * initiator (side, lots, order type for the number of prices given).
     */
    public void populate(OrderHandler orderHandler, TradeInitiator initiator, Price price, Price price2) {
        this.orderHandler = orderHandler;
        this.spec = createSpecification(orderHandler, initiator, price, price2);
    }

    static OrderSpecification createSpecification(OrderHandler handler, TradeInitiator initiator, Price price,
                                                  Price price2) {
        if (handler == null || initiator == null) {
            return null;
        }
        Tradable tradable = handler.getSelectedTradable();
        if (tradable == null) {
            return null;
        }
        handler.checkDefaultTraderAccount();
        TraderAccount account = handler.getSelectedAccount();
        BuySell buySell = initiator.getBuySell(handler);
        int lots = initiator.getLots(handler, price);
        int priceCount = price2 != null ? 2 : (price != null ? 1 : 0);
        Exchange exchange = tradable.getExchange();
        OrderType type = initiator.getOrderType(exchange, priceCount, handler);
        // a market order carries no price
        Price p1 = type != null && type.getNumPricesReqd() == 0 ? null : price;
        return new OrderSpecification(buySell, tradable, account, type, p1, price2, lots, false,
                                      handler.getOpenClose(), null, handler.getReference());
    }

    public void activate(Desktop desktop) throws OrderException {
        if (orderHandler == null || spec == null) {
            throw new OrderException("No contract selected to trade");
        }
        if (spec.getLots() <= 0) {
            throw new OrderException("Lots must be greater than zero");
        }
        Component comp = orderHandler.getParent();
        orderHandler.newOrder(spec, isConfirmed(), comp);
    }

    public boolean canReplaceTradeActionType(TradeActionCreator type) {
        return false;
    }
}
