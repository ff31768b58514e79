/*
 * Supplies the helpers the bulk order tests run on. start() boots the session and registers the
 * tool once, and open() activates and shows a window. onEdt and run carry work onto the Swing
 * event thread and rethrow its exceptions, while answer() replies to dialogs from a daemon thread.
 * find, button and csv locate components and write input files. Each call through onEdt ends by
 * draining the event queue, so exchange replies posted during the call have run before a test
 * asserts.
 */
package com.peltalor.tools.bulkOrders;

import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.shared.TradingContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Starts the stand-in host the way its main does and drives the bulk order window for the tests. */
final class BulkTestSupport {

    /**
     * Private constructor: only static helpers.
     */
    private BulkTestSupport() {
    }

    /**
     * Synchronized and keyed on the tool's registration, so the session starts and the tool
     * registers only once however many tests call it; later calls just return the tool.
     */
    static synchronized BulkOrderTool start() {
        if (ToolBarModel.getInstance().getTool(BulkOrderTool.TOOL_NAME) == null) {
            EETraderMain.startSession();
            EETraderMain.registerTools(Collections.singletonList(BulkOrderTool.class.getName()));
        }
        return (BulkOrderTool) ToolBarModel.getInstance().getTool(BulkOrderTool.TOOL_NAME);
    }

    /** Opens the window as a toolbar click does (empty selection) and shows it. */
    static BulkOrderWindow open() throws Exception {
        final BulkOrderTool tool = start();
        return onEdt(() -> {
            // A TradingContext with no tradables, as a toolbar click gives, opens an empty window.
            BulkOrderWindow w = (BulkOrderWindow) tool.activate(new TradingContext(null, null, false));
            EETraderMain.showWindow(w);
            return w;
        });
    }

    static <T> T onEdt(final Callable<T> c) throws Exception {
        final AtomicReference<T> r = new AtomicReference<T>();
        final AtomicReference<Exception> e = new AtomicReference<Exception>();
        // Blocks until the callable has run; its checked exception is caught there and rethrown
        // here on the test thread.
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.set(c.call());
            } catch (Exception ex) {
                e.set(ex);
            }
        });
        if (e.get() != null) {
            throw e.get();
        }
        // Drains events the callable posted before the result is returned.
        flush();
        return r.get();
    }

    static void run(final Runnable r) throws Exception {
        onEdt(() -> {
            r.run();
            return null;
        });
    }

    /** Lets the stand-in exchange answer (it answers on the event thread). */
    static void flush() throws Exception {
        // Three empty round trips let events posted by earlier events run too; each invokeAndWait
        // returns only after all events queued before it.
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    /**
     * Answers the next dialogs in turn: an option pane gets the option as its value, a file
     * chooser gets the option (a File) approved, any other dialog is just closed. Gives back each
     * dialog's title and message, one line a dialog.
     */
    static AtomicReference<String> answer(final Object... options) {
        final AtomicReference<String> seen = new AtomicReference<String>();
        Thread t = new Thread(() -> {
            List<Window> answered = new ArrayList<Window>();
            // Polls every 50 ms for at most 200 rounds, about ten seconds, and stops once every
            // option is used; dialogs not seen in that time stay open.
            for (int i = 0; i < 200 && answered.size() < options.length; i++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                for (Window win : Window.getWindows()) {
                    // Takes each showing dialog once, tracked by identity in answered, so options
                    // go to dialogs in the order they appear.
                    if (win instanceof JDialog && win.isShowing() && !answered.contains(win)) {
                        final JDialog d = (JDialog) win;
                        final Object option = options[answered.size()];
                        answered.add(d);
                        final List<JOptionPane> panes = find(d.getContentPane(), JOptionPane.class);
                        final List<JFileChooser> choosers = find(d.getContentPane(), JFileChooser.class);
                        // Records the title and, for an option pane, its message; any other dialog
                        // records the title with an empty message.
                        String text = d.getTitle() + ": " + (panes.isEmpty() ? "" : panes.get(0).getMessage());
                        seen.set(seen.get() == null ? text : seen.get() + "\n" + text);
                        // The reply runs on the event thread, as Swing changes must; when the
                        // dialog holds a file chooser the option must be a File or the cast fails.
                        SwingUtilities.invokeLater(() -> {
                            if (!choosers.isEmpty()) {
                                choosers.get(0).setSelectedFile((File) option);
                                choosers.get(0).approveSelection();
                            } else if (!panes.isEmpty()) {
                                panes.get(0).setValue(option);
                                d.dispose();
                            } else {
                                d.dispose();
                            }
                        });
                        // Handles one dialog per round, so a dialog opened by this answer is
                        // picked up on a later round.
                        break;
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return seen;
    }

    /**
     * Depth-first search that adds each parent before its children; root itself is not tested.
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

    /**
     * Returns the first button in that order whose text matches exactly, and fails the test when
     * none does.
     */
    static AbstractButton button(Container root, String text) {
        for (AbstractButton b : find(root, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Writes a CSV file of the lines (header first) into a fresh temporary file. */
    static File csv(String... lines) throws Exception {
        // The name starts with bulk, which the load status check relies on; the file is deleted
        // when the JVM exits.
        File f = File.createTempFile("bulk", ".csv");
        f.deleteOnExit();
        // Lines are joined with newlines, with no trailing one, and written as UTF-8.
        Files.write(f.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        return f;
    }
}
