/*
 * Tests the working-order grid's sort controls: the "Last change", "Near orders" and "Last
 * entered" toggles, and chained header sorts. before() compares two orders' positions in the list
 * StatusTestSupport.rows returns. toggle() finds a toggle button by its text. clickHeader() sends
 * a full press, release and click on one header cell. Header clicks build up the sort in order: a
 * plain click starts it, and a Shift click adds a column to it.
 */
package com.peltalor.tools.status;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JToggleButton;
import javax.swing.table.JTableHeader;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.Tradable;

/** Sort: the last-changed, last-entered and near-orders toggles, and chained column sorts. */
public class StatusSortTest {

    /**
     * The first tradable in the reference data list.
     */
    private static Tradable es() {
        return StatusTestSupport.session().getRefDataManager().getTradableList().get(0);
    }

    /** True when a comes before b in the grid. */
    private static boolean before(StatusGridPanel panel, Order a, Order b) {
        List<Order> rows = StatusTestSupport.rows(panel);
        // Fails instead of returning false when an order is missing, since indexOf would give -1
        // and make the comparison meaningless.
        assertTrue(rows.contains(a) && rows.contains(b));
        return rows.indexOf(a) < rows.indexOf(b);
    }

    private static JToggleButton toggle(java.awt.Component c, String text) {
        for (JToggleButton b : StatusTestSupport.find(c, JToggleButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        // Fails the test instead of returning null when no toggle has that text.
        throw new AssertionError("no toggle " + text);
    }

    /** A click on the column's header, with Shift to add the column to the sort. */
    private static void clickHeader(final StatusGridPanel panel, final int modelColumn, final boolean shift) throws Exception {
        StatusTestSupport.onEdt(new Runnable() {
            public void run() {
                // The column is made visible first, because a hidden column has no header cell to
                // click.
                panel.getGrid().setColumnVisible(modelColumn, true);
                JTableHeader h = panel.getGrid().getTable().getTableHeader();
                Rectangle r = h.getHeaderRect(panel.getGrid().modelColumnToViewColumn(modelColumn));
                int mods = InputEvent.BUTTON1_DOWN_MASK | (shift ? InputEvent.SHIFT_DOWN_MASK : 0);
                // All three events are sent, as a real click produces them, so a handler listening
                // to any one of them sees it.
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                    // The point lies 3 pixels inside the cell's left edge, at mid-height, in the
                    // view column mapped from the model column.
                    h.dispatchEvent(new MouseEvent(h, id, System.currentTimeMillis(), mods, r.x + 3, r.y + r.height / 2, 1,
                            false, MouseEvent.BUTTON1));
                }
            }
        });
    }

    @Test
    public void lastChangedNearOrdersAndLastEnteredToggles() throws Exception {
        // Set before the tool starts and cleared in the finally block, so later tests run without
        // it.
        System.setProperty("session.kind", "jtrader"); // near orders and last entered are JTrader buttons
        try {
            StatusTestSupport.startTool();
            // far sits 400 ticks below the offer and near 2 ticks below. For example, an offer of
            // 1000 with a tick of 0.25 gives 900 and 999.5. Both are 1-lot buy limits.
            double offer = es().getPrice(1, false).getPrice(), tick = es().getTickSize();
            Order far = StatusTestSupport.place(BuySell.BUY, es(), "ACC1", 2, offer - 400 * tick, 1);
            Order near = StatusTestSupport.place(BuySell.BUY, es(), "ACC1", 2, offer - 2 * tick, 1);
            StatusFrame frame = StatusTestSupport.open();
            StatusGridPanel w = StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class);
            assertTrue(toggle(w, "Last change").isSelected());
            assertTrue(before(w, near, far)); // the last changed first
            // Amending far makes it the order changed last.
            StatusTestSupport.session().getOrderManager().amend(far, new OrderAmendment(2));
            StatusTestSupport.press(frame, "Near orders");
            // With Near orders on, near still precedes far even though far was changed last.
            assertTrue(before(w, near, far));
            assertFalse(toggle(w, "Last change").isSelected());
            StatusTestSupport.press(w, "Last change");
            // Turning Last change back on puts the just-amended far order first.
            assertTrue(before(w, far, near)); // amended last

            final JToggleButton lastEntered = toggle(w, "Last entered");
            StatusTestSupport.onEdt(new Runnable() {
                public void run() {
                    // The click runs on the event thread. The assertions below show that selecting
                    // Last entered turns Last change off.
                    lastEntered.doClick();
                }
            });
            assertTrue(lastEntered.isSelected());
            assertFalse(toggle(w, "Last change").isSelected());
        } finally {
            System.clearProperty("session.kind");
        }
    }

    @Test
    public void shiftClickedHeadersChainTheirSorts() throws Exception {
        StatusTestSupport.startTool();
        // Three 1001 buy limits on the same tradable: ACC1 with 5 lots, ACC2 with 1 lot and ACC1
        // with 2 lots.
        Order acc1Five = StatusTestSupport.place(BuySell.BUY, es(), "ACC1", 2, 1001, 5);
        Order acc2One = StatusTestSupport.place(BuySell.BUY, es(), "ACC2", 2, 1001, 1);
        Order acc1Two = StatusTestSupport.place(BuySell.BUY, es(), "ACC1", 2, 1001, 2);
        StatusFrame frame = StatusTestSupport.open();
        StatusGridPanel w = StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class);
        // Model column 18 sorts by account, then a Shift click on model column 9 adds lots. The
        // expected order is ACC1/2, ACC1/5, ACC2/1.
        clickHeader(w, 18, false); // account
        clickHeader(w, 9, true); // then lots
        assertTrue(before(w, acc1Two, acc1Five));
        assertTrue(before(w, acc1Five, acc2One));

        // A second Shift click on lots reverses only the lots key: ACC1/5, ACC1/2, then ACC2/1
        // still last.
        clickHeader(w, 9, true); // lots the other way round, still within the account
        assertTrue(before(w, acc1Five, acc1Two));
        assertTrue(before(w, acc1Two, acc2One));
        // A header sort leaves the Last change toggle off.
        assertFalse(toggle(w, "Last change").isSelected());
    }
}
