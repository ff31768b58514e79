/*
 * Drives the status tool through StatusTestSupport. Each test starts the tool, places orders,
 * opens a StatusFrame and then reads or drives its grid panels. Any UI change is made through
 * onEdt, and the grid rows and header text are read only after that call returns. Assertions check
 * whether particular orders are present rather than exact row counts, except where the working
 * header is compared with the number of rows.
 */
package com.peltalor.tools.status;

import static org.junit.Assert.*;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;

public class StatusToolTest {

    /**
     * The first tradable in the session's reference data, so every test that calls this works on
     * the same instrument.
     */
    private static Tradable tradable() {
        return StatusTestSupport.session().getRefDataManager().getTradableList().get(0);
    }

    @Test
    public void openListsWorkingAndCompletedOrders() throws Exception {
        // Both orders are placed before the frame opens; the test expects the first only in the
        // working grid and the second only in the completed grid.
        Tradable t = tradable();
        StatusTestSupport.startTool();
        Order working = StatusTestSupport.place(BuySell.BUY, t, "ACC1", 2, 1000, 3);
        Order filled = StatusTestSupport.place(BuySell.BUY, t, "ACC1", 1, 0, 2);
        StatusFrame frame = StatusTestSupport.open();

        // Grid panels are looked up by the class of grid they hold, so the working and completed
        // lists are checked separately.
        StatusGridPanel w = StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class);
        StatusGridPanel c = StatusTestSupport.gridPanel(frame, CompletedOrderGrid.class);
        assertTrue(StatusTestSupport.rows(w).contains(working));
        assertFalse(StatusTestSupport.rows(w).contains(filled));
        assertTrue(StatusTestSupport.rows(c).contains(filled));
        // With no filter, the header is the plain label followed by the row count, e.g. "Working
        // orders: 5" for five rows.
        assertEquals("Working orders: " + StatusTestSupport.rows(w).size(), StatusTestSupport.header(w));
    }

    @Test
    public void choosingAnAccountRefiltersTheGrids() throws Exception {
        StatusTestSupport.startTool();
        Order two = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC2", 2, 1001, 1);
        Order three = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC3", 2, 1002, 1);
        StatusFrame frame = StatusTestSupport.open();
        final StatusGridPanel w = StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class);
        // The first AccountSelectionWidget found in the frame is taken as the account filter for
        // its grids.
        final AccountSelectionWidget accounts = StatusTestSupport.find(frame, AccountSelectionWidget.class).get(0);
        final TraderAccount acc2 = StatusTestSupport.session().getRefDataManager().getTraderAccount("ACC2");

        // The selection is made on the event thread, and rows are read only after onEdt has
        // returned.
        StatusTestSupport.onEdt(new Runnable() {
            public void run() {
                accounts.setSelectedItem(acc2);
            }
        });
        assertTrue(StatusTestSupport.rows(w).contains(two));
        assertFalse(StatusTestSupport.rows(w).contains(three));
        // While an account filter is active, the header is expected to contain " of ". The header
        // text is also passed as the failure message.
        assertTrue(StatusTestSupport.header(w), StatusTestSupport.header(w).contains(" of "));

        StatusTestSupport.onEdt(new Runnable() {
            public void run() {
                // Index 0 is taken as the entry that clears the account filter, so ACC3's order
                // must come back.
                accounts.setSelectedIndex(0);
            }
        });
        assertTrue(StatusTestSupport.rows(w).contains(three));
        // Back on All, each order shows in one row.
        assertEquals(new java.util.HashSet<Order>(StatusTestSupport.rows(w)).size(), StatusTestSupport.rows(w).size());
    }

    @Test
    public void pullSelectedCancelsTheOrder() throws Exception {
        StatusTestSupport.startTool();
        // Both orders are on the same account, so only the grid selection decides which one is
        // pulled.
        Order order = StatusTestSupport.place(BuySell.SELL, tradable(), "ACC1", 2, 9000, 4);
        Order other = StatusTestSupport.place(BuySell.SELL, tradable(), "ACC1", 2, 9001, 4);
        StatusFrame frame = StatusTestSupport.open();
        StatusGridPanel w = StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class);
        StatusTestSupport.select(w, order);
        // The pull action is looked up by its key and pressed on the frame.
        StatusTestSupport.press(frame, "OrderBook.PullOrders");

        // Only the selected order is cancelled; the other stays WORKING. The cancelled order moves
        // from the working grid to the completed grid.
        assertEquals(OrderInfo.CANCELLED, order.getOrderInfo().getOrderState());
        assertEquals(OrderInfo.WORKING, other.getOrderInfo().getOrderState());
        assertFalse(StatusTestSupport.rows(w).contains(order));
        assertTrue(StatusTestSupport.rows(StatusTestSupport.gridPanel(frame, CompletedOrderGrid.class)).contains(order));
    }

    @Test
    public void tickUpCellAmendsThePrice() throws Exception {
        StatusTestSupport.startTool();
        Order order = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC1", 2, 1500, 2);
        StatusFrame frame = StatusTestSupport.open();
        final StatusGridPanel w = StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class);
        StatusTestSupport.onEdt(new Runnable() {
            public void run() {
                w.getGrid().setColumnVisible(29, true); // the tick-up column, hidden by default
            }
        });
        // The order is selected first, then its tick-up cell is clicked, which amends that order's
        // price.
        StatusTestSupport.select(w, order);
        StatusTestSupport.click(w, order, 29);

        // The price is a double, so it is compared with a small tolerance.
        assertEquals(1500.25, order.getOrderInfo().getPrice().getPrice(), 1e-9);
    }

    @Test
    public void linkedOrderBookFollowsTheOtherWindowsTradableAndAccount() throws Exception {
        final StatusTool tool = StatusTestSupport.startTool();
        java.util.List<Tradable> list = StatusTestSupport.session().getRefDataManager().getTradableList();
        // Two different tradables from the list give the test orders on two separate instruments.
        final Tradable a = list.get(4), b = list.get(5);
        Order onA = StatusTestSupport.place(BuySell.BUY, a, "ACC1", 2, 1000, 1);
        Order onB = StatusTestSupport.place(BuySell.BUY, b, "ACC1", 2, 1000, 1);
        Order onBOther = StatusTestSupport.place(BuySell.BUY, b, "ACC3", 2, 1000, 1);
        // A separate order handler stands in for another window, and the floated frame is linked
        // to it.
        final com.peltalor.generalgui.ui.orders.DefaultOrderHandler linked = new com.peltalor.generalgui.ui.orders.DefaultOrderHandler();
        linked.setSelectedTradable(a);
        linked.setSelectedAccount(StatusTestSupport.session().getRefDataManager().getTraderAccount("ACC1"));
        // A one-element array lets the anonymous Runnable pass the frame back, because a local
        // variable captured by an anonymous class must be final.
        final StatusFrame[] frame = new StatusFrame[1];
        StatusTestSupport.onEdt(new Runnable() {
            public void run() {
                frame[0] = (StatusFrame) tool.floatTool(linked, null);
            }
        });
        StatusGridPanel w = StatusTestSupport.gridPanel(frame[0], WorkingOrderGrid.class);
        assertTrue(StatusTestSupport.rows(w).contains(onA));
        assertFalse(StatusTestSupport.rows(w).contains(onB));

        // Tradable and account change in one event-thread step. Afterwards only onBOther matches
        // both: onA fails on tradable and onB fails on account.
        StatusTestSupport.onEdt(new Runnable() {
            public void run() {
                linked.setSelectedTradable(b);
                linked.setSelectedAccount(StatusTestSupport.session().getRefDataManager().getTraderAccount("ACC3"));
            }
        });
        assertFalse(StatusTestSupport.rows(w).contains(onA));
        assertFalse(StatusTestSupport.rows(w).contains(onB));
        assertTrue(StatusTestSupport.rows(w).contains(onBOther));
    }

    @Test
    public void doubleClickFiltersOnTheCellAndClearFilterShowsAllAgain() throws Exception {
        StatusTestSupport.startTool();
        final Order buy = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC4", 2, 1003, 1);
        Order sell = StatusTestSupport.place(BuySell.SELL, tradable(), "ACC4", 2, 9003, 1);
        StatusFrame frame = StatusTestSupport.open();
        final StatusGridPanel w = StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class);
        StatusTestSupport.onEdt(new Runnable() { // a right double-click on the Buy/Sell cell
            public void run() {
                AbstractStatusOrderGrid g = w.getGrid();
                // The order's model index is mapped to a view row, because the table's display
                // order can differ from the model's.
                int viewRow = g.modelRowToViewRow(StatusTestSupport.rows(w).indexOf(buy));
                // The click lands at the centre of the cell, with model column 7 mapped to its
                // view column.
                java.awt.Rectangle r = g.getTable().getCellRect(viewRow, g.modelColumnToViewColumn(7), false);
                g.getTable().dispatchEvent(new java.awt.event.MouseEvent(g.getTable(),
                        java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                        java.awt.event.InputEvent.BUTTON3_DOWN_MASK, r.x + r.width / 2, r.y + r.height / 2, 2,
                        false, java.awt.event.MouseEvent.BUTTON3));
            }
        });
        // Filtering on the buy order's Buy/Sell cell keeps the buy, drops the sell and gives the
        // header its filtered " of " form.
        assertTrue(StatusTestSupport.rows(w).contains(buy));
        assertFalse(StatusTestSupport.rows(w).contains(sell));
        assertTrue(StatusTestSupport.header(w), StatusTestSupport.header(w).contains(" of "));

        // Every button under the panel is searched, and any button whose tooltip reads "Clear
        // filter" is clicked on the event thread.
        for (final javax.swing.AbstractButton b : StatusTestSupport.find(w, javax.swing.AbstractButton.class)) {
            if ("Clear filter".equals(b.getToolTipText())) {
                StatusTestSupport.onEdt(new Runnable() {
                    public void run() {
                        b.doClick();
                    }
                });
            }
        }
        assertTrue(StatusTestSupport.rows(w).contains(sell));
    }

    @Test
    public void submitCellSendsTheHeldOrderToTheMarket() throws Exception {
        StatusTestSupport.startTool();
        Order held = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC1", 202, 1004, 2);
        StatusFrame frame = StatusTestSupport.open();
        StatusGridPanel bi = StatusTestSupport.gridPanel(frame, BrokerInterventionOrderGrid.class);
        assertTrue(StatusTestSupport.rows(bi).contains(held));
        StatusTestSupport.select(bi, held);
        // The thread returned by answerDialogs(null) runs while the cell is clicked and is
        // interrupted once the click returns.
        Thread user = StatusTestSupport.answerDialogs(null);
        StatusTestSupport.click(bi, held, 42);
        user.interrupt();

        // After submission, the order is no longer pending broker intervention and has left that
        // grid.
        assertFalse(StatusTestSupport.session().getBrokerInterventionManager().isPendingBrokerIntervention(held));
        assertFalse(StatusTestSupport.rows(bi).contains(held));
    }
}
