/*
 * Tests the order book's print function without a physical printer. Printer is a
 * PrintServiceLookup whose single service renders Printable output as PostScript into the
 * in-memory OUT buffer. user() runs a background thread that ticks the wanted print options and
 * presses the print dialog's Print button. printed() waits for the print thread, then decodes the
 * text strings drawn in the PostScript. Each test resets OUT before pressing Print, so only its
 * own job is read. It starts the user thread before the press and interrupts it once the output is
 * read.
 */
package com.peltalor.tools.status;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;

/** Print orders: what the order book sends to the printer (a PostScript stream, no real printer). */
public class StatusPrintTest {

    /** The printer the print dialog offers: it writes the PostScript into {@link #OUT}. */
    public static class Printer extends PrintServiceLookup {
        /**
         * Static and shared by all tests; nothing in the class clears it, so each test calls reset
         * before Print.
         */
        static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
        /**
         * Takes the first stream print service factory that turns Printable output into
         * PostScript. The [0] index fails while the class initialises if the runtime offers no
         * such factory.
         */
        private static final PrintService SERVICE = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(OUT);

        /**
         * The same single service is returned whatever flavor or attributes are asked for.
         */
        public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
            return new PrintService[] {SERVICE};
        }

        public PrintService[] getPrintServices() {
            return new PrintService[] {SERVICE};
        }

