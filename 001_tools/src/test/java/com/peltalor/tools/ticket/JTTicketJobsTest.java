/*
 * Drives the JT trade ticket in a session started with the "jtrader" kind and three ticket tools
 * registered. The tests cover opening the ticket with and without a selection, buy and OCO orders,
 * loading an order into the block tool's ticket, template tickets, the Enter key setting, the
 * counter timer and multiple account rows. Tests that change the shared StaticTicketModel flags
 * undo them in finally, and stop clears the session kind property so later test classes start
 * fresh. Orders are counted by comparing orders(es) before and after a click.
 */
package com.peltalor.tools.ticket;

import static com.peltalor.tools.ticket.TicketTestSupport.*;
import static org.junit.Assert.*;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.common.MultipleAccountsPanel;
import com.peltalor.tools.jtticket.JTTradeTicket;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The trade ticket jobs in a JTrader session: the JT ticket through TicketTool, the block tool and templates. */
public class JTTicketJobsTest {

    private static TicketTool tool;
    private static Tradable es;

    @BeforeClass
    public static void start() {
        TicketTestSupport.start("jtrader", TicketTool.class, JTBlockTicketTool.class, JTCrossTicketTool.class);
        tool = (TicketTool) ToolBarModel.getInstance().getTool(TicketTool.TOOL_NAME);
        es = es();
    }

    @AfterClass
    public static void stop() {
        System.clearProperty(SessionContext.SESSION_KIND_PROPERTY);
    }

