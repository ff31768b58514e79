/*
 * Shared helpers for the Status tests: they start the session and register the Status tool, open
 * its frame, run code on the event thread, place orders and locate components. Most helpers do
 * their Swing work through invokeAndWait and then flush, so the test thread sees the result before
 * it asserts. Components are found by walking one window's container tree with find, and grid
 * contents are read from the table model. The main frame is created once and reused by every later
 * test in the same JVM.
 */
package com.peltalor.tools.status;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import com.peltalor.tools.status.model.DefaultOrderTableModel;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;

/** Starts the stand-in session and registers the Status tool the way the host main does. */
final class StatusTestSupport {
    private StatusTestSupport() {
    }

    /**
     * Created by the first startTool call and reused afterwards, so each test does not open
     * another main window.
     */
    private static javax.swing.JFrame mainFrame;

    /**
     * Meant to be called by every test: it starts a session only when the context has none,
     * registers the Status tool on each call, then returns the tool the toolbar model holds under
     * its name.
     */
    static StatusTool startTool() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (SessionContext.getSessionContext().getSession() == null) {
                    EETraderMain.startSession();
                }
                EETraderMain.registerTools(Collections.singletonList(StatusTool.class.getName()));
                if (mainFrame == null) {
                    mainFrame = EETraderMain.createMainFrame();
                    mainFrame.setSize(1400, 900);
                    mainFrame.setVisible(true);
                }
            }
        });
        // Looked up only after the event-thread block has finished the registration.
        return (StatusTool) ToolBarModel.getInstance().getTool(StatusTool.TOOL_NAME);
    }

    /** Opens the Status window the way the toolbar button does. */
    static StatusFrame open() throws Exception {
        // Goes through startTool, so the session, tool and main frame exist before activation.
        final StatusTool tool = startTool();
        // A one-element array carries the frame out of the anonymous Runnable, whose captured
        // locals must be final.
        final StatusFrame[] frame = new StatusFrame[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame[0] = (StatusFrame) EETraderMain.activateTool(tool);
                // A fixed size gives the grids room, then validate lays the frame out before the
                // tests read it.
                frame[0].setSize(1300, 700);
                frame[0].validate();
            }
        });
        flush();
        return frame[0];
    }

    /** Runs the code on the event thread and waits for it. */
    static void onEdt(final Runnable r) throws Exception {
        // SwingUtilities.invokeAndWait throws if called on the event thread itself, so onEdt must
        // be called from the test thread.
        SwingUtilities.invokeAndWait(r);
        flush();
    }

    /** Selects the order's row in the grid, as a click on the row does. */
    static void select(final StatusGridPanel panel, final Order order) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // The model row is converted to a view row because the table may be sorted
                // differently from its model.
                int row = rows(panel).indexOf(order);
                panel.getGrid().setSelectedRow(panel.getGrid().modelRowToViewRow(row));
            }
        });
    }

    /** A left click on the order's cell in the given model column. */
    static void click(final StatusGridPanel panel, final Order order, final int modelColumn) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                AbstractStatusOrderGrid g = panel.getGrid();
                // Only a MOUSE_CLICKED event is dispatched, aimed at the centre of the cell, with
                // no press or release before it.
                int viewRow = g.modelRowToViewRow(rows(panel).indexOf(order));
                int viewCol = g.modelColumnToViewColumn(modelColumn);
                java.awt.Rectangle r = g.getTable().getCellRect(viewRow, viewCol, false);
                g.getTable().dispatchEvent(new java.awt.event.MouseEvent(g.getTable(),
                        java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                        java.awt.event.InputEvent.BUTTON1_DOWN_MASK, r.x + r.width / 2, r.y + r.height / 2, 1,
                        false, java.awt.event.MouseEvent.BUTTON1));
            }
        });
    }

    /** Presses the named button of the window. */
    static void press(java.awt.Component window, String name) throws Exception {
        for (final javax.swing.AbstractButton b : find(window, javax.swing.AbstractButton.class)) {
            // Matches the component name or the visible text. The first match in tree order is
            // clicked on the event thread.
            if (name.equals(b.getName()) || name.equals(b.getText())) {
                onEdt(new Runnable() {
                    public void run() {
                        b.doClick();
                    }
                });
                return;
            }
        }
        throw new AssertionError("no button " + name);
    }

    static Session session() {
        return SessionContext.getSessionContext().getSession();
    }

    static Tradable tradable(String code) {
        return session().getRefDataManager().getTradableFromCode(code);
    }

    /** Places an order: type 2 limit, 1 market. */
    static Order place(BuySell side, Tradable t, String account, int type, double price, int lots) throws Exception {
        Session s = session();
        // Type 1 gets a null price, so for a market order the price argument is ignored. For
        // example, place(BUY, t, "ACC2", 1, 0, 7) is a 7-lot market buy.
        OrderSpecification spec = new OrderSpecification(side, t, s.getRefDataManager().getTraderAccount(account),
                t.getExchange().getOrderType(type), type == 1 ? null : new Price(price, 0, t), null, lots, false, -1,
                null, "T");
        return s.getOrderManager().placeOrder(spec);
    }

    /** Lets the event thread run what the session's changes queued. */
    static void flush() throws Exception {
        // Three empty round trips: each returns only after everything queued before it has run.
        // Events posted by those events therefore get up to three rounds to be handled.
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        }
    }

    /** Every component of the type inside c, in tree order. */
    static <T> List<T> find(Component c, Class<T> type) {
        // Depth-first and includes c itself. Separate windows such as dialogs are not children, so
        // they are never reached from a frame.
        List<T> found = new ArrayList<T>();
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    /** The grid panel whose grid is of the given class. */
    static StatusGridPanel gridPanel(Component frame, Class<? extends AbstractStatusOrderGrid> gridClass) {
        for (StatusGridPanel p : find(frame, StatusGridPanel.class)) {
            if (gridClass.isInstance(p.getGrid())) {
                return p;
            }
        }
        // Null when no grid panel holds a grid of that class.
        return null;
    }

    /** The orders a grid shows, in row order. */
    static List<Order> rows(StatusGridPanel panel) {
        // Reads the model directly, with rows in model index order. It assumes the grid's model is
        // a DefaultOrderTableModel.
        DefaultOrderTableModel m = (DefaultOrderTableModel) panel.getGrid().getModel();
        List<Order> orders = new ArrayList<Order>();
        for (int r = 0; r < m.getRowCount(); r++) {
            orders.add(m.getOrder(r));
        }
        return orders;
    }

    /** The header text of a grid panel ("Working orders: n" or "... n of m"). */
    static String header(StatusGridPanel panel) {
        for (JLabel l : find(panel, JLabel.class)) {
            // Returns the first label whose text contains "orders:", or null if none does.
            if (l.getText() != null && l.getText().contains("orders:")) {
                return l.getText();
            }
        }
        return null;
    }

    /**
     * A user who answers every modal dialog that comes up: OK (or Yes) to option panes and the
     * given file to file choosers. Interrupt the returned thread when done.
     */
    static Thread answerDialogs(final java.io.File file) {
        Thread user = new Thread() {
            public void run() {
                // At most 300 passes of 100 ms, about 30 seconds, after which the thread ends on
                // its own even if never interrupted.
                for (int i = 0; i < 300; i++) {
                    for (java.awt.Window w : java.awt.Window.getWindows()) {
                        if (!(w instanceof javax.swing.JDialog) || !w.isShowing()) {
                            continue;
                        }
                        List<javax.swing.JFileChooser> choosers = find(w, javax.swing.JFileChooser.class);
                        List<javax.swing.JOptionPane> panes = find(w, javax.swing.JOptionPane.class);
                        // Only the first chooser or pane of each dialog is answered, and a chooser
                        // takes precedence over an option pane.
                        final javax.swing.JFileChooser chooser = choosers.isEmpty() ? null : choosers.get(0);
                        final javax.swing.JOptionPane pane = panes.isEmpty() ? null : panes.get(0);
                        // Posted to the event thread because the components are changed from this
                        // background thread.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (chooser != null) {
                                    chooser.setSelectedFile(file);
                                    // The chosen file is set first, then approved as if the user
                                    // had confirmed it.
                                    chooser.approveSelection();
                                } else if (pane != null) {
                                    pane.setValue(Integer.valueOf(javax.swing.JOptionPane.OK_OPTION));
                                }
                            }
                        });
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        user.setDaemon(true);
        user.start();
        return user;
    }
}
