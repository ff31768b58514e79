/*
 * Checks the order-removal and reversal controls and keyboard order entry against real order state
 * in the session. Orders are placed through RflrTestSupport.place, with prices taken from the
 * tradable's best bid and offer. Then the window's buttons or key bindings are used, and flush
 * drains the event queue before order completion, net position or the order list is checked.
 */
package com.peltalor.tools.reflector;

import static org.junit.Assert.*;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.swingext.PopupButton;
import com.peltalor.tools.reflector.model.RflrTableModel;

/** The Pull menu and Pull All, Reverse with confirmation, Enter on a volume cell. */
public class RflrPullReverseTest {

    @Test
    public void pullMenuPullsTheBidsAndPullAllTheRest() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        Tradable zn = RflrTestSupport.tradable("ZN");
        RflrWindow w = RflrTestSupport.open(tool, zn, "ACC3", 1);
        // Index 0 is read as the best bid and index 1 as the best offer. Both type-2 limit orders
        // sit four ticks outside them, so they rest unfilled.
        double bid = zn.getPrice(0, false).getPrice();
        double offer = zn.getPrice(1, false).getPrice();
        Order buy = RflrTestSupport.place(BuySell.BUY, zn, "ACC3", 2, bid - 4 * zn.getTickSize(), 1);
        Order sell = RflrTestSupport.place(BuySell.SELL, zn, "ACC3", 2, offer + 4 * zn.getTickSize(), 1);
        RflrTestSupport.flush();

        PopupButton pull = (PopupButton) RflrTestSupport.button(w.getContentPane(), "Pull");
        // The Pull button holds a popup menu. Its items are matched by text, so their order does
        // not matter.
        JPopupMenu menu = (JPopupMenu) pull.getPopupComponent();
        for (java.awt.Component item : menu.getComponents()) {
            // Only the "Pull Bids" item is clicked. If no item has that text, nothing is pulled
            // and the first assertion fails.
            if (item instanceof AbstractButton && "Pull Bids".equals(((AbstractButton) item).getText())) {
                ((AbstractButton) item).doClick();
            }
        }
        RflrTestSupport.flush();
        // Pull Bids completes the buy and leaves the sell working; "Pull all account orders" then
        // completes the sell.
        assertTrue(buy.getOrderInfo().isCompleted());
        assertFalse(sell.getOrderInfo().isCompleted());

        RflrTestSupport.button(w.getContentPane(), "Pull all account orders").doClick();
        RflrTestSupport.flush();
        assertTrue(sell.getOrderInfo().isCompleted());
    }

    @Test
    public void reverseAsksFirstThenTradesTwiceTheNetPosition() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        Tradable cl = RflrTestSupport.tradable("CL");
        TraderAccount acc4 = RflrTestSupport.session().getRefDataManager().getTraderAccount("ACC4");
        RflrWindow w = RflrTestSupport.open(tool, cl, "ACC4", 1);
        // The account may already hold a position, so the market buy is 2 minus the current net. A
        // net of -1 gives a buy of 3 lots.
        int net = cl.getTraderPosition(acc4) == null ? 0 : cl.getTraderPosition(acc4).getNetPosition();
        RflrTestSupport.place(BuySell.BUY, cl, "ACC4", 1, 0, 2 - net); // net long 2
        RflrTestSupport.flush();
        assertEquals(2, cl.getTraderPosition(acc4).getNetPosition());
        // CONFIRM_ACTION makes reverse ask in a dialog before it trades.
        tool.setReverse(RflrTool.TradeAction.CONFIRM_ACTION);
        AbstractButton reverse = RflrTestSupport.button(w.getContentPane(), "REVERSE");
        // invokeLater is used because the modal confirmation blocks the click until it is
        // answered, and waiting on it here would hang the test.
        SwingUtilities.invokeLater(reverse::doClick);
        RflrTestSupport.flush(); // the confirmation is showing (its own event loop runs)
        JDialog dialog = null;
        // The last showing JDialog in the window list is taken as the confirmation.
        for (java.awt.Window win : java.awt.Window.getWindows()) {
            if (win instanceof JDialog && win.isShowing()) {
                dialog = (JDialog) win;
            }
        }
        assertNotNull("Reverse asks first", dialog);
        AbstractButton ok = RflrTestSupport.button(dialog.getContentPane(), "OK");
        SwingUtilities.invokeAndWait(ok::doClick);
        RflrTestSupport.flush();
        // Reverse trades twice the net position against it: from +2, selling 4 lots leaves -2.
        assertEquals(-2, cl.getTraderPosition(acc4).getNetPosition());
    }

    @Test
    public void enterOnASelectedVolumeCellPlacesTheOrder() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        RflrWindow w = RflrTestSupport.open(tool, RflrTestSupport.tradable("ES"), "ACC2", 4);
        RflrTable lower = RflrTestSupport.table(w, false);
        RflrTableModel m = (RflrTableModel) lower.getModel();
        double price = RflrTestSupport.priceAt(m, 2);
        // The order count before entry, so the new order is found at index placed.
        int placed = RflrTestSupport.session().getOrderManager().getOrders().getSize();
        SwingUtilities.invokeAndWait(() -> {
            // On the event thread, row 2 of the bid volume column is selected (converted from
            // model to view index). Then the action bound to Enter release in the WHEN_FOCUSED map
            // is run.
            lower.changeSelection(2, lower.convertColumnIndexToView(RflrTableModel.VOLUME_BID_COLUMN), false, false);
            lower.getActionMap().get(lower.getInputMap(javax.swing.JComponent.WHEN_FOCUSED).get(
                    javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0, true)))
                    .actionPerformed(new java.awt.event.ActionEvent(lower, 0, null));
        });
        RflrTestSupport.flush();
        javax.swing.ListModel<Order> orders = RflrTestSupport.session().getOrderManager().getOrders();
        assertEquals(placed + 1, orders.getSize());
        Order o = orders.getElementAt(placed);
        // The new order is a buy at the selected row's price for the window's 4 lots.
        assertEquals(BuySell.BUY, o.getBuySell());
        assertEquals(price, o.getOrderInfo().getPrice().getPrice(), 1e-9);
        assertEquals(4, o.getOrderInfo().getLots());
    }
}
