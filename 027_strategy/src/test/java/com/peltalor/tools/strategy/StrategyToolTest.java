/*
 * Starts one session and registers StrategyTool once for the whole class, collecting CL futures to
 * use as legs. Before each test, the window is activated on the event thread and its legs are
 * cleared, so every test begins with an empty leg table on a reused window. Tests add legs through
 * open, the grid or the Bus, then check the leg table, strategy table and template type list, all
 * found by walking the component tree. UI work goes through EventQueue.invokeAndWait followed by
 * flush. Modal dialogs are answered by answer.
 */
package com.peltalor.tools.strategy;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.Session;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.strategy.StrategyTemplate;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.util.interconnect.Bus;

/** The Strategy Manager joined as the host joins it: session, registered tool, activate(context). */
public class StrategyToolTest {

    static Session session;
    static StrategyTool tool;
    /**
     * CL futures in reference-data order. Tests index up to 10, so at least eleven are needed.
     */
    static List<Tradable> cl = new ArrayList<Tradable>();
    StrategyWindow window;
    StrategyGridPanel grid;

    @BeforeClass
    public static void start() {
        session = EETraderMain.startSession();
        EETraderMain.registerTools(Arrays.asList(StrategyTool.class.getName()));
        tool = (StrategyTool) ToolBarModel.getInstance().getTool(StrategyTool.NAME);
        for (Tradable t : session.getRefDataManager().getTradableList()) {
            if (t.getCode().startsWith("CL") && t.getType() == Tradable.Type.FUTURE) {
                cl.add(t);
            }
        }
    }

    @Before
    public void clear() throws Exception {
        EventQueue.invokeAndWait(() -> {
            window = tool.activate();
            grid = find(window, StrategyGridPanel.class).get(0);
            // Clearing the legs stops legs from an earlier test leaking into the next one.
            grid.clearStrategyLegs();
        });
        flush();
    }

    static void flush() throws Exception {
        // Three empty round trips, so events posted while handling earlier events are also
        // processed, up to three levels deep.
        for (int i = 0; i < 3; i++) {
            EventQueue.invokeAndWait(() -> { });
        }
    }

    /**
     * Unlike a search over children only, c itself is tested, so find on a window can return the
     * window itself.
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
        return l;
    }

    StrategyWindow open(Tradable... legs) throws Exception {
        final StrategyWindow[] w = new StrategyWindow[1];
        // The legs form the context's tradable list, and commodities are null.
        EventQueue.invokeAndWait(() -> w[0] = tool.activate(new TradingContext(Arrays.asList(legs), null)));
        flush();
        return w[0];
    }

    StrategyLegTable legTable() {
        return find(grid, StrategyLegTable.class).get(0);
    }

    StrategyTable strategyTable() {
        return find(grid, StrategyTable.class).get(0);
    }

    /**
     * The first JList in the grid is taken to be the list of strategy templates.
     */
    JList typeList() {
        return find(grid, JList.class).get(0);
    }

