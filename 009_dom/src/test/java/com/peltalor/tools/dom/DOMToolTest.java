/*
 * Drives the depth-of-market tool through the host application the way a user would. One session
 * is started and the tool registered once for the whole class. Each test then opens a window on a
 * future picked from the session's reference data, finds its ladder tables and buttons by walking
 * the component tree, and acts through button presses, synthetic mouse presses and confirmation
 * dialogs. Orders are checked by reading the last entry of the session's order list, so each test
 * relies on its own action being the latest one. Tests that change a shared trade initiator or the
 * session.kind property put it back in a finally block.
 */
package com.peltalor.tools.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.dom.tradeinitiators.DOMLeftClickOnBidVolume;
import com.peltalor.tools.dom.tradeinitiators.DOMLeftClickOnOfferAccum;
import com.peltalor.tools.dom.tradeinitiators.DOMLeftClickOnOfferPrice;
import com.peltalor.tools.dom.tradeinitiators.DOMRightClickOnOfferPrice;

public class DOMToolTest {

    /**
     * Button labels are looked up by the same localized text the window shows, taken from this
     * bundle.
     */
    private static final java.util.ResourceBundle UI = java.util.ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * Shared by every test and set once in start; orders and reference data are read from it.
     */
    private static Session session;
    /**
     * The tool instance the toolbar model holds, so tests act on the same object the host would.
     */
    private static DOMTool tool;

    @BeforeClass
    public static void start() {
        session = EETraderMain.startSession();
        EETraderMain.registerTools(Collections.singletonList(DOMTool.class.getName()));
        tool = (DOMTool) ToolBarModel.getInstance().getTool(DOMTool.NAME);
    }

    /**
     * Returns the n-th tradable, counting from zero, whose code is the commodity followed by one
     * capital letter and two digits, in tradable-list order. The decrement runs only on a match
     * because of the short-circuit: for n = 1 the first match turns n into 0 and is skipped, and
     * the second match is returned. The commodity text is used as a regex fragment. No match fails
     * the test with an AssertionError.
     */
    static Tradable future(String commodity, int n) {
        for (Tradable t : session.getRefDataManager().getTradableList()) {
            if (t.getCode().matches(commodity + "[A-Z][0-9][0-9]") && n-- == 0) {
                return t;
            }
        }
        throw new AssertionError("no future " + commodity);
    }

    /**
     * Depth-first walk from c, c included, that collects every component of the type in
     * parent-before-child order. The tests rely on this order when they take index 0 as the bid
     * ladder and index 1 as the offer ladder.
     */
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