    /**
     * Matches the exact text among visible buttons inside the ticket; hidden buttons and buttons
     * outside the ticket are skipped, and no match fails the test instead of returning null.
     */
    private static AbstractButton button(JTTradeTicket ticket, String text) {
        for (AbstractButton b : find(ticket.getContentPane(), AbstractButton.class)) {
            if (text.equals(b.getText()) && b.isVisible() && SwingUtilities.isDescendingFrom(b, ticket)) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void openShowsTheJTTicketWithTheContractAndBuyPlacesAnOrder() throws Exception {
        final JTTradeTicket ticket = (JTTradeTicket) activate(tool, es);
        assertSame(es, ticket.getModel().getSelectedTradable());
        List<String> prices = new java.util.ArrayList<String>();
        for (com.peltalor.generalgui.ui.comp.PriceLabel l : find(ticket.getContentPane(), com.peltalor.generalgui.ui.comp.PriceLabel.class)) {
            prices.add(l.getText());
        }
        // Prices 0 and 1 of the tradable, formatted by getStringValue(true, false), must both
        // appear among the ticket's price labels; the assertion message lists what was found.
        assertTrue(prices.toString(), prices.containsAll(list(es.getPrice(0).getStringValue(true, false), es.getPrice(1).getStringValue(true, false))));
        onEdt(() -> {
            ticket.getModel().setLots(3);
            // The order price is set to price 1, and the test expects the resulting order to be
            // FILLED.
            ticket.getModel().setPrice(0, es.getPrice(1));
        });
        int before = orders(es).size();
        onEdt(() -> button(ticket, "Buy").doClick());
        assertEquals(before + 1, orders(es).size());
        assertEquals(3, last(orders(es)).getOrderInfo().getLots());
        assertEquals(OrderInfo.FILLED, last(orders(es)).getOrderInfo().getOrderState());
    }

    /** Ticket > OCO: Buy places both legs (a limit and a synthetic stop); the fill of one cancels the other. */
    @Test
    public void ocoPlacesBothLegsAndAFillOfOneCancelsTheOther() throws Exception {
        final JTTradeTicket ticket = (JTTradeTicket) activate(tool, es);
        onEdt(() -> {
            // Clicks every menu item named OCO in any popup button's popup, so OCO is chosen
            // before lots and prices are set.
            for (com.peltalor.swingext.PopupButton b : find(ticket.getContentPane(), com.peltalor.swingext.PopupButton.class)) {
                for (javax.swing.JMenuItem item : find(b.getPopupComponent(), javax.swing.JMenuItem.class)) {
                    if ("OCO".equals(item.getText())) {
                        item.doClick();
                    }
                }
            }
        });
        onEdt(() -> {
            ticket.getModel().setLots(1);
            ticket.getModel().setPrice(0, es.getPrice(1));
            // The second leg's price goes through the wholesale ticket model, 40 ticks from the
            // first leg's price.
            ticket.getModel().getWholesaleTicketModel().setPrice(0, es.getPrice(1).addTicks(40));
        });
        int before = orders(es).size();
        onEdt(() -> button(ticket, "Buy").doClick());
        // Only the orders added by this click are checked, in placement order: the limit leg
        // first, then the Synthetic Stop.
        List<Order> legs = orders(es).subList(before, orders(es).size());
        assertEquals(2, legs.size());
        assertEquals("Synthetic Stop", legs.get(1).getOrderType().getName());
        assertEquals(OrderInfo.FILLED, legs.get(0).getOrderInfo().getOrderState());
        assertEquals(OrderInfo.CANCELLED, legs.get(1).getOrderInfo().getOrderState());
    }

    /** Opened from the toolbar with nothing selected, the JT ticket still lists its exchange's order types. */
    @Test
    public void openWithNoSelectionListsTheOrderTypes() throws Exception {
        // A null handler and a null tradable are passed, yet the order type widget must have items
        // and the model an order type.
        final JTTradeTicket ticket = (JTTradeTicket) activate(tool, (com.peltalor.generalgui.ui.orders.OrderHandler) null, null);
        com.peltalor.generalgui.ui.comp.OrderTypeSelectionWidget types =
                find(ticket.getContentPane(), com.peltalor.generalgui.ui.comp.OrderTypeSelectionWidget.class).get(0);
        assertTrue(types.getItemCount() > 0);
        assertNotNull(ticket.getModel().getOrderType());
    }

    @Test
    public void blockToolInSingleTicketModeLoadsTheSelectedOrderIntoItsJTTicket() throws Exception {
        final JTTradeTicket normal = (JTTradeTicket) activate(tool, es);
        // The order goes six ticks below price 0, so its price differs from the price 1 that the
        // block ticket is given later, and the final assertion can tell which one the ticket
        // holds.
        final com.peltalor.api.Price below = es.getPrice(0).addTicks(-6);
        onEdt(() -> {
            normal.getModel().setLots(2);
            normal.getModel().setPrice(0, below);
        });
        onEdt(() -> button(normal, "Buy").doClick());
        Order order = last(orders(es));
        assertEquals(below, order.getOrderInfo().getPrice());

        JTBlockTicketTool block = (JTBlockTicketTool) ToolBarModel.getInstance().getTool("JTBlock");
        // In single ticket mode the test expects activating the block tool again to return the
        // ticket already open.
        StaticTicketModel.getInstance().setSingleTicket(true);
        try {
            JTTradeTicket blockTicket = (JTTradeTicket) activate(block, es);
            onEdt(() -> blockTicket.getModel().setPrice(0, es.getPrice(1)));
            com.peltalor.generalgui.ui.orders.DefaultOrderHandler grid = new com.peltalor.generalgui.ui.orders.DefaultOrderHandler();
            grid.setSelectedTradable(es);
            grid.setSelectedOrders(new Order[] {order});
            // The handler carries the selected order, and the returned ticket must now hold that
            // order's price instead of the one set just before.
            assertSame(blockTicket, activate(block, grid, es));
            assertEquals(below, blockTicket.getModel().getPrice(0));
        } finally {
            StaticTicketModel.getInstance().setSingleTicket(false);
        }
    }

    @Test
    public void aTemplateToolOpensAPrefilledJTTicket() throws Exception {
        TicketTemplate template = TicketTemplate.createTemplate("JT7");
        template.setTradable(es);
        template.setLots(7);
        template.setTicketMode(OrderHandler.TicketMode.BUY_OR_SELL);
        // Template for es with 7 lots in BUY_OR_SELL mode; the tool must open a JT ticket showing
        // those 7 lots.
        TemplateTicketTool templateTool = new TemplateTicketTool(template, true, false, null);
        ManagedWindow w = activate(templateTool, es);
        assertTrue(w instanceof JTTradeTicket);
        assertEquals(7, ((JTTradeTicket) w).getModel().getLots());
    }

    /** With "Enter places order" off, Enter on a buy ticket places no order. */
    @Test
    public void enterPlacesNoOrderWhileEnterTradingIsOff() throws Exception {
        final JTTradeTicket ticket = (JTTradeTicket) activate(tool, es);
        onEdt(() -> {
            ticket.getModel().setTicketMode(OrderHandler.TicketMode.BUY);
            ticket.getModel().setLots(1);
            ticket.getModel().setPrice(0, es.getPrice(1));
        });
        // The key release is sent straight to doKeyReleased after the flag is off, and the order
        // count must not change.
        StaticTicketModel.getInstance().setTradeOnEnterKey(false);
        int before = orders(es).size();
        onEdt(() -> ticket.doKeyReleased(new java.awt.event.KeyEvent(ticket, java.awt.event.KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                java.awt.event.KeyEvent.VK_ENTER, '\n')));
        assertEquals(before, orders(es).size());
    }

    /** The ticket's counters (the FX status time, the RFQ timer) get the time that has passed with each tick: one second at the first. */
    @Test
    public void aCounterReportsTheFirstSecondAtItsFirstTick() throws Exception {
        final java.util.concurrent.BlockingQueue<Long> totals = new java.util.concurrent.LinkedBlockingQueue<Long>();
        // Registers a callback at a 1000 ms interval that queues each reported total; the first
        // total must be 1000 within five seconds, and removeTimer in finally stops further
        // reports.
        com.peltalor.tools.jtticket.comp.Timer.Counter counter = com.peltalor.tools.jtticket.comp.Timer.addTimer((c, total, data) -> totals.add(total), 1000);
        try {
            assertEquals(Long.valueOf(1000), totals.poll(5, java.util.concurrent.TimeUnit.SECONDS));
        } finally {
            com.peltalor.tools.jtticket.comp.Timer.removeTimer(counter);
        }
    }

    @Test
    public void multipleAccountsPlaceOneOrderPerFilledRowKeepingTheRows() throws Exception {
        // Both shared flags are set before the ticket opens, so the ticket shows the account rows,
        // and they are cleared in finally.
        StaticTicketModel.getInstance().setSingleTicket(true);
        StaticTicketModel.getInstance().setMultipleAccounts(true);
        try {
            final JTTradeTicket ticket = (JTTradeTicket) activate(tool, es);
            final List<TraderAccount> accounts = SessionContext.getSessionContext().getSession().getRefDataManager().getTraderAccountList();
            final MultipleAccountsPanel rows = find(ticket.getContentPane(), MultipleAccountsPanel.class).get(0);
            onEdt(() -> {
                for (int i = 0; i < 3; i++) {
                    // Fills the first three account rows before the first Buy.
                    rows.setAccount(i, accounts.get(i));
                }
                ticket.getModel().setLots(1);
                ticket.getModel().setPrice(0, es.getPrice(1));
            });
            onEdt(() -> button(ticket, "Buy").doClick());
            onEdt(() -> {
                // Clears the middle row and sets lots and price again. The second Buy must then
                // place exactly two orders, for rows 0 and 2 in row order, so the empty row is
                // skipped and the other rows kept their accounts from the first Buy.
                rows.setAccount(1, null);
                ticket.getModel().setLots(1);
                ticket.getModel().setPrice(0, es.getPrice(1));
            });
            int before = orders(es).size();
            onEdt(() -> button(ticket, "Buy").doClick());
            List<Order> placed = orders(es).subList(before, orders(es).size());
            assertEquals(2, placed.size());
            assertSame(accounts.get(0), placed.get(0).getOrderInfo().getTraderAccount());
            assertSame(accounts.get(2), placed.get(1).getOrderInfo().getTraderAccount());
        } finally {
            StaticTicketModel.getInstance().setMultipleAccounts(false);
            StaticTicketModel.getInstance().setSingleTicket(false);
        }
    }
}
