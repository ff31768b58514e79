/*
 * Tests the Reports tool against a running session. start() reuses or starts the session,
 * registers the tool, fetches it as "Reports" and places a 2-lot buy and a 1-lot sell for ACC1;
 * these orders are shared by every test. The helpers all and find walk the Swing component tree to
 * reach combo boxes, text areas, buttons and file choosers in the tool's windows. The tests drive
 * the opened window, CSV export through a chooser polled from the open windows, refresh on a
 * download event and printing. They also call CsvReportSerializer and ReportFilterDate directly.
 */
package com.peltalor.tools.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;

import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.stas.OrderSide;
import com.peltalor.stas.StasOrderInfo;
import com.peltalor.swingext.desktop.ManagedWindow;

public class ReportsToolTest {

    private static Session session;
    private static ReportsTool tool;

    @BeforeClass
    public static void start() throws Exception {
        // Uses a session already held by the context instead of starting a second one.
        if (SessionContext.getSessionContext().getSession() == null) {
            EETraderMain.startSession();
        }
        session = SessionContext.getSessionContext().getSession();
        // Registration has to come before getTool, which finds the tool by the name "Reports".
        EETraderMain.registerTools(Collections.singletonList(ReportsTool.class.getName()));
        tool = (ReportsTool) ToolBarModel.getInstance().getTool("Reports");
        // Together these give ACC1 bought 2 and sold 1, the totals the first test expects, with
        // position 2 − 1 = 1.
        place("ACC1", BuySell.BUY, 2);
        place("ACC1", BuySell.SELL, 1);
    }

    private static void place(String account, BuySell side, int lots) throws Exception {
        Tradable t = null;
        for (Tradable k : session.getRefDataManager().getTradableList()) {
            // The t == null guard keeps the first tradable whose code matches the pattern,
            // although the loop runs over the whole list.
            if (t == null && k.getCode().matches("CL[A-Z][0-9][0-9]")) {
                t = k;
            }
        }
        // The last argument, "rep-" plus the account, is the order text that the first test looks
        // for in the report.
        session.getOrderManager().placeOrder(new OrderSpecification(side, t, session.getRefDataManager().getTraderAccount(account),
                t.getExchange().getOrderType(1), null, null, lots, false, -1, null, "rep-" + account));
        // An empty task run with invokeAndWait returns only after every event queued before it has
        // been handled on the event thread.
        EventQueue.invokeAndWait(() -> { });
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> all(Component c, Class<T> type, List<T> out) {
        if (type.isInstance(c)) {
            out.add((T) c);
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                all(k, type, out);
            }
        }
        return out;
    }

    private static <T> T find(Component c, Class<T> type) {
        // Returns the first match in tree order; with no match, get(0) throws
        // IndexOutOfBoundsException.
        return all(c, type, new ArrayList<T>()).get(0);
    }

    /** Reports opens with the report days and today's report per account, with totals. */
    @Test
    public void opensWithTheDaysAndTheReportPerAccount() throws Exception {
        ManagedWindow w = EETraderMain.activateTool(tool);
        JComboBox<?> days = find((Component) w, JComboBox.class);
        // Only one day is listed, since every order was placed today; ReportFilterDate compares
        // calendar days.
        assertEquals(1, days.getItemCount());
        assertEquals(new ReportFilterDate(new Date()), days.getSelectedItem());
        days.setSelectedIndex(0);
        String text = find((Component) w, JTextArea.class).getText();
        assertTrue(text, text.contains("Trader account: ACC1"));
        assertTrue(text, text.contains("Total bought = 2\tTotal sold = 1\tToday's position = 1"));
        assertTrue(text.contains("rep-ACC1"));
        for (JButton b : all((Component) w, JButton.class, new ArrayList<JButton>())) {
            // Passes for any button not labelled Print or Export, so only those two must be
            // enabled.
            assertTrue(b.getText(), b.isEnabled() || !("Print".equals(b.getText()) || "Export".equals(b.getText())));
        }
    }