    static void click(Grid g, int modelRow, int modelColumn) throws Exception {
        EventQueue.invokeAndWait(() -> {
            JTable table = g.getTable();
            // The cell rectangle includes spacing, and the click is sent to the Grid's
            // mouseClicked on the event thread.
            Rectangle r = table.getCellRect(g.modelRowToViewRow(modelRow), g.modelColumnToViewColumn(modelColumn), true);
            g.mouseClicked(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                    InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
        });
        flush();
    }

    @Test
    public void opensOneWindowWithTheContextLegsTypesAndMatchingStrategies() throws Exception {
        StrategyWindow w = open(cl.get(1), cl.get(2), cl.get(3));
        // Both the context activation and a plain activate() return the window created in @Before,
        // so only one window exists.
        assertSame(window, w);
        assertSame(w, tool.activate());
        assertEquals(3, legTable().getModel().getRowCount());
        assertEquals(cl.get(1).getFullDisplayName(), legTable().getModel().getValueAt(0, StrategyLegTableModel.NAME_COLUMN));
        List<String> types = new ArrayList<String>();
        for (int i = 0; i < typeList().getModel().getSize(); i++) {
            types.add(((StrategyTemplate) typeList().getModel().getElementAt(i)).getDisplayName());
        }
        assertTrue(types.toString(), types.contains("Butterfly"));
        // the session's CL butterfly over these months is listed as existing
        assertEquals(1, strategyTable().getModel().getRowCount());
        assertTrue(strategyTable().getModel().getTradable(0) instanceof Strategy);
    }

    @Test
    public void createMakesTheStrategyInTheSessionAndListsIt() throws Exception {
        open(cl.get(4), cl.get(6));
        // No strategy exists yet for legs 4 and 6, so the table starts empty.
        assertEquals(0, strategyTable().getModel().getRowCount());
        // Confirmation is turned off, so Create acts without asking first.
        tool.setConfirmationOn(false);
        EventQueue.invokeAndWait(() -> typeList().setSelectedIndex(0));
        flush();
        JButton create = null;
        for (JButton b : find(grid, JButton.class)) {
            // The button is found by its localised label. If none matches, create stays null.
            if (b.getText().equals(java.util.ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources").getString("CreateButtonText"))) {
                create = b;
            }
        }
        assertTrue(create.isEnabled());
        final JButton c = create;
        EventQueue.invokeAndWait(() -> c.doClick());
        flush();
        assertEquals(1, strategyTable().getModel().getRowCount());
        Strategy s = (Strategy) strategyTable().getModel().getTradable(0);
        // The created strategy is registered in reference data under its own code.
        assertSame(s, session.getRefDataManager().getTradableFromCode(s.getCode()));
        // a second Create finds the existing strategy and makes no other
        int count = session.getRefDataManager().getTradableList().size();
        EventQueue.invokeAndWait(() -> c.doClick());
        flush();
        // The second Create adds no tradable and selects the existing strategy in row 0.
        assertEquals(count, session.getRefDataManager().getTradableList().size());
        assertEquals(0, strategyTable().getSelectedRow());
    }

    @Test
    public void leftClickOnALegOfferBuysIt() throws Exception {
        open(cl.get(7), cl.get(8));
        int before = session.getOrderManager().getOrders().getSize();
        // The left-click offer initiator is switched to DIRECT_TRADE and restored in finally, even
        // if the click fails.
        StrategyTemplateTradeInitiator.LCLICK_OFFER.setTradeActionCreator(TradeActionCreator.DIRECT_TRADE);
        try {
            window.getOrderHandler().setLots(2);
            // Row 1 of the leg table is cl.get(8), the second leg.
            click(legTable(), 1, StrategyLegTableModel.OFFER_PRICE_COLUMN);
        } finally {
            StrategyTemplateTradeInitiator.LCLICK_OFFER.restoreDefaults();
        }
        // Exactly one order is appended, at index before. It buys the leg, and its filled lots
        // equal the 2 lots set.
        assertEquals(before + 1, session.getOrderManager().getOrders().getSize());
        Order o = session.getOrderManager().getOrders().getElementAt(before);
        assertSame(cl.get(8), o.getTradable());
        assertEquals(BuySell.BUY, o.getBuySell());
        assertEquals(2, o.getOrderInfo().getFilledLots());
    }

    @Test
    public void removeAndReorderLegs() throws Exception {
        open(cl.get(1), cl.get(2), cl.get(3));
        EventQueue.invokeAndWait(() -> {
            // With legs 1,2,3, moving leg 1 down gives 2,1,3. Removing it leaves 2,3, and the
            // selection passes to leg 3, which takes its row.
            grid.setSelectedTradable(cl.get(1));
            grid.moveSelectedTradableDown();
        });
        flush();
        assertSame(cl.get(2), legTable().getModel().getTradable(0));
        assertSame(cl.get(1), legTable().getModel().getTradable(1));
        EventQueue.invokeAndWait(() -> grid.removeSelectedTradable());
        flush();
        assertEquals(2, legTable().getModel().getRowCount());
        assertSame(cl.get(3), legTable().getModel().getTradable(1));
        assertSame(cl.get(3), grid.getSelectedTradable());
    }

    @Test
    public void aContractPostedByAnotherToolBecomesALeg() throws Exception {
        open(cl.get(1));
        // A tradable posted on the Bus under StrategyTemplate.class is appended as the last leg.
        Bus.getTypedAccessor().post(StrategyTemplate.class, cl.get(2));
        flush();
        assertEquals(2, legTable().getModel().getRowCount());
        assertSame(cl.get(2), legTable().getModel().getTradable(1));
    }

    @Test
    public void strikeColoursAreSavedAndLoadedApart() throws Exception {
        GUIColor[] colors = tool.getColors();
        // A preference node used only by this test, removed at the end.
        Preferences node = Preferences.userRoot().node("strategy-tool-test");
        colors[0].setColor(Color.red);
        colors[1].setColor(Color.blue);
        tool.setConfirmationOn(false);
        tool.saveState(node);
        // Colours and confirmation are reset after saving, so the values read back can only come
        // from loadState.
        colors[0].resetToDefault();
        colors[1].resetToDefault();
        tool.setConfirmationOn(true);
        tool.loadState(node);
        assertEquals(Color.red, colors[0].getColor());
        assertEquals(Color.blue, colors[1].getColor());
        assertFalse(tool.isConfirmationOn());
        node.removeNode();
    }

    static void press(javax.swing.AbstractButton b) throws Exception {
        EventQueue.invokeAndWait(b::doClick);
        flush();
    }

    /** Runs r on the event thread and answers the modal dialog it opens (if any) with the button named by the UIManager key. */
    static void answer(Runnable r, String uiKey) throws Exception {
        // invokeLater is used because invokeAndWait would block until the modal dialog closes.
        EventQueue.invokeLater(r);
        final JButton[] yes = new JButton[1];
        // r runs first; its modal dialog then pumps the queue, so the next runnable sees it
        for (int i = 0; i < 3 && yes[0] == null; i++) {
            EventQueue.invokeAndWait(() -> {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    if (w instanceof javax.swing.JDialog && w.isShowing()) {
                        for (JButton k : find(w, JButton.class)) {
                            // The button text is compared with the look-and-feel string for the
                            // given UIManager key.
                            if (javax.swing.UIManager.getString(uiKey).equals(k.getText())) {
                                yes[0] = k;
                            }
                        }
                    }
                }
            });
        }
        // If no dialog appeared, nothing is clicked.
        if (yes[0] != null) {
            EventQueue.invokeAndWait(yes[0]::doClick);
        }
        flush();
    }

    /**
     * The same label lookup used inline elsewhere; returns null when no button matches.
     */
    JButton createButton() {
        for (JButton b : find(grid, JButton.class)) {
            if (b.getText().equals(java.util.ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources").getString("CreateButtonText"))) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void aFailedCreateIsReportedAndMakesNoStrategy() throws Exception {
        open(cl.get(9), cl.get(10));
        tool.setConfirmationOn(false);
        EventQueue.invokeAndWait(() -> typeList().setSelectedIndex(0));
        flush();
        int count = session.getRefDataManager().getTradableList().size();
        ((com.peltalor.api.AbstractTradable) cl.get(10)).setExpiryStatus(com.peltalor.api.ExpiryStatus.EXPIRED);
        // The leg is expired only while Create is pressed, and finally puts its status back to
        // VALID.
        try {
            press(createButton());
        } finally {
            ((com.peltalor.api.AbstractTradable) cl.get(10)).setExpiryStatus(com.peltalor.api.ExpiryStatus.VALID);
        }
        // The failed create adds no tradable and leaves a WARN message with the send-failure text
        // as the latest message.
        assertEquals(count, session.getRefDataManager().getTradableList().size());
        javax.swing.ListModel<com.peltalor.util.Message> messages = com.peltalor.util.MessageHandler.getMessageHandler().getMessages();
        com.peltalor.util.Message last = messages.getElementAt(messages.getSize() - 1);
        assertEquals(java.util.ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources").getString("StrategyCreationSendFailure"),
                last.getMessageText());
        assertEquals(com.peltalor.util.Message.MessageSeverity.WARN, last.getSeverity());
    }

    @Test
    public void noMoreThanTwentyLegs() throws Exception {
        ArrayList<Tradable> twenty = new ArrayList<Tradable>();
        for (Tradable t : session.getRefDataManager().getTradableList()) {
            // The whole list is scanned, but only the first 21 futures are kept.
            if (t.getType() == Tradable.Type.FUTURE && twenty.size() < 21) {
                twenty.add(t);
            }
        }
        // Index 20 is copied out before it is removed, leaving exactly twenty legs to add.
        final ArrayList<Tradable> more = new ArrayList<Tradable>(twenty.subList(20, 21));
        twenty.remove(20);
        EventQueue.invokeAndWait(() -> grid.addTradables(twenty));
        flush();
        assertEquals(20, legTable().getModel().getRowCount());
        // Adding a twenty-first leg opens a dialog, answered with OK. The count stays 20, and the
        // extra future is not among the legs.
        answer(() -> grid.addTradables(more), "OptionPane.okButtonText");
        assertEquals(20, legTable().getModel().getRowCount());
        for (int i = 0; i < 20; i++) {
            assertNotSame(more.get(0), legTable().getModel().getTradable(i));
        }
    }

    @Test
    public void toolbarSetsImpliedsLotsAndAccountAndPullsAllTheAccountsOrders() throws Exception {
        open(cl.get(1));
        com.peltalor.generalgui.ui.orders.OrderHandler h = window.getOrderHandler();
        StrategyToolBar bar = find(window, StrategyToolBar.class).get(0);
        // The first checkbox in the toolbar is treated as the implied-prices toggle; pressing it
        // flips the handler's flag.
        javax.swing.JCheckBox implieds = find(bar, javax.swing.JCheckBox.class).get(0);
        boolean was = h.getImpliedPrices();
        press(implieds);
        assertEquals(!was, h.getImpliedPrices());
        // The lots spinner is set on the event thread, and the handler is expected to report the
        // same value.
        EventQueue.invokeAndWait(() -> find(bar, com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner.class).get(0).setValue(4));
        assertEquals(4, h.getLots());
        com.peltalor.api.TraderAccount acc3 = session.getRefDataManager().getTraderAccount("ACC3");
        EventQueue.invokeAndWait(() -> bar.getAccountSelectionWidget().setSelectedItem(acc3));
        assertSame(acc3, h.getSelectedAccount());
        Tradable t = cl.get(1);
        // A working order on ACC3 is placed directly through the order manager, so Pull All has
        // something to cancel.
        Order working = session.getOrderManager().placeOrder(new com.peltalor.api.OrderSpecification(BuySell.BUY, t, acc3,
                t.getExchange().getOrderType(2), t.getPriceFor(1.0), null, 1, false, 0, null, "pull all test"));
        flush();
        assertFalse(working.getOrderInfo().isCompleted());
        com.peltalor.generalgui.ui.comp.PullAllButton pullAll = find(bar, com.peltalor.generalgui.ui.comp.PullAllButton.class).get(0);
        // Pull All asks for confirmation, answered with Yes, after which the order is cancelled.
        answer(pullAll::doClick, "OptionPane.yesButtonText");
        assertTrue(working.getOrderInfo().isCancelled());
    }
}
