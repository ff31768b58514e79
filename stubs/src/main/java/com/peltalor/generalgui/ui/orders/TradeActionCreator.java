// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.BuySell;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.swingext.desktop.Desktop;

import org.apache.log4j.Logger;

/**
 * The kinds of click-to-trade action a trade initiator can be set to, each making its TradeAction:
 * confirm then place, place directly, open the ticket (both sides or one side), cancel the orders
 * at the price, or nothing.
 */
public final class TradeActionCreator {

    private static final Logger logger = Logger.getLogger(TradeActionCreator.class);

    public static final TradeActionCreator CONFIRM_TRADE = new TradeActionCreator("CONFIRM_TRADE", "Confirm trade");
    public static final TradeActionCreator DIRECT_TRADE = new TradeActionCreator("DIRECT_TRADE", "Direct trade");
    public static final TradeActionCreator TICKET_TRADE = new TradeActionCreator("TICKET_TRADE", "Trade ticket");
    public static final TradeActionCreator ONE_SIDE_TICKET_TRADE =
        new TradeActionCreator("ONE_SIDE_TICKET_TRADE", "One side trade ticket");
    public static final TradeActionCreator CANCEL_ORDERS_ACTION =
        new TradeActionCreator("CANCEL_ORDERS_ACTION", "Cancel orders");
    public static final TradeActionCreator NO_ACTION = new TradeActionCreator("NO_ACTION", "No action");

    private static final TradeActionCreator[] ALL = {
        CONFIRM_TRADE, DIRECT_TRADE, TICKET_TRADE, ONE_SIDE_TICKET_TRADE, CANCEL_ORDERS_ACTION, NO_ACTION};

    /** Class of the one side ticket launcher of the ticket tool (loaded by name when present). */
    static final String ONE_SIDE_LAUNCHER = "com.peltalor.tools.ticket.OneSideTicketLauncher";

    private final String name;
    private final String displayName;

    private TradeActionCreator(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public static TradeActionCreator[] values() {
        return ALL.clone();
    }

    /** The creator with that name, or null. */
    public static TradeActionCreator forName(String name) {
        for (TradeActionCreator c : ALL) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String toString() {
        return displayName;
    }

    /** A new, unpopulated action of this kind. */
    public TradeAction createTradeAction() {
        if (this == CONFIRM_TRADE) {
            return new ConfirmTradeAction();
        }
        if (this == DIRECT_TRADE) {
            return new DirectTradeAction();
        }
        if (this == TICKET_TRADE) {
            return ticketAction();
        }
        if (this == ONE_SIDE_TICKET_TRADE) {
            TradeAction a = loadAction(ONE_SIDE_LAUNCHER);
            return a != null ? a : ticketAction();
        }
        if (this == CANCEL_ORDERS_ACTION) {
            return new CancelOrdersAction();
        }
        return new NoTradeAction();
    }

    /** The ticket tool's launcher when installed, otherwise a confirm trade. */
    private static TradeAction ticketAction() {
        AmendAction a = AmendActionProvider.getAmendAction();
        if (a instanceof TradeAction) {
            return (TradeAction) a;
        }
        return new ConfirmTradeAction();
    }

    private static TradeAction loadAction(String className) {
        try {
            Object o = Class.forName(className).getDeclaredConstructor().newInstance();
            return o instanceof TradeAction ? (TradeAction) o : null;
        } catch (Exception e) {
            logger.debug("no " + className, e);
            return null;
        } catch (LinkageError e) {
            logger.debug("no " + className, e);
            return null;
        }
    }

    /** Places the clicked order after the user confirmed it. */
    static class ConfirmTradeAction extends OrderPlacingAction {
        protected boolean isConfirmed() {
            return true;
        }
    }

    /** Shared by the confirm action: the direct action's order building with confirmation on. */
    abstract static class OrderPlacingAction implements TradeAction {
        private final DirectTradeAction delegate = new DirectTradeAction() {
            protected boolean isConfirmed() {
                return OrderPlacingAction.this.isConfirmed();
            }
        };

        protected abstract boolean isConfirmed();

        public void populate(OrderHandler orderHandler, OrderSpecification spec) {
            delegate.populate(orderHandler, spec);
        }

        public void populate(OrderHandler orderHandler, TradeInitiator initiator, Price price) {
            delegate.populate(orderHandler, initiator, price);
        }

        public void populate(OrderHandler orderHandler, TradeInitiator initiator, Price price, Price price2) {
            delegate.populate(orderHandler, initiator, price, price2);
        }

        public void activate(Desktop desktop) throws OrderException {
            delegate.activate(desktop);
        }

        public boolean canReplaceTradeActionType(TradeActionCreator type) {
            return false;
        }
    }

    /** Cancels the working orders of the selected account on the clicked side and price. */
    static class CancelOrdersAction implements TradeAction {
        private OrderHandler handler;
        private BuySell side;
        private Price price;

        public void populate(OrderHandler orderHandler, OrderSpecification spec) {
            handler = orderHandler;
            side = spec == null ? null : spec.getBuySell();
            price = spec == null ? null : spec.getPrice();
        }

        public void populate(OrderHandler orderHandler, TradeInitiator initiator, Price price) {
            populate(orderHandler, initiator, price, null);
        }

        public void populate(OrderHandler orderHandler, TradeInitiator initiator, Price price, Price price2) {
            handler = orderHandler;
            side = initiator == null ? null : initiator.getBuySell(orderHandler);
            this.price = price;
        }

        public void activate(Desktop desktop) throws OrderException {
            if (handler == null) {
                return;
            }
            handler.cancelOrders(side, handler.getSelectedTradable(), price, handler.getSelectedAccount(),
                                 handler.getParent());
        }

        public boolean canReplaceTradeActionType(TradeActionCreator type) {
            return false;
        }
    }

    /** Does nothing. */
    static class NoTradeAction implements TradeAction {
        public void populate(OrderHandler orderHandler, OrderSpecification spec) {
        }

        public void populate(OrderHandler orderHandler, TradeInitiator initiator, Price price) {
        }

        public void populate(OrderHandler orderHandler, TradeInitiator initiator, Price price, Price price2) {
        }

        public void activate(Desktop desktop) {
        }

        public boolean canReplaceTradeActionType(TradeActionCreator type) {
            return false;
        }
    }
}
