/*
 * Tests the position tool through its live Swing window against a session started once for the
 * whole class. The static fields and the fills placed in start() are shared by every test, so the
 * expected row counts and nets depend on those orders, and reset() turns local currency off after
 * each test. The helpers walk component trees to find grids, labels and combos, and read cells by
 * row name and header text. Most steps flush the event queue, or wait out the grids' timer-driven
 * refresh, before asserting.
 */
package com.peltalor.tools.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.PositionFilteringComponent;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.position.model.TraderPositionTableModel;

public class PositionToolTest {

    /**
     * Static because start() runs once and every test reuses the same session, tool and tradables.
     */
    private static Session session;
    private static PositionTool tool;
    private static TraderAccount acc1;
    private static Tradable cl;
    private static Tradable es;

    @BeforeClass
    public static void start() throws Exception {
        // Only starts a session when none exists, so a session already running in the same JVM is
        // reused.
        if (SessionContext.getSessionContext().getSession() == null) {
            EETraderMain.startSession();
        }
        session = SessionContext.getSessionContext().getSession();
        // The tool must be registered before the lookup by TOOL_NAME on the next line.
        EETraderMain.registerTools(Collections.singletonList(PositionTool.class.getName()));
        tool = (PositionTool) ToolBarModel.getInstance().getTool(PositionTool.TOOL_NAME);
        acc1 = session.getRefDataManager().getDefaultTraderAccount();
        // Each call takes the first tradable in reference-data order whose code matches the
        // commodity's futures pattern.
        cl = future("CL");
        es = future("ES");
        // ACC1 buys 3 CL and sells 1 ES at the market; ACC2 buys 1 CL.
        buy(cl, acc1, BuySell.BUY, 3);
        buy(es, acc1, BuySell.SELL, 1);
        buy(cl, session.getRefDataManager().getTraderAccount("ACC2"), BuySell.BUY, 1);
    }

    @After
    public void reset() {
        // Local currency is shared tool state, so it is turned off here to give the next test the
        // default view.
        tool.setLocalCurrencyEnabled(false);
    }

    private static Tradable future(String commodity) {
        for (Tradable t : session.getRefDataManager().getTradableList()) {
            // The pattern requires the commodity, one capital letter and exactly two digits, so
            // "CL" matches a five-character code and nothing longer.
            if (t.getCode().matches(commodity + "[A-Z][0-9][0-9]")) {
                return t;
            }
        }
        throw new AssertionError("no future " + commodity);
    }

