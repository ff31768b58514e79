package com.peltalor.tools.reflector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.tools.reflector.model.OrderStateHolder;
import com.peltalor.tools.reflector.model.PriceHolder;
import com.peltalor.tools.reflector.model.RflrTableModel;
import com.peltalor.tools.reflector.model.VolumeHolder;

/** Starts the stand-in session and registers the Reflector the way the host main does. */
final class RflrTestSupport {
    private RflrTestSupport() {
    }

    /**
     * The session and main frame are created once per JVM and reused by later calls. The tool is
     * registered and looked up again on every call.
     */
    static RflrTool startTool() {
        if (SessionContext.getSessionContext().getSession() == null) {
            EETraderMain.startSession();
        }
        if (EETraderMain.getMainFrame() == null) {
            javax.swing.JFrame frame = EETraderMain.createMainFrame();
            frame.setSize(1400, 1000);
            frame.setVisible(true);
        }
        EETraderMain.registerTools(Collections.singletonList(RflrTool.class.getName()));
        RflrTool tool = (RflrTool) ToolBarModel.getInstance().getTool(RflrTool.TOOL_NAME);
        // the trade initiators' default is to confirm each order in a dialog
        for (TradeInitiator ti : tool.getTradeInitiators()) {
            // This runs on every call, so a test that changes an initiator's creator does not leak
            // the change to the next test.
            ti.setTradeActionCreator(TradeActionCreator.DIRECT_TRADE);
        }
        return tool;
    }

    static Session session() {
        return SessionContext.getSessionContext().getSession();
    }

    /** The first future of the data file whose code starts with the prefix (e.g. "ES"). */
    static Tradable tradable(String prefix) {
        // The first match in list order wins, so a short prefix can match a longer code. No match
        // throws with the prefix as the message.
        for (Tradable t : session().getRefDataManager().getTradableList()) {
            if (t.getCode().startsWith(prefix)) {
                return t;
            }
        }
        throw new IllegalArgumentException(prefix);
    }

