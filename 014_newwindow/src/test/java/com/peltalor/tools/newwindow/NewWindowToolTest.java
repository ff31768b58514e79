/*
 * Tests the tabbed window tool in a JTrader session. The session kind is set, the session is
 * started, and this tool is registered along with the tools whose panels fill its tabs. Fixture
 * tradables are picked once: the first strategy, an ES future in the delivery month of ES's first
 * option, and a CL future. Each test opens the window on the event thread, selects tabs by index,
 * drives the window through addTradable, drop and dock, and then closes the window in @After.
 * Messages raised by refused input are read from the global MessageHandler list by their position
 * counted from before the action.
 */
package com.peltalor.tools.newwindow;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.Commodity;
import com.peltalor.api.Contract;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeActionExtension;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.TradingDockable;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.hotquotes.HotQuotesPanel;
import com.peltalor.tools.hotquotes.HotQuotesTool;
import com.peltalor.tools.options.OptionsPanel;
import com.peltalor.tools.spreadgrid.GrdPanel;
import com.peltalor.tools.spreadgrid.GrdTool;
import com.peltalor.tools.status.StatusTool;
import com.peltalor.tools.strategies.StrategiesPanel;
import com.peltalor.tools.strategies.StrategiesTool;
import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;

/** The tabbed window joined as the host joins it in a JTrader session: session, registered tools, activate. */
public class NewWindowToolTest {

    static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * These are tab positions in the strip. The opening test asserts this order: hot quotes, grid,
     * status, position, reports, accounts, options, strategies.
     */
    static final int HOT_QUOTES = 0, GRID = 1, STATUS = 2, OPTIONS = 6, STRATEGIES = 7;
    static Session session;
    static NewWindowTool tool;
    static Tradable esFuture, clFuture, strategy;
    /**
     * JUnit makes a new instance for each test, so window and tabs start as null in every test
     * until open sets them.
     */
    ProMarkTabbedWindow window;
    TabbableComponent tabs;

    @BeforeClass
    public static void start() {
        // This is set before the session starts. toolIsEnabledInJTraderSessionsOnly depends on
        // this value.
        System.setProperty("session.kind", "jtrader");
        session = EETraderMain.startSession();
        EETraderMain.registerTools(Arrays.asList(NewWindowTool.class.getName(), HotQuotesTool.class.getName(),
                GrdTool.class.getName(), StatusTool.class.getName(), StrategiesTool.class.getName(),
                "com.peltalor.tools.position.PositionTool", "com.peltalor.tools.reports.ReportsTool",
                "com.peltalor.tools.accounts.AccountsTool", "com.peltalor.tools.options.OptionsTool"));
        tool = (NewWindowTool) ToolBarModel.getInstance().getTool(NewWindowTool.TOOL_NAME);
        for (Tradable t : session.getRefDataManager().getTradableList()) {
            // Each fixture keeps the first tradable that matches, and the null checks stop later
            // matches from replacing it.
            if (t.getType() == Tradable.Type.STRATEGY && strategy == null) {
                strategy = t;
            } else if (t.getType() == Tradable.Type.FUTURE && "ES".equals(t.getCommodity().getName())
                    && t.getCommodity().getTradables(Tradable.Type.OPTION).getSize() > 0 && esFuture == null
                    && ((Contract) t).getDeliveryMonth().equals(firstOptionMonth(t.getCommodity()))) {
                esFuture = t;
            } else if (t.getType() == Tradable.Type.FUTURE && "CL".equals(t.getCommodity().getName()) && clFuture == null) {
                clFuture = t;
            }
        }
    }

    static Object firstOptionMonth(Commodity c) {
        // Reads element 0 of the commodity's option list as a Contract, so the caller must make
        // sure the list is not empty.
        return ((Contract) c.getTradables(Tradable.Type.OPTION).getElementAt(0)).getDeliveryMonth();
    }

    @After
    public void close() throws Exception {
        if (window != null) {
            // close(false) runs on the event thread. Tests that never opened the window skip it.
            EventQueue.invokeAndWait(() -> window.close(false));
        }
    }

    static void flush() throws Exception {
        // Three empty runnables let handlers that queue further events finish before the asserts.
        for (int i = 0; i < 3; i++) {
            EventQueue.invokeAndWait(() -> { });
        }
    }

