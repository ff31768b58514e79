/*
 * Tests JT ticket jobs beyond a plain buy: per-row margins with multiple accounts, an OCO from the
 * Ticket menu, the cross tool's check dialog, and the block, basis and against-actual menu items,
 * each judged by the orders it adds. The helpers find components by text. after reads the
 * component that follows a label, ticketWith opens a ticket and clicks a Ticket menu item, and
 * twoSides fills both sides of a two-sided ticket. Orders are counted against orders(es) before
 * each send.
 */
package com.peltalor.tools.ticket;

import static com.peltalor.tools.ticket.TicketTestSupport.*;
import static org.junit.Assert.*;

import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.tools.common.MultipleAccountsPanel;
import com.peltalor.tools.jtticket.JTTradeTicket;

import java.text.NumberFormat;
import java.util.List;

import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** JT ticket jobs: margin per account, the Ticket menu's wholesale and linked orders, the cross tool. */
public class JTWholesaleJobsTest {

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

    /** The figure after each label with the text, row by row. */
    private static List<String> after(java.awt.Container panel, String label) {
        List<String> values = new java.util.ArrayList<String>();
        java.awt.Component[] cs = panel.getComponents();
        // Walks the panel's direct children in order and takes the one right after each label
        // whose trimmed text matches, so each figure must directly follow its label; the last
        // child is never read as a label because it has nothing after it.
        for (int i = 0; i + 1 < cs.length; i++) {
            if (cs[i] instanceof JLabel && label.equals(((JLabel) cs[i]).getText().trim())) {
                values.add(((JLabel) cs[i + 1]).getText());
            }
        }
        return values;
    }

    /** The first future of the exchange (margins show on NORMAL exchanges' tickets). */
    private static Tradable future(String exchange) {
        // Returns the first FUTURE in the reference data list whose exchange name matches, and
        // fails the test when there is none.
        for (Tradable t : SessionContext.getSessionContext().getSession().getRefDataManager().getTradableList()) {
            if (t.getType() == Tradable.Type.FUTURE && t.getExchange().getName().equals(exchange)) {
                return t;
            }
        }
        throw new AssertionError("no future on " + exchange);
    }

    @Test
    public void eachAccountRowShowsItsMarginCountingAnAccountRepeatedInEarlierRows() throws Exception {
        StaticTicketModel.getInstance().setMultipleAccounts(true);
        try {
            final Tradable brent = future("ICE");
            final JTTradeTicket ticket = (JTTradeTicket) activate(tool, brent);
            // The same account fills rows 0 and 1, so row 1's margin must also count the trade in
            // row 0.
            final TraderAccount a = SessionContext.getSessionContext().getSession().getRefDataManager().getTraderAccountList().get(1);
            final MultipleAccountsPanel rows = find(ticket.getContentPane(), MultipleAccountsPanel.class).get(0);
            onEdt(() -> {
                rows.setAccount(0, a);
                rows.setAccount(1, a);
                ticket.getModel().setLots(2);
                ticket.getModel().setPrice(0, brent.getPrice(1));
            });
            // Grouping is off so the expected figures format as, for example, 1234.5 instead of
            // 1,234.5, to compare with the row text.
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setGroupingUsed(false);
            double one = brent.getMarginForTrade(a, brent.getPrice(1), 2);
            assertTrue(one > 0);
            List<String> margins = after(rows, "Margin:");
            // With one being the margin for 2 lots at price 1, row 0 must show one and row 1 must
            // show 2 × one. The second Total margin must show the account's own margin plus 2 ×
            // one. For example, one = 500 with an account margin of 1000 gives 500, 1000 and 2000.
            assertEquals(list(nf.format(one), nf.format(2 * one)), margins.subList(0, 2));
            assertEquals(nf.format(a.getMargin() + 2 * one), after(rows, "Total margin:").get(1));
        } finally {
            StaticTicketModel.getInstance().setMultipleAccounts(false);
        }
    }

    /** Opens a JT ticket on ES and picks the Ticket menu item. */
    private static JTTradeTicket ticketWith(String menuItem) throws Exception {
        final JTTradeTicket ticket = (JTTradeTicket) activate(tool, es);
        onEdt(() -> {
            for (com.peltalor.swingext.PopupButton b : find(ticket.getContentPane(), com.peltalor.swingext.PopupButton.class)) {
                if ("Ticket".equals(b.getText())) {
                    // The popup is cast to JPopupMenu and each child to JMenuItem; the return
                    // leaves only the lambda, so the AssertionError is reached only when no item
                    // matched.
                    for (java.awt.Component item : ((javax.swing.JPopupMenu) b.getPopupComponent()).getComponents()) {
                        if (menuItem.equals(((javax.swing.JMenuItem) item).getText())) {
                            ((javax.swing.JMenuItem) item).doClick();
                            return;
                        }
                    }
                }
            }
            throw new AssertionError("no Ticket menu item " + menuItem);
        });
        return ticket;
    }