    /** Lets the window's 200 ms update timer run and the event queue drain. */
    static void settle() throws Exception {
        // 600 ms covers three ticks of the 200 ms timer. The empty invokeAndWait then waits for
        // the events queued before it.
        Thread.sleep(600);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Drains the event queue, where the order engine answers and the ladder lays out. */
    static void flush() throws Exception {
        // The second pass also runs events that were posted while the first one ran.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** A private field of the window's parts (the buttons and panels the user sees). */
    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so the field must be declared there
        // and not inherited.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The price at a row of the ladder's table. */
    static double priceAt(RflrTableModel m, int row) {
        PriceHolder ph = (PriceHolder) m.getValueAt(row, RflrTableModel.PRICE_COLUMN);
        // An empty row gives NaN, which never matches in rowOf because any comparison with NaN is
        // false.
        return ph == null || ph.getPrice() == null ? Double.NaN : ph.getPrice().getPrice();
    }

    /** The row of the ladder showing the price, or -1. */
    static int rowOf(RflrTableModel m, double price) {
        for (int r = 0; r < m.getRowCount(); r++) {
            // A tolerance of 1e-9 absorbs floating-point error in the prices.
            if (Math.abs(priceAt(m, r) - price) < 1e-9) {
                return r;
            }
        }
        return -1;
    }

    static int volumeAt(RflrTableModel m, int row, int column) {
        // Every cell must hold a VolumeHolder; an empty cell throws here.
        return ((VolumeHolder) m.getValueAt(row, column)).getVolume();
    }

    static OrderStateHolder orderStateAt(RflrTableModel m, int row, int column) {
        // An empty cell returns null.
        return (OrderStateHolder) m.getValueAt(row, column);
    }

    /** Working lots shown in an order-state cell (0 for an empty cell). */
    static int workingAt(RflrTableModel m, int row, int column) {
        OrderStateHolder h = orderStateAt(m, row, column);
        return h == null ? 0 : h.getWorkingLots();
    }

    /** The ladder's rows as "bidVolume price offerVolume". */
    static List<String> rows(RflrTableModel m) {
        List<String> l = new ArrayList<String>();
        for (int r = 0; r < m.getRowCount(); r++) {
            l.add(volumeAt(m, r, RflrTableModel.VOLUME_BID_COLUMN) + " " + priceAt(m, r) + " "
                    + volumeAt(m, r, RflrTableModel.VOLUME_OFFER_COLUMN));
        }
        return l;
    }

    /** Opens a Reflector for the tradable the way the host does and shows it on the desktop. */
    static RflrWindow open(RflrTool tool, Tradable t, String account, int lots) throws Exception {
        RflrWindow w = (RflrWindow) tool.activate(new com.peltalor.generalgui.ui.shared.TradingContext(null, t, false));
        EETraderMain.showWindow(w);
        w.setWindowLocation(new java.awt.Point(0, 0));
        w.moveToFront();
        // The account and lots are set after the window is shown; the settle then lets the timer
        // fill the ladder.
        w.getOrderHandler().setSelectedAccount(session().getRefDataManager().getTraderAccount(account));
        w.getOrderHandler().setLots(lots);
        settle();
        return w;
    }

    /** The ladder table (upper: offers, lower: bids) of the window. */
    static RflrTable table(RflrWindow w, boolean upper) {
        String name = upper ? "Upper Panel" : "Lower Panel";
        return (RflrTable) find(w.getContentPane(), k -> k instanceof RflrTable && name.equals(k.getName()));
    }

    /** The first component of the type in the container, searched depth first. */
    static <T> T find(java.awt.Container c, Class<T> type) {
        // When nothing matches, type.cast returns null.
        return type.cast(find(c, k -> type.isInstance(k)));
    }

    /** The first component in the container that the test accepts, searched depth first. */
    private static java.awt.Component find(java.awt.Container c, java.util.function.Predicate<java.awt.Component> accepted) {
        // A component is tested before its children, so an outer match wins.
        for (java.awt.Component k : c.getComponents()) {
            if (accepted.test(k)) {
                return k;
            }
            if (k instanceof java.awt.Container) {
                java.awt.Component t = find((java.awt.Container) k, accepted);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** A user's click (press, release, click) on a cell of the table, by model column. */
    static void click(RflrTable t, int row, int modelColumn, boolean right, boolean ctrl) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The model column is mapped to the view column and the click lands in the middle of
            // the cell.
            java.awt.Rectangle r = t.getCellRect(row, t.convertColumnIndexToView(modelColumn), true);
            int x = r.x + r.width / 2;
            int y = r.y + r.height / 2;
            int mods = (right ? java.awt.event.InputEvent.BUTTON3_MASK : java.awt.event.InputEvent.BUTTON1_MASK)
                    | (ctrl ? java.awt.event.InputEvent.CTRL_MASK : 0);
            int button = right ? java.awt.event.MouseEvent.BUTTON3 : java.awt.event.MouseEvent.BUTTON1;
            long now = System.currentTimeMillis();
            // Press, release and click share one timestamp and a click count of 1, in the order a
            // real click produces them.
            for (int id : new int[] {java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED,
                    java.awt.event.MouseEvent.MOUSE_CLICKED}) {
                t.dispatchEvent(new java.awt.event.MouseEvent(t, id, now, mods, x, y, 1, false, button));
            }
        });
        // The settle lets the click's order work and the ladder update finish before the caller
        // reads cells.
        settle();
    }

    /** A user's right-drag of an order-state cell from one row to another of the same table. */
    static void rightDrag(RflrTable t, int fromRow, int toRow, int modelColumn) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            int col = t.convertColumnIndexToView(modelColumn);
            java.awt.Rectangle a = t.getCellRect(fromRow, col, true);
            java.awt.Rectangle b = t.getCellRect(toRow, col, true);
            int mods = java.awt.event.InputEvent.BUTTON3_MASK;
            long now = System.currentTimeMillis();
            t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_PRESSED, now, mods,
                    a.x + a.width / 2, a.y + a.height / 2, 1, false, java.awt.event.MouseEvent.BUTTON3));
            for (int i = 0; i < 2; i++) { // the dragger reads the previous mouse position
                t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_DRAGGED, now, mods,
                        b.x + b.width / 2, b.y + b.height / 2, 0, false, java.awt.event.MouseEvent.BUTTON3));
            }
            t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_RELEASED, now, mods,
                    b.x + b.width / 2, b.y + b.height / 2, 1, false, java.awt.event.MouseEvent.BUTTON3));
        });
        settle();
    }

    /** The first button in the container with that text or action command. */
    static javax.swing.AbstractButton button(java.awt.Container c, String text) {
        for (java.awt.Component k : c.getComponents()) {
            // A button matches on either its text or its action command; the search is depth first
            // and the first hit wins.
            if (k instanceof javax.swing.AbstractButton && (text.equals(((javax.swing.AbstractButton) k).getText())
                    || text.equals(((javax.swing.AbstractButton) k).getActionCommand()))) {
                return (javax.swing.AbstractButton) k;
            }
            if (k instanceof java.awt.Container) {
                javax.swing.AbstractButton b = button((java.awt.Container) k, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** A user's mouse wheel turn (notches) over the ladder, with modifiers (e.g. CTRL_DOWN_MASK). */
    static void wheel(java.awt.Component c, int notches, int modifiersEx) throws Exception {
        // Unit scrolling uses 3 units per notch; the sign of notches sets the direction.
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new java.awt.event.MouseWheelEvent(c,
                java.awt.event.MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), modifiersEx, 10, 10, 0, false,
                java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, notches)));
        settle();
    }

    /** Places an order in the stand-in session: type 2 limit, 1 market. */
    static Order place(BuySell side, Tradable t, String account, int type, double price, int lots) throws Exception {
        Session s = session();
        OrderSpecification spec = new OrderSpecification(side, t, s.getRefDataManager().getTraderAccount(account),
                t.getExchange().getOrderType(type), type == 1 ? null : new Price(price, 0, t), null, lots, false, -1,
                null, "T");
        return s.getOrderManager().placeOrder(spec);
    }
}
