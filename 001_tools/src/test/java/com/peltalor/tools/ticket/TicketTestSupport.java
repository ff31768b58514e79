package com.peltalor.tools.ticket;

import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/** Starts the stand-in host the way its main does and drives the tickets' windows for the tests. */
final class TicketTestSupport {

    private TicketTestSupport() {
    }

    /** Logs into the stand-in session of the given kind and registers the tools as the host main does. */
    static void start(String kind, Class<?>... tools) {
        // Set before startSession, so the session started next is of this kind.
        System.setProperty(SessionContext.SESSION_KIND_PROPERTY, kind);
        EETraderMain.startSession();
        List<String> names = new ArrayList<String>();
        for (Class<?> c : tools) {
            names.add(c.getName());
        }
        EETraderMain.registerTools(names);
        // Defaults every test relies on: each activation opens its own ticket, and no confirmation
        // dialog is shown. Tests that change these put them back in a finally block.
        StaticTicketModel.getInstance().setSingleTicket(false);
        StaticTicketModel.getInstance().setTradeConfirmationMode(TicketTool.ConfirmationMode.CONFIRM_TRADES_NO);
        StaticTicketModel.getInstance().setAmendConfirmationMode(TicketTool.ConfirmationMode.CONFIRM_TRADES_NO);
    }

    static Tradable tradable(String code) {
        return SessionContext.getSessionContext().getSession().getRefDataManager().getTradableFromCode(code);
    }

    /** The first ES future of the session data. */
    static Tradable es() {
        for (Tradable t : SessionContext.getSessionContext().getSession().getRefDataManager().getTradableList()) {
            if (t.getType() == Tradable.Type.FUTURE && t.getName().startsWith("ES")) {
                return t;
            }
        }
        throw new AssertionError("no ES future");
    }

    /** Activates the tool with a selection on the tradable and shows its window, as a toolbar click does. */
    static ManagedWindow activate(final com.peltalor.eetrader.ui.toolbar.TradingTool tool, final Tradable t) throws Exception {
        final AtomicReference<ManagedWindow> w = new AtomicReference<ManagedWindow>();
        // The window is built and shown on the event thread. The reference is read only after
        // invokeAndWait has returned.
        SwingUtilities.invokeAndWait(() -> {
            DefaultOrderHandler h = new DefaultOrderHandler();
            h.setSelectedTradable(t);
            w.set(tool.activate(new TradingContext(h, t, tool.isFloating())));
            EETraderMain.showWindow(w.get());
        });
        flush();
        return w.get();
    }

    /** Activates the tool with the selection of another window (its order handler). */
    static ManagedWindow activate(final com.peltalor.eetrader.ui.toolbar.TradingTool tool, final com.peltalor.generalgui.ui.orders.OrderHandler selection, final Tradable t) throws Exception {
        final AtomicReference<ManagedWindow> w = new AtomicReference<ManagedWindow>();
        SwingUtilities.invokeAndWait(() -> {
            w.set(tool.activate(new TradingContext(selection, t, tool.isFloating())));
            EETraderMain.showWindow(w.get());
        });
        flush();
        return w.get();
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
        flush();
    }

    /** Lets the stand-in exchange answer (it answers on the event thread). */
    static void flush() throws Exception {
        // Each invokeAndWait returns only after everything queued before it has run. Three empty
        // round trips therefore let replies posted with invokeLater, up to three deep, be handled
        // before the caller reads any state.
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    /** Answers the next option dialog with the option and gives back its title and message. */
    static AtomicReference<String> answerNextDialog(final Object option) {
        final AtomicReference<String> seen = new AtomicReference<String>();
        Thread t = new Thread(() -> {
            // Polls every 50 ms, at most 100 times (about 5 s), and stops once a dialog has been
            // seen. If none shows, seen stays null and the caller's get() returns null.
            for (int i = 0; i < 100 && seen.get() == null; i++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                for (Window win : Window.getWindows()) {
                    if (win instanceof JDialog && win.isShowing()) {
                        final List<JOptionPane> panes = find(((JDialog) win).getContentPane(), JOptionPane.class);
                        // The text is the title and message joined by ": ", which the tests match
                        // on. The message part is empty when the dialog holds no JOptionPane.
                        seen.set(((JDialog) win).getTitle() + ": " + (panes.isEmpty() ? "" : panes.get(0).getMessage()));
                        // Answered on the event thread, after the pane resets its value on being shown.
                        SwingUtilities.invokeLater(() -> {
                            if (!panes.isEmpty()) {
                                panes.get(0).setValue(option);
                            }
                            win.dispose();
                        });
                        // Only the first showing JDialog of a pass is answered.
                        break;
                    }
                }
            }
        });
        // A daemon thread, so a poller still waiting for a dialog that never came does not keep
        // the JVM alive.
        t.setDaemon(true);
        t.start();
        return seen;
    }

    /**
     * Depth-first over the whole tree, nested matches included; root itself is never tested.
     */
    static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    /** The session's orders on the tradable, oldest first. */
    static List<Order> orders(Tradable t) {
        // Kept in the order of the session's order list model.
        List<Order> result = new ArrayList<Order>();
        ListModel<Order> all = SessionContext.getSessionContext().getSession().getOrderManager().getOrders();
        for (int i = 0; i < all.getSize(); i++) {
            // Compared by identity, so only the very Tradable instance counts.
            if (all.getElementAt(i).getTradable() == t) {
                result.add(all.getElementAt(i));
            }
        }
        return result;
    }

    static Order last(List<Order> orders) {
        // Null when the list is empty.
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }

    static List<String> texts(Container root) {
        List<String> texts = new ArrayList<String>();
        for (javax.swing.JLabel l : find(root, javax.swing.JLabel.class)) {
            texts.add(l.getText());
        }
        // Labels come first, then text components, each in tree order.
        for (javax.swing.text.JTextComponent l : find(root, javax.swing.text.JTextComponent.class)) {
            texts.add(l.getText());
        }
        return texts;
    }

    static List<Object> list(Object... o) {
        return Arrays.asList(o);
    }

    /** Waits (bounded) until a dialog of the type is showing: a modal dialog is opened with invokeLater. */
    static <T extends java.awt.Window> T showing(Class<T> type) throws Exception {
        // Waits 200 × 25 ms (about 5 s) at most. After a match it flushes, so the dialog's own
        // queued work has run before it is returned.
        for (int i = 0; i < 200; i++) {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    flush();
                    return type.cast(w);
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
