/*
 * Tests the bulk order window by driving its buttons as a user would. Each test loads CSV lines
 * through Load, selects table rows on the event thread and queues dialog answers before the click
 * that raises them. It then checks the table model, the status labels and the orders the session
 * holds. The helpers build rows from the session's ES futures and read orders from the same
 * session, so every helper calls or relies on start() first.
 */
package com.peltalor.tools.bulkOrders;

import static com.peltalor.tools.bulkOrders.BulkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.csv.bulkorder.BulkOrderCollector;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.DialogPane;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.ListModel;

import org.junit.Test;

/** The bulk order jobs, each through the tool and its window as the host joins them. */
public class BulkOrderJobsTest {

    /**
     * Column order that every CSV built here follows; loaded puts it first, so row must emit its
     * nine fields in the same order.
     */
    static final String HEADER = "BuySell,Lots,OrderType,Price1,Exchange,Commodity,ContractDate,Account,Reference";

    /** The nth ES future of the session data. */
    static Tradable es(int n) {
        // Makes sure the session and its reference data exist before the tradable list is read.
        start();
        List<Tradable> found = new ArrayList<Tradable>();
        // Keeps futures whose code starts with ES in reference-data list order, so n indexes that
        // order; an n past the count throws IndexOutOfBoundsException.
        for (Tradable t : SessionContext.getSessionContext().getSession().getRefDataManager().getTradableList()) {
            if (t.getType() == Tradable.Type.FUTURE && t.getCode().startsWith("ES")) {
                found.add(t);
            }
        }
        return found.get(n);
    }

    /** A CSV line for a limit order on the nth ES future. */
    static String row(String side, String lots, String price, int n, String account, String ref) {
        // The contract date column takes the tradable's short display name; a lots value such as x
        // gives the invalid rows several tests rely on.
        return side + "," + lots + ",Limit," + price + ",CME,ES," + es(n).getShortDisplayName() + "," + account + "," + ref;
    }

    /** Opens the window and loads the lines through the Load button. */
    static BulkOrderWindow loaded(String... rows) throws Exception {
        start();
        BulkOrderWindow w = open();
        // Copied into an ArrayList because the list from Arrays.asList is fixed size and cannot
        // take the header at index 0.
        List<String> lines = new ArrayList<String>(Arrays.asList(rows));
        lines.add(0, HEADER);
        // The answer is queued before the click so the helper thread approves the file chooser
        // that Load opens, pointing it at the fresh temp file.
        answer(csv(lines.toArray(new String[0])));
        run(() -> button(w, "Load").doClick());
        return w;
    }

    /**
     * Selects rows from through to inclusive, on the event thread as Swing table changes need.
     */
    static void select(BulkOrderWindow w, int from, int to) throws Exception {
        run(() -> w.table.getTable().setRowSelectionInterval(from, to));
    }

    /**
     * Joins every label text in the window, each followed by a bar, so tests can match the status
     * with startsWith or contains without knowing which label holds it.
     */
    static String status(BulkOrderWindow w) {
        StringBuilder sb = new StringBuilder();
        for (JLabel l : find(w, JLabel.class)) {
            sb.append(l.getText()).append('|');
        }
        return sb.toString();
    }

    /**
     * Filters the session's orders by identity with the tradable and keeps list order, so a test
     * can slice off the orders placed after an earlier count.
     */
    static List<Order> orders(Tradable t) {
        List<Order> result = new ArrayList<Order>();
        ListModel<Order> all = SessionContext.getSessionContext().getSession().getOrderManager().getOrders();
        for (int i = 0; i < all.getSize(); i++) {
            if (all.getElementAt(i).getTradable() == t) {
                result.add(all.getElementAt(i));
            }
        }
        return result;
    }

