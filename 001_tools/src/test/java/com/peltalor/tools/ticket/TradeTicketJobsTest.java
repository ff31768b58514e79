/*
 * Exercises trade tickets opened through the registered buy, sell and amend tools and through the
 * launchers, in one session on the first ES future. It covers opening and reuse, dragging,
 * confirmed and repeated buys, hidden volume, prisms, lot checks, sell-only tickets, amending from
 * an order grid and opening from a price click. Tickets are reached through their content panes,
 * with buttons looked up by label and kept only if visible inside that ticket. Results are read
 * from the newest order for the tradable in the session's list. The static single-ticket and
 * confirmation settings a test changes are put back in finally.
 */
package com.peltalor.tools.ticket;

import static com.peltalor.tools.ticket.TicketTestSupport.*;
import static org.junit.Assert.*;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.PrismManager;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

/** The trade ticket jobs in an EETrader session: the TradeTicket through TicketTool and its launchers. */
public class TradeTicketJobsTest {

    private static TicketTool tool;
    private static Tradable es;

    @BeforeClass
    public static void start() {
        // The sell and amend tools are registered as well, so their tool names resolve from the
        // toolbar model.
        TicketTestSupport.start("eetrader", TicketTool.class, SellTicketTool.class, AmendTicketTool.class);
        tool = (TicketTool) ToolBarModel.getInstance().getTool(TicketTool.TOOL_NAME);
        es = es();
    }

    private static TicketActionPanel actions(TradeTicket ticket) {
        return find(ticket.getContentPane(), TicketActionPanel.class).get(0);
    }

    /**
     * Returns null when no visible button inside the ticket has the label.
     */
    private static javax.swing.AbstractButton button(TradeTicket ticket, String text) {
        for (javax.swing.AbstractButton b : find(ticket.getContentPane(), javax.swing.AbstractButton.class)) {
            if (text.equals(b.getText()) && shown(ticket, b)) {
                return b;
            }
        }
        return null;
    }

    /**
     * A component counts as shown only if it is visible and actually inside this ticket's
     * hierarchy.
     */
    private static boolean shown(TradeTicket ticket, java.awt.Component c) {
        return c.isVisible() && javax.swing.SwingUtilities.isDescendingFrom(c, ticket);
    }

    @Test
    public void openShowsTheContractAndItsLivePricesAndSingleTicketReusesTheWindow() throws Exception {
        TradeTicket ticket = (TradeTicket) activate(tool, es);
        assertSame(es, ticket.getModel().getSelectedTradable());
        assertNotNull(ticket.getModel().getOrderType());
        assertNotNull(ticket.getModel().getSelectedAccount());
        java.util.List<String> shown = texts(ticket.getContentPane());
        // The ticket text must include the exchange, the product and both prices, formatted the
        // way the tradable formats them.
        assertTrue(shown.toString(), shown.containsAll(list("CME", "ES", es.getPrice(0).getStringValue(true, false), es.getPrice(1).getStringValue(true, false))));
        // With single ticket off, each activation opens a new window, and with it on the same
        // window comes back. The setting is static, so it is reset to false, as start set it.
        assertNotSame(ticket, activate(tool, es));

        StaticTicketModel.getInstance().setSingleTicket(true);
        try {
            ManagedWindow single = activate(tool, es);
            assertSame(single, activate(tool, es));
        } finally {
            StaticTicketModel.getInstance().setSingleTicket(false);
        }
    }

