/*
 * Tests for the at-best window. A session is started and the tool registered once. The window is
 * opened on a future, and its header labels and bid and offer queue lists are read by walking the
 * component tree and rendering each list cell. Sell orders then trade against the bid, and each
 * sell waits for the event queue so the window shows the trades before the next check. Further
 * tests float the window beside an order handler or a ticket, where it follows their selected
 * tradable, and save and restore its tradable through Preferences.
 */
package com.peltalor.tools.atbest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.ticket.TicketTool;
import com.peltalor.tools.ticket.TradeTicket;

public class AtBestToolTest {

    /**
     * The bid and offer labels come from the shared UI bundle, so the header checks follow
     * whatever texts the bundle holds.
     */
    private static final java.util.ResourceBundle UI = java.util.ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final String BID = UI.getString("BidLabelText");
    private static final String OFFER = UI.getString("OfferLabelText");
    private static Session session;
    private static AtBestTool tool;

    @BeforeClass
    public static void start() {
        session = EETraderMain.startSession();
        EETraderMain.registerTools(Collections.singletonList(AtBestTool.class.getName()));
        tool = (AtBestTool) ToolBarModel.getInstance().getTool(AtBestTool.TOOL_NAME);
    }

    /**
     * Same matching as the amend counter helper, but it returns the Tradable itself. n counts
     * matching codes from 0, in list order.
     */
    static Tradable future(String commodity, int n) {
        for (Tradable t : session.getRefDataManager().getTradableList()) {
            if (t.getCode().matches(commodity + "[A-Z][0-9][0-9]") && n-- == 0) {
                return t;
            }
        }
        throw new AssertionError("no future " + commodity);
    }

