/*
 * Tests Status window actions. Amend hands the selected order to the installed AmendAction, and a
 * function key set later triggers AmendSelectedOrder. Recap shows fills in a Jasper report viewer,
 * and Detail opens a detail panel. Settings round-trip through Preferences, and Export writes a
 * file and marks the order exported. Each test starts the tool, places its own orders, opens the
 * frame, selects a row and presses a button by name. Windows from earlier tests can stay on the
 * desktop, so searches match this test's order rather than taking the only window.
 */
package com.peltalor.tools.status;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRViewer;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.jwt.GlobalHotkeyManager;
import com.peltalor.generalgui.ui.orders.AmendAction;
import com.peltalor.generalgui.ui.orders.AmendActionProvider;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.tools.ticket.AmendTicketTool;
import com.peltalor.tools.ticket.TradeTicket;

public class StatusTicketAndRecapTest {

    private static Tradable tradable() {
        // The second tradable in the reference data list.
        return StatusTestSupport.session().getRefDataManager().getTradableList().get(1);
    }

    @Test
    public void amendButtonHandsTheOrderToTheTicket() throws Exception {
        final List<Order> populated = new ArrayList<Order>();
        final List<Desktop> activated = new ArrayList<Desktop>();
        // What the ticket tool installs; this one records what the order book hands it.
        AmendActionProvider.setAmendAction(new AmendAction() {
            public void populate(Order order, Component parentComponent) {
                // Records each order the Amend button passes in, so the test can check which order
                // and how many.
                populated.add(order);
            }

            public void activate(Desktop desktop) {
                activated.add(desktop);
            }
        });
        StatusTestSupport.startTool();
        Order order = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC1", 2, 1000, 1);
        StatusFrame frame = StatusTestSupport.open();
        StatusTestSupport.select(StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class), order);
        // Pressed with only the newly placed working order selected.
        StatusTestSupport.press(frame, "Amend");