    /**
     * Builds a new list at each level, with the component before its children, so index 0 is the
     * outermost match.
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

    void open() throws Exception {
        final ManagedWindow[] w = new ManagedWindow[1];
        // The tool is activated on the event thread, and the window is passed out through the
        // array.
        EventQueue.invokeAndWait(() -> w[0] = EETraderMain.activateTool(tool));
        flush();
        window = (ProMarkTabbedWindow) w[0];
        tabs = find(window, TabbableComponent.class).get(0);
    }

    Object select(int index) throws Exception {
        // The selection is followed by a flush, so any panel built lazily on first selection
        // exists before getCurrentTab is read.
        EventQueue.invokeAndWait(() -> tabs.setSelectedIndex(index));
        flush();
        return tabs.getCurrentTab();
    }

    static int messages() {
        return MessageHandler.getMessageHandler().getMessages().getSize();
    }

    static String message(int index) {
        return ((Message) MessageHandler.getMessageHandler().getMessages().getElementAt(index)).toString();
    }

    static List<Object> selectedMonths(OptionsPanel p) {
        // The months are read from the first JList inside the options panel.
        return Arrays.asList(find(p, JList.class).get(0).getSelectedValues());
    }

    void drop(List<Tradable> tradables) throws Exception {
        final TradableListTransferable data = new TradableListTransferable();
        for (Tradable t : tradables) {
            data.addTradable(t);
        }
        final boolean[] completed = new boolean[1];
        // A drop event is built with a copy action at point 5,5. Its overrides hand over the
        // prepared transferable, accept without the real drag machinery, and store the result the
        // window reports.
        EventQueue.invokeAndWait(() -> window.drop(new DropTargetDropEvent(new DropTarget().getDropTargetContext(),
                new Point(5, 5), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            public Transferable getTransferable() {
                return data;
            }

            public void acceptDrop(int action) {
            }

            public void dropComplete(boolean success) {
                completed[0] = success;
            }
        }));
        flush();
    }

    @Test
    public void opensEightTabsEachBuiltWhenFirstSelected() throws Exception {
        open();
        JTabbedPane strip = find(window, JTabbedPane.class).get(0);
        String[] keys = { HotQuotesTool.NAME + "TabTitle", GrdTool.TOOL_NAME + "TabTitle", StatusTool.TOOL_NAME + "TabTitle",
                "PositionTabTitle", "ReportsTabTitle", "AccountsTabTitle", "OptionsTabTitle", StrategiesTool.NAME + "TabTitle" };
        // Each tab title is read from the resource bundle under its key, in the same order as the
        // keys listed here.
        assertEquals(keys.length, strip.getTabCount());
        for (int i = 0; i < keys.length; i++) {
            assertEquals(bundle.getString(keys[i]), strip.getTitleAt(i));
        }
        // Only the first tab is built when the window opens. Each tab selected for the first time
        // adds one more component.
        assertEquals(1, tabs.getTabComponents().size());
        assertTrue(tabs.getCurrentTab() instanceof HotQuotesPanel);
        assertTrue(select(GRID) instanceof GrdPanel);
        assertEquals(2, tabs.getTabComponents().size());
        assertTrue(select(STRATEGIES) instanceof StrategiesPanel);
        assertEquals(3, tabs.getTabComponents().size());
    }

    @Test
    public void eachTabShowsItsOwnHelp() throws Exception {
        open();
        select(GRID);
        assertEquals("Grid", window.getStatusBar().getHelpId());
        select(OPTIONS);
        assertEquals("Options", window.getStatusBar().getHelpId());
        select(HOT_QUOTES);
        // The hot quotes tab's help id is taken from the panel itself, not given as a fixed
        // string.
        assertEquals(((HotQuotesPanel) tabs.getCurrentTab()).getHelpId(), window.getStatusBar().getHelpId());
    }

    @Test
    public void tradablesSentToTheWindowGoToTheCurrentTab() throws Exception {
        open();
        GrdPanel grid = (GrdPanel) select(GRID);
        int rows = grid.getModel().getRowCount();
        EventQueue.invokeAndWait(() -> window.addTradable(esFuture));
        flush();
        assertEquals(rows + 1, grid.getModel().getRowCount());

        StrategiesPanel strategies = (StrategiesPanel) select(STRATEGIES);
        int before = messages();
        // The strategies tab accepts only the strategy. The CL future is refused with a single
        // message in the form name(tab name): NotStrategy text.
        EventQueue.invokeAndWait(() -> window.addTradables(new ArrayList<Tradable>(Arrays.asList(clFuture, strategy))));
        flush();
        assertEquals(Arrays.asList(strategy), strategies.getTradables());
        assertEquals(before + 1, messages());
        assertTrue(message(before), message(before).contains(clFuture.getFullDisplayName() + "(" + strategies.getName() + "): "
                + bundle.getString("NotStrategy")));

        OptionsPanel options = (OptionsPanel) select(OPTIONS);
        // Sending the ES commodity sets the options tab's commodity and selects a month that
        // includes the ES future's delivery month.
        EventQueue.invokeAndWait(() -> window.addCommodities(Arrays.asList(esFuture.getCommodity())));
        flush();
        assertSame(esFuture.getCommodity(), options.getCommodity());
        assertTrue(selectedMonths(options).contains(((Contract) esFuture).getDeliveryMonth()));
    }

    @Test
    public void dropOnTheOptionsTabSetsItsCommodityAndMonth() throws Exception {
        open();
        // This drop happens while the hot quotes tab is current, so the options tab must stay
        // empty.
        drop(Arrays.asList(esFuture));
        OptionsPanel options = (OptionsPanel) select(OPTIONS);
        assertNull("a drop on another tab is ignored", options.getCommodity());
        drop(Arrays.asList(esFuture));
        assertSame(esFuture.getCommodity(), options.getCommodity());
        // A drop of one future selects exactly that future's month.
        assertEquals(Arrays.asList(((Contract) esFuture).getDeliveryMonth()), selectedMonths(options));
    }

    @Test
    public void optionsTabRefusesAnotherCommodityAndOneWithoutOptions() throws Exception {
        open();
        OptionsPanel options = (OptionsPanel) select(OPTIONS);
        int before = messages();
        // The CL commodity is expected to have no options, so the drop is refused with the
        // NoOptions text followed by the commodity name.
        drop(Arrays.asList(clFuture));
        assertNull(options.getCommodity());
        assertTrue(message(before), message(before).contains(bundle.getString("NoOptions") + " " + clFuture.getCommodity().getName()));
        EventQueue.invokeAndWait(() -> options.setCommodity(clFuture.getCommodity()));
        // Once the tab holds CL, a drop of ES is refused with MultipleCommodities, and the tab
        // keeps CL.
        drop(Arrays.asList(esFuture));
        assertSame(clFuture.getCommodity(), options.getCommodity());
        assertTrue(message(before + 1), message(before + 1).contains(bundle.getString("MultipleCommodities")));
    }

    @Test
    public void ticketDocksIntoTheGridTabAndUndocks() throws Exception {
        open();
        GrdPanel grid = (GrdPanel) select(GRID);
        Ticket ticket = new Ticket();
        final boolean[] docked = new boolean[2];
        // Docking at BOTTOM with a null first argument puts the ticket in the current grid tab.
        // The asserts check that the grid is its grandparent, its trade action and the panel it
        // listens to.
        EventQueue.invokeAndWait(() -> docked[0] = window.dock(null, DockType.BOTTOM, ticket));
        assertTrue(docked[0]);
        assertSame(grid, ticket.dockedIn);
        assertSame(grid, ticket.getParent().getParent());
        assertSame(ticket, grid.getTable().getTradeAction());
        assertEquals(Arrays.asList(grid), ticket.listenedTo);
        // A second ticket is refused, at any side, while the grid already holds one.
        EventQueue.invokeAndWait(() -> docked[1] = window.dock(null, DockType.TOP, new Ticket()));
        assertFalse("the grid has its ticket already", docked[1]);
        // Undocking removes everything the dock set up: the parent, the table's trade action and
        // the listener registration.
        EventQueue.invokeAndWait(() -> window.undock(null, ticket, true));
        assertNull(ticket.getParent());
        assertNull(grid.getTable().getTradeAction());
        assertTrue(ticket.listenedTo.isEmpty());
    }

    @Test
    public void defaultAccountOfTheWindowReachesTheFirstTab() throws Exception {
        open();
        // The account at index 2 is used. The test needs no flush because it expects the hot
        // quotes panel's order handler to have it as soon as invokeAndWait returns.
        TraderAccount account = (TraderAccount) session.getRefDataManager().getTraderAccounts().getElementAt(2);
        EventQueue.invokeAndWait(() -> tabs.setTabbedWindowDefaultAccount(account, false));
        assertSame(account, ((HotQuotesPanel) tabs.getCurrentTab()).getOrderHandler().getSelectedAccount());
    }

    @Test
    public void toolIsEnabledInJTraderSessionsOnly() {
        assertTrue(tool.isEnabled());
        // The property is switched only for this check and restored in finally, so later tests
        // still run as JTrader.
        System.setProperty("session.kind", "eetrader");
        try {
            assertFalse(tool.isEnabled());
        } finally {
            System.setProperty("session.kind", "jtrader");
        }
    }

    /** A ticket that can be docked into a tab. */
    static class Ticket extends JWTWindowPane implements TradingDockable, TradeActionExtension {
        /**
         * Set by dock(TimerPanel) and cleared by undock, so a test can see which panel took the
         * ticket.
         */
        TimerPanel dockedIn;
        /**
         * Panels are added and removed by the listener callbacks. An empty list after undock shows
         * that the window unregistered the ticket.
         */
        final List<TimerPanel> listenedTo = new ArrayList<TimerPanel>();

        public void dock(ManagedWindow parent) {
        }

        public void dock(TimerPanel parent) {
            dockedIn = parent;
        }

        public void undock(Point location) {
            dockedIn = null;
        }

        public void setOrderHandler(OrderHandler orderHandler) {
        }

        public void populate(OrderHandler orderHandler, OrderSpecification spec) {
        }

        public void populate(OrderHandler orderHandler, TradeInitiator initiator, Price price) {
        }

        public void populate(OrderHandler orderHandler, TradeInitiator initiator, Price price, Price price2) {
        }

        public void activate(Desktop desktop) {
        }

        /**
         * Returning true lets the grid's table accept this ticket as its trade action.
         */
        public boolean canReplaceTradeActionType(TradeActionCreator type) {
            return true;
        }

        public void addComponentDeactivatePropertyListeners(TimerPanel container) {
            listenedTo.add(container);
        }

        public void removeComponentDeactivatePropertyListeners(TimerPanel container) {
            listenedTo.remove(container);
        }
    }
}