    /** CSV export to a chosen "x.csv" writes x.csv (not x.csv.csv); the format is remembered. */
    @Test
    public void exportsCsvToTheChosenFileAndRemembersTheFormat() throws Exception {
        // Activates the tool directly and takes the first ReportPanel in its window.
        ReportPanel panel = find((Component) tool.activate(), ReportPanel.class);
        File dir = Files.createTempDirectory("reports").toFile();
        File target = new File(dir, "x.csv");
        // invokeLater leaves the test thread free to search for the chooser while the export runs
        // on the event thread.
        EventQueue.invokeLater(panel::exportReport);
        JFileChooser chooser = null;
        // Polls up to 100 times, 50 ms apart, for about 5 seconds, until some showing window holds
        // a JFileChooser.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            for (Window win : Window.getWindows()) {
                if (win.isShowing() && !all(win, JFileChooser.class, new ArrayList<JFileChooser>()).isEmpty()) {
                    chooser = find(win, JFileChooser.class);
                }
            }
        }
        final JFileChooser c = chooser;
        // The chooser is changed on the event thread; if several filters start with "Csv", the
        // last one wins.
        EventQueue.invokeAndWait(() -> {
            for (FileFilter f : c.getChoosableFileFilters()) {
                if (f.getDescription().startsWith("Csv")) {
                    c.setFileFilter(f);
                }
            }
            c.setSelectedFile(target);
            c.approveSelection();
        });
        // Lets the events queued by the approval finish before the files are checked.
        EventQueue.invokeAndWait(() -> { });
        // The chosen name already ends in .csv, so the export must not add the extension a second
        // time.
        assertFalse(new File(dir, "x.csv.csv").exists());
        List<String> lines = Files.readAllLines(target.toPath());
        assertTrue(lines.get(0).startsWith("Order id,Exchange,Instrument,"));
        // The header plus at least two order rows.
        assertTrue(lines.size() >= 3);
        assertEquals("csv", GUISettings.getDisplaySettings().getReportSaveExtension());
    }

    /** A download refreshes the days, the text and the Print/Export buttons. */
    @Test
    public void downloadCompleteRefreshesDaysTextAndButtons() throws Exception {
        // With reports not requested, the window opens with no days and with Print disabled, as
        // asserted below; the flag is then set again.
        session.setReportsRequested(false);
        ManagedWindow w = tool.activate();
        session.setReportsRequested(true);
        JComboBox<?> days = find((Component) w, JComboBox.class);
        JTextArea text = find((Component) w, JTextArea.class);
        JButton print = all((Component) w, JButton.class, new ArrayList<JButton>()).stream()
                .filter(b -> "Print".equals(b.getText())).findFirst().get();
        assertEquals(0, days.getItemCount());
        assertFalse(print.isEnabled());

        place("ACC3", BuySell.BUY, 1);
        // The assertions follow with no wait, so the window has to refresh while this property
        // change is being fired.
        session.firePropertyChange("reportsDownloadComplete", Boolean.FALSE, Boolean.TRUE);
        assertEquals(1, days.getItemCount());
        assertTrue(text.getText(), text.getText().contains("Trader account: ACC3"));
        assertTrue(print.isEnabled());
    }

    /** Print asks the AWT print job of the window's frame (here the print system answers in a dialog). */
    @Test
    public void printOpensThePrintJobOfTheWindowsFrame() throws Exception {
        ManagedWindow w = EETraderMain.activateTool(tool);
        JButton print = all((Component) w, JButton.class, new ArrayList<JButton>()).stream()
                .filter(b -> "Print".equals(b.getText())).findFirst().get();
        // invokeLater keeps the test thread free to find the print dialog while the click runs.
        EventQueue.invokeLater(print::doClick);
        java.awt.Dialog shown = null;
        // Up to 200 polls 50 ms apart, about 10 seconds; any showing java.awt.Dialog counts.
        for (int i = 0; i < 200 && shown == null; i++) {
            Thread.sleep(50);
            for (Window win : Window.getWindows()) {
                if (win instanceof java.awt.Dialog && win.isShowing()) {
                    shown = (java.awt.Dialog) win;
                }
            }
        }
        assertTrue("no print dialog", shown != null);
        EventQueue.invokeLater(shown::dispose);
        // The dispose is queued; waiting here makes sure the dialog is gone before the method
        // returns.
        EventQueue.invokeAndWait(() -> { });
    }

    /** A CSV line keeps every separator, leading empty values included. */
    @Test
    public void csvKeepsSeparatorsOfLeadingEmptyValues() {
        // A sell order whose leading text fields are empty or null, with account ACC9 and user
        // "u".
        StasOrderInfo r = new StasOrderInfo("", null, "NOSUCH", "", "", "", OrderSide.SELL, "Limit", 0, 0, null, null,
                new Date(), null, "ACC9", "u");
        CsvReportSerializer csv = new CsvReportSerializer();
        csv.serialize(Collections.singletonList(r));
        String row = csv.getText().split("\n")[1];
        // The four leading empty fields keep their commas, so the columns stay aligned with the
        // header.
        assertEquals(",,,,Sell,Limit,0,,ACC9,u,,", row);
    }

    /** The day filter groups by calendar day, whatever the time. */
    @Test
    public void reportDaysAreEqualWithinOneDay() {
        // The deprecated Date constructor counts the year from 1900 and the month from 0; the
        // first two dates fall on the same day at 08:00 and 17:30.
        Date morning = new Date(126, 0, 5, 8, 0);
        assertEquals(new ReportFilterDate(morning), new ReportFilterDate(new Date(126, 0, 5, 17, 30)));
        assertFalse(new ReportFilterDate(morning).equals(new ReportFilterDate(new Date(126, 0, 6, 8, 0))));
    }
}
