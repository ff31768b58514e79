/*
 * Exports the working orders to a CSV file through the frame's Export button, then checks both the
 * written file and the export mark on the order. A daemon helper thread polls the showing dialogs
 * every 100 ms, fills in the file chooser and answers Yes on any option pane, so that the modal
 * flow started by the press can finish. The test interrupts the helper once the press returns.
 */
package com.peltalor.tools.status;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.context.SessionContext;

/** Export orders to .csv: the header row and a row an order; the exported orders are marked. */
public class StatusCsvExportTest {

    /** A user who picks the csv filter, names the file (no extension) and answers Yes / OK. */
    private static Thread user(final File base) {
        // Each pass handles every showing dialog, so a chooser and a confirmation that open one
        // after the other are both answered.
        Thread t = new Thread() {
            public void run() {
                while (!isInterrupted()) {
                    for (Window w : Window.getWindows()) {
                        if (!(w instanceof JDialog) || !w.isShowing()) {
                            continue;
                        }
                        for (final JFileChooser c : StatusTestSupport.find(w, JFileChooser.class)) {
                            // Changes to the chooser go through invokeLater because this polling
                            // thread is not the event thread.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    for (FileFilter f : c.getChoosableFileFilters()) {
                                        // The csv filter is selected before the file is named, and
                                        // the test then expects the export to add .csv to the bare
                                        // base name.
                                        if (f.getDescription().contains("csv")) {
                                            c.setFileFilter(f);
                                        }
                                    }
                                    c.setSelectedFile(base);
                                    c.approveSelection();
                                }
                            });
                        }
                        for (final JOptionPane p : StatusTestSupport.find(w, JOptionPane.class)) {
                            SwingUtilities.invokeLater(() -> p.setValue(Integer.valueOf(JOptionPane.YES_OPTION)));
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt that arrives during the sleep ends the loop here; one that
                        // arrives between sleeps is caught by isInterrupted.
                        return;
                    }
                }
            }
        };
        // As a daemon, a helper that is still polling cannot keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return t;
    }

    @Test
    public void exportToCsvWritesAHeaderAndTheOrders() throws Exception {
        StatusTestSupport.startTool();
        Order order = StatusTestSupport.place(BuySell.SELL, StatusTestSupport.session().getRefDataManager()
                .getTradableList().get(9), "ACC4", 2, 99000, 4);
        StatusFrame frame = StatusTestSupport.open();
        // The temp file is only used to get a unique name; it is deleted at once, and the export
        // writes a fresh file at that name plus .csv.
        File base = File.createTempFile("status-export", "");
        base.delete();
        File csv = new File(base.getPath() + ".csv");
        Thread user = user(base);
        StatusTestSupport.press(frame, "Export");
        user.interrupt();

        // Splitting on an optional CR before LF works whichever line ending the writer uses.
        String[] lines = new String(java.nio.file.Files.readAllBytes(csv.toPath()), "UTF-8").split("\r?\n");
        csv.delete();
        assertTrue(lines[0], lines[0].startsWith("Order id,"));
        boolean found = false;
        for (String line : lines) {
            // A matching line starts with the order's short id, shows the Working state, and has
            // side, type and the 4 lots next to each other.
            found |= line.trim().startsWith(order.getOrderInfo().getShortId() + ",") && line.contains(",Working,") && line.contains(",Sell,Limit,4,");
        }
        assertTrue(found);
        assertTrue(SessionContext.getSessionContext().getOrderExportContext().isOrderExported(order));
    }
}