    /** Job: a floating ticket has a frame of its own: dragging its header moves that frame, not the main window. */
    @Test
    public void draggingTheHeaderMovesTheTicketNotTheMainWindow() throws Exception {
        // The active desktop is restored afterwards because the helpers find their windows through
        // it.
        Desktop before = DesktopController.getInstance().getActiveDesktop();
        onEdt(() -> EETraderMain.createMainFrame());
        try {
            TradeTicket ticket = (TradeTicket) activate(tool, es);
            TradeTicketHeader header = find(ticket, TradeTicketHeader.class).get(0);
            Window own = SwingUtilities.getWindowAncestor(ticket);
            Point at = own.getLocation(), main = EETraderMain.getMainFrame().getLocation();
            onEdt(() -> {
                // A press at (5,5) followed by a drag to (45,35) is a move of 40 right and 30
                // down. The ticket's own window must shift by exactly that while the main frame
                // stays where it was.
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 45, 35, 1, false, MouseEvent.BUTTON1));
            });
            assertEquals(new Point(at.x + 40, at.y + 30), own.getLocation());
            assertEquals(main, EETraderMain.getMainFrame().getLocation());
        } finally {
            DesktopController.getInstance().setActiveDesktop(before);
        }
    }

    @Test
    public void buyAfterTheConfirmationFillsAtTheOffer() throws Exception {
        final TradeTicket ticket = (TradeTicket) activate(tool, es);
        onEdt(() -> {
            ticket.getModel().setLots(2);
            ticket.getModel().setPrice(0, es.getPrice(1));
        });
        // Confirmation is switched on for this test only. The helper answers Yes and records the
        // dialog, whose title is expected to start with Confirm order.
        StaticTicketModel.getInstance().setTradeConfirmationMode(TicketTool.ConfirmationMode.CONFIRM_TRADES_YES);
        try {
            AtomicReference<String> confirmation = answerNextDialog(JOptionPane.YES_OPTION);
            // The order count is taken before the click, so exactly one new order must appear, and
            // it must be filled for 2 lots.
            int before = orders(es).size();
            onEdt(() -> actions(ticket).getBuy().doClick());
            assertTrue(confirmation.get(), confirmation.get().startsWith("Confirm order"));
            assertEquals(before + 1, orders(es).size());
            OrderInfo info = last(orders(es)).getOrderInfo();
            assertEquals(BuySell.BUY, last(orders(es)).getBuySell());
            assertEquals(OrderInfo.FILLED, info.getOrderState());
            assertEquals(2, info.getFilledLots());
        } finally {
            StaticTicketModel.getInstance().setTradeConfirmationMode(TicketTool.ConfirmationMode.CONFIRM_TRADES_NO);
        }
    }

    /** With "Close after trade" unticked the ticket stays open and each Buy sends the lots entered for it. */
    @Test
    public void withCloseAfterTradeOffEachBuySendsItsOwnLots() throws Exception {
        final TradeTicket ticket = (TradeTicket) activate(tool, es);
        // Clicking Close after trade unticks it from its starting state, which keeps the ticket
        // open for two Buys, first of 3 lots and then of 2.
        onEdt(() -> button(ticket, TicketUtil.CLOSE_AFTER_TRADE).doClick());
        for (final int lots : new int[] {3, 2}) {
            onEdt(() -> {
                ticket.getModel().setLots(lots);
                ticket.getModel().setPrice(0, es.getPrice(0).addTicks(-4));
            });
            onEdt(() -> actions(ticket).getBuy().doClick());
            // Each newest order must hold the lots set for its own pass, not a value from an
            // earlier pass.
            assertEquals(lots, last(orders(es)).getOrderInfo().getLots());
        }
    }

    /** A Limit FAS order bought from the ticket carries the hidden volume entered on it. */
    @Test
    public void aLimitFASOrderCarriesTheHiddenVolume() throws Exception {
        final TradeTicket ticket = (TradeTicket) activate(tool, es);
        onEdt(() -> {
            // Type 140 with 5 lots and hidden volume 3 must give iceberg attributes flagged Limit
            // FAS, with a maximum clip of 5 and a minimum clip of 3.
            ticket.getModel().setOrderType(es.getExchange().getOrderType(140));
            ticket.getModel().setLots(5);
            ticket.getModel().setHiddenVolume(3);
            ticket.getModel().setPrice(0, es.getPrice(0).addTicks(-4));
        });
        onEdt(() -> actions(ticket).getBuy().doClick());
        com.peltalor.api.IcebergAttributes fas = last(orders(es)).getOrderInfo().getIcebergAttributes();
        assertTrue(fas != null && fas.isLimitFAS());
        assertEquals(list(5, 3), list(fas.getMaximumRandomClipSize(), fas.getMinimumRandomClipSize()));
    }

    /** A saved prism is listed under its own node of the tradable selector; bought from the ticket it places a prism order. */
    @Test
    public void aPrismChosenInTheSelectorIsBoughtFromTheTicket() throws Exception {
        PrismManager prisms = SessionContext.getSessionContext().getSession().getOrderManager().getPrismManager();
        PrismSpecification spec = new PrismSpecification();
        spec.setName("ESCAL");
        for (Tradable t : SessionContext.getSessionContext().getSession().getRefDataManager().getTradableList()) {
            // Takes the first two codes of the form ES, a letter, two digits. The first becomes
            // the principal leg and the second a shadow leg set to sell; later matches are skipped
            // by the size check.
            if (t.getCode().matches("ES[A-Z][0-9]{2}") && spec.getPrincipalLegs().size() + spec.getShadowLegs().size() < 2) {
                PrismStrategyLeg leg = new PrismStrategyLeg();
                leg.setTradable(t);
                if (spec.getPrincipalLegs().isEmpty()) {
                    spec.addPrincipalLeg(leg);
                } else {
                    leg.setBuySell(BuySell.SELL);
                    spec.addShadowLeg(leg);
                }
            }
        }
        prisms.createPrismStrategy(spec);

        // The selector tree must list the prism exchange as the root's last child, and that node's
        // first child must be the saved ESCAL prism as a tradable.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) new SelectorTreeModel(SelectorTreeModel.SelectorType.ALL).getRoot();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getLastChild();
        assertSame(prisms.getExchange(), node.getUserObject());
        Tradable escal = (Tradable) ((DefaultMutableTreeNode) node.getFirstChild()).getUserObject();
        assertEquals("ESCAL", escal.getName());

        // The ticket opened on the prism takes 1 lot at an ES price four ticks below price 0, and
        // Buy must place a working prism order.
        final TradeTicket ticket = (TradeTicket) activate(tool, escal);
        onEdt(() -> {
            ticket.getModel().setLots(1);
            ticket.getModel().setPrice(0, es.getPrice(0).addTicks(-4));
        });
        onEdt(() -> actions(ticket).getBuy().doClick());
        assertTrue(last(orders(escal)) instanceof PrismOrder);
        assertEquals(OrderInfo.WORKING, last(orders(escal)).getOrderInfo().getOrderState());
    }

    @Test
    public void zeroLotsDisablesBuyAndAnOrderErrorIsShownInADialog() throws Exception {
        final TradeTicket ticket = (TradeTicket) activate(tool, es);
        onEdt(() -> {
            // With 0 lots the button is disabled, so buy is called on the model directly to reach
            // the error path.
            ticket.getModel().setLots(0);
            ticket.getModel().setPrice(0, es.getPrice(1));
        });
        assertFalse(actions(ticket).getBuy().isEnabled());
        int before = orders(es).size();
        AtomicReference<String> error = answerNextDialog(JOptionPane.OK_OPTION);
        onEdt(() -> ticket.getModel().buy(ticket));
        // answerNextDialog joins title and message with a colon, so this matches the text right
        // after the title. No order may be added.
        assertTrue(error.get(), error.get().contains(": Lots must be"));
        assertEquals(before, orders(es).size());
    }

    @Test
    public void sellTicketIsLockedToSellAtTheBid() throws Exception {
        // The sell tool's ticket must be in sell mode, show only the Sell button and start with
        // the tradable's price 0.
        TradeTicket ticket = (TradeTicket) activate((SellTicketTool) ToolBarModel.getInstance().getTool(SellTicketTool.TOOL_NAME), es);
        assertEquals(OrderHandler.TicketMode.SELL, ticket.getModel().getTicketMode());
        assertTrue(shown(ticket, actions(ticket).getSell()));
        assertFalse(shown(ticket, actions(ticket).getBuy()));
        assertEquals(es.getPrice(0), ticket.getModel().getPrice(0));
    }

    @Test
    public void amendFromAnOrderGridChangesTheLotsOfTheWorkingOrder() throws Exception {
        // Places a working 3-lot buy four ticks below price 0 so there is an order to amend.
        final TradeTicket ticket = (TradeTicket) activate(tool, es);
        onEdt(() -> {
            ticket.getModel().setLots(3);
            ticket.getModel().setPrice(0, es.getPrice(0).addTicks(-4));
        });
        onEdt(() -> actions(ticket).getBuy().doClick());
        final Order order = last(orders(es));
        assertEquals(OrderInfo.WORKING, order.getOrderInfo().getOrderState());

        // Populating the launcher with the order opens an amend ticket bound to it. Changing the
        // lots to 5 and pressing Amend must update the order while leaving its price unchanged.
        onEdt(() -> new TicketLauncher().populate(order, null));
        final TradeTicket amendTicket = lastAmendTicket(order);
        assertEquals(OrderHandler.TicketMode.AMEND, amendTicket.getModel().getTicketMode());
        onEdt(() -> amendTicket.getModel().setLots(5));
        onEdt(() -> button(amendTicket, TicketUtil.AMEND).doClick());
        assertEquals(5, order.getOrderInfo().getLots());
        assertEquals(es.getPrice(0).addTicks(-4), order.getOrderInfo().getPrice());
    }

    /**
     * Returns the first desktop ticket bound to this exact order object, or null if there is none.
     */
    private static TradeTicket lastAmendTicket(Order order) {
        for (TradeTicket t : tickets()) {
            if (t.getModel().getOrder() == order) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void aPriceClickOpensATicketPresetWithLotsPriceAndSide() throws Exception {
        // The grid handler carries the tradable and 4 lots, and the click carries Sell. The ticket
        // opened at price 0 must therefore preset 4 lots, sell mode and order type 2.
        final DefaultOrderHandler grid = new DefaultOrderHandler();
        grid.setSelectedTradable(es);
        grid.setLots(4);
        final TradeInitiator click = new TradeInitiator("test click") { };
        click.setBuySell(BuySell.SELL);
        onEdt(() -> new OneSideTicketLauncher().populate(grid, click, es.getPrice(0)));
        TradeTicket ticket = lastTicketWith(es.getPrice(0));
        assertEquals(4, ticket.getModel().getLots());
        assertEquals(OrderHandler.TicketMode.SELL, ticket.getModel().getTicketMode());
        assertEquals(2, ticket.getModel().getOrderType().getOrderTypeId());
    }

    /**
     * Keeps the last desktop ticket whose first price equals the given price and whose lots are 4,
     * which are the lots the click test sets.
     */
    private static TradeTicket lastTicketWith(com.peltalor.api.Price price) {
        TradeTicket found = null;
        for (TradeTicket t : tickets()) {
            if (price.equals(t.getModel().getPrice(0)) && t.getModel().getLots() == 4) {
                found = t;
            }
        }
        return found;
    }

    /** The tickets open on the desktop. */
    private static java.util.List<TradeTicket> tickets() {
        java.util.List<TradeTicket> result = new java.util.ArrayList<TradeTicket>();
        for (java.util.Iterator<?> it = com.peltalor.swingext.desktop.DesktopController.getInstance().getActiveDesktop().getWindows(); it.hasNext(); ) {
            Object w = it.next();
            if (w instanceof TradeTicket) {
                result.add((TradeTicket) w);
            }
        }
        return result;
    }
}

