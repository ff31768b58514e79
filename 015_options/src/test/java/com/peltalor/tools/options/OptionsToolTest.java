/*
 * Drives the options window through the host application. All tests share one session, the
 * registered tool and a call option found in the reference data. Each test opens a window through
 * activate on the event thread, then finds grids, headers, buttons, labels and menu items by
 * walking component and menu trees. Clicks go straight to the grid's mouse handler or through a
 * label's dispatchEvent, dialogs are answered by probing the event thread, and posts to the
 * strategy builder are caught with temporary Bus listeners. Windows opened through open are
 * recorded and closed after each test, and session.kind and changed initiators are reset so tests
 * do not affect one another.
 */
package com.peltalor.tools.options;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.Commodity;
import com.peltalor.api.Option;
import com.peltalor.api.Order;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.PullButtonBar;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeButtonBar;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.strategy.StrategyTemplate;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.options.tradeinitiators.OptionsTradeInitiators;
import com.peltalor.util.interconnect.Bus;

/** The Options window joined as the host joins it: session, registered tool, activate(context). */
public class OptionsToolTest {

    static Session session;
    static OptionsTool tool;
    /**
     * The first call option in the tradable list; it stays null if the list has no call.
     */
    static Option call;
    static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * A fresh list for each test, since JUnit 4 makes a new instance per test method; open adds to
     * it and close empties the windows out.
     */
    final List<ManagedWindow> opened = new ArrayList<ManagedWindow>();

    @BeforeClass
    public static void start() {
        session = EETraderMain.startSession();
        EETraderMain.registerTools(Arrays.asList(OptionsTool.class.getName()));
        tool = (OptionsTool) ToolBarModel.getInstance().getTool(OptionsTool.NAME);
        for (Tradable t : session.getRefDataManager().getTradableList()) {
            if (t instanceof Option && ((Option) t).isCall()) {
                call = (Option) t;
                break;
            }
        }
    }

    @After
    public void close() throws Exception {
        System.clearProperty("session.kind");
        EventQueue.invokeAndWait(() -> {
            for (ManagedWindow w : opened) {
                ((OptionsFrame) w).closed();
            }
        });
    }

    static void flush() throws Exception {
        // Three empty round trips, so work queued by events, and by what those events queued, has
        // run before any assertion.
        for (int i = 0; i < 3; i++) {
            EventQueue.invokeAndWait(() -> { });
        }
    }

    OptionsFrame open(TradingContext cxt) throws Exception {
        // The one-element array carries activate's result out of the lambda, because a lambda
        // cannot assign a local variable.
        final ManagedWindow[] w = new ManagedWindow[1];
        EventQueue.invokeAndWait(() -> w[0] = tool.activate(cxt));
        opened.add(w[0]);
        flush();
        return (OptionsFrame) w[0];
    }