    /** Open: from the toolbar an empty window; with tradables one part-filled row each. */
    @Test
    public void opensEmptyOrWithARowPerTradable() throws Exception {
        // A window opened as from the toolbar has an empty selection and so no rows.
        assertEquals(0, open().model.getRowCount());
        // Activating with two tradables gives one row each, with only exchange, commodity and
        // maturity filled in and side and lots left null.
        BulkOrderWindow w = onEdt(() -> (BulkOrderWindow) start().activate(new ArrayList<Tradable>(Arrays.asList(es(1), es(2)))));
        assertEquals(2, w.model.getRowCount());
        BulkOrder row = w.model.getBulkOrder(1);
        assertEquals(Arrays.asList("CME", es(2).getName(), es(2).getDate(), null, null),
            Arrays.asList(row.getExchange(), row.getCommodity(), row.getMaturity(), row.getBuySell(), row.getLots()));
    }

    /** Load: the rows come in with file name and load time, the status counts them, invalid rows are red. */
    @Test
    public void loadShowsRowsCountsThemAndColoursBySide() throws Exception {
        // The third row has lots x and so fails validation.
        BulkOrderWindow w = loaded(row("B", "2", "4500.00", 1, "ACC1", "a"), row("S", "3", "4520.00", 1, "ACC2", "b"),
                                   row("B", "x", "4500.00", 1, "ACC1", "c"));
        assertEquals(3, w.model.getRowCount());
        assertTrue(w.model.getBulkOrder(0).getFile().startsWith("bulk"));
        assertNotNull(w.model.getBulkOrder(0).getLoadTime());
        // The status begins with the row count and the temp file's name, which csv() prefixes with
        // bulk.
        assertTrue(status(w), status(w).startsWith("3 orders loaded (bulk"));
        BulkOrderColorRule rule = new BulkOrderColorRule();
        List<Color> backgrounds = new ArrayList<Color>();
        for (int r = 0; r < 3; r++) {
            // Index 1 of the returned colour pair is the background compared below.
            backgrounds.add(rule.getCellColors(w.table.getTable(), null, r, 0, false, false)[1]);
        }
        // Valid rows are coloured by side, buy then sell, while the invalid third row is red
        // instead.
        assertEquals(Arrays.asList(BulkOrderColorRule.BUY_BG, BulkOrderColorRule.SELL_BG, Color.RED), backgrounds);
    }

    /** Edit: the editor steps through the selected rows, shows the field errors and saves the changes. */
    @Test
    public void editStepsThroughTheRowsAndShowsErrors() throws Exception {
        BulkOrderWindow w = loaded(row("B", "2", "4500.00", 1, "ACC1", "a"), row("B", "x", "4500.00", 1, "ACC1", "c"));
        select(w, 0, 1);
        run(() -> button(w, "Edit").doClick());
        BulkOrderEditor editor = w.editor;
        assertTrue(editor.isVisible());
        // The first selected row is valid, so no message shows yet.
        assertEquals("", editor.lbMessages.getText());
        // Next moves to the second row, whose lots x raise the lots validation error.
        run(() -> button(editor, "Next").doClick());
        assertTrue(editor.lbMessages.getText(), editor.lbMessages.getText().contains(BulkOrderEditor.VALIDATION_ERROR_LOTS));
        // A valid lots value clears the message at once, before any save.
        run(() -> editor.sbLots.setValue(Integer.valueOf(4)));
        assertEquals("", editor.lbMessages.getText());
        run(() -> editor.btnSave.doClick());
        assertFalse(editor.isVisible());
        assertEquals("4", w.model.getBulkOrder(1).getLots());
        // After saving, the row holds the new lots as text and its send column reads TRUE.
        assertEquals(Boolean.TRUE, w.model.getValueAt(1, BulkOrderColumn.BULK_ORDER_COLUMN.SEND_COLUMN.ordinal()));
    }

    /** Remove: after confirming, the selected rows are gone and the status says how many. */
    @Test
    public void removeAsksThenDropsTheRows() throws Exception {
        BulkOrderWindow w = loaded(row("B", "2", "4500.00", 1, "ACC1", "a"), row("S", "3", "4520.00", 1, "ACC2", "b"));
        select(w, 1, 1);
        // YES is queued before the Remove click; seen collects the confirm dialog's title and
        // message.
        AtomicReference<String> seen = answer(DialogPane.YES_BUTTON);
        run(() -> button(w, "Remove").doClick());
        // The number in the question is the count of selected rows, here one.
        assertEquals("Remove bulk orders: Remove the 1 selected orders?", seen.get());
        assertEquals(1, w.model.getRowCount());
        // Removing row 1 leaves the first loaded row, reference a.
        assertEquals("a", w.model.getBulkOrder(0).getReference());
        assertTrue(status(w), status(w).startsWith("1 orders removed"));
    }