    /**
     * Returns the first button in tree order whose text equals the label exactly. The label is the
     * receiver of equals, so a button with null text is skipped rather than causing an error.
     */
    static AbstractButton button(Component w, String text) {
        for (AbstractButton b : find(w, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** "price x volume x accumulated" of a ladder row. */
    static String row(DOMTable t, int r) {
        // Reads the model rather than the view, columns 0 to 2, and column 0 must hold a Price;
        // price 78.04, volume 13 and accumulated 13 give "78.04x13x13".
        return ((Price) t.getModel().getValueAt(r, 0)).getPrice() + "x" + t.getModel().getValueAt(r, 1) + "x"
                + t.getModel().getValueAt(r, 2);
    }

    static DOMWindow open(Tradable t) {
        // The context carries only the tradable. Account ACC1 and 2 lots are then set on the
        // window's own order handler, and later tests expect orders of 2 lots.
        DOMWindow w = (DOMWindow) tool.activate(new TradingContext(null, t, false));
        EETraderMain.showWindow(w);
        w.getOrderHandler().setSelectedAccount(session.getRefDataManager().getTraderAccount("ACC1"));
        w.getOrderHandler().setLots(2);
        return w;
    }

    static void flush() throws Exception {
        // Two empty round trips to the event thread. The first lets already queued events run, and
        // the second lets run what those events queued in turn.
        EventQueue.invokeAndWait(() -> { });
        EventQueue.invokeAndWait(() -> { });
    }

    /** Presses the button on the event thread and answers the order confirmation with Yes. */
    static void pressAndConfirm(AbstractButton b) throws Exception {
        // The click goes through invokeLater because doClick does not return while the modal
        // confirmation is open, so invokeAndWait would hang the test thread.
        EventQueue.invokeLater(b::doClick);
        // Polls up to 100 times at 50 ms intervals, about five seconds, for any showing JDialog.
        // The first one found is answered through its Yes button.
        for (int i = 0; i < 100; i++) {
            for (Window win : Window.getWindows()) {
                if (win instanceof JDialog && win.isShowing()) {
                    AbstractButton yes = button(win, "Yes");
                    EventQueue.invokeAndWait(yes::doClick);
                    flush();
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no confirmation shown");
    }

    /** A mouse press on a ladder cell, as the user's click gives it. */
    static void click(DOMTable t, int row, int col, boolean left) throws Exception {
        // The press is placed 2 pixels inside the cell's top-left corner, so a listener that maps
        // the point back to a cell gets this row and column.
        Rectangle r = t.getCellRect(row, col, true);
        MouseEvent e = new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                left ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, false,
                left ? MouseEvent.BUTTON1 : MouseEvent.BUTTON3);
        // The table's mouse listeners are called directly on the event thread instead of posting
        // the event. Only a press is delivered, with no release or click after it.
        EventQueue.invokeAndWait(() -> {
            for (MouseListener l : t.getMouseListeners()) {
                l.mousePressed(e);
            }
        });
        flush();
    }

    static Order lastOrder() {
        // The order list is treated as growing at its end, so its last element is the order the
        // test just placed.
        return session.getOrderManager().getOrders().getElementAt(session.getOrderManager().getOrders().getSize() - 1);
    }

    static int orderCount() {
        return session.getOrderManager().getOrders().getSize();
    }

    /** Job: a DOM opens on the tradable with both ladders from the session's depth; the other forms too. */
    @Test
    public void opensWithLaddersFromTheDepth() throws Exception {
        DOMWindow w = open(future("CL", 1));
        List<DOMTable> tables = find(w, DOMTable.class);
        // The bid ladder has five levels, and the accumulated column sums volumes from the top: 13
        // on the first row grows to 135 by the fifth.
        assertEquals(5, tables.get(0).getRowCount());
        assertEquals("78.04x13x13", row(tables.get(0), 0));
        assertEquals("78.0x41x135", row(tables.get(0), 4));
        assertEquals("78.06x14x14", row(tables.get(1), 0));
        assertTrue(w.getWindowName().contains(future("CL", 1).getFullDisplayName()));

        // A plain list of tradables is also accepted by activate and gives a window with a filled
        // ladder.
        DOMWindow fromList = (DOMWindow) tool.activate(new ArrayList<Object>(Arrays.asList(future("B", 1), future("B", 2))));
        assertEquals("81.79x13x13", row(find(fromList, DOMTable.class).get(0), 0));

        // floatTool wraps an existing order handler. The window keeps that very handler, so
        // selecting CL 3 on it afterwards switches the ladder to that contract.
        OrderHandler ticket = new DefaultOrderHandler();
        ticket.setSelectedTradable(future("CL", 2));
        DOMWindow floated = (DOMWindow) tool.floatTool(ticket, null);
        assertSame(ticket, floated.getOrderHandler());
        ticket.setSelectedTradable(future("CL", 3));
        assertEquals("77.34x14x14", row(find(floated, DOMTable.class).get(0), 0));
    }

    /** Job: the header buttons send limit orders at the best bid or offer. */
    @Test
    public void headerButtonsSendOrdersAtTheBest() throws Exception {
        Tradable t = future("CL", 4);
        DOMWindow w = open(t);
        DOMTable offers = find(w, DOMTable.class).get(1);

        // Take offer must place a buy that fills at once. The order type id is compared with 2,
        // and the top offer row is then checked to start at 77.01.
        pressAndConfirm(button(w, UI.getString("DomTakeOffer")));
        Order take = lastOrder();
        assertEquals(BuySell.BUY, take.getBuySell());
        assertEquals(2, take.getOrderType().getOrderTypeId());
        assertEquals(OrderInfo.FILLED, take.getOrderInfo().getOrderState());
        assertTrue(row(offers, 0).startsWith("77.01x"));

        pressAndConfirm(button(w, UI.getString("DomHitBid")));
        assertEquals(BuySell.SELL, lastOrder().getBuySell());
        assertEquals(OrderInfo.FILLED, lastOrder().getOrderInfo().getOrderState());

        // Join bid places a buy at the best bid, 76.99, that stays working instead of filling;
        // join offer does the same on the sell side.
        pressAndConfirm(button(w, UI.getString("DomJoinBid")));
        assertEquals(BuySell.BUY, lastOrder().getBuySell());
        assertEquals(76.99, lastOrder().getOrderInfo().getPrice().getPrice(), 1e-9);
        assertEquals(OrderInfo.WORKING, lastOrder().getOrderInfo().getOrderState());

        pressAndConfirm(button(w, UI.getString("DomJoinOffer")));
        assertEquals(BuySell.SELL, lastOrder().getBuySell());
        assertEquals(OrderInfo.WORKING, lastOrder().getOrderInfo().getOrderState());
    }

    /** Job: ladder clicks follow the trade-action setting; accumulated cells trade down to the level. */
    @Test
    public void ladderClicksFollowTheTradeAction() throws Exception {
        DOMWindow w = open(future("CL", 5));
        DOMTable offers = find(w, DOMTable.class).get(1);
        // The initiators are shared singletons. Their actions are set only for this test and
        // restored to defaults in finally, so other windows and tests see the normal behaviour.
        DOMLeftClickOnOfferPrice.INSTANCE.setTradeActionCreator(TradeActionCreator.DIRECT_TRADE);
        DOMLeftClickOnOfferAccum.INSTANCE.setTradeActionCreator(TradeActionCreator.DIRECT_TRADE);
        DOMRightClickOnOfferPrice.INSTANCE.setTradeActionCreator(TradeActionCreator.NO_ACTION);
        try {
            int before = orderCount();
            click(offers, 0, 0, false); // no action
            assertEquals(before, orderCount());

            click(offers, 1, 0, true); // buy the entered lots at the second offer
            assertEquals(BuySell.BUY, lastOrder().getBuySell());
            assertEquals(2, lastOrder().getOrderInfo().getLots());
            assertEquals(OrderInfo.FILLED, lastOrder().getOrderInfo().getOrderState());

            // The top row and the second level's accumulated volume are read before the sweep,
            // because the sweep changes the ladder.
            String top = row(offers, 0);
            int accum = (Integer) offers.getModel().getValueAt(1, 2);
            // A left click on the accumulated cell of level two buys exactly that accumulated
            // volume. Since it takes both levels, its average price exceeds the old top offer, and
            // the top row then changes.
            click(offers, 1, 2, true); // buy everything down to the second level
            Order sweep = lastOrder();
            assertEquals(accum, sweep.getOrderInfo().getLots());
            assertEquals(OrderInfo.FILLED, sweep.getOrderInfo().getOrderState());
            assertTrue(sweep.getOrderInfo().getAveragePrice(false) > Double.parseDouble(top.substring(0, top.indexOf('x'))));
            assertFalse(row(offers, 0).equals(top));
        } finally {
            DOMLeftClickOnOfferPrice.INSTANCE.restoreDefaults();
            DOMLeftClickOnOfferAccum.INSTANCE.restoreDefaults();
            DOMRightClickOnOfferPrice.INSTANCE.restoreDefaults();
        }
    }

    /** Job: drop, implieds, and the order-depth toggle with firm IDs on a MATBA contract, kept by clicks. */
    @Test
    public void orderDepthToggleShowsFirmsAndSurvivesClicks() throws Exception {
        DOMWindow w = open(future("CL", 6));
        // After the added contract is taken in, the first bid row is checked against that
        // contract's depth, 304.9 for 10 lots.
        w.addTradables(new ArrayList<Tradable>(Arrays.asList(future("SOJ", 0))));
        DOMTable bids = find(w, DOMTable.class).get(0);
        assertEquals("304.9x10x10", row(bids, 0));

        JCheckBox implieds = find(w, JCheckBox.class).get(0);
        implieds.doClick();
        assertTrue(w.getOrderHandler().getImpliedPrices());

        // JCheckBox is itself a JToggleButton, so checkboxes are filtered out to reach the
        // order-depth toggle.
        JToggleButton depth = find(w, JToggleButton.class).stream().filter(b -> !(b instanceof JCheckBox)).findFirst().get();
        assertTrue(depth.isVisible());
        depth.doClick();
        // Order depth adds a fourth column that holds a firm id per row, and toggling it again
        // returns to three columns.
        assertEquals(4, bids.getColumnCount());
        assertEquals("F01", bids.getModel().getValueAt(0, 3));

        // The action is set to none so that the click only exercises the initiator's state. While
        // order depth is shown, its isAggregate flag, read through reflection, must stay false.
        DOMLeftClickOnBidVolume.INSTANCE.setTradeActionCreator(TradeActionCreator.NO_ACTION);
        try {
            click(bids, 0, 1, true);
            assertFalse("order depth keeps the initiators non-aggregate", aggregate(DOMLeftClickOnBidVolume.INSTANCE));
        } finally {
            DOMLeftClickOnBidVolume.INSTANCE.restoreDefaults();
        }
        depth.doClick();
        assertEquals(3, bids.getColumnCount());
    }

    /** Job: the Implieds box adds to each level the implied volume the session data gives it. */
    @Test
    public void impliedsBoxAddsTheImpliedVolume() throws Exception {
        DOMWindow w = open(future("ES", 2));
        DOMTable bids = find(w, DOMTable.class).get(0);
        assertEquals("4524.75x11x11", row(bids, 0));
        find(w, JCheckBox.class).get(0).doClick();
        flush();
        // Implieds raise the top bid volume from 11 to 31, and the second level's accumulated 54
        // is 31 plus its own 23.
        assertEquals("4524.75x31x31", row(bids, 0));
        assertEquals("4524.5x23x54", row(bids, 1));
    }

    private static boolean aggregate(Object initiator) throws Exception {
        // The field is read from the initiator's direct superclass only. getDeclaredField throws
        // NoSuchFieldException if the field is declared anywhere else.
        Field f = initiator.getClass().getSuperclass().getDeclaredField("isAggregate");
        f.setAccessible(true);
        return f.getBoolean(initiator);
    }

    /** Job: the settings screen's disable-trading reaches open windows; the window's state is saved and restored. */
    @Test
    public void settingsDisableTradingAndStateIsRestored() throws Exception {
        DOMWindow w = open(future("CL", 7));
        List<SettingsScreen> screens = tool.getSettingsScreens();
        assertEquals(2, screens.size());
        // The tool gives two settings screens, and the second one is cast to the DOM screen and
        // initialised before use.
        SettingsScreen dom = screens.get(1);
        ((DomSettingsScreen) dom).init();
        // The checkbox is selected again after load, so the value committed is true whatever load
        // set; commit then turns trading off for the tool and its open windows.
        find(dom, JCheckBox.class).get(0).setSelected(true);
        dom.load();
        find(dom, JCheckBox.class).get(0).setSelected(true);
        dom.commit();
        try {
            assertTrue(tool.isDisableTrading());
            assertFalse(button(w, UI.getString("DomTakeOffer")).isEnabled());
        } finally {
            // Trading is re-enabled in finally so later tests do not find disabled buttons. The
            // check after it shows that re-enabling also reaches the open window.
            tool.setTradingDisabled(false);
        }
        assertTrue(button(w, UI.getString("DomTakeOffer")).isEnabled());

        // State goes through a user preferences node. A window activated with no tradable must get
        // back the same tradable instance from it.
        Preferences node = Preferences.userRoot().node("dom-test");
        w.saveState(node);
        DOMWindow restored = (DOMWindow) tool.activate(new TradingContext(null, null, false));
        restored.loadState(node);
        assertSame(future("CL", 7), restored.getOrderHandler().getSelectedTradable());
        assertNotNull(row(find(restored, DOMTable.class).get(0), 0));
    }

    /** Job: in JTrader each window has its own disable-trading checkbox; the tool-wide setting is not used. */
    @Test
    public void jtraderWindowHasItsOwnDisableTrading() throws Exception {
        // With session.kind set to jtrader, the tool-wide setting leaves the window's buttons
        // enabled, while the window's own checkbox disables them. A direct-trade click on the
        // ladder then places no order.
        System.setProperty("session.kind", "jtrader");
        try {
            DOMWindow w = open(future("CL", 8));
            // The checkbox is found through button(), because JCheckBox is an AbstractButton with
            // the label as its text.
            JCheckBox disable = (JCheckBox) button(w, UI.getString("DOMDisableTrading"));
            tool.setTradingDisabled(true);
            assertTrue(button(w, UI.getString("DomHitBid")).isEnabled());
            tool.setTradingDisabled(false);
            disable.doClick();
            assertFalse(button(w, UI.getString("DomHitBid")).isEnabled());
            int before = orderCount();
            DOMLeftClickOnBidVolume.INSTANCE.setTradeActionCreator(TradeActionCreator.DIRECT_TRADE);
            try {
                click(find(w, DOMTable.class).get(0), 0, 1, true);
            } finally {
                DOMLeftClickOnBidVolume.INSTANCE.restoreDefaults();
            }
            assertEquals(before, orderCount());
        } finally {
            System.clearProperty("session.kind");
        }
    }

    static void assertEqualHalves(DOMWindow w) {
        // Both halves must be within one pixel of each other in width, and the left must be over
        // 100 pixels wide, so two collapsed zero-width halves do not pass.
        JSplitPane split = find(w, JSplitPane.class).get(0);
        assertTrue(split.getLeftComponent().getWidth() > 100);
        assertEquals(split.getLeftComponent().getWidth(), split.getRightComponent().getWidth(), 1);
    }

    /** Job: the windows open at exit come back at the next start with their state; a DOM opens with equal halves. */
    @Test
    public void openWindowsComeBackAfterARestart() throws Exception {
        // The main frame is created and shown on the event thread before the host activates any
        // tool.
        EventQueue.invokeAndWait(() -> EETraderMain.createMainFrame().setVisible(true));
        DOMWindow first = (DOMWindow) EETraderMain.activateTool(tool);
        DOMWindow second = (DOMWindow) EETraderMain.activateTool(tool);
        // Only the second window is moved. The check of (300, 200) on the second restored entry
        // relies on restoreWindows returning windows in the saved order.
        second.setWindowLocation(new Point(300, 200));
        for (DOMWindow w : Arrays.asList(first, second)) {
            w.addTradable(future("ES", 0));
            w.getOrderHandler().setLots(3);
            w.getOrderHandler().setSelectedAccount(session.getRefDataManager().getTraderAccount("ACC2"));
        }
        flush();
        assertEqualHalves(second);

        // Saving happens while both windows are still open, so the saved set holds both before
        // they are closed.
        EETraderMain.saveWindows();
        first.close(false);
        second.close(false);
        List<ManagedWindow> back = EETraderMain.restoreWindows();
        flush();
        assertEquals(2, back.size());
        for (ManagedWindow w : back) {
            DOMWindow dom = (DOMWindow) w;
            assertSame(future("ES", 0), dom.getOrderHandler().getSelectedTradable());
            assertEquals(3, dom.getOrderHandler().getLots());
            assertEquals("ACC2", dom.getOrderHandler().getSelectedAccount().getName());
            assertEqualHalves(dom);
        }
        assertEquals(new Point(300, 200), back.get(1).getWindowLocation());
    }

    /** Job: in JTrader the windows' own frames come back at their place after a restart. */
    @Test
    public void jtraderFramesComeBackAtTheirPlace() throws Exception {
        System.setProperty("session.kind", "jtrader");
        try {
            EventQueue.invokeAndWait(() -> EETraderMain.createMainFrame().setVisible(true));
            DOMWindow w = (DOMWindow) EETraderMain.activateTool(tool);
            // the X server reports each move of a frame later: wait for those reports, so that a
            // late one for its first place does not move it back
            Robot robot = new Robot();
            robot.waitForIdle();
            // The window's enclosing frame is moved, not the DOM panel, and its location is read
            // back the same way after the restore.
            EventQueue.invokeAndWait(() -> SwingUtilities.getWindowAncestor(w).setLocation(480, 80));
            robot.waitForIdle();
            EETraderMain.saveWindows();
            EventQueue.invokeAndWait(() -> w.close(false));
            List<ManagedWindow> back = EETraderMain.restoreWindows();
            robot.waitForIdle();
            // The restored DOM is taken as the last window restoreWindows returns.
            Component dom = (Component) back.get(back.size() - 1);
            assertEquals(new Point(480, 80), SwingUtilities.getWindowAncestor(dom).getLocation());
            // Every restored window is closed on the event thread so later tests do not see them.
            EventQueue.invokeAndWait(() -> back.forEach(b -> b.close(false)));
        } finally {
            System.clearProperty("session.kind");
        }
    }

    /** Job: a DOM opened while a DOM is selected shows its contract; its contract and lots are its own. */
    @Test
    public void domOpenedFromADomTradesOnItsOwn() throws Exception {
        EventQueue.invokeAndWait(() -> EETraderMain.createMainFrame().setVisible(true));
        DOMWindow first = (DOMWindow) EETraderMain.activateTool(tool);
        first.addTradable(future("ES", 0));
        first.getOrderHandler().setLots(3);
        // A DOM activated while the first is selected gets the same title, which shows the same
        // contract. Later tradable and lot changes stay in each window's own handler.
        DOMWindow second = (DOMWindow) EETraderMain.activateTool(tool);
        assertEquals(first.getTitle(), second.getTitle());
        second.addTradable(future("CL", 0));
        second.getOrderHandler().setLots(5);
        assertTrue(first.getTitle().endsWith(future("ES", 0).getFullDisplayName()));
        assertEquals(3, first.getOrderHandler().getLots());
        EventQueue.invokeAndWait(() -> Arrays.asList(first, second).forEach(w -> w.close(false)));
    }
}
