/*
 * Drives the spread grid tool end to end with one session in which only the DOM and grid tools are
 * registered. `open` activates a grid for a tradable, shows it on the desktop, and sets account
 * ACC1 and 2 lots. Clicks are simulated by working out the centre of a price renderer's sub-area
 * inside a table cell and passing synthetic move and click events straight to the table's
 * listeners. Orders are read back as the last element of the session's order list. Tests that
 * trade switch the relevant click initiator to direct trading and restore its defaults in
 * `finally`. Open popups are cleared after each test so `shownPopup` only ever sees the current
 * one.
 */
package com.peltalor.tools.spreadgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Commodity;
import com.peltalor.api.Future;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Session;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.comp.PullAllButton;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.dom.DOMTool;
import com.peltalor.tools.dom.DOMWindow;
import com.peltalor.tools.spreadgrid.model.GrdModel;
import com.peltalor.tools.spreadgrid.model.MatrixCalendarRow;
import com.peltalor.tools.spreadgrid.model.PossibleStrategy;
import com.peltalor.tools.spreadgrid.renderers.ThreePricesRenderer;
import com.peltalor.tools.spreadgrid.tradeinitiators.GrdLeftClickBidPriceTradeInitiator;
import com.peltalor.tools.spreadgrid.tradeinitiators.GrdLeftClickOfferPriceTradeInitiator;
import com.peltalor.tools.spreadgrid.tradeinitiators.GrdRightClickBidPriceTradeInitiator;
import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;

public class GrdToolTest {

    /**
     * Labels are read from the UI and component bundles so button lookups match the shown text.
     */
    private static final ResourceBundle UI = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final ResourceBundle COMP = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
    private static Session session;
    private static GrdTool tool;

    @BeforeClass
    public static void start() throws Exception {
        session = EETraderMain.startSession();
        // Only the DOM and grid tools are registered, which is why the grid's default right-click
        // tool is missing in the settings test below.
        EETraderMain.registerTools(Arrays.asList(DOMTool.class.getName(), GrdTool.class.getName()));
        tool = (GrdTool) ToolBarModel.getInstance().getTool(GrdTool.TOOL_NAME);
        EventQueue.invokeAndWait(() -> EETraderMain.createMainFrame().setVisible(true));
    }