        assertEquals(1, populated.size());
        assertSame(order, populated.get(0));
        // activate must receive the desktop that is active at the time of the check.
        assertSame(DesktopController.getInstance().getActiveDesktop(), activated.get(0));
    }

    /** Job: a key given later to AmendSelectedOrder (Settings › Function keys) opens the amend ticket on the selected order. */
    @Test
    public void shortcutKeySetLaterActivatesAmendSelectedOrder() throws Exception {
        StatusTestSupport.startTool();
        // Registers the amend ticket tool on the event thread, so the toolbar model can supply the
        // AmendSelectedOrder tool looked up below.
        StatusTestSupport.onEdt(() -> EETraderMain.registerTools(java.util.Collections.singletonList(AmendTicketTool.class.getName())));
        Order order = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC1", 2, 1000, 1);
        StatusFrame frame = StatusTestSupport.open();
        StatusTestSupport.select(StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class), order);
        // F7 with no modifiers, bound to the tool only after the frame is open and a row is
        // selected.
        KeyStroke f7 = KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0);
        ((TradingTool) ToolBarModel.getInstance().getTool("AmendSelectedOrder")).setShortcutKey(f7);
        // The key is dispatched through the hotkey manager on the event thread, with the Status
        // frame as the source.
        StatusTestSupport.onEdt(() -> GlobalHotkeyManager.getInstance().dispatch(f7, frame));

        assertTrue(((AbstractButton) frame.getSelectedComponent()).isSelected());
        // The first TradeTicket inside the frame must hold the selected order in AMEND mode.
        TradeTicket ticket = StatusTestSupport.find(frame, TradeTicket.class).get(0);
        assertSame(order, ticket.getModel().getOrder());
        assertEquals(OrderHandler.TicketMode.AMEND, ticket.getModel().getTicketMode());
    }

    @Test
    public void recapShowsTheFillsOfTheSelection() throws Exception {
        StatusTestSupport.startTool();
        // A 3-lot market buy (type 1) on ACC4, giving a completed order to recap.
        Order filled = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC4", 1, 0, 3);
        StatusFrame frame = StatusTestSupport.open();
        StatusGridPanel c = StatusTestSupport.gridPanel(frame, CompletedOrderGrid.class);
        StatusTestSupport.select(c, filled);
        StatusTestSupport.press(frame, "Recap");

        assertTrue(visibleLabels(frame).contains("3"));
        // The recap window of this selection shows its contract, side and total (other tests' recap
        // windows may be open on the desktop too).
        String expected = filled.getTradable().getShortDisplayName();
        String shown = "";
        // Polls up to 100 times at 100 ms, about 10 seconds, flushing the event queue each time.
        // It stops once the combined text of all recap viewers on the desktop has the contract,
        // side and total.
        for (int i = 0; i < 100 && !(shown.contains(expected) && shown.contains("Bought|") && shown.contains("Total: 3|")); i++) {
            Thread.sleep(100);
            StatusTestSupport.flush();
            shown = "";
            for (RecapJRViewer v : StatusTestSupport.find(DesktopController.getInstance().getActiveDesktop(), RecapJRViewer.class)) {
                shown += text(v) + "\n";
            }
        }
        assertTrue(shown, shown.contains(expected) && shown.contains("Bought|") && shown.contains("Total: 3|"));
    }

    /** The texts of the report a recap viewer shows, '|' after each. */
    private static String text(RecapJRViewer viewer) throws Exception {
        // The field is declared on JRViewer, so getDeclaredField on the RecapJRViewer subclass
        // would not find it. setAccessible allows reading it from this package.
        Field f = JRViewer.class.getDeclaredField("jasperPrint");
        f.setAccessible(true);
        JasperPrint print = (JasperPrint) f.get(viewer);
        StringBuilder text = new StringBuilder();
        // Null until a report is loaded; an empty string then makes the polling loop try again.
        if (print != null) {
            for (Object page : print.getPages()) {
                for (Object e : ((JRPrintPage) page).getElements()) {
                    if (e instanceof JRPrintText) {
                        // Only text elements are collected, each followed by '|' so whole values
                        // can be matched.
                        text.append(((JRPrintText) e).getText()).append('|');
                    }
                }
            }
        }
        return text.toString();
    }

    private static List<String> visibleLabels(Component c) {
        List<String> texts = new ArrayList<String>();
        for (JLabel l : StatusTestSupport.find(c, JLabel.class)) {
            // Hidden labels are skipped so only what the user sees counts.
            if (l.isVisible()) {
                texts.add(l.getText());
            }
        }
        return texts;
    }

    @Test
    public void detailButtonOpensTheOrdersDetail() throws Exception {
        StatusTestSupport.startTool();
        // A 5-lot sell limit at 9100 on ACC3, expected to show as Working in the detail panel.
        Order order = StatusTestSupport.place(BuySell.SELL, tradable(), "ACC3", 2, 9100, 5);
        StatusFrame frame = StatusTestSupport.open();
        StatusTestSupport.select(StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class), order);
        StatusTestSupport.press(frame, "Detail");

        StatusDetailPanel detail = null;
        // Keeps the detail panel whose title contains this order's getPATSId value; with several
        // matches the last one wins.
        for (StatusDetailPanel p : StatusTestSupport.find(DesktopController.getInstance().getActiveDesktop(), StatusDetailPanel.class)) {
            if (p.getTitle().contains(order.getOrderInfo().getPATSId())) {
                detail = p;
            }
        }
        assertNotNull("a detail window titled with the order id", detail);
        List<String> texts = new ArrayList<String>();
        for (JLabel l : StatusTestSupport.find(detail, JLabel.class)) {
            texts.add(l.getText());
        }
        // Text components are collected as well as labels, so a value counts wherever the panel
        // shows it.
        for (javax.swing.text.JTextComponent t : StatusTestSupport.find(detail, javax.swing.text.JTextComponent.class)) {
            texts.add(t.getText());
        }
        assertTrue(texts.toString(), texts.contains(order.getOrderInfo().getPATSId()));
        assertTrue(texts.toString(), texts.contains("Working"));
        assertTrue(texts.toString(), texts.contains("5"));
    }

    @Test
    public void settingsAreSavedAndLoadedUnderTheToolsNode() throws Exception {
        StatusTool tool = StatusTestSupport.startTool();
        assertEquals(2, tool.getSettingsScreens().size());
        // A node name unique to this run, removed at the end so stored values do not carry over.
        java.util.prefs.Preferences node = java.util.prefs.Preferences.userRoot().node("status-test-" + System.nanoTime());
        // The current count is kept so it can be restored after the round trip.
        int flashes = tool.getNumberOfFlashes();
        tool.setNumberOfFlashes(5);
        tool.setMultiRecap(true);
        tool.saveState(node);
        // Values are changed before loadState, so the assertions prove they were read back from
        // the node.
        tool.setNumberOfFlashes(1);
        tool.setMultiRecap(false);
        tool.loadState(node);
        assertEquals(5, tool.getNumberOfFlashes());
        assertTrue(tool.isMultiRecap());
        tool.setNumberOfFlashes(flashes);
        tool.setMultiRecap(false);
        node.removeNode();
    }

    @Test
    public void exportWritesTheOrdersAndMarksThemExported() throws Exception {
        StatusTestSupport.startTool();
        Order order = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC2", 2, 1200, 6);
        StatusFrame frame = StatusTestSupport.open();
        // Used only for its unique path.
        final java.io.File file = java.io.File.createTempFile("status-export", ".txt");
        file.delete(); // a new file: no overwrite question
        // The user answers the export dialog (export all) with OK and saves as the file.
        Thread user = StatusTestSupport.answerDialogs(file);
        // press returns once the click handler is done; the answering thread approves the dialogs
        // meanwhile, so the file is read afterwards.
        StatusTestSupport.press(frame, "Export");
        user.interrupt();

        String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        file.delete();
        assertTrue(text, text.contains(order.getOrderInfo().getPATSId()));
        // Exporting must also record the order in the session's export context.
        assertTrue(com.peltalor.generalgui.ui.context.SessionContext.getSessionContext().getOrderExportContext().isOrderExported(order));
    }

}
