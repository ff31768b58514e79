/*
 * Amends working orders by editing their grid cells and checks each change on the order itself.
 * The lots and price cells open a popup ticker, and its menu items are collected from every
 * showing popup menu. The account, order-type and reference cells open editors, which edit()
 * reaches by sending a synthetic left press at the centre of the cell. Each editor change is made
 * on the event thread, and the order is read right after it, so the tests expect the amendment to
 * be applied synchronously.
 */
package com.peltalor.tools.status;

import static org.junit.Assert.*;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.OrderTypeSelectionWidget;

/** Amend in the grid: the price and lots tickers, the account and order-type editors, reference edits. */
public class StatusAmendTest {

    /**
     * The tradable at index 8 is used by every test in this class.
     */
    private static Tradable tradable() {
        return StatusTestSupport.session().getRefDataManager().getTradableList().get(8);
    }

    /** The items of the ticker that opened, highest value first. */
    private static List<JMenuItem> ticker() {
        List<JMenuItem> items = new ArrayList<JMenuItem>();
        // Every window is scanned because the ticker popup may sit in a window of its own instead
        // of the frame.
        for (Window w : Window.getWindows()) {
            for (JPopupMenu p : StatusTestSupport.find(w, JPopupMenu.class)) {
                if (p.isShowing()) {
                    items.addAll(StatusTestSupport.find(p, JMenuItem.class));
                }
            }
        }
        // Failing here means the click opened no popup.
        assertFalse("no ticker showing", items.isEmpty());
        return items;
    }

    /**
     * doClick is sent through the event thread, as Swing components require.
     */
    private static void pick(final JMenuItem item) throws Exception {
        StatusTestSupport.onEdt(new Runnable() {
            public void run() {
                item.doClick();
            }
        });
    }

    /** Starts editing the order's cell, as a click on it does; returns the editor component. */
    private static java.awt.Component edit(final StatusGridPanel panel, final Order order, final int modelColumn) throws Exception {
        // A one-element array lets the anonymous Runnable hand the editor component back to the
        // caller.
        final java.awt.Component[] editor = new java.awt.Component[1];
        StatusTestSupport.onEdt(new Runnable() {
            public void run() {
                AbstractStatusOrderGrid g = panel.getGrid();
                g.setColumnVisible(modelColumn, true);
                JTable t = g.getTable();
                // The order's model row and model column are mapped to view positions, since
                // sorting or hidden columns can make the two differ.
                java.awt.Rectangle r = t.getCellRect(g.modelRowToViewRow(StatusTestSupport.rows(panel).indexOf(order)), g.modelColumnToViewColumn(modelColumn), false);
                // A plain left press at the centre of the cell is the event the table's mouse
                // handling turns into an edit.
                t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        java.awt.event.InputEvent.BUTTON1_DOWN_MASK, r.x + r.width / 2, r.y + r.height / 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
                // The editor is read in the same Runnable, while it is still installed on the
                // table.
                editor[0] = t.getEditorComponent();
            }
        });
        assertNotNull("no editor", editor[0]);
        return editor[0];
    }

    @Test
    public void lotsAndPriceTickersAmendTheOrder() throws Exception {
        StatusTestSupport.startTool();
        Order order = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC1", 2, 1000, 5);
        StatusFrame frame = StatusTestSupport.open();
        StatusGridPanel w = StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class);
        StatusTestSupport.select(w, order);
        StatusTestSupport.click(w, order, 9); // lots
        // Clicks each item labelled 7; the order was placed with 5 lots, so the lots change from 5
        // to 7.
        for (JMenuItem item : ticker()) {
            if ("7".equals(item.getText())) {
                pick(item);
            }
        }
        assertEquals(7, order.getOrderInfo().getLots());

        double price = order.getOrderInfo().getPrice().getPrice();
        StatusTestSupport.select(w, order);
        StatusTestSupport.click(w, order, 10); // price
        List<JMenuItem> prices = ticker(); // the current price in the middle
        // The items run highest first with the current price in the middle, so size/2 - 2 is two
        // entries above the middle. For example, with 11 items the middle is index 5 and index 3
        // is two ticks higher, which is what the assertion checks using the tick size.
        pick(prices.get(prices.size() / 2 - 2));
        assertEquals(price + 2 * tradable().getTickSize(), order.getOrderInfo().getPrice().getPrice(), 1e-9);
    }

    @Test
    public void accountOrderTypeAndReferenceEditorsAmendTheOrder() throws Exception {
        StatusTestSupport.startTool();
        final Order order = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC1", 2, 1000, 1);
        StatusFrame frame = StatusTestSupport.open();
        StatusGridPanel w = StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class);
        final TraderAccount acc2 = StatusTestSupport.session().getRefDataManager().getTraderAccount("ACC2");
        // Choosing ACC2 in the account editor amends the order at once, with no separate commit
        // step.
        final AccountSelectionWidget accounts = (AccountSelectionWidget) edit(w, order, 18);
        StatusTestSupport.onEdt(new Runnable() {
            public void run() {
                accounts.setSelectedItem(acc2);
            }
        });
        assertSame(acc2, order.getOrderInfo().getTraderAccount());

        final OrderType fas = tradable().getExchange().getOrderType(140); // the session data lets a limit become Limit FAS
        final OrderTypeSelectionWidget types = (OrderTypeSelectionWidget) edit(w, order, 8);
        assertEquals(2, types.getItemCount());
        StatusTestSupport.onEdt(new Runnable() {
            public void run() {
                types.setSelectedItem(fas);
            }
        });
        assertSame(fas, order.getOrderType());

        final AbstractStatusOrderGrid g = w.getGrid();
        // The view row is worked out before the Runnable so that a final local can be used inside
        // it.
        final int row = g.modelRowToViewRow(StatusTestSupport.rows(w).indexOf(order));
        StatusTestSupport.onEdt(new Runnable() {
            public void run() { // types a reference into the cell and leaves it
                g.setColumnVisible(26, true);
                g.getTable().editCellAt(row, g.modelColumnToViewColumn(26));
                ((JTextField) g.getTable().getEditorComponent()).setText("desk 7");
                // stopCellEditing pushes the typed text into the model, which amends the
                // reference; without it the text would stay in the editor.
                g.getTable().getCellEditor().stopCellEditing();
            }
        });
        assertEquals("desk 7", order.getOrderInfo().getReference());
    }
}