    /** Export: the selected rows are written to the chosen file, after asking to overwrite it. */
    @Test
    public void exportWritesTheSelectedRows() throws Exception {
        BulkOrderWindow w = loaded(row("B", "2", "4500.00", 1, "ACC1", "a"), row("S", "3", "4520.00", 1, "ACC2", "b"),
                                   row("S", "4", "4521.00", 1, "ACC2", "c"));
        select(w, 1, 2);
        // A file that already holds the text old makes Export ask before overwriting it.
        File out = csv("old");
        // The first answer approves the file chooser with that file and the second says yes to
        // overwrite; seen gets one line per dialog, the overwrite question last.
        AtomicReference<String> seen = answer(out, DialogPane.YES_BUTTON);
        run(() -> button(w, "Export").doClick());
        assertTrue(seen.get(), seen.get().endsWith("File exists: The file exists already. Overwrite it?"));
        // Reads the written file back with the collector, so the export must round-trip through
        // the same CSV format.
        List<BulkOrder> back = new BulkOrderCollector(out.getPath()).getItems();
        assertEquals(Arrays.asList("b", "c"), Arrays.asList(back.get(0).getReference(), back.get(1).getReference()));
        // The lots of the third loaded row, 4, survive the export and the re-read.
        assertEquals("4", back.get(1).getLots());
    }

    /** Execute: each valid selected row becomes an order; placed rows leave the table; progress reaches the end. */
    @Test
    public void executePlacesTheValidRows() throws Exception {
        // Uses es(3), unlike the other tests of this class, which use es(1) and es(2), so the
        // orders counted here come only from this run.
        Tradable t = es(3);
        // Counted before the run, so the placed orders are the tail of the list afterwards.
        int before = orders(t).size();
        BulkOrderWindow w = loaded(row("B", "1", "4530.00", 3, "ACC1", "e1"), row("S", "2", "4545.00", 3, "ACC2", "e2"),
                                   row("B", "3", "4531.00", 3, "ACC3", "e3"), row("B", "x", "4530.00", 3, "ACC1", "bad"),
                                   row("B", "5", "4532.00", 3, "ACC1", "left"));
        // Selects the first four rows: three valid ones and bad. The fifth row, left, stays
        // unselected.
        select(w, 0, 3);
        List<String> progress = new ArrayList<String>();
        for (JLabel l : find(w, JLabel.class)) {
            // Records every text the labels take, since the progress text is later replaced by the
            // final status.
            l.addPropertyChangeListener("text", e -> progress.add(String.valueOf(e.getNewValue())));
        }
        AtomicReference<String> seen = answer(DialogPane.YES_BUTTON);
        run(() -> button(w, "Execute").doClick());
        // Lets the exchange replies queued on the event thread run before orders are counted.
        flush();
        // The question counts 4 selected rows and 3 valid ones, and only the valid ones are sent.
        assertEquals("Execute bulk orders: Place the 4 selected orders? 3 of them are valid and will be sent.", seen.get());
        List<Order> placed = orders(t).subList(before, orders(t).size());
        assertEquals(3, placed.size());
        // The second placed order carries e2, so orders go out in row order.
        assertEquals("e2", placed.get(1).getOrderInfo().getReference());
        // Placed rows leave the table; the invalid bad row and the unselected left row remain, in
        // their loaded order.
        assertEquals(Arrays.asList("bad", "left"), Arrays.asList(w.model.getBulkOrder(0).getReference(), w.model.getBulkOrder(1).getReference()));
        assertTrue(status(w), status(w).contains("All orders in the exchange after"));
        // An intermediate progress text counted two of the three orders in the exchange.
        assertTrue(progress.toString(), progress.contains("2 orders in the exchange"));
        assertTrue(status(w), status(w).contains("All orders sent after"));
    }
}