    @After
    public void closePopups() throws Exception {
        // Clears the menu selection path so a popup left by one test is not taken as shown by the
        // next.
        EventQueue.invokeAndWait(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
    }

    /**
     * Runs the callable on the event thread and hands its result back. A checked exception thrown
     * inside is caught there, because the `Runnable` cannot throw it, and is rethrown here on the
     * calling thread.
     */
    static <T> T edt(Callable<T> c) throws Exception {
        Object[] r = new Object[1];
        Exception[] ex = new Exception[1];
        EventQueue.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            } catch (Exception e) {
                ex[0] = e;
            }
        });
        if (ex[0] != null) {
            throw ex[0];
        }
        // The cast is unchecked; if `T` is wrong, the `ClassCastException` surfaces where the
        // caller uses the result.
        @SuppressWarnings("unchecked")
        T t = (T) r[0];
        return t;
    }

    static void flush() throws Exception {
        EventQueue.invokeAndWait(() -> { });
        EventQueue.invokeAndWait(() -> { });
    }

    static Tradable code(String code) {
        return session.getRefDataManager().getTradableFromCode(code);
    }

    /**
     * Returns the n-th future, in ref-data list order, whose code is the commodity followed by one
     * letter and two digits. `n` is counted down only on matches, so `future("ES", 3)` skips three
     * matching futures and returns the fourth.
     */
    static Future future(String commodity, int n) {
        for (Tradable t : session.getRefDataManager().getTradableList()) {
            if (t instanceof Future && t.getCode().matches(commodity + "[A-Z][0-9][0-9]") && n-- == 0) {
                return (Future) t;
            }
        }
        throw new AssertionError("no future " + commodity);
    }

    static <T extends Component> List<T> find(Component c, Class<T> type) {
        List<T> l = new ArrayList<T>();
        if (type.isInstance(c)) {
            l.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                l.addAll(find(k, type));
            }
        }
        return l;
    }

    static AbstractButton button(Component w, String textOrTip) {
        for (AbstractButton b : find(w, AbstractButton.class)) {
            if (textOrTip.equals(b.getText()) || textOrTip.equals(b.getToolTipText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + textOrTip);
    }

    /** Opens a grid the way the host does (activate with the selection, shown on the desktop). */
    static GrdWindow open(Tradable t) throws Exception {
        return edt(() -> {
            GrdWindow w = (GrdWindow) tool.activate(new TradingContext(null, t, false));
            EETraderMain.showWindow(w);
            OrderHandler h = w.getActivePanel().getOrderHandler();
            // A fixed account and lot count make every order placed by a click carry known values.
            h.setSelectedAccount(session.getRefDataManager().getTraderAccount("ACC1"));
            h.setLots(2);
            return w;
        });
    }

    static GrdTable table(GrdWindow w) {
        return w.getActivePanel().getTable();
    }

    static GrdModel model(GrdWindow w) {
        return (GrdModel) table(w).getModel();
    }

    static List<String> rowNames(GrdWindow w) {
        List<String> l = new ArrayList<String>();
        GrdTable t = table(w);
        for (int r = 0; r < t.getRowCount(); r++) {
            // Rows are read in view order, converted to model rows, and named from model column 0.
            l.add(String.valueOf(model(w).getValueAt(t.viewRowToModelRow(r), 0)));
        }
        return l;
    }

    /** The table point in the middle of a cell's sub-area, the cell rendered as the table paints it. */
    static Point point(GrdTable t, int viewRow, int modelColumn, int area) throws Exception {
        return edt(() -> {
            JTable jt = t.getTable();
            // Callers pass model columns, but cell rectangles need view columns because the grid
            // can hide columns.
            int viewColumn = t.modelColumnToViewColumn(modelColumn);
            Rectangle cell = t.getCellRect(viewRow, viewColumn, false);
            // NOTHING_SELECTED means the centre of the whole cell.
            if (area == ThreePricesRenderer.NOTHING_SELECTED) {
                return new Point(cell.x + cell.width / 2, cell.y + cell.height / 2);
            }
            ThreePricesRenderer r = (ThreePricesRenderer) t.getCellRenderer(viewRow, viewColumn);
            // The renderer is prepared for this cell, then sized to the cell and laid out, so
            // `getRect(area)` gives the sub-area within the cell. That rectangle is then offset by
            // the cell's origin.
            Component c = jt.prepareRenderer(r, viewRow, viewColumn);
            c.setSize(cell.width, cell.height);
            c.doLayout();
            Rectangle sub = r.getRect(area);
            return new Point(cell.x + sub.x + sub.width / 2, cell.y + sub.y + sub.height / 2);
        });
    }

    /** The pointer moves over the sub-area, then the user clicks there. */
    static void click(GrdTable t, int viewRow, int modelColumn, int area, boolean left) throws Exception {
        Point p = point(t, viewRow, modelColumn, area);
        JTable jt = t.getTable();
        EventQueue.invokeAndWait(() -> {
            // A move to the same point is delivered before the click, so listeners that track the
            // area under the pointer see the same spot the click lands on.
            MouseEvent move = new MouseEvent(jt, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, p.x, p.y, 0, false);
            for (MouseMotionListener l : jt.getMouseMotionListeners()) {
                l.mouseMoved(move);
            }
            // Left clicks use button 1 and its mask, right clicks button 3, each with a click
            // count of 1.
            MouseEvent e = new MouseEvent(jt, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                    left ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK, p.x, p.y, 1, false,
                    left ? MouseEvent.BUTTON1 : MouseEvent.BUTTON3);
            // The listeners are called directly rather than through the event queue, so the
            // handling has happened before this task ends.
            for (MouseListener l : jt.getMouseListeners()) {
                l.mouseClicked(e);
            }
        });
        // Handlers that post further work, such as showing a popup or opening a window, finish
        // before the caller asserts.
        flush();
    }

    static MenuElement shownPopup() {
        MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
        // The first element of the selected menu path is the top-level popup, or null when nothing
        // is shown.
        return path.length == 0 ? null : path[0];
    }

    static Order lastOrder() {
        // The newest order is taken as the last element. An empty list makes `getElementAt(-1)`
        // fail.
        return session.getOrderManager().getOrders().getElementAt(session.getOrderManager().getOrders().getSize() - 1);
    }

    /** Opens the row picker with "+", picks the commodity and a row kind, and presses Add. */
    static void pick(GrdWindow w, Commodity commodity, String kind) throws Exception {
        EventQueue.invokeAndWait(() -> button(w.getActivePanel(), COMP.getString("tt_add")).doClick());
        // The picker opened by "+" is found among the grid's child windows; `get()` fails the test
        // if it did not open.
        GrdRowPicker picker = (GrdRowPicker) w.getChildWindows().stream().filter(c -> c instanceof GrdRowPicker).findFirst().get();
        EventQueue.invokeAndWait(() -> {
            // The first combo box picks the exchange and the second the commodity, which must
            // follow, before the row-kind button and Add are pressed.
            find(picker, JComboBox.class).get(0).setSelectedItem(commodity.getExchange());
            find(picker, JComboBox.class).get(1).setSelectedItem(commodity);
            button(picker, kind).doClick();
            button(picker, UI.getString("GrdAdd")).doClick();
        });
    }

    /** A grid opens with the chosen future's row against the quarterly expiry columns. */
    @Test
    public void opensWithTheFutureAgainstQuarterlyColumns() throws Exception {
        Future es = future("ES", 0);
        GrdWindow w = open(es);
        GrdModel m = model(w);
        // A future's row is named as the commodity's full display name followed by "/Fut".
        assertEquals(Arrays.asList(es.getCommodity().getFullDisplayName() + "/Fut"), rowNames(w));
        int col = m.getColumn(es);
        assertSame(es, m.getValueAt(0, col));
        // The three price slots 0, 1 and 5 of the cell are checked against the fixed prices in the
        // session's data.
        assertEquals(4499.75, m.getPrice(0, col, 0).getPrice(), 1e-9);
        assertEquals(4500.25, m.getPrice(0, col, 1).getPrice(), 1e-9);
        assertEquals(4500.0, m.getPrice(0, col, 5).getPrice(), 1e-9);
        List<String> shown = table(w).getVisibleColumnNames();
        assertTrue(shown.contains(m.getColumnName(col)));
        assertTrue(shown.contains(m.getColumnName(m.getColumn(future("ES", 3)))));
        // Of the fourth and second ES futures, only the fourth's column starts visible.
        assertFalse("serial months start hidden", shown.contains(m.getColumnName(m.getColumn(future("ES", 1)))));
    }

    /** "+" adds a calendar row; a dropped strategy becomes its row; blank, down and remove buttons. */
    @Test
    public void rowsComeFromThePickerAndDropsAndTheRowButtonsMoveThem() throws Exception {
        Future cl = future("CL", 0);
        GrdWindow w = open(cl);
        String fut = cl.getCommodity().getFullDisplayName() + "/Fut";
        String cal = cl.getCommodity().getFullDisplayName() + "/3m Cal";
        // The row-kind button label is the GrdXmCal pattern filled with 3, the same count that
        // gives the "/3m Cal" row name.
        pick(w, cl.getCommodity(), MessageFormat.format(UI.getString("GrdXmCal"), 3));
        assertEquals("with no row selected a new row goes on top", Arrays.asList(cal, fut), rowNames(w));

        // `substring(2)` drops the two-letter commodity prefix, so the butterfly code joins the
        // month parts of the second, third and fourth CL futures after "CL:BF:".
        Strategy fly = (Strategy) code("CL:BF:" + future("CL", 1).getCode().substring(2) + "-"
                + future("CL", 2).getCode().substring(2) + "-" + future("CL", 3).getCode().substring(2));
        EventQueue.invokeAndWait(() -> w.addTradable(fly));
        String flyRow = rowNames(w).get(0);
        // The dropped strategy becomes the new top row, with its cell in the column of its first
        // leg's future.
        assertSame(fly, model(w).getValueAt(0, model(w).getColumn(future("CL", 1))));

        GrdTable t = table(w);
        EventQueue.invokeAndWait(() -> {
            // Row 0 is selected before each button because the buttons act on the current
            // selection.
            t.setSelectedRow(0);
            button(w.getActivePanel(), COMP.getString("tt_blank")).doClick();
            t.setSelectedRow(0);
            button(w.getActivePanel(), COMP.getString("tt_down")).doClick();
        });
        assertTrue(model(w).isBlankLine(0));
        // The asserts fix the outcome: a blank line on top, then the butterfly, calendar and
        // future rows.
        assertEquals(Arrays.asList(flyRow, cal, fut), rowNames(w).subList(1, 4));
        EventQueue.invokeAndWait(() -> button(w.getActivePanel(), COMP.getString("tt_remove")).doClick());
        // Remove acts on the selection left by the down move, and the asserts show the butterfly
        // row is the one removed.
        assertEquals(Arrays.asList(cal, fut), rowNames(w).subList(1, 3));
    }

    /** Hovering an offer price shows the ticker; clicking it buys the lots at the offer. */
    @Test
    public void clickOnTheOfferPriceBuysAtTheOffer() throws Exception {
        Future es = future("ES", 3);
        GrdWindow w = open(es);
        int col = model(w).getColumn(es);
        // Direct trading makes the click place the order at once; restoring the defaults keeps
        // other tests on the normal behaviour.
        GrdLeftClickOfferPriceTradeInitiator.INSTANCE.setTradeActionCreator(TradeActionCreator.DIRECT_TRADE);
        try {
            click(table(w), 0, col, ThreePricesRenderer.OFFER_PRICE, true);
        } finally {
            GrdLeftClickOfferPriceTradeInitiator.INSTANCE.restoreDefaults();
        }
        assertTrue(shownPopup() instanceof PriceTicker);
        Order o = lastOrder();
        assertSame(es, o.getTradable());
        assertEquals(BuySell.BUY, o.getBuySell());
        assertEquals("the click keeps the lots set", 2, o.getOrderInfo().getLots());
        // The order fills at the offer price in the session's data.
        assertEquals(4537.75, o.getOrderInfo().getPrice().getPrice(), 1e-9);
        assertEquals(OrderInfo.FILLED, o.getOrderInfo().getOrderState());
    }

    /** A bid click sells the lots typed in the Lots field; 0 lots are refused, not reset. */
    @Test
    public void bidClickSellsTheLotsTypedAndRefusesZero() throws Exception {
        Future es = future("ES", 3);
        GrdWindow w = open(es);
        MagnifyingLotsSpinner lots = find(w.getActivePanel(), MagnifyingLotsSpinner.class).get(0);
        int col = model(w).getColumn(es);
        GrdLeftClickBidPriceTradeInitiator.INSTANCE.setTradeActionCreator(TradeActionCreator.DIRECT_TRADE);
        try {
            EventQueue.invokeAndWait(() -> lots.setValue(3));
            click(table(w), 0, col, ThreePricesRenderer.BID_PRICE, true);
            Order o = lastOrder();
            assertEquals(BuySell.SELL, o.getBuySell());
            assertEquals(3, o.getOrderInfo().getLots());

            // With 0 lots a click places no order: the last order stays the same, the spinner
            // keeps 0, and a message is posted instead.
            EventQueue.invokeAndWait(() -> lots.setValue(0));
            click(table(w), 0, col, ThreePricesRenderer.BID_PRICE, true);
            assertSame(o, lastOrder());
            assertEquals(0, lots.getValue());
            ListModel<Message> messages = MessageHandler.getMessageHandler().getMessages();
            assertEquals("Lots must be greater than zero", messages.getElementAt(messages.getSize() - 1).getMessageText());
        } finally {
            GrdLeftClickBidPriceTradeInitiator.INSTANCE.restoreDefaults();
        }
    }

    /** The last-volume area opens the Dom (the default click tool), the last price the context menu. */
    @Test
    public void lastVolumeOpensTheDomAndLastPriceTheContextMenu() throws Exception {
        Future es = future("ES", 6);
        GrdWindow w = open(es);
        int col = model(w).getColumn(es);
        click(table(w), 0, col, ThreePricesRenderer.LAST_VOLUME, true);
        // The last DOM window in the desktop's list is taken as the one the click just opened.
        ManagedWindow front = DesktopController.getInstance().getActiveDesktop().getWindowList().stream()
                .filter(m -> m instanceof DOMWindow).reduce((a, b) -> b).orElse(null);
        assertNotNull(front);
        assertTrue(front.getWindowName().contains(es.getFullDisplayName()));

        click(table(w), 0, col, ThreePricesRenderer.LAST_PRICE, true);
        assertTrue(shownPopup() instanceof TradableContextMenu);
    }

    /** A possible calendar cell of a matrix creates the strategy, which then fills the cell. */
    @Test
    public void createFromAPossibleCellMakesTheStrategy() throws Exception {
        Future z = future("ES", 0);
        Future h = future("ES", 3);
        GrdWindow w = open(null);
        // An empty grid gets a calendar spread of the first two ES futures, which forms a matrix
        // row with possible cells in later columns.
        EventQueue.invokeAndWait(() -> w.addTradable(code("ES:CS:" + z.getCode().substring(2) + "-" + future("ES", 1).getCode().substring(2))));
        GrdModel m = model(w);
        int col = m.getColumn(h);
        assertNotNull(m.getPossibleStrategy(0, col));
        // A click in the middle of a possible cell opens a popup whose first item offers to create
        // that spread.
        click(table(w), 0, col, ThreePricesRenderer.NOTHING_SELECTED, true);
        JPopupMenu popup = (JPopupMenu) shownPopup();
        assertEquals(MessageFormat.format(UI.getString("GrdCreateCustom"), "Spread " + z.getShortDisplayName() + ", " + h.getShortDisplayName()),
                ((JMenuItem) popup.getComponent(0)).getText());
        EventQueue.invokeAndWait(() -> ((JMenuItem) popup.getComponent(0)).doClick());
        flush();
        Object cell = m.getValueAt(0, col);
        assertTrue(cell instanceof Strategy);
        assertEquals(Arrays.asList(z, h), ((Strategy) cell).getSubObjects());
        // The created strategy is the same instance that ref data returns for its code.
        assertSame(cell, session.getRefDataManager().getTradableFromCode(((Strategy) cell).getCode()));
    }

    /** Implieds price possible cells; lots and account from the bar reach the order; pull all pulls it. */
    @Test
    public void impliedsLotsAccountAndPullAll() throws Exception {
        Future z = future("CL", 0);
        GrdWindow w = open(null);
        // A spread of the second and third CL futures gives a possible cell in the fourth future's
        // column, with no indicative price until implieds are on.
        EventQueue.invokeAndWait(() -> w.addTradable(code("CL:CS:" + future("CL", 1).getCode().substring(2) + "-" + future("CL", 2).getCode().substring(2))));
        GrdModel m = model(w);
        PossibleStrategy p = m.getPossibleStrategy(0, m.getColumn(future("CL", 3)));
        assertNull(p.getIndicativeBid());
        GrdPanel panel = w.getActivePanel();
        EventQueue.invokeAndWait(() -> button(panel, UI.getString("Implieds")).doClick());
        assertTrue(panel.getOrderHandler().getImpliedPrices());
        // The expected indicative bid is price slot 0 of the first future minus price slot 1 of
        // the fourth.
        assertEquals(z.getPrice(0).getPrice() - future("CL", 3).getPrice(1).getPrice(),
                p.getIndicativeBid().getPrice(), 1e-9);

        EventQueue.invokeAndWait(() -> {
            find(panel, MagnifyingLotsSpinner.class).get(0).setValue(7);
            find(panel, com.peltalor.generalgui.ui.comp.AccountSelectionWidget.class).get(0)
                    .setSelectedItem(session.getRefDataManager().getTraderAccount("ACC2"));
            // The future row is added after lots and account were set, and the lots stay at 7.
            w.addTradable(z);
        });
        assertEquals(7, panel.getOrderHandler().getLots());
        int row = rowNames(w).indexOf(z.getCommodity().getFullDisplayName() + "/Fut");
        GrdRightClickBidPriceTradeInitiator.INSTANCE.setTradeActionCreator(TradeActionCreator.DIRECT_TRADE);
        try {
            // The model row is converted back to a view row because `click` takes view rows; a
            // right click on the bid buys.
            click(table(w), table(w).modelRowToViewRow(row), m.getColumn(z), ThreePricesRenderer.BID_PRICE, false);
        } finally {
            GrdRightClickBidPriceTradeInitiator.INSTANCE.restoreDefaults();
        }
        Order o = lastOrder();
        assertEquals(BuySell.BUY, o.getBuySell());
        assertEquals("ACC2", o.getOrderInfo().getTraderAccount().getName());
        // The order is left working, so the pull-all button has something to cancel.
        assertEquals(OrderInfo.WORKING, o.getOrderInfo().getOrderState());
        EventQueue.invokeAndWait(() -> find(panel, PullAllButton.class).get(0).doClick());
        flush();
        assertEquals(OrderInfo.CANCELLED, o.getOrderInfo().getOrderState());
    }

    /** The General screen loads (no right-click tool saved) and commits the display settings to the tool. */
    @Test
    public void generalSettingsScreenCommitsToTheTool() throws Exception {
        // With no right-click tool saved, the default tool is looked up and not found, because it
        // is not registered here.
        assertNull("the default right-click tool (Status) is not registered here", tool.getRightClickOnLastVolumeTool());
        GrdSettingsScreen screen = (GrdSettingsScreen) tool.getSettingsScreens().get(0);
        EventQueue.invokeAndWait(() -> {
            // `init` builds the controls before `load` fills them from the tool; `commit` then
            // writes them back.
            screen.init();
            screen.load();
            button(screen, UI.getString("LastPriceGroup")).doClick();
            button(screen, UI.getString("USE_PRICE_TICKERS")).doClick();
            // The layout combo is the one whose first item is the horizontal label; index 1 leads
            // to VERTICAL.
            find(screen, JComboBox.class).stream().filter(c -> UI.getString("SettingsHorizontal").equals(c.getItemAt(0))).findFirst().get().setSelectedIndex(1);
            screen.commit();
        });
        try {
            assertFalse(tool.isLastPriceShown());
            assertFalse(tool.isPriceTickersShow());
            assertEquals(GrdModel.VERTICAL, tool.getPriceLayout());
        } finally {
            // The tool's settings are shared by the class, so they are set back to the values the
            // other tests expect.
            tool.setLastPriceShown(true);
            tool.setPriceTickersShown(true);
            tool.setPriceLayout(GrdModel.HORIZONTAL);
        }
    }

    /** A row size saved as 115 percent shows as 115 when the settings screen loads again. */
    @Test
    public void rowSizeLoadsBackAsSaved() throws Exception {
        double old = tool.getRowScalingFactor();
        GrdSettingsScreen screen = new GrdSettingsScreen(tool);
        try {
            // Worked number: the factor 1.15 must load back as 115 percent. In doubles, 1.15 * 100
            // is 114.99999999999999, so the loaded value has to be rounded, not truncated, to
            // pass.
            tool.setRowScalingFactor(1.15);
            EventQueue.invokeAndWait(() -> {
                screen.init();
                screen.load();
            });
            assertEquals(115, find(screen, JSpinner.class).get(0).getValue());
        } finally {
            tool.setRowScalingFactor(old);
        }
    }

    /** A grid's rows are saved and come back in a new grid, the bundle row too. */
    @Test
    public void rowsAreSavedAndRestoredBundleRowsIncluded() throws Exception {
        Future soj = future("SOJ", 0);
        GrdWindow w = open(soj);
        pick(w, soj.getCommodity(), UI.getString("GrdBundle"));
        pick(w, soj.getCommodity(), MessageFormat.format(UI.getString("GrdXmCal"), 6));
        List<String> rows = rowNames(w);
        // Each picked row goes on top, so the last picked, the 6-month calendar, comes first.
        assertEquals(Arrays.asList("Soybean/6m Cal", "Soybean bundle", "Soybean/Fut"), rows);
        Preferences node = Preferences.userRoot().node("grid-test-rows");
        // The node is removed and made again so no rows saved by an earlier run are loaded.
        node.removeNode();
        Preferences saved = Preferences.userRoot().node("grid-test-rows");
        w.getActivePanel().saveState(saved);

        GrdWindow again = open(null);
        EventQueue.invokeAndWait(() -> {
            try {
                // `loadState` can throw checked exceptions, which are wrapped here because the
                // event-thread task cannot throw them.
                again.getActivePanel().loadState(saved);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(rows, rowNames(again));
    }

    /** The row buttons act on the row the user sees while a matrix's serial-month rows are hidden. */
    @Test
    public void rowButtonsActOnTheShownRowUnderAMatrix() throws Exception {
        Future b = future("B", 0);
        GrdWindow w = open(b);
        // The one-letter commodity code is dropped with `substring(1)`.
        EventQueue.invokeAndWait(() -> w.addTradable(code("B:CS:" + future("B", 1).getCode().substring(1) + "-" + future("B", 2).getCode().substring(1))));
        GrdTable t = table(w);
        GrdModel m = model(w);
        String fut = b.getCommodity().getFullDisplayName() + "/Fut";
        int shown = t.getRowCount();
        // Serial-month matrix rows are hidden, so the view shows fewer rows than the model holds.
        assertTrue("serial-month matrix rows are hidden", shown < m.getRowCount());
        assertEquals(fut, rowNames(w).get(shown - 1));
        EventQueue.invokeAndWait(() -> {
            t.setSelectedRow(shown - 1);
            button(w.getActivePanel(), COMP.getString("tt_up")).doClick();
        });
        // Up on the last shown row moves it above the whole matrix, not just above the row hidden
        // next to it.
        assertEquals("up over a matrix goes above the whole matrix", fut, rowNames(w).get(0));
        EventQueue.invokeAndWait(() -> {
            t.setSelectedRow(0);
            button(w.getActivePanel(), COMP.getString("tt_down")).doClick();
            t.setSelectedRow(shown - 1);
            // After moving back down, Remove on the last shown row drops the future, leaving one
            // fewer shown row.
            button(w.getActivePanel(), COMP.getString("tt_remove")).doClick();
        });
        assertFalse(rowNames(w).contains(fut));
        assertEquals(shown - 1, t.getRowCount());
    }

    /** A future of a quarterly month (Mar/Jun/Sep/Dec) is not serial, a serial month's is. */
    @Test
    public void expiryMonthsOfFuturesKnowQuarterlyFromSerial() throws Exception {
        GrdModel m = model(open(null));
        for (int i = 0; i < 12; i++) {
            Future f = future("ES", i);
            // Delivery months 2, 5, 8 and 11 count as quarterly; counted from zero, these are
            // March, June, September and December.
            boolean quarterly = f.getDeliveryMonth().getDeliveryMonth() % 3 == 2;
            assertEquals(f.getCode(), quarterly, m.getExpiryMonth(f).isQuartely());
            assertEquals(f.getCode(), !quarterly, m.getExpiryMonth(f).isSerial());
        }
    }

    /** With a German default locale a matrix row still offers the spread to a later month. */
    @Test
    public void matrixCellsArePossibleUnderAGermanLocale() throws Exception {
        GrdModel m = model(open(null));
        Future first = future("ES", 0);
        Future later = future("ES", 2);
        Locale old = Locale.getDefault();
        // The default locale is global, so it is put back in `finally` whatever the assertion
        // does.
        Locale.setDefault(Locale.GERMAN);
        try {
            assertTrue(new MatrixCalendarRow(m.getExpiryMonth(first), first).isPossible(m.getExpiryMonth(later)));
        } finally {
            Locale.setDefault(old);
        }
    }

    /** Closing a grid tab closes its row picker and takes it off the window's child windows. */
    @Test
    public void closingATabDropsItsPicker() throws Exception {
        GrdWindow w = open(null);
        pick(w, future("CL", 0).getCommodity(), UI.getString("GrdPack"));
        GrdRowPicker picker = (GrdRowPicker) w.getChildWindows().stream().filter(c -> c instanceof GrdRowPicker).findFirst().get();
        // Disposing the panel must also close the row picker it opened and drop it from the
        // desktop.
        EventQueue.invokeAndWait(() -> w.getActivePanel().dispose());
        assertFalse(w.getChildWindows().contains(picker));
        assertFalse(DesktopController.getInstance().getActiveDesktop().contains(picker));
    }
}