    /**
     * Besides the child components, this also walks a JMenu's menu components, which live in its
     * popup, so popup menu items are found. The type is any class, so interfaces can be searched
     * too.
     */
    static <T> List<T> find(Component c, Class<T> type) {
        List<T> l = new ArrayList<T>();
        if (type.isInstance(c)) {
            l.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                l.addAll(find(k, type));
            }
        }
        if (c instanceof javax.swing.JMenu) {
            for (Component k : ((javax.swing.JMenu) c).getMenuComponents()) {
                l.addAll(find(k, type));
            }
        }
        return l;
    }

    static OptionsGrid shownGrid(OptionsFrame f) {
        return find(f, OptionsGridPanel.class).get(0).getOptionsGrid();
    }

    static void click(OptionsGrid grid, int modelRow, int modelColumn, boolean right) throws Exception {
        EventQueue.invokeAndWait(() -> {
            JTable table = grid.getTable();
            // Model row and column are turned into view indices first, because the view can
            // reorder or hide columns. The click lands 2 pixels inside the cell, and right picks
            // button 3 and its mask.
            Rectangle r = table.getCellRect(grid.modelRowToViewRow(modelRow), grid.modelColumnToViewColumn(modelColumn), true);
            grid.mouseClicked(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                    right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK,
                    r.x + 2, r.y + 2, 1, false, right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
        });
        flush();
    }

    @Test
    public void opensTheOptionsMonthGridWithStrikesBetweenCallsAndPuts() throws Exception {
        OptionsFrame f = open(new TradingContext(null, call, false));
        assertEquals("ES", find(f, OptionsPanel.class).get(0).getName());
        OptionsGrid grid = shownGrid(f);
        OptionsTableModel m = (OptionsTableModel) grid.getModel();
        assertEquals(5, m.getRowCount());
        // the strike column shown between calls and puts is the model's strike column
        int[] shown = grid.getVisibleModelColumns();
        // The middle entry of the visible model columns must be the strike, so calls sit on one
        // side and puts on the other.
        assertEquals(OptionsTableModel.STRIKE_PRICE, shown[shown.length / 2]);
        // the strike column's id and class are those of the values getValueAt gives there
        assertEquals("StrikePrice", m.getColumnName(OptionsTableModel.STRIKE_PRICE));
        assertEquals(Price.class, m.getColumnClass(OptionsTableModel.STRIKE_PRICE));
        assertEquals("CallRFQTCrossVolume", m.getColumnName(OptionsTableModel.CALL_RFQT_CROSS_VOLUME));
        assertEquals(Integer.class, m.getColumnClass(OptionsTableModel.CALL_RFQI_BID_VOLUME));
        assertEquals("PutBidVolume", m.getColumnName(OptionsTableModel.PUT_BID_VOLUME));
        // Row 0's call is taken through a call column, and its strike text must equal the strike
        // column's value in that row.
        Option rowCall = (Option) m.getTradable(0, OptionsTableModel.CALL_BID_PRICE);
        assertEquals(rowCall.getStrikePrice().getStringValue(), ((Price) m.getValueAt(0, OptionsTableModel.STRIKE_PRICE)).getStringValue());
    }

    /** A model made from the option list alone (no order handler given) still shows its row's prices. */
    @Test
    public void aModelMadeFromTheListAloneShowsItsPrices() throws Exception {
        // The model is built straight from the month's options with no order handler, and dispose
        // runs in finally whatever the assertions do.
        OptionsTableModel m = new OptionsTableModel(call.getDeliveryMonth().getOptions());
        try {
            Option row = (Option) m.getTradable(0);
            assertNotNull(row.getCallOption().getPrice(0));
            // assertSame checks that the model hands out the row's own Price objects: index 0 of
            // the call at the call bid, and index 1 of the put at the put offer.
            assertSame(row.getCallOption().getPrice(0), m.getValueAt(0, OptionsTableModel.CALL_BID_PRICE));
            assertSame(row.getPutOption().getPrice(1), m.getValueAt(0, OptionsTableModel.PUT_OFFER_PRICE));
        } finally {
            m.dispose();
        }
    }

    @Test
    public void commodityContextOpensItsFirstFourMonths() throws Exception {
        Commodity es = call.getCommodity();
        // A context with an empty tradable list and one commodity opens four month grids.
        OptionsFrame f = open(new TradingContext(new ArrayList<Tradable>(), Collections.singletonList(es)));
        flush();
        assertEquals(4, find(f, OptionsGridPanel.class).size());
    }

    @Test
    public void leftClickOnTheCallOfferBuysTheCall() throws Exception {
        OptionsFrame f = open(new TradingContext(null, call, false));
        OptionsGrid grid = shownGrid(f);
        OptionsTableModel m = (OptionsTableModel) grid.getModel();
        int row = 0;
        Option option = (Option) m.getTradable(row, OptionsTableModel.CALL_OFFER_PRICE);
        int before = session.getOrderManager().getOrders().getSize();
        // Direct trade is set only around the click and restored in finally. The one new order, at
        // index before, must be a buy of the clicked row's call filled for all 3 lots.
        OptionsTradeInitiators.CLICK_ON_CALL_OFFER_PRICE_INITIATOR.setTradeActionCreator(TradeActionCreator.DIRECT_TRADE);
        try {
            f.getOrderHandler().setLots(3);
            click(grid, row, OptionsTableModel.CALL_OFFER_PRICE, false);
        } finally {
            OptionsTradeInitiators.CLICK_ON_CALL_OFFER_PRICE_INITIATOR.restoreDefaults();
        }
        assertEquals(before + 1, session.getOrderManager().getOrders().getSize());
        Order o = session.getOrderManager().getOrders().getElementAt(before);
        assertSame(option, o.getTradable());
        assertEquals(com.peltalor.api.BuySell.BUY, o.getBuySell());
        assertEquals(3, o.getOrderInfo().getLots());
        assertEquals(3, o.getOrderInfo().getFilledLots());
    }

    @Test
    public void rightClickPostsTheOptionToTheStrategyBuilder() throws Exception {
        OptionsFrame f = open(new TradingContext(null, call, false));
        OptionsGrid grid = shownGrid(f);
        final Object[] posted = new Object[1];
        // The listener keeps the last StrategyTemplate value posted. The loop waits up to 50 times
        // 20 ms, about one second, because the post may come after the click returns.
        Bus.Listener l = (key, value) -> posted[0] = value;
        Bus.getTypedAccessor().addListener(StrategyTemplate.class, l);
        try {
            click(grid, 1, OptionsTableModel.PUT_BID_PRICE, true);
            for (int i = 0; i < 50 && posted[0] == null; i++) {
                Thread.sleep(20);
            }
        } finally {
            Bus.getTypedAccessor().removeListener(StrategyTemplate.class, l);
        }
        // The right-clicked put is both the value posted and the order handler's selected
        // tradable.
        Tradable put = ((OptionsTableModel) grid.getModel()).getTradable(1, OptionsTableModel.PUT_BID_PRICE);
        assertFalse(((Option) put).isCall());
        assertSame(put, posted[0]);
        assertSame(put, f.getOrderHandler().getSelectedTradable());
    }

    /** A right click on the underlying's bid cells posts a sell leg and on its offer cells a buy leg, the side a left click trades. */
    @Test
    public void rightClickOnTheUnderlyingBidOrOfferPostsALegOfTheClickedSide() throws Exception {
        OptionsFrame f = open(new TradingContext(null, call, false));
        UnderlyingBar bar = find(f, OptionsGridPanelHeader.class).get(0).getUnderlyingBar();
        final List<Object> posted = Collections.synchronizedList(new ArrayList<Object>());
        // Each posted value is a list whose first element is the leg. The synchronized list may be
        // written from another thread than the one reading it.
        Bus.Listener l = (key, value) -> posted.add(((List<?>) value).get(0));
        Bus.getTypedAccessor().addListener(StrategyLeg.class, l);
        List<String> legs = new ArrayList<String>();
        try {
            for (String cell : Arrays.asList("13", "4512.25", "4512.75", "14")) { // bid volume, bid, offer, offer volume
                // Each cell is found by its label text and right-clicked through dispatchEvent on
                // the event thread, so the label's own mouse listeners handle it.
                for (JLabel c : find(bar, JLabel.class)) {
                    if (cell.equals(c.getText())) {
                        EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED,
                                System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON3)));
                    }
                }
                // Waits, up to about a second, for one more leg than has been recorded so far,
                // then records the cell with that leg's side; the bid 4512.25 gives "4512.25
                // Sell".
                for (int i = 0; i < 50 && posted.size() == legs.size(); i++) {
                    Thread.sleep(20);
                }
                legs.add(cell + " " + ((StrategyLeg) posted.get(legs.size())).getBuySell());
            }
        } finally {
            Bus.getTypedAccessor().removeListener(StrategyLeg.class, l);
        }
        assertEquals(Arrays.asList("13 Sell", "4512.25 Sell", "4512.75 Buy", "14 Buy"), legs);
    }

    @Test
    public void impliedsBoxFollowsTheOrderHandler() throws Exception {
        OptionsFrame f = open(new TradingContext(null, call, false));
        JCheckBox implieds = null;
        // The Implieds box is the checkbox whose text is the bundle's Implieds label; if several
        // match, the last one wins.
        for (JCheckBox b : find(f, JCheckBox.class)) {
            if (bundle.getString("Implieds").equals(b.getText())) {
                implieds = b;
            }
        }
        boolean was = f.getOrderHandler().getImpliedPrices();
        // The handler's flag is flipped on the event thread, and the box must follow it, so the
        // binding runs from handler to box.
        EventQueue.invokeAndWait(() -> f.getOrderHandler().setImpliedPrices(!was));
        assertEquals(!was, implieds.isSelected());
    }

    @Test
    public void navigatorStillRebuildsAfterTradablesOfNoListedMonth() throws Exception {
        OptionsFrame f = open(new TradingContext(null, call, false));
        final OptionsPanel panel = find(f, OptionsPanel.class).get(0);
        // The other tradable must exist in the reference data, or the test stops at assertNotNull.
        Tradable other = session.getRefDataManager().getTradableFromCode("SOJ" + call.getCode().substring(2, 5));
        assertNotNull(other);
        final JList months = find(panel, JList.class).get(0);
        EventQueue.invokeAndWait(() -> {
            // After the panel is switched to that tradable, selecting the first month must still
            // build exactly one grid, the one the panel's optionGrids map holds for that month.
            panel.setTradables(Collections.singletonList(other));
            months.setSelectedIndex(0);
        });
        flush();
        List<OptionsGridPanel> shown = find(f, OptionsGridPanel.class);
        assertEquals(1, shown.size());
        assertSame(panel.optionGrids.get(months.getModel().getElementAt(0)), shown.get(0));
    }

    @Test
    public void reflectorPopupOpensTheReflectorToolForTheCall() throws Exception {
        final TradingContext[] got = new TradingContext[1];
        // If no Reflector tool is registered, a minimal one is registered that only records the
        // context it is activated with and returns no window.
        if (ToolBarModel.getInstance().getTool("Reflector") == null) {
            ToolBarModel.getInstance().register(new AbstractTradingTool() {
                public String getToolName() { return "Reflector"; }
                public ManagedWindow activate(TradingContext cxt) { got[0] = cxt; return null; }
            });
        }
        // The reflector popup is used with session.kind set to jtrader, and close clears the
        // property after the test.
        System.setProperty("session.kind", "jtrader");
        OptionsFrame f = open(new TradingContext(null, call, false));
        OptionsGrid grid = shownGrid(f);
        // A left click on row 0's strike selects that row, so the call reflector item acts on that
        // row's call.
        click(grid, 0, OptionsTableModel.STRIKE_PRICE, false);
        Option rowCall = (Option) ((OptionsTableModel) grid.getModel()).getTradable(0, OptionsTableModel.CALL_BID_PRICE);
        AbstractButton item = null;
        for (JMenuItem i : find(find(f, OptionsPanel.class).get(0).reflectorPopupButton.getPopupComponent(), JMenuItem.class)) {
            if (bundle.getString("CallReflector").equals(i.getText())) {
                item = i;
            }
        }
        final AbstractButton callItem = item;
        // The item's action is run directly with a synthetic event on the event thread, so the
        // popup never has to be shown.
        EventQueue.invokeAndWait(() -> callItem.getAction().actionPerformed(new ActionEvent(callItem, 0, "")));
        assertSame(rowCall, got[0].getTradable());
    }

    @Test
    public void layoutIsSavedAndLoadedAndTheNavigatorWorksAfterAnEmptyMonthList() throws Exception {
        OptionsPanel saved = find(open(new TradingContext(null, call, false)), OptionsPanel.class).get(0);
        java.util.prefs.Preferences node = java.util.prefs.Preferences.userRoot().node("options-tool-test");
        // The layout of a panel opened on the call is written to a node and loaded into a panel
        // opened with an empty context. loadState's checked exceptions are rethrown unchecked,
        // because the runnable cannot throw them.
        saved.saveState(node);
        OptionsFrame f = open(new TradingContext());
        final OptionsPanel panel = find(f, OptionsPanel.class).get(0);
        EventQueue.invokeAndWait(() -> {
            try {
                panel.loadState(node);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        flush();
        assertSame(call.getCommodity(), panel.getCommodity());
        List<OptionsGridPanel> shown = find(f, OptionsGridPanel.class);
        assertEquals(1, shown.size());
        assertEquals(call.getDeliveryMonth(), shown.get(0).getDeliveryMonth());
        // a layout saved with no month selected still leaves the navigator rebuilding the grids
        node.put("selected_delivery_months", "");
        final JList months = find(panel, JList.class).get(0);
        EventQueue.invokeAndWait(() -> {
            try {
                panel.loadState(node);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Selecting index 2 after loading an empty month selection must make that month the
            // first grid shown.
            months.setSelectedIndex(2);
        });
        flush();
        assertSame(months.getModel().getElementAt(2), find(f, OptionsGridPanel.class).get(0).getDeliveryMonth());
        // The test node is deleted once the assertions pass, so later runs start from an empty
        // node.
        node.removeNode();
    }

    static AbstractButton button(Component root, String actionClass) {
        // Finds a button by the simple class name of its Action rather than by its text, taking
        // the first match in tree order.
        for (AbstractButton b : find(root, AbstractButton.class)) {
            if (b.getAction() != null && b.getAction().getClass().getSimpleName().equals(actionClass)) {
                return b;
            }
        }
        throw new AssertionError("no " + actionClass);
    }

    static void press(AbstractButton b) throws Exception {
        // Used only for actions that open no modal dialog, because a modal dialog would block
        // invokeAndWait.
        EventQueue.invokeAndWait(b::doClick);
        flush();
    }

    /** Presses b and answers the modal dialog it opens (if any) with the button named by the UIManager key. */
    static void answer(AbstractButton b, String uiKey) throws Exception {
        // invokeLater is used because a press that opens a modal dialog does not return until the
        // dialog is answered.
        EventQueue.invokeLater(b::doClick);
        final JButton[] yes = new JButton[1];
        // the press runs first; its modal dialog then pumps the queue, so the next runnable sees it
        for (int i = 0; i < 3 && yes[0] == null; i++) {
            // Up to three probes. Each scans the showing dialogs for a JButton whose text is
            // UIManager's string for uiKey, such as its Yes text for OptionPane.yesButtonText.
            EventQueue.invokeAndWait(() -> {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    if (w instanceof javax.swing.JDialog && w.isShowing()) {
                        for (JButton k : find(w, JButton.class)) {
                            if (UIManager.getString(uiKey).equals(k.getText())) {
                                yes[0] = k;
                            }
                        }
                    }
                }
            });
        }
        // If no dialog appeared, the press simply ran, which suits actions that ask nothing.
        if (yes[0] != null) {
            EventQueue.invokeAndWait(yes[0]::doClick);
        }
        flush();
    }

    static String middleStrike(OptionsTableModel m) {
        // The strike of row count / 2, so row 2 of 5, the row a centred grid puts its chosen
        // strike on.
        return ((Price) m.getValueAt(m.getRowCount() / 2, OptionsTableModel.STRIKE_PRICE)).getStringValue();
    }

    @Test
    public void monthHeaderHidesCentresAddsAndRemovesStrikesAndShowsTheUnderlying() throws Exception {
        OptionsFrame f = open(new TradingContext(null, call, false));
        OptionsGridPanel gp = find(f, OptionsGridPanel.class).get(0);
        OptionsGridPanelHeader h = find(gp, OptionsGridPanelHeader.class).get(0);
        OptionsTableModel m = (OptionsTableModel) gp.getOptionsGrid().getModel();
        List<String> bar = new ArrayList<String>();
        for (JLabel l : find(h.getUnderlyingBar(), JLabel.class)) {
            bar.add(l.getText());
        }
        // The underlying bar shows bid and offer with their volumes and the last price with its
        // volume as label texts. The list is printed in the message if the check fails.
        assertTrue(bar.toString(), bar.containsAll(Arrays.asList("4512.25", "13", "4512.75", "14", "4512.50", "4")));
        press(button(h, "ShowOptionAction"));
        assertFalse(gp.isOptionsShowing());
        press(button(h, "ShowOptionAction"));
        assertTrue(gp.isOptionsShowing());
        // Add strike grows the grid from five rows to seven, and remove strike brings it back to
        // five, two rows per press.
        press(button(h, "AddStrikeAction"));
        assertEquals(7, m.getRowCount());
        press(button(h, "RemoveStrikeAction"));
        assertEquals(5, m.getRowCount());
        goesToAPriceThenCentresAtTheMoney(h, m);
    }

    /** After the bus reports a shown month purged, its grid still selects, goes to a price and centres at the money. */
    @Test
    public void aMonthGridStillWorksAfterTheBusReportsTheMonthPurged() throws Exception {
        OptionsFrame f = open(new TradingContext(null, call, false));
        OptionsGridPanel gp = find(f, OptionsGridPanel.class).get(0);
        OptionsGridPanelHeader h = find(gp, OptionsGridPanelHeader.class).get(0);
        OptionsTableModel m = (OptionsTableModel) gp.getOptionsGrid().getModel();
        Tradable underlying = gp.getUnderlying();
        // The purge report for the shown month is posted and the panel selected in one
        // event-thread task, and the grid's underlying must stay the same object.
        EventQueue.invokeAndWait(() -> {
            Bus.getTypedAccessor().post(com.peltalor.api.common.ExpiryDelegate.class, gp.getDeliveryMonth());
            gp.setSelected(true);
        });
        assertSame(underlying, gp.getUnderlying());
        goesToAPriceThenCentresAtTheMoney(h, m);
    }

    /** Go to 4425 centres the grid on that strike; ATM then centres it at the money. */
    private static void goesToAPriceThenCentresAtTheMoney(OptionsGridPanelHeader h, OptionsTableModel m) throws Exception {
        javax.swing.JTextField price = find(find(h, GotoPanel.class).get(0), javax.swing.JTextField.class).get(0);
        EventQueue.invokeAndWait(() -> {
            // Setting the text and posting an action event acts as Enter in the go-to field, which
            // must centre row 2 on 4425.
            price.setText("4425");
            price.postActionEvent();
        });
        assertEquals("4425", middleStrike(m));
        press(button(h, "ATMAction"));
        // the future last is 4512.50: the strikes either side of it are at the money
        assertTrue(middleStrike(m), Arrays.asList("4500", "4525").contains(middleStrike(m)));
    }

    @Test
    public void syncTablesGivesEveryMonthTheColumnOrderOfTheOneSynced() throws Exception {
        OptionsFrame f = open(new TradingContext(new ArrayList<Tradable>(), Collections.singletonList(call.getCommodity())));
        List<OptionsGridPanel> grids = find(f, OptionsGridPanel.class);
        OptionsGrid first = grids.get(0).getOptionsGrid();
        // Moving one column makes the first grid's visible order differ from the second's. Sync,
        // answered Yes, must give every grid the first grid's order.
        EventQueue.invokeAndWait(() -> first.getTable().moveColumn(0, 2));
        assertFalse(Arrays.equals(first.getVisibleModelColumns(), grids.get(1).getOptionsGrid().getVisibleModelColumns()));
        answer(button(find(grids.get(0), OptionsGridPanelHeader.class).get(0), "SyncTablesAction"), "OptionPane.yesButtonText");
        for (OptionsGridPanel g : grids) {
            assertArrayEquals(first.getVisibleModelColumns(), g.getOptionsGrid().getVisibleModelColumns());
        }
    }

    @Test
    public void navigatorAllCollapseExpandAndCtrlNHidesIt() throws Exception {
        OptionsFrame f = open(new TradingContext(new ArrayList<Tradable>(), Collections.singletonList(call.getCommodity())));
        OptionsPanel panel = find(f, OptionsPanel.class).get(0);
        JList months = find(panel, JList.class).get(0);
        press(button(panel, "SelectAllAction"));
        flush();
        // Select all shows one grid for every month in the navigator list.
        assertEquals(months.getModel().getSize(), find(f, OptionsGridPanel.class).size());
        press(button(panel, "CollapseAllAction"));
        for (OptionsGridPanel g : find(f, OptionsGridPanel.class)) {
            assertFalse(g.isOptionsShowing());
        }
        press(button(panel, "ExpandAllAction"));
        for (OptionsGridPanel g : find(f, OptionsGridPanel.class)) {
            assertTrue(g.isOptionsShowing());
        }
        // The navigator is the scroll pane that encloses the month list.
        Component navigator = javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, months.getParent());
        assertTrue(navigator.isVisible());
        javax.swing.JPanel actions = null;
        // The panel holding the key binding is found by its simple class name, ActionPanel; if
        // several match, the last one wins.
        for (javax.swing.JPanel p : find(panel, javax.swing.JPanel.class)) {
            if (p.getClass().getSimpleName().equals("ActionPanel")) {
                actions = p;
            }
        }
        final javax.swing.JPanel bound = actions;
        // Ctrl+N is looked up in the window-wide input map and its action run directly, so neither
        // a key event nor focus is needed.
        Object key = bound.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW)
                .get(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
        EventQueue.invokeAndWait(() -> bound.getActionMap().get(key).actionPerformed(new ActionEvent(bound, 0, null)));
        assertFalse(navigator.isVisible());
    }

    @Test
    public void clearAsksFirstAndEmptiesTheWindowOnlyOnYes() throws Exception {
        OptionsFrame f = open(new TradingContext(null, call, false));
        OptionsPanel panel = find(f, OptionsPanel.class).get(0);
        JList months = find(panel, JList.class).get(0);
        // Answering No leaves the one grid in place; Yes empties the month list, removes every
        // grid and clears the commodity.
        answer(button(panel, "ClearOptionsAction"), "OptionPane.noButtonText");
        assertEquals(1, find(f, OptionsGridPanel.class).size());
        answer(button(panel, "ClearOptionsAction"), "OptionPane.yesButtonText");
        assertEquals(0, months.getModel().getSize());
        assertEquals(0, find(f, OptionsGridPanel.class).size());
        assertNull(panel.getCommodity());
    }

    @Test
    public void strategyButtonOpensTheStrategyManager() throws Exception {
        // The strategy tool is registered before the window opens. The button must then be
        // visible, and its press must put a strategy window on the active desktop.
        EETraderMain.registerTools(Arrays.asList(com.peltalor.tools.strategy.StrategyTool.class.getName()));
        OptionsFrame f = open(new TradingContext(null, call, false));
        AbstractButton b = button(f, "StrategyManagerAction");
        assertTrue(b.isVisible());
        press(b);
        boolean shown = false;
        for (ManagedWindow w : com.peltalor.swingext.desktop.DesktopController.getInstance().getActiveDesktop().getWindowList()) {
            shown |= w instanceof com.peltalor.tools.strategy.StrategyWindow;
        }
        assertTrue(shown);
    }

    @Test
    public void accountSelectorTradeBarAndPullBarTradeTheSelectedOption() throws Exception {
        OptionsFrame f = open(new TradingContext(null, call, false));
        OptionsPanel panel = find(f, OptionsPanel.class).get(0);
        TraderAccount acc2 = session.getRefDataManager().getTraderAccount("ACC2");
        // Choosing ACC2 in the panel's account widget sets it on the window's order handler.
        EventQueue.invokeAndWait(() -> find(panel, AccountSelectionWidget.class).get(0).setSelectedItem(acc2));
        assertSame(acc2, f.getOrderHandler().getSelectedAccount());
        OptionsGrid grid = shownGrid(f);
        // A right click on row 0's call bid makes that option the handler's selected tradable, and
        // the trade bar then trades it.
        click(grid, 0, OptionsTableModel.CALL_BID_PRICE, true);
        Tradable option = f.getOrderHandler().getSelectedTradable();
        f.getOrderHandler().setLots(2);
        int before = session.getOrderManager().getOrders().getSize();
        TradeButtonBar tradeBar = find(panel, TradeButtonBar.class).get(0);
        // The buy, confirmed with Yes, must fill 2 lots of the selected option on ACC2.
        answer(tradeBar.getBuyButton(), "OptionPane.yesButtonText");
        Order bought = session.getOrderManager().getOrders().getElementAt(before);
        assertSame(option, bought.getTradable());
        assertSame(acc2, bought.getOrderInfo().getTraderAccount());
        assertEquals(2, bought.getOrderInfo().getFilledLots());
        // A sell at 999 is placed directly and is expected to stay open. Pull Contract, confirmed
        // with Yes, must then cancel it.
        Order working = session.getOrderManager().placeOrder(new OrderSpecification(com.peltalor.api.BuySell.SELL, option, acc2,
                option.getExchange().getOrderType(2), option.getPriceFor(999.0), null, 1, false, 0, null, "pull bar test"));
        flush();
        assertFalse(working.getOrderInfo().isCompleted());
        AbstractButton pull = null;
        for (AbstractButton k : find(find(panel, PullButtonBar.class).get(0), AbstractButton.class)) {
            if ("Pull Contract".equals(k.getText())) {
                pull = k;
            }
        }
        answer(pull, "OptionPane.yesButtonText");
        assertTrue(working.getOrderInfo().isCancelled());
    }

    /** A ticket window that docks: docked, it is the panel's trade action. */
    static class Ticket extends com.peltalor.generalgui.jwt.JWTWindowPane implements DockableManagedWindow, TradeAction {
        public void dock(ManagedWindow parent) { }
        public void dock(com.peltalor.swingext.TimerPanel parent) { }
        public void undock(java.awt.Point location) { }
        public void populate(OrderHandler h, OrderSpecification spec) { }
        public void populate(OrderHandler h, TradeInitiator i, Price p) { }
        public void populate(OrderHandler h, TradeInitiator i, Price p, Price p2) { }
        public void activate(com.peltalor.swingext.desktop.Desktop desktop) { }
        public boolean canReplaceTradeActionType(TradeActionCreator type) { return true; }
    }

    @Test
    public void aDockedTicketSitsInThePanelAndReplacesTheTradeBar() throws Exception {
        OptionsFrame f = open(new TradingContext(null, call, false));
        OptionsPanel panel = find(f, OptionsPanel.class).get(0);
        TradeButtonBar tradeBar = find(panel, TradeButtonBar.class).get(0);
        Ticket ticket = new Ticket();
        // Docking at the bottom puts the ticket inside the panel, hides the trade bar and makes
        // the ticket the underlying bar's trade action. Undocking takes it out and shows the bar
        // again.
        EventQueue.invokeAndWait(() -> f.dock(null, DockType.BOTTOM, ticket));
        assertTrue(javax.swing.SwingUtilities.isDescendingFrom(ticket, panel));
        assertFalse(tradeBar.isVisible());
        assertSame(ticket, find(f, OptionsGridPanelHeader.class).get(0).getUnderlyingBar().getTradeAction());
        EventQueue.invokeAndWait(() -> f.undock(null, ticket, true));
        assertFalse(javax.swing.SwingUtilities.isDescendingFrom(ticket, panel));
        assertTrue(tradeBar.isVisible());
    }
}