        /**
         * No multi-document services: an empty array rather than null.
         */
        public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
            return new MultiDocPrintService[0];
        }

        /**
         * SERVICE is also the default, so a dialog that preselects the default printer lands on
         * it.
         */
        public PrintService getDefaultPrintService() {
            return SERVICE;
        }
    }

    /** The user ticks the given boxes of the order book's print options, then prints. */
    private static Thread user(final String... ticks) {
        // Polls every 200 ms until interrupted, scanning each window for a showing JDialog to act
        // on.
        Thread t = new Thread() {
            public void run() {
                while (!isInterrupted()) {
                    for (Window w : Window.getWindows()) {
                        // Window.getWindows() also returns hidden or disposed windows, so only
                        // showing dialogs are handled.
                        if (!(w instanceof JDialog) || !w.isShowing()) {
                            continue;
                        }
                        for (final AbstractButton b : StatusTestSupport.find(w, AbstractButton.class)) {
                            // Print is pressed only when the dialog's class is
                            // sun.print.ServiceDialog. In any dialog, a button whose text is one
                            // of the ticks is clicked. The click is posted to the event thread
                            // because this loop runs on its own thread.
                            boolean print = w.getClass().getName().equals("sun.print.ServiceDialog") && "Print".equals(b.getText());
                            if (print || java.util.Arrays.asList(ticks).contains(b.getText())) {
                                SwingUtilities.invokeLater(() -> b.doClick());
                            }
                        }
                        // An option pane is answered by setting its value to OK_OPTION.
                        for (final JOptionPane p : StatusTestSupport.find(w, JOptionPane.class)) {
                            SwingUtilities.invokeLater(() -> p.setValue(Integer.valueOf(JOptionPane.OK_OPTION)));
                        }
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep ends the thread here. One that arrives
                        // between sleeps is caught by the while condition.
                        return;
                    }
                }
            }
        };
        // Daemon, so a thread that was never interrupted cannot keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** The texts the PostScript draws (hex strings), '|' after each. */
    private static String printed() throws Exception {
        // Joins any thread named "Orderbook print" so the PostScript is complete before it is
        // read. If that thread has already ended, none matches and the buffer is read at once.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("Orderbook print".equals(t.getName())) {
                t.join();
            }
        }
        StringBuilder text = new StringBuilder();
        // Each drawn string appears as hex digits in angle brackets and is decoded two digits per
        // character. For example, <4F4B> becomes 'O', 'K', giving "OK|". ISO-8859-1 maps each byte
        // to exactly one char.
        Matcher m = Pattern.compile("<([0-9a-fA-F]+)>").matcher(Printer.OUT.toString("ISO-8859-1"));
        while (m.find()) {
            // The i + 1 < length bound drops a trailing odd digit instead of reading past the end.
            for (int i = 0; i + 1 < m.group(1).length(); i += 2) {
                text.append((char) Integer.parseInt(m.group(1).substring(i, i + 2), 16));
            }
            // The separator lets assertions match a whole string as "|text|" rather than a
            // substring of a longer one.
            text.append('|');
        }
        return text.toString();
    }

    @Test
    public void printSelectedWithFillsPrintsTheOrderAndItsFills() throws Exception {
        StatusTestSupport.startTool();
        // A 7-lot market buy (type 1, so the price 0 is not used) on the third tradable, for
        // account ACC2.
        Order filled = StatusTestSupport.place(BuySell.BUY, StatusTestSupport.session().getRefDataManager().getTradableList().get(2), "ACC2", 1, 0, 7);
        // A 2-lot sell limit at 9999, placed only so the test can check that an unselected order
        // is left out.
        Order other = StatusTestSupport.place(BuySell.SELL, StatusTestSupport.session().getRefDataManager().getTradableList().get(2), "ACC2", 2, 9999, 2);
        StatusFrame frame = StatusTestSupport.open();
        // Only filled is selected in the completed grid, so the "Selected orders" option must
        // print it and not other.
        StatusTestSupport.select(StatusTestSupport.gridPanel(frame, CompletedOrderGrid.class), filled);
        // Cleared just before printing so that output from earlier tests cannot satisfy the
        // assertions.
        Printer.OUT.reset();
        Thread user = user("Selected orders", "Print fills");
        StatusTestSupport.press(frame, "Print");
        String text = printed();
        // Stops the polling thread so it cannot click buttons in dialogs opened by later tests.
        user.interrupt();

        assertTrue(text, text.contains("Order/Fill Report - Selected orders|"));
        assertTrue(text, text.contains("|" + filled.getOrderInfo().getShortId() + "|"));
        assertFalse(text, text.contains("|" + other.getOrderInfo().getShortId() + "|"));
        com.peltalor.api.Tradable t = filled.getTradable(); // the fill row names the contract
        // The Java literal "\\" is one backslash, so the expected cell reads commodity name,
        // space, backslash, space, short display name.
        assertTrue(text, text.contains("|" + t.getCommodity().getName() + " \\ " + t.getShortDisplayName() + "|"));
    }

    @Test
    public void printWorkingWithFiltersAndHistoryPrintsTheShownOrdersOnly() throws Exception {
        StatusTestSupport.startTool();
        com.peltalor.api.Tradable t = StatusTestSupport.session().getRefDataManager().getTradableList().get(3);
        Order shown = StatusTestSupport.place(BuySell.BUY, t, "ACC2", 2, 1000, 6);
        // Same tradable, price and lots as shown, differing only in account (ACC3), so only the
        // account filter can separate them.
        Order hidden = StatusTestSupport.place(BuySell.BUY, t, "ACC3", 2, 1000, 6);
        StatusFrame frame = StatusTestSupport.open();
        // The account widget is set to ACC2 on the event thread, so with "Use filters" ticked the
        // ACC3 order must be missing from the print.
        final com.peltalor.generalgui.ui.comp.AccountSelectionWidget accounts =
                StatusTestSupport.find(frame, com.peltalor.generalgui.ui.comp.AccountSelectionWidget.class).get(0);
        StatusTestSupport.onEdt(new Runnable() {
            public void run() {
                accounts.setSelectedItem(StatusTestSupport.session().getRefDataManager().getTraderAccount("ACC2"));
            }
        });
        Printer.OUT.reset();
        Thread user = user("Working orders", "Print history", "Use filters");
        StatusTestSupport.press(frame, "Print");
        String text = printed();
        user.interrupt();
        // Puts the widget back to its first entry so the ACC2 selection made here does not stay in
        // place.
        StatusTestSupport.onEdt(new Runnable() {
            public void run() {
                accounts.setSelectedIndex(0);
            }
        });

        assertTrue(text, text.contains("Filtered  - Working orders|"));
        assertTrue(text, text.contains("|" + shown.getOrderInfo().getShortId() + "|"));
        assertFalse(text, text.contains("|" + hidden.getOrderInfo().getShortId() + "|"));
        assertTrue(text, text.contains("|Q|") && text.contains("|S|")); // the history rows: queued, sent
    }

    @Test
    public void theFillsColumnCountsTheOrdersFills() throws Exception {
        StatusTestSupport.startTool();
        Order filled = StatusTestSupport.place(BuySell.BUY, StatusTestSupport.session().getRefDataManager().getTradableList().get(2), "ACC2", 1, 0, 7);
        StatusFrame frame = StatusTestSupport.open();
        StatusTestSupport.select(StatusTestSupport.gridPanel(frame, CompletedOrderGrid.class), filled);
        Printer.OUT.reset();
        Thread user = user("Selected orders");
        StatusTestSupport.press(frame, "Print");
        String text = printed();
        user.interrupt();

        // Fewer fills than the 7 lots, so the lots cell and the fill-count cell cannot hold the
        // same number. With, say, 3 fills the row shows "|7|3|".
        assertTrue(filled.getFills().getSize() < 7);
        assertTrue(text, text.contains("|7|" + filled.getFills().getSize() + "|")); // filled lots, then the fills
    }
}