    /**
     * Looks in a dialog's content pane, so the window passed must be a JDialog.
     */
    private static javax.swing.AbstractButton button(java.awt.Window w, String text) {
        for (javax.swing.AbstractButton b : find(((javax.swing.JDialog) w).getContentPane(), javax.swing.AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Presses the button of the cross check dialog once it shows. */
    private static void answer(final String choice) throws Exception {
        // Gets the CrossCheckDialog window through showing, then clicks the button with the given
        // text through onEdt.
        final java.awt.Window d = showing(com.peltalor.tools.wholesale.CrossCheckDialog.class);
        onEdt(() -> button(d, choice).doClick());
    }

    private static void click(final JTTradeTicket t, final String text) throws Exception {
        onEdt(() -> button(t, text).doClick());
    }

    private static javax.swing.AbstractButton button(JTTradeTicket t, String text) {
        for (javax.swing.AbstractButton b : find(t.getContentPane(), javax.swing.AbstractButton.class)) {
            if (text.equals(b.getText()) && b.isVisible()) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static void twoSides(final JTTradeTicket t, final com.peltalor.api.Price price) throws Exception {
        // The other side takes the second account in the reference data list; both sides get 2
        // lots and only the main model gets the price.
        final TraderAccount other = SessionContext.getSessionContext().getSession().getRefDataManager().getTraderAccountList().get(1);
        onEdt(() -> {
            t.getModel().setLots(2);
            t.getModel().getWholesaleTicketModel().setSelectedAccount(other);
            t.getModel().getWholesaleTicketModel().setLots(2);
            t.getModel().setPrice(0, price);
        });
    }

    @Test
    public void anOCOFromTheTicketMenuSendsTheFirstLegWithTheSecondLinkedAndHeld() throws Exception {
        final JTTradeTicket t = ticketWith("OCO");
        final com.peltalor.api.Price below = es.getPrice(0).addTicks(-4);
        final com.peltalor.api.Price above = es.getPrice(1).addTicks(4);
        onEdt(() -> {
            t.getModel().setLots(2);
            t.getModel().setPrice(0, below);
            t.getModel().getWholesaleTicketModel().setPrice(0, above);
        });
        // Builds the buy specification without sending it: its OCO opposite must carry the
        // wholesale price and be held, while the first order actually placed carries the first
        // leg's price.
        com.peltalor.api.OrderSpecification second = t.getModel().createOrderSpecification(com.peltalor.api.BuySell.BUY).getOcoOppOrderSpecification();
        assertEquals(above, second.getPrice());
        assertTrue(second.isHeld());
        int before = orders(es).size();
        click(t, "Buy");
        assertEquals(below, orders(es).get(before).getOrderInfo().getPrice());
    }

    @Test
    public void theCrossToolAsksWhenTheMarketStandsInTheWayAndRetryNotifyOrOverride() throws Exception {
        final JTTradeTicket t = (JTTradeTicket) activate((JTCrossTicketTool) ToolBarModel.getInstance().getTool("JTCross"), es);
        assertEquals(com.peltalor.generalgui.ui.orders.OrderHandler.WholeSaleAndOCO.CROSS, t.getModel().getWholeSaleAndOCO());
        twoSides(t, es.getPrice(0).addTicks(-2));
        int before = orders(es).size();
        // The click is queued with invokeLater instead of onEdt, so the test thread stays free to
        // answer the dialog the click brings up.
        javax.swing.SwingUtilities.invokeLater(() -> button(t, "Send cross").doClick());
        answer("Notify when ready");
        // The test expects Notify when ready to place no order and to leave the ticket unable to
        // buy.
        assertEquals(before, orders(es).size());
        assertFalse(t.getModel().canBuy());

        final JTTradeTicket again = (JTTradeTicket) activate((JTCrossTicketTool) ToolBarModel.getInstance().getTool("JTCross"), es);
        twoSides(again, es.getPrice(0).addTicks(-2));
        javax.swing.SwingUtilities.invokeLater(() -> button(again, "Send cross").doClick());
        // Retry brings the dialog back, where Override is chosen; after flush the cross must have
        // placed two orders, the first with type id 42 and the second filled.
        answer("Retry");
        answer("Override");
        flush();
        List<com.peltalor.api.Order> placed = orders(es).subList(before, orders(es).size());
        assertEquals(2, placed.size());
        assertEquals(42, placed.get(0).getOrderType().getOrderTypeId());
        assertEquals(com.peltalor.api.OrderInfo.FILLED, placed.get(1).getOrderInfo().getOrderState());
    }

    @Test
    public void blockBasisAndAgainstActualFromTheTicketMenuSendTheirOrderTypes() throws Exception {
        JTTradeTicket t = ticketWith("Block");
        twoSides(t, es.getPrice(0).addTicks(-2));
        int before = orders(es).size();
        click(t, "Send block");
        // Send block must place two orders, both with type id 44.
        assertEquals(list(44, 44), types(before));

        final JTTradeTicket basis = ticketWith("Basis");
        twoSides(basis, es.getPrice(0).addTicks(-2));
        assertFalse(button(basis, "Buy basis").isEnabled());
        // Puts X into each visible plain JTextField of 10 columns and sends a key release to its
        // listeners; only then must Buy basis place one order with type id 43.
        onEdt(() -> {
            for (javax.swing.JTextField f : find(basis.getContentPane(), javax.swing.JTextField.class)) {
                if (f.getClass() == javax.swing.JTextField.class && f.getColumns() == 10 && f.isVisible()) {
                    f.setText("X");
                    for (java.awt.event.KeyListener typed : f.getKeyListeners()) {
                        typed.keyReleased(new java.awt.event.KeyEvent(f, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, java.awt.event.KeyEvent.VK_X, 'X'));
                    }
                }
            }
        });
        before = orders(es).size();
        click(basis, "Buy basis");
        assertEquals(list(43), types(before));

        t = ticketWith("Against actual");
        twoSides(t, es.getPrice(0).addTicks(-2));
        before = orders(es).size();
        // Trade AA must place one order with type id 45.
        click(t, "Trade AA");
        assertEquals(list(45), types(before));
    }

    /**
     * Collects the type ids of orders added from index from onward, in placement order.
     */
    private static List<Object> types(int from) {
        List<Object> types = new java.util.ArrayList<Object>();
        for (com.peltalor.api.Order o : orders(es).subList(from, orders(es).size())) {
            types.add(o.getOrderType().getOrderTypeId());
        }
        return types;
    }
}