    /** The texts of the labels under c, in component order. */
    static List<String> texts(Component c) {
        List<String> l = new ArrayList<String>();
        if (c instanceof JLabel) {
            l.add(((JLabel) c).getText());
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                l.addAll(texts(k));
            }
        }
        return l;
    }

    /**
     * Unlike a search over children only, c itself is included when it matches.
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

    /** The queue entries side 0 (bid) or 1 (offer) shows, as the list renders them. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    static List<String> queue(Component w, int side) {
        // side picks the JList by its order among the window's lists: 0 for bid, 1 for offer. Each
        // entry is rendered unselected and unfocused, and the first label text of the rendered
        // cell is kept.
        JList list = find(w, JList.class).get(side);
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            Component r = list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(i), i, false, false);
            l.add(texts(r).get(0));
        }
        return l;
    }

    /**
     * A sell of the given lots with order type 1 and no price. The wait lets the window's updates
     * run before the caller checks them.
     */
    static void sell(Tradable t, int lots) throws Exception {
        session.getOrderManager().placeOrder(new OrderSpecification(BuySell.SELL, t,
                session.getRefDataManager().getTraderAccount("ACC1"), t.getExchange().getOrderType(1), null, null, lots,
                false, 0, null, "at best test"));
        EventQueue.invokeAndWait(() -> { });
    }

    /** Job: the window shows the contract, last trade, headers and at-best queues, and follows trades. */
    @Test
    public void showsQueuesAtBestAndFollowsTrades() throws Exception {
        Tradable cl = future("CL", 1);
        ManagedWindow w = tool.activate(new TradingContext(null, cl, false));
        EETraderMain.showWindow(w);
        List<AtBestHeader> headers = find((Component) w, AtBestHeader.class);

        // the headers show the best prices at once, before any price event
        assertEquals(Arrays.asList(BID, "78.04", "13"), texts(headers.get(0)));
        assertEquals(Arrays.asList(OFFER, "78.06", "14"), texts(headers.get(1)));
        assertEquals(Arrays.asList("5", "4*", "4"), queue((Component) w, 0));
        assertEquals(Arrays.asList("8", "3", "3*"), queue((Component) w, 1));
        assertTrue(texts((Component) w).containsAll(Arrays.asList(cl.getCommodity().getShortDisplayName(), cl.getShortDisplayName())));

        // Selling 6 takes the 5-lot entry and 1 lot of the implied 4, leaving 3* and 4. These
        // total 7, as the bid header shows, and the last trade reads 78.04 for 6.
        sell(cl, 6); // takes the first entry and one lot of the implied one
        assertEquals(Arrays.asList("3*", "4"), queue((Component) w, 0));
        assertEquals(Arrays.asList(BID, "78.04", "7"), texts(headers.get(0)));
        assertTrue(texts((Component) w).containsAll(Arrays.asList("78.04", "6")));

        // Selling 7 clears the 3 + 4 left at 78.04, so the header drops to 78.03 and that level's
        // 20-lot queue is shown.
        sell(cl, 7); // the level is gone: the next level is the queue
        assertEquals(Arrays.asList("20"), queue((Component) w, 0));
        assertEquals(Arrays.asList(BID, "78.03", "20"), texts(headers.get(0)));
    }

    /** Job: floated beside a ticket it follows the ticket's tradable; a dropped list changes the contract. */
    @Test
    public void floatingFollowsSelectedTradableAndDropChangesContract() {
        DefaultOrderHandler handler = new DefaultOrderHandler();
        handler.setSelectedTradable(future("CL", 2));
        // Floated on a handler, the window takes the handler's selected tradable into its name,
        // and it changes when the handler's selection changes.
        AtBestWindow w = (AtBestWindow) tool.floatTool(handler, null);
        assertTrue(w.getWindowName().endsWith(future("CL", 2).getFullDisplayName()));

        handler.setSelectedTradable(future("B", 1));
        assertTrue(w.getWindowName().endsWith(future("B", 1).getFullDisplayName()));

        // The list starts with null and then CL's fourth future. The window is expected to end up
        // on that future.
        w.addTradables(new ArrayList<Tradable>(Arrays.asList(null, future("CL", 3))));
        assertTrue(w.getWindowName().endsWith(future("CL", 3).getFullDisplayName()));
    }

    /** Job: floated from a ticket's frame (its Float menu), the window follows the ticket's contract. */
    @Test
    public void floatedBesideATicketFollowsItsContract() throws Exception {
        EETraderMain.registerTools(Collections.singletonList(TicketTool.class.getName()));
        TradingTool tickets = (TradingTool) ToolBarModel.getInstance().getTool(TicketTool.TOOL_NAME);
        // The active desktop is saved here and put back in finally, whatever the assertions do, so
        // later tests start on it.
        Desktop before = DesktopController.getInstance().getActiveDesktop();
        TradeTicket[] ticket = new TradeTicket[1];
        EventQueue.invokeAndWait(() -> {
            EETraderMain.createMainFrame();
            DefaultOrderHandler h = new DefaultOrderHandler();
            h.setSelectedTradable(future("CL", 1));
            EETraderMain.showWindow(ticket[0] = (TradeTicket) tickets.activate(new TradingContext(h, future("CL", 1), false)));
            // Clicks the item named AtBest in the first menu of the ticket frame's menu bar,
            // inside the same event-thread task that built the frame.
            JMenu menu = ((JFrame) SwingUtilities.getWindowAncestor(ticket[0])).getJMenuBar().getMenu(0);
            find(menu.getPopupMenu(), javax.swing.JMenuItem.class).stream().filter(i -> "AtBest".equals(i.getName())).findFirst().get().doClick();
        });
        try {
            // Picks the AtBest window on the active desktop whose floating parent is this ticket.
            // get throws if none was created.
            AtBestWindow w = (AtBestWindow) DesktopController.getInstance().getActiveDesktop().getWindowList().stream()
                    .filter(m -> m instanceof AtBestWindow && ((AtBestWindow) m).getFloatingParent() == ticket[0]).findFirst().get();
            assertTrue(w.getWindowName().endsWith(future("CL", 1).getFullDisplayName()));
            // Changing the ticket model's tradable on the event thread moves the floated window to
            // that contract.
            EventQueue.invokeAndWait(() -> ticket[0].getModel().setSelectedTradable(future("B", 1)));
            assertTrue(w.getWindowName().endsWith(future("B", 1).getFullDisplayName()));
        } finally {
            DesktopController.getInstance().setActiveDesktop(before);
        }
    }

    /** Job: the tradable is saved with the window and restored. */
    @Test
    public void tradableSavedAndRestored() throws Exception {
        Preferences node = Preferences.userRoot().node("atbest-test");
        ManagedWindow saved = tool.activate(new TradingContext(null, future("CL", 1), false));
        // The window activated with no tradable takes the saved CL future from the node, which
        // changes both its name and its labels.
        saved.saveState(node);
        ManagedWindow restored = tool.activate(new TradingContext(null, null, false));
        restored.loadState(node);
        assertEquals(saved.getWindowName(), restored.getWindowName());
        assertTrue(texts((Component) restored).contains(future("CL", 1).getShortDisplayName()));
    }
}