    /**
     * Places an order on the given side, not only buys, using the exchange's order type at index
     * 1. The empty invokeAndWait then drains the events the order posted before the caller
     * continues.
     */
    private static void buy(Tradable t, TraderAccount a, BuySell side, int lots) throws Exception {
        session.getOrderManager().placeOrder(new OrderSpecification(side, t, a, t.getExchange().getOrderType(1), null,
                null, lots, false, -1, null, "position test"));
        EventQueue.invokeAndWait(() -> { });
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return (T) c;
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                T t = find(k, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Adds every JLabel in the tree to out, in depth-first order, and returns that same list.
     */
    private static List<JLabel> labels(Component c, List<JLabel> out) {
        if (c instanceof JLabel) {
            out.add((JLabel) c);
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                labels(k, out);
            }
        }
        return out;
    }

    /**
     * Returns the text of the first label starting with prefix, or null. Labels with null text are
     * skipped so startsWith is never called on null.
     */
    private static String labelStarting(Component c, String prefix) {
        for (JLabel l : labels(c, new ArrayList<JLabel>())) {
            if (l.getText() != null && l.getText().startsWith(prefix)) {
                return l.getText();
            }
        }
        return null;
    }

    private static void settle() throws Exception {
        // Sleeps to give the timer-driven refresh a chance to fire, then drains the events it
        // posted.
        Thread.sleep(1300);
        EventQueue.invokeAndWait(() -> { });
    }

    /** Waits (at most 10 s) for the grid's timer-driven refresh to show the given number of rows. */
    private static void settle(JTable grid, int rows) throws Exception {
        settle();
        // At most 100 polls of 100 ms follow the first 1.3 s wait. If the count is never reached,
        // the method simply returns and the caller's assertion reports the mismatch.
        for (int i = 0; i < 100 && grid.getRowCount() != rows; i++) {
            Thread.sleep(100);
            EventQueue.invokeAndWait(() -> { });
        }
    }

    /**
     * Compares column 0 of each view row and returns the first match, or -1 when no row has that
     * name.
     */
    private static int row(JTable t, String name) {
        for (int r = 0; r < t.getRowCount(); r++) {
            if (name.equals(t.getValueAt(r, 0))) {
                return r;
            }
        }
        return -1;
    }

    /**
     * Finds the column by its header text, so column order does not matter. It throws when the
     * header is not in the column model, which is why tests make Margin and Equity visible before
     * reading them.
     */
    private static Object cell(JTable t, int row, String header) {
        for (int c = 0; c < t.getColumnCount(); c++) {
            if (header.equals(t.getColumnModel().getColumn(c).getHeaderValue())) {
                return t.getValueAt(row, c);
            }
        }
        throw new AssertionError("no column " + header);
    }

    /** Positions opens with the account's positions, a totals row, the fills grid and the labels. */
    @Test
    public void opensWithPositionsTotalsAndLabels() throws Exception {
        // For ACC1 the three rows are CL, ES and the totals row last. The total Net is "2" (3
        // bought minus 1 sold) with no sign, while a position row shows a signed string such as
        // "+3".
        ManagedWindow w = EETraderMain.activateTool(tool);
        PositionGrid positions = find((Component) w, PositionGrid.class);
        settle(positions.getTable(), 3);
        positions.setColumnVisible(TraderPositionTableModel.MARGIN_PAID, true); // hidden until chosen
        positions.setColumnVisible(TraderPositionTableModel.EQUITY, true);
        JTable grid = positions.getTable();
        assertEquals(3, grid.getRowCount());
        int clRow = row(grid, cl.getFullDisplayName());
        assertEquals("+3", cell(grid, clRow, "Net"));
        assertEquals(3, cell(grid, clRow, "Buys"));
        assertEquals(0, cell(grid, clRow, "Sells"));
        int total = row(grid, "Total");
        assertEquals(2, total);
        assertEquals("2", cell(grid, total, "Net"));
        assertEquals(3, cell(grid, total, "Buys"));
        assertEquals(1, cell(grid, total, "Sells"));
        // Equity is empty on position rows and only the totals row carries it, as loss limit plus
        // P&L.
        assertEquals(acc1.getMargin(), (Double) cell(grid, total, "Margin"), 1e-9);
        assertNull(cell(grid, clRow, "Equity"));
        assertEquals(acc1.getLossLimit() + acc1.getPnL(), (Double) cell(grid, total, "Equity"), 1e-9);
        assertTrue(labels((Component) w, new ArrayList<JLabel>()).stream().anyMatch(l -> "Open".equals(l.getText())));
        assertTrue(labelStarting((Component) w, "P&L: ") != null);
        // No row is selected yet, so the fills grid is empty.
        assertEquals(0, find((Component) w, FillsGrid.class).getTable().getRowCount());
    }

    /** Opened on a tradable (or a list of them) the grid shows only those positions. */
    @Test
    public void opensFilteredToTradables() throws Exception {
        // Opened on ES alone, the grid shows the ES row and the totals row; its Net is "-1" from
        // the one lot sold.
        JTable grid = find((Component) tool.activate(es), PositionGrid.class).getTable();
        settle(grid, 2);
        assertEquals(2, grid.getRowCount());
        assertEquals("-1", grid.getValueAt(0, 1));
        ArrayList<Tradable> both = new ArrayList<Tradable>();
        both.add(es);
        both.add(cl);
        grid = find((Component) tool.activate(both), PositionGrid.class).getTable();
        // With both tradables it is back to CL, ES and the totals row.
        settle(grid, 3);
        assertEquals(3, grid.getRowCount());
    }

    /** Account and timeline filters, and a selected row shows its fills. */
    @Test
    public void filtersByAccountAndTimelineAndShowsFillsOfSelectedRow() throws Exception {
        ManagedWindow w = tool.activate();
        PositionGrid positions = find((Component) w, PositionGrid.class);
        JTable fills = find((Component) w, FillsGrid.class).getTable();
        EventQueue.invokeAndWait(() -> { });
        // Selecting the CL row loads its fills: one fill, with 3 lots in column 2.
        positions.setSelectedRow(row(positions.getTable(), cl.getFullDisplayName()));
        EventQueue.invokeAndWait(() -> { });
        assertEquals(1, fills.getRowCount());
        assertEquals(3, fills.getValueAt(0, 2));

        // Under the SOD timeline only one row is left and the fills grid empties, so the fills
        // from start() are not counted there.
        find((Component) w, PositionFilteringComponent.class).setSelectedItem(PositionFilteringComponent.SOD);
        EventQueue.invokeAndWait(() -> { });
        assertEquals(1, positions.getTable().getRowCount());
        assertEquals(0, fills.getRowCount());

        // Switching to ACC2 shows its single CL buy, "+1", above the totals row.
        find((Component) w, AccountSelectionWidget.class).setAccount(session.getRefDataManager().getTraderAccount("ACC2"));
        EventQueue.invokeAndWait(() -> { });
        assertEquals(2, positions.getTable().getRowCount());
        assertEquals("+1", positions.getTable().getValueAt(0, 1));
    }

    /** An expiry change of a shown tradable updates only rows that exist, in both grids. */
    @Test
    public void expiryChangeUpdatesOnlyExistingRows() throws Exception {
        ManagedWindow w = tool.activate();
        PositionGrid positions = find((Component) w, PositionGrid.class);
        FillsGrid fills = find((Component) w, FillsGrid.class);
        EventQueue.invokeAndWait(() -> { });
        positions.setSelectedRow(row(positions.getTable(), cl.getFullDisplayName()));
        EventQueue.invokeAndWait(() -> { });
        assertEquals(1, fills.getTable().getRowCount());
        List<String> outOfRange = new ArrayList<String>();
        // Records any UPDATE event whose last row is beyond the model's row count.
        // Integer.MAX_VALUE is excluded because Swing uses it to mean every row.
        for (javax.swing.table.TableModel m : new javax.swing.table.TableModel[] { positions.getModel(), fills.getModel() }) {
            m.addTableModelListener(e -> {
                if (e.getType() == javax.swing.event.TableModelEvent.UPDATE && e.getLastRow() != Integer.MAX_VALUE
                        && e.getLastRow() >= m.getRowCount()) {
                    outOfRange.add(m.getClass().getSimpleName() + " row " + e.getLastRow());
                }
            });
        }
        com.peltalor.api.ExpiryStatus status = cl.getExpiryStatus();
        // Sets CL to EXPIRED and back to the saved status on the event thread, so later tests see
        // CL unchanged.
        EventQueue.invokeAndWait(() -> {
            ((com.peltalor.api.AbstractTradable) cl).setExpiryStatus(com.peltalor.api.ExpiryStatus.EXPIRED);
            ((com.peltalor.api.AbstractTradable) cl).setExpiryStatus(status);
        });
        // An empty list means neither model reported an update for a row it does not have.
        assertEquals(new ArrayList<String>(), outOfRange);
    }

    /** Local currency adds a converted totals row and converts the P&L label. */
    @Test
    public void localCurrencyConvertsTotalsAndLabel() throws Exception {
        ManagedWindow w = tool.activate();
        find((Component) w, PositionGrid.class).setColumnVisible(TraderPositionTableModel.EQUITY, true);
        JTable grid = find((Component) w, PositionGrid.class).getTable();
        tool.setLocalCurrencyEnabled(true);
        // The first JComboBox found depth-first is taken to be the currency combo; its item 0 is
        // the empty choice. The loop selects the last item containing "EUR".
        JComboBox<?> currencies = find((Component) w, JComboBox.class); // the first combo: currencies
        assertEquals("", currencies.getItemAt(0));
        for (int i = 0; i < currencies.getItemCount(); i++) {
            if (String.valueOf(currencies.getItemAt(i)).contains("EUR")) {
                currencies.setSelectedIndex(i);
            }
        }
        // Local currency adds a fourth row, the converted totals at index 3, after the ordinary
        // totals at index 2.
        settle(grid, 4);
        assertEquals(4, grid.getRowCount());
        int local = row(grid, "Total (local currency)");
        assertEquals(3, local);
        double equity = (Double) cell(grid, 2, "Equity");
        // For example, an equity of 1000 on the totals row is expected as 925.9 on the local row.
        assertEquals(equity * 0.9259, (Double) cell(grid, local, "Equity"), 1e-6); // EUR per USD
        assertTrue(labelStarting((Component) w, "P&L (EUR): ") != null);
    }

    /** An open P&L of -275 USD shows as about -254.6 EUR (one euro costs about 1.08 dollars), and as -275 again once local currency is off. */
    @Test
    public void localCurrencyShowsAUsdLossAsFewerEuros() throws Exception {
        // Unlike future(), this loop does not stop at the first match, so it keeps the last ES
        // code in list order.
        Tradable t = null; // the last ES month: no other test trades it
        for (Tradable f : session.getRefDataManager().getTradableList()) {
            if (f.getCode().matches("ES[A-Z][0-9][0-9]")) {
                t = f;
            }
        }
        TraderAccount acc4 = session.getRefDataManager().getTraderAccount("ACC4");
        // The price at level 1 is taken as the fill price. A trade 22 ticks lower then gives -275,
        // which means one tick on one lot is worth 12.5.
        double bought = t.getPrice(1).getPrice();
        buy(t, acc4, BuySell.BUY, 1);
        t.recordTrade(new com.peltalor.api.Price(bought - 22 * t.getTickSize(), 1, t), 1); // the market trades 22 ticks lower
        assertEquals(-275.0, t.getTraderPosition(acc4).getOpenPL(), 1e-9);

        ManagedWindow w = tool.activate();
        find((Component) w, AccountSelectionWidget.class).setAccount(acc4);
        tool.setLocalCurrencyEnabled(true);
        JComboBox<?> currencies = find((Component) w, JComboBox.class);
        for (int i = 0; i < currencies.getItemCount(); i++) {
            if (String.valueOf(currencies.getItemAt(i)).contains("EUR")) {
                currencies.setSelectedIndex(i);
            }
        }
        settle();
        // -275 × 0.9259 = -254.6225, shown with two decimals as -254.62.
        assertEquals("P&L (EUR): -254.62", labelStarting((Component) w, "P&L (EUR): "));
        tool.setLocalCurrencyEnabled(false); // EUR stays chosen in the hidden combo
        settle();
        assertEquals("P&L: -275.00", labelStarting((Component) w, "P&L: "));
    }

    /** Font, colours and state: the fills grid follows the positions grid's font; 7 colours; settings survive save and load. */
    @Test
    public void savesAndLoadsState() throws Exception {
        ManagedWindow w = tool.activate();
        // Setting the font on the positions grid must carry over to the fills grid.
        java.awt.Font font = new java.awt.Font("Dialog", java.awt.Font.BOLD, 17);
        find((Component) w, PositionGrid.class).setFont(font);
        assertEquals(font, find((Component) w, FillsGrid.class).getFont());
        assertEquals(7, tool.getColors().length);
        // Local currency is saved as on, switched off, then loaded, so only the load can turn it
        // back on. The node is removed afterwards so no preferences are left behind.
        java.util.prefs.Preferences node = EETraderMain.toolNode("PositionTest");
        tool.setLocalCurrencyEnabled(true);
        tool.saveState(node);
        tool.setLocalCurrencyEnabled(false);
        tool.loadState(node);
        assertTrue(tool.isLocalCurrencyEnabled());
        node.removeNode();
    }

    /** The change events carry the old value as old and the new one as new. */
    @Test
    public void propertyChangesCarryOldAndNewValues() {
        List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
        tool.addPropertyChangeListener(events::add);
        tool.setRiskWebReprotsUrl("http://a");
        tool.setRiskWebReprotsUrl("http://b");
        tool.setLocalCurrencyEnabled(true);
        assertEquals("http://a", events.get(1).getOldValue());
        assertEquals("http://b", events.get(1).getNewValue());
        assertEquals(Boolean.TRUE, events.get(2).getNewValue());
        assertFalse(tool.isRiskWebReportValid());
    }

    /** A totals row has no tradable; model column names match the column constants. */
    @Test
    public void totalsRowsHaveNoTradableAndColumnsMatchConstants() throws Exception {
        // A panel built directly already has three rows: the position at index 1 carries a
        // tradable, while the totals row at index 2 has no tradable and no trader position.
        PositionPanel panel = new PositionPanel();
        ExtendedPositionTableModel model = (ExtendedPositionTableModel) find(panel, PositionGrid.class).getModel();
        assertEquals(3, model.getRowCount());
        assertTrue(model.getTradable(1) != null);
        assertNull(model.getTradable(2));
        assertNull(model.getTraderPosition(2));
        tool.setLocalCurrencyEnabled(true);
        // With local currency on, the totals row at index 2 still has no tradable.
        assertNull(model.getTradable(2));
        assertEquals(TraderPositionTableModel.POSITION_SELLS_COLUMN, model.findColumn("Sells"));
        assertEquals(TraderPositionTableModel.POSITION_AVERAGE_PRICE_COLUMN, model.findColumn("Average"));
        assertEquals(TraderPositionTableModel.EQUITY, model.findColumn("Equity"));
        assertEquals(Integer.class, model.getColumnClass(TraderPositionTableModel.POSITION_SELLS_COLUMN));
        // The last column, COLUMN_COUNT - 1, holds Double values.
        assertEquals(Double.class, model.getColumnClass(TraderPositionTableModel.COLUMN_COUNT - 1));
        panel.dispose();
    }

    /** The renderer finds the tradable of the view row when the grid is sorted. */
    @Test
    public void nameRendererUsesTheModelRowOfASortedGrid() throws Exception {
        PositionGrid grid = find((Component) tool.activate(), PositionGrid.class);
        EventQueue.invokeAndWait(() -> { });
        // After sorting, view rows no longer match model rows. Checking every view row shows the
        // renderer converts the view index and returns null for the "Total" row.
        grid.sortByColumn(0, false);
        PositionTradableNameRenderer r = new PositionTradableNameRenderer();
        for (int v = 0; v < grid.getTable().getRowCount(); v++) {
            Tradable t = r.getTradable(grid.getTable(), v);
            assertEquals(grid.getTable().getValueAt(v, 0), t == null ? "Total" : t.getFullDisplayName());
        }
    }

    /** Once the totals are worked out, the model stays quiet until something changes. */
    @Test
    public void totalsDoNotReDirtyThemselves() throws Exception {
        PositionPanel panel = new PositionPanel();
        ExtendedPositionTableModel model = (ExtendedPositionTableModel) find(panel, PositionGrid.class).getModel();
        // The first timer tick works out the totals. The second must fire no events, because
        // nothing has changed since.
        model.timerFired();
        EventQueue.invokeAndWait(() -> { });
        int[] events = new int[1];
        model.addTableModelListener(e -> events[0]++);
        model.timerFired();
        EventQueue.invokeAndWait(() -> { });
        assertEquals(0, events[0]);
        // One explicit update plus the refresh it triggers on the next tick gives the expected two
        // events.
        model.fireTableRowsUpdated(0, 0);
        model.timerFired();
        EventQueue.invokeAndWait(() -> { });
        assertEquals(2, events[0]);
        panel.dispose();
    }
}
