/*
 * Tests the fills tool through its windows. Each test opens windows through the host on the event
 * thread and places orders so the exchange fills them. It then checks each window's table model,
 * the grid's sorted view, cell colours and the rendered price text. The first open() finds or
 * starts the session and keeps it in a static field, so fills pile up across tests and checks find
 * a fill by its order instead of counting. Helpers wait on the event thread because the exchange
 * and the windows both deliver there.
 */
package com.peltalor.tools.fills;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.grid.ExtendedCellRenderer;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.tools.fills.model.FillsTableModel;
import com.peltalor.util.interconnect.Bus;

public class FillsToolTest {

    /**
     * Set on the first open() and kept for every later test.
     */
    private static Session session;

    /**
     * The first call finds or starts the session, registers the tool and creates and sizes the
     * main frame. Each call then activates the tool, which opens a further window, sized so the
     * grid lays rows out with real bounds.
     */
    private static FillsWindow open() throws Exception {
        final FillsWindow[] w = new FillsWindow[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (session == null) {
                    session = SessionContext.getSessionContext().getSession();
                    if (session == null) {
                        session = EETraderMain.startSession();
                    }
                    EETraderMain.registerTools(Collections.singletonList(FillsTool.class.getName()));
                    EETraderMain.createMainFrame().setSize(1200, 800);
                }
                FillsTool tool = (FillsTool) ToolBarModel.getInstance().getTool("Fills");
                w[0] = (FillsWindow) EETraderMain.activateTool(tool);
                w[0].setSize(900, 300);
                w[0].validate();
            }
        });
        return w[0];
    }

    private static Order fillOrder(BuySell side, int lots) throws Exception {
        // Every fill order uses the third tradable in the list and account ACC1, with order type 1
        // and no price.
        Tradable t = session.getRefDataManager().getTradableList().get(2);
        Order o = session.getOrderManager().placeOrder(new OrderSpecification(side, t,
                session.getRefDataManager().getTraderAccount("ACC1"), t.getExchange().getOrderType(1), null, null,
                lots, false, -1, null, "F"));
        edt(new Runnable() { // the stand-in exchange answers on the event thread
            public void run() {
            }
        });
        return o;
    }

    /**
     * Runs r on the event thread, then waits one more empty round trip so events r posted are
     * handled too.
     */
    private static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * The first match in depth-first order, c itself before its children; null when none.
     */
    private static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T t = find(child, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static FillsTableModel model(FillsWindow w) {
        return (FillsTableModel) find(w, FillsGrid.class).getModel();
    }

    /**
     * Rows in model order, not the grid's view order, so indexes taken from this list are model
     * rows.
     */
    private static List<Fill> fills(FillsWindow w) {
        FillsTableModel m = model(w);
        List<Fill> list = new ArrayList<Fill>();
        for (int r = 0; r < m.getRowCount(); r++) {
            list.add(m.getFill(r));
        }
        return list;
    }

    /**
     * The session fill whose order is o by identity; null when none has arrived, which makes the
     * not-null checks fail.
     */
    private static Fill fillOf(Order o) {
        for (Fill f : session.getAllFills()) {
            if (f.getOrder() == o) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void newFillsAppearInEachOpenWindow() throws Exception {
        FillsWindow a = open();
        FillsWindow b = open();
        // Each activation opens a separate window, and both must receive the new fill.
        assertNotSame(a, b);
        Order o = fillOrder(BuySell.BUY, 2);
        Fill f = fillOf(o);
        assertNotNull(f);
        assertTrue(fills(a).contains(f));
        assertTrue(fills(b).contains(f));
        int row = fills(a).indexOf(f);
        // The side column renders as Buy and the lots column holds the 2 ordered.
        assertEquals("Buy", String.valueOf(model(a).getValueAt(row, FillsTableModel.BUY_SELL)));
        assertEquals(2, model(a).getValueAt(row, FillsTableModel.LOTS));
    }

    @Test
    public void cancelCellRemovesTheFillFromThisWindowOnly() throws Exception {
        final FillsWindow a = open();
        FillsWindow b = open();
        final Fill sell = fillOf(fillOrder(BuySell.SELL, 1));
        final Fill buy = fillOf(fillOrder(BuySell.BUY, 1));
        final FillsGrid grid = find(a, FillsGrid.class);
        edt(new Runnable() {
            public void run() {
                grid.sortByColumn(FillsTableModel.BUY_SELL, true); // view order differs from the list
                JTable table = grid.getTable();
                // The sell fill's model index is mapped to its view row, since the sort may have
                // moved it.
                int viewRow = grid.modelRowToViewRow(fills(a).indexOf(sell));
                Rectangle r = table.getCellRect(viewRow, grid.modelColumnToViewColumn(0), false);
                // A single left click just inside the left edge of the view column that shows
                // model column 0, at mid height, hits the cancel cell.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                        InputEvent.BUTTON1_DOWN_MASK, r.x + 1, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
            }
        });
        assertFalse(fills(a).contains(sell));
        assertTrue(fills(a).contains(buy));
        // Window b keeps the sell fill, so the cancel cell acts on one window's model only.
        assertTrue(fills(b).contains(sell));
    }

    @Test
    public void clearEmptiesTheWindow() throws Exception {
        FillsWindow a = open();
        fillOrder(BuySell.BUY, 1);
        assertTrue(model(a).getRowCount() > 0);
        // Iterates over a copy of the button list, which is built once before any click.
        for (final AbstractButton button : new ArrayList<AbstractButton>(buttons(a))) {
            if ("Clear".equals(button.getText())) {
                edt(new Runnable() {
                    public void run() {
                        button.doClick();
                    }
                });
            }
        }
        // Clear leaves no rows even though the session still holds the fill.
        assertEquals(0, model(a).getRowCount());
    }

    @Test
    public void sideColoursFollowTheSortedRow() throws Exception {
        final FillsWindow a = open();
        fillOrder(BuySell.SELL, 1);
        fillOrder(BuySell.BUY, 1);
        final FillsGrid grid = find(a, FillsGrid.class);
        // One of the two sorts puts at view row 0 a fill of the other side than list row 0.
        for (final boolean ascending : new boolean[] {true, false}) {
            final Color[][] seen = new Color[1][];
            final Object[] side = new Object[1];
            edt(new Runnable() {
                public void run() {
                    grid.sortByColumn(FillsTableModel.BUY_SELL, ascending);
                    JTable table = grid.getTable();
                    int col = grid.modelColumnToViewColumn(FillsTableModel.BUY_SELL);
                    side[0] = table.getValueAt(0, col);
                    // Asks the colour rule for view row 0 and copies the array before leaving the
                    // event thread; index 1 of the copy is the background.
                    seen[0] = new FillsColorRule().getCellColors(table, side[0], 0, col, false, false).clone();
                }
            });
            // An ascending sort puts Buy first and a descending one Sell, and the background must
            // match that side, not list row 0.
            assertEquals(ascending ? "Buy" : "Sell", String.valueOf(side[0]));
            assertEquals(ascending ? FillsColorRule.BUY_BG : FillsColorRule.SELL_BG, seen[0][1]);
        }
    }

    /** The price a user sees in the fill's row. */
    private static String shownPrice(FillsWindow w, Fill f) throws Exception {
        final FillsGrid grid = find(w, FillsGrid.class);
        // Maps the fill's model row to the current view row, since an earlier sort of this grid
        // may still apply.
        final int row = grid.modelRowToViewRow(fills(w).indexOf(f));
        final String[] text = new String[1];
        edt(new Runnable() {
            public void run() {
                JTable t = grid.getTable();
                int col = grid.modelColumnToViewColumn(FillsTableModel.PRICE);
                // prepareRenderer sets up the renderer for the cell as painting would, so its text
                // is what the user sees.
                text[0] = ((ExtendedCellRenderer) t.prepareRenderer(t.getCellRenderer(row, col), row, col)).getText();
            }
        });
        return text[0];
    }

    /** A market buy of 1 lot of the commodity's first future (ES: 4500.25, ZN: 110 33/64 offered). */
    private static Fill buyFirst(String commodity) throws Exception {
        for (Tradable t : session.getRefDataManager().getTradableList()) {
            // Only futures of the named commodity; the first in list order is bought, and null
            // comes back when none exists.
            if (t.getType() == Tradable.Type.FUTURE && commodity.equals(t.getCommodity().getName())) {
                Order o = session.getOrderManager().placeOrder(new OrderSpecification(BuySell.BUY, t,
                        session.getRefDataManager().getTraderAccount("ACC1"), t.getExchange().getOrderType(1), null,
                        null, 1, false, -1, null, "F"));
                edt(new Runnable() {
                    public void run() {
                    }
                });
                return fillOf(o);
            }
        }
        return null;
    }

    @Test
    public void pricesShowInDecimalsForEsAndInFractionsFor64ths() throws Exception {
        FillsWindow a = open();
        assertEquals("4500.25", shownPrice(a, buyFirst("ES")));
        // The ZN fill price of 110 33/64 must show as 110'33, while the ES fill above shows plain
        // decimals.
        assertEquals("110'33", shownPrice(a, buyFirst("ZN")));
    }

    @Test
    public void disposingOneModelKeepsTheOthersExpiryListeners() throws Exception {
        FillsWindow a = open();
        FillsWindow b = open();
        fillOrder(BuySell.BUY, 1);
        // Expiry listeners on the bus before disposal; the check below expects one per row of
        // model a.
        int before = Bus.getTypedAccessor().getListenerCount(ExpiryDelegate.class);
        int rowsA = model(a).getRowCount();
        model(a).dispose();
        // Disposing a removes exactly its rows' listeners and leaves b's in place, which b's
        // non-empty model confirms.
        assertEquals(before - rowsA, Bus.getTypedAccessor().getListenerCount(ExpiryDelegate.class));
        assertTrue(model(b).getRowCount() > 0);
    }

    /**
     * All buttons under c, c first, collected depth first.
     */
    private static List<AbstractButton> buttons(Component c) {
        List<AbstractButton> list = new ArrayList<AbstractButton>();
        if (c instanceof AbstractButton) {
            list.add((AbstractButton) c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                list.addAll(buttons(child));
            }
        }
        return list;
    }
}
