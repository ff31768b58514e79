/*
 * Drives the settings tool end to end through its Swing screens, the way a user would. One session
 * and main frame are started once for the class. Each test opens the single settings window by
 * clicking the toolbar button, selects tree nodes to bring up a screen, and finds buttons by their
 * text or tooltip. It clicks them on the event thread, then checks the stored preferences, price
 * alarms, time zones or the program's toolbar. `flush` runs between steps so that work queued by
 * the handlers has finished before anything is asserted. `EETraderSettingsFrame.getInstance()`
 * hands back the same window to every test, so tests that change shared settings put them back in
 * `finally` blocks.
 */
package com.peltalor.tools.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.PriceAlarm;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.treetable.JTreeTable;
import com.peltalor.util.TimeZoneConverter;

public class SettingsToolTest {

    /**
     * Labels and node names are looked up in the same resource bundle the screens use, so the
     * tests match the shown text rather than fixed strings.
     */
    private static final ResourceBundle UI = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static Session session;
    /**
     * Set only after `start` has registered the tools; every helper that reads the tooltip depends
     * on that order.
     */
    private static SettingsTool tool;

    @BeforeClass
    public static void start() throws Exception {
        // The session is started before the tools are registered and the main frame is built on
        // the event thread.
        session = EETraderMain.startSession();
        EventQueue.invokeAndWait(() -> {
            // Only these five tools are registered, so the Tools node later lists exactly DOM,
            // Grid, Positions and Status besides the settings tool itself.
            EETraderMain.registerTools(Arrays.asList("com.peltalor.tools.dom.DOMTool",
                    "com.peltalor.tools.spreadgrid.GrdTool", "com.peltalor.tools.position.PositionTool",
                    "com.peltalor.tools.status.StatusTool", SettingsTool.class.getName()));
            EETraderMain.createMainFrame().setVisible(true);
        });
        // Lets events queued while the frame was built run before the tool is looked up in the
        // toolbar model.
        flush();
        tool = (SettingsTool) ToolBarModel.getInstance().getTool(SettingsTool.TOOL_NAME);
    }

    /**
     * The first empty task waits for everything already queued; the second waits for tasks those
     * posted in turn, which covers handlers that hand work on one more time.
     */
    static void flush() throws Exception {
        EventQueue.invokeAndWait(() -> { });
        EventQueue.invokeAndWait(() -> { });
    }

    /**
     * A pre-order walk that includes `c` itself, so `get(0)` is the first match from the top down.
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

    /**
     * Returns the first button whose text or tooltip equals the string, so a label used twice
     * resolves to the one found first. It fails the test with the missing label instead of
     * returning null.
     */
    static AbstractButton button(Component w, String textOrTip) {
        for (AbstractButton b : find(w, AbstractButton.class)) {
            if (textOrTip.equals(b.getText()) || textOrTip.equals(b.getToolTipText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + textOrTip);
    }

    /** Opens the settings from the toolbar button, as the user does. */
    static EETraderSettingsFrame open() throws Exception {
        // The click runs on the event thread. `getInstance` then returns the frame the click
        // opened or brought forward.
        EventQueue.invokeAndWait(() -> button(EETraderMain.getToolBar(), tool.getTooltip()).doClick());
        flush();
        return EETraderSettingsFrame.getInstance();
    }

    /** Selects the tree node with that path of names and gives the screen shown. */
    static Component show(EETraderSettingsFrame f, String... names) throws Exception {
        JTree tree = find(f, JTree.class).get(0);
        // The path holds the root plus one node per name. For example, `show(f, toolsName,
        // "Grid")` builds `[root, tools node, Grid node]`.
        Object[] path = new Object[names.length + 1];
        Object node = path[0] = tree.getModel().getRoot();
        for (int i = 0; i < names.length; i++) {
            node = path[i + 1] = child(tree.getModel(), node, names[i]);
        }
        EventQueue.invokeAndWait(() -> tree.setSelectionPath(new TreePath(path)));
        // The shown screen is taken as the viewport view of the scroll pane on the right of the
        // first split pane; anything else there fails the cast.
        return ((JScrollPane) find(f, JSplitPane.class).get(0).getRightComponent()).getViewport().getView();
    }

    /** Shows the tools screen and gives its toolbar list (the ordering panel that is not the menu's). */
    static TradingToolsSettingsScreen.OrderingSettingsPanel toolbarList(EETraderSettingsFrame f) throws Exception {
        // The tools screen holds two ordering panels. The one with `isMenu` false is the toolbar
        // list, and `get()` throws if there is none.
        return find(show(f, UI.getString("ToolsNode")), TradingToolsSettingsScreen.OrderingSettingsPanel.class)
                .stream().filter(p -> !p.isMenu).findFirst().get();
    }

    /**
     * Children are matched by their `toString()` text, and the first match wins.
     */
    static Object child(TreeModel m, Object node, String name) {
        for (int i = 0; i < m.getChildCount(node); i++) {
            if (name.equals(m.getChild(node, i).toString())) {
                return m.getChild(node, i);
            }
        }
        throw new AssertionError("no node " + name + " under " + node);
    }

    /**
     * Called with no names, this lists the root's children.
     */
    static List<String> children(EETraderSettingsFrame f, String... names) {
        TreeModel m = find(f, JTree.class).get(0).getModel();
        Object node = m.getRoot();
        for (String n : names) {
            node = child(m, node, n);
        }
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < m.getChildCount(node); i++) {
            l.add(m.getChild(node, i).toString());
        }
        return l;
    }

    static void press(EETraderSettingsFrame f, String key) throws Exception {
        // Dialog button keys come from the `GuiUtils` bundle, not the UI bundle used for screen
        // labels.
        EventQueue.invokeAndWait(() -> button(f, GuiUtils.getResourceBundle().getString(key)).doClick());
        flush();
    }

    /** Presses the button and answers the confirmation with OK. */
    static void pressAndConfirm(AbstractButton b) throws Exception {
        // `invokeLater` is used because the confirmation dialog is modal. Clicking inside
        // `invokeAndWait` would block this thread until the dialog closed, so instead the loop
        // polls for the dialog from the test thread.
        EventQueue.invokeLater(b::doClick);
        // Up to 100 polls of 50 ms each, about five seconds, before the test fails.
        for (int i = 0; i < 100; i++) {
            for (Window win : Window.getWindows()) {
                if (win instanceof JDialog && win.isShowing()) {
                    // The first button found in the dialog is the one clicked as OK.
                    AbstractButton ok = find(win, AbstractButton.class).get(0);
                    EventQueue.invokeAndWait(ok::doClick);
                    flush();
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no confirmation shown");
    }

    /** The toolbar button (enabled once loaded) opens the one settings window with its tree. */
    @Test
    public void opensFromTheToolbarWithTheSettingsTree() throws Exception {
        assertTrue(button(EETraderMain.getToolBar(), tool.getTooltip()).isEnabled());
        EETraderSettingsFrame f = open();
        // Activating the tool again gives back the already open frame, not a second one.
        assertSame(f, tool.activate((Tradable) null));
        assertTrue(DesktopController.getInstance().getActiveDesktop().contains(f));
        assertEquals(Arrays.asList(UI.getString("AlertsBorderTitle"), UI.getString("MouseSettingsNode"),
                UI.getString("NotificationsLevelTab"), UI.getString("PricesNode"), UI.getString("ConfigNode"),
                UI.getString("LogNode"), UI.getString("ApiSettingsName")), children(f, UI.getString("GeneralTab")));
        // Only the count of contract screens is fixed here, not their names.
        assertEquals(12, children(f, UI.getString("ContractTab")).size());
        assertEquals(Arrays.asList("DOM", "Grid", "Positions", "Status"), children(f, UI.getString("ToolsNode")));
        // Selecting the Grid node shows the settings screen supplied by the grid tool.
        assertTrue(show(f, UI.getString("ToolsNode"), "Grid") instanceof com.peltalor.tools.spreadgrid.GrdSettingsScreen);
    }

    /** Dom, Positions and Status show their General screen on the tool's own node, with no blank child. */
    @Test
    public void toolsGeneralScreenIsOnTheToolsOwnNode() throws Exception {
        EETraderSettingsFrame f = open();
        for (String t : Arrays.asList("DOM", "Positions", "Status")) {
            // A blank-named child would be a separate node for the General screen; each tool must
            // have none.
            assertFalse(t, children(f, UI.getString("ToolsNode"), t).contains(""));
            assertEquals(t, "General", show(f, UI.getString("ToolsNode"), t).getName());
        }
    }

    /** Apply writes the general preferences as one batch; Cancel discards and closes. */
    @Test
    public void applyWritesGeneralPreferencesCancelDiscards() throws Exception {
        EETraderSettingsFrame f = open();
        Component general = show(f, UI.getString("GeneralTab"));
        // The current values are kept so the `finally` block can restore them for later tests.
        boolean auto = GUISettings.getGeneralSettings().getAutoComplete();
        boolean pull = GUISettings.getGeneralSettings().getPullAllEnabled();
        List<String> events = new ArrayList<String>();
        // Records every changed property name, so the test can count how many GENERAL events one
        // Apply fires.
        GUISettings.getSettings().addPropertyChangeListener(e -> events.add(e.getPropertyName()));
        EventQueue.invokeAndWait(() -> {
            button(general, UI.getString("SettingsEnableAutoComplete")).doClick();
            button(general, UI.getString("EnablePullAll")).doClick();
        });
        press(f, "Apply");
        try {
            assertEquals(!auto, GUISettings.getGeneralSettings().getAutoComplete());
            assertEquals(!pull, GUISettings.getGeneralSettings().getPullAllEnabled());
            // Two options changed, but exactly one GENERAL event is expected, so Apply writes them
            // as a single batch.
            assertEquals(1, events.stream().filter(GUISettings.GENERAL::equals).count());

            // The checkbox is toggled back and then discarded by Cancel, so the stored value stays
            // at the applied `!auto`.
            EventQueue.invokeAndWait(() -> button(general, UI.getString("SettingsEnableAutoComplete")).doClick());
            press(f, "Cancel");
            assertEquals(!auto, GUISettings.getGeneralSettings().getAutoComplete());
            assertFalse(DesktopController.getInstance().getActiveDesktop().contains(f));
        } finally {
            // Restores the values directly in the settings rather than through the window.
            GUISettings.getGeneralSettings().setAutoComplete(auto);
            GUISettings.getGeneralSettings().setPullAllEnabled(pull);
        }
    }

    /** Alert boxes, messages to front and the hung-prism seconds are committed by OK. */
    @Test
    public void alertsAreCommittedByOk() throws Exception {
        EETraderSettingsFrame f = open();
        Component alerts = show(f, UI.getString("GeneralTab"), UI.getString("AlertsBorderTitle"));
        boolean front = GUISettings.getGeneralSettings().getMessagesToFront();
        boolean fills = GUISettings.getGeneralSettings().getDisplayFillAlerts();
        EventQueue.invokeAndWait(() -> {
            button(alerts, UI.getString("MessagesToFront")).doClick();
            button(alerts, UI.getString("DisplayFillAlerts")).doClick();
            // The hung-prism spinner is the one whose tooltip is the HungPrismText label. `get()`
            // fails the test if it is missing.
            find(alerts, JSpinner.class).stream().filter(s -> UI.getString("HungPrismText").equals(s.getToolTipText()))
                    .findFirst().get().setValue(45);
        });
        press(f, "OK");
        try {
            assertEquals(!front, GUISettings.getGeneralSettings().getMessagesToFront());
            assertEquals(!fills, GUISettings.getGeneralSettings().getDisplayFillAlerts());
            assertEquals(45, GUISettings.getGeneralSettings().getHungPrismAlertTime());
        } finally {
            GUISettings.getGeneralSettings().setMessagesToFront(front);
            GUISettings.getGeneralSettings().setDisplayFillAlerts(fills);
        }
    }

    /** A contract's commission and price alarm from the tree table reach the contract settings and alarm. */
    @Test
    public void contractTableWritesCommissionAndAlarm() throws Exception {
        EETraderSettingsFrame f = open();
        // Shows the first screen under the contract node; its tree table model is where commission
        // and alarm edits go.
        Component contracts = show(f, UI.getString("ContractTab"), children(f, UI.getString("ContractTab")).get(0));
        EETraderContractSettingsModel m = (EETraderContractSettingsModel) find(contracts, JTreeTable.class).get(0).getTreeTableModel();
        // Takes the first tradable whose code starts with "CL" and looks it up again by that code.
        Tradable cl = session.getRefDataManager().getTradableFromCode(
                session.getRefDataManager().getTradableList().stream().filter(t -> t.getCode().startsWith("CL")).findFirst().get().getCode());
        // Clearing both limits means any low alarm found after Apply came from this test.
        PriceAlarm.createPriceAlarm(cl).setHighAndLow(null, false, null, false); // no alarm yet
        DefaultMutableTreeNode node = node(m, cl);
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
        EventQueue.invokeAndWait(() -> {
            // The parent gets 2.5 and the contract 0.0. The assertion after Apply expects 2.5 for
            // the contract, because a zero commission falls back to the parent's.
            m.setValueAt(2.5d, parent, EETraderContractSettingsModel.COMMISSION_COLUMN);
            m.setValueAt(0.0d, node, EETraderContractSettingsModel.COMMISSION_COLUMN);
            m.setValueAt(Boolean.TRUE, node, EETraderContractSettingsModel.LOWPRICE_SET_COLUMN);
        });
        press(f, "Apply");
        assertEquals("a zero commission is the default: the parent's applies", 2.5,
                GUISettings.getContractSettings().getCommission(cl), 1e-9);
        assertTrue(PriceAlarm.getPriceAlarm(cl).isLowSet());

        // The price is built through the tradable so it carries that contract's price form. Only
        // the low value is changed; the earlier tick must survive.
        EventQueue.invokeAndWait(() -> m.setValueAt(cl.getPriceFor(Double.valueOf(70.0)), node, EETraderContractSettingsModel.LOWPRICE_COLUMN));
        press(f, "Apply");
        assertEquals(70.0, PriceAlarm.getPriceAlarm(cl).getLow().getPrice(), 1e-9);
        assertTrue("the ticked flag stays ticked", PriceAlarm.getPriceAlarm(cl).isLowAlarmSet());
        // Closes the window without keeping further changes, so the next test opens it clean.
        press(f, "Cancel");
    }

    /**
     * A depth-first search from the root that compares user objects by identity, so an equal but
     * distinct object is not found.
     */
    static DefaultMutableTreeNode node(TreeModel m, Object userObject) {
        java.util.Enumeration<?> e = ((DefaultMutableTreeNode) m.getRoot()).depthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            if (n.getUserObject() == userObject) {
                return n;
            }
        }
        throw new AssertionError("no node for " + userObject);
    }

    /** An exchange time-zone row is added and saved; the STAS row stays. */
    @Test
    public void timeZoneRowsAreSaved() throws Exception {
        EETraderSettingsFrame f = open();
        Component zones = show(f, UI.getString("GeneralTab"), UI.getString("ConfigNode"));
        JTable table = find(zones, JTable.class).get(0);
        // Add appends a row whose exchange column holds the newExchange placeholder, which the
        // next lines overwrite.
        EventQueue.invokeAndWait(() -> button(zones, UI.getString("addTip")).doClick());
        assertEquals(UI.getString("newExchange"), table.getModel().getValueAt(table.getRowCount() - 1, 0));
        EventQueue.invokeAndWait(() -> table.setValueAt("CME", table.getRowCount() - 1, 0));
        press(f, "OK");
        assertNotNull(TimeZoneConverter.getTimeZoneConverter().getTimeZone("CME"));
        // The new exchange gets a zone whose raw offset equals UTC's, the value a freshly added
        // row keeps when only its name is edited.
        assertEquals(TimeZone.getTimeZone("UTC").getRawOffset(), TimeZoneConverter.getTimeZoneConverter().getTimeZone("CME").getRawOffset());
        // Saving the table leaves the STAS entry mapped to the default zone.
        assertEquals(TimeZone.getDefault(), TimeZoneConverter.getTimeZoneConverter().getTimeZone(TimeZoneConverter.STAS));
    }

    /** Moving a tool in the toolbar list reorders the program's toolbar. */
    @Test
    public void arrangingTheToolbarChangesTheProgramsToolbar() throws Exception {
        EETraderSettingsFrame f = open();
        TradingToolsSettingsScreen.OrderingSettingsPanel toolbar = toolbarList(f);
        TradingTool first = (TradingTool) toolbar.selectedModel.getElementAt(0);
        // The first two toolbar entries are captured before the move so their locations can be
        // checked afterwards.
        TradingTool second = (TradingTool) toolbar.selectedModel.getElementAt(1);
        EventQueue.invokeAndWait(() -> {
            toolbar.selected.setSelectedIndex(1);
            // With index 1 selected, Up swaps it with index 0. After OK, the former second tool is
            // at location 0 and the former first at 1.
            toolbar.up.doClick();
        });
        press(f, "OK");
        assertEquals(0, second.getToolbarLocation());
        assertEquals(1, first.getToolbarLocation());
        // The program's toolbar is rebuilt in the new order, so its first component carries the
        // former second tool's tooltip.
        assertEquals(second.getTooltip(), ((AbstractButton) EETraderMain.getToolBar().getComponent(0)).getToolTipText());
    }

    /** Defaults on the tools screen lists the default toolbar tools in the program's order. */
    @Test
    public void toolbarDefaultsKeepTheProgramsOrder() throws Exception {
        EETraderSettingsFrame f = open();
        TradingToolsSettingsScreen.OrderingSettingsPanel toolbar = toolbarList(f);
        // Defaults, confirmed in the dialog, resets the screen on view, here the tools screen with
        // its toolbar list.
        pressAndConfirm(button(f, UI.getString("SettingsDefaultsButton")));
        List<Object> expected = new ArrayList<Object>();
        ToolBarModel model = ToolBarModel.getInstance();
        for (int i = 0; i < model.getSize(); i++) {
            if (model.getElementAt(i) instanceof TradingTool) {
                TradingTool t = (TradingTool) model.getElementAt(i);
                // The expected list holds floatable tools that have a default toolbar location of
                // zero or more, in the order of the toolbar model.
                if (t.isFloatable() && t.getDefaultToolbarLocation() >= 0) {
                    expected.add(t);
                }
            }
        }
        // Guards against passing when there are too few tools for the order to matter.
        assertTrue(expected.size() > 1);
        assertEquals(expected, Arrays.asList(toolbar.selectedModel.toArray()));
        press(f, "Cancel");
    }

    /** A tool taken off the toolbar list leaves the program's toolbar after Apply. */
    @Test
    public void toolTakenOffTheToolbarLeavesIt() throws Exception {
        EETraderSettingsFrame f = open();
        TradingToolsSettingsScreen.OrderingSettingsPanel toolbar = toolbarList(f);
        TradingTool grid = (TradingTool) ToolBarModel.getInstance().getTool("Grid");
        int at = grid.getToolbarLocation();
        EventQueue.invokeAndWait(() -> {
            // Selects the Grid entry without scrolling, and Remove takes it off the list.
            toolbar.selected.setSelectedValue(grid, false);
            toolbar.remove.doClick();
        });
        press(f, "Apply");
        try {
            // A location of -1 means the tool is not on the toolbar, and no toolbar button carries
            // its tooltip any more.
            assertEquals(-1, grid.getToolbarLocation());
            assertTrue(find(EETraderMain.getToolBar(), AbstractButton.class).stream().noneMatch(b -> grid.getTooltip().equals(b.getToolTipText())));
        } finally {
            press(f, "Cancel");
            // Cancel alone would not undo the applied removal, so the saved location is set back
            // directly.
            grid.setToolbarLocation(at);
        }
    }

    /** In a JTrader session OK and Cancel close the settings' own frame; the main window stays. */
    @Test
    public void jtraderOkAndCancelKeepTheMainWindow() throws Exception {
        // Opens and cancels first, so a frame left open on the main desktop by an earlier test
        // does not affect this one.
        press(open(), "Cancel"); // not left on the main desktop by another test
        // The same instance is returned by every later `open()`, so `f` is the frame that each
        // loop pass reopens.
        EETraderSettingsFrame f = EETraderSettingsFrame.getInstance();
        boolean auto = GUISettings.getGeneralSettings().getAutoComplete();
        // A system property switches the session kind, and it is cleared in `finally` so other
        // tests keep the default kind.
        System.setProperty(SessionContext.SESSION_KIND_PROPERTY, SessionContext.KIND_JTRADER);
        try {
            // Trace: the OK pass toggles auto-complete and commits it, giving `!auto`. The Cancel
            // pass reloads `!auto`, toggles it back to `auto`, and discards that, so `!auto` still
            // holds.
            for (String key : Arrays.asList("OK", "Cancel")) {
                Component general = show(open(), UI.getString("GeneralTab"));
                EventQueue.invokeAndWait(() -> button(general, UI.getString("SettingsEnableAutoComplete")).doClick());
                press(f, key);
                assertTrue(EETraderMain.getMainFrame().isShowing());
                assertFalse(f.isShowing());
                assertEquals(!auto, GUISettings.getGeneralSettings().getAutoComplete());
            }
        } finally {
            System.clearProperty(SessionContext.SESSION_KIND_PROPERTY);
            GUISettings.getGeneralSettings().setAutoComplete(auto);
            // Removes the frame from its desktop, the usual way it is closed outside this session
            // kind.
            EventQueue.invokeAndWait(() -> f.getDesktop().removeWindow(f)); // closed the EETrader way again
        }
    }

    /** Defaults resets the screen on view after confirmation; Global defaults every screen. */
    @Test
    public void defaultsResetAfterConfirmation() throws Exception {
        EETraderSettingsFrame f = open();
        Component general = show(f, UI.getString("GeneralTab"));
        AbstractButton auto = button(general, UI.getString("SettingsEnableAutoComplete"));
        // Ticked first so that Defaults visibly clears it; the default for auto-complete is
        // unticked.
        EventQueue.invokeAndWait(() -> auto.setSelected(true));
        pressAndConfirm(button(f, UI.getString("SettingsDefaultsButton")));
        assertFalse(auto.isSelected());
        Component alerts = show(f, UI.getString("GeneralTab"), UI.getString("AlertsBorderTitle"));
        AbstractButton front = button(alerts, UI.getString("MessagesToFront"));
        EventQueue.invokeAndWait(() -> {
            auto.setSelected(true);
            // The alert option is set opposite to its default so that Global defaults has
            // something to change.
            front.setSelected(!GUISettings.getGeneralSettings().getDefaultMessagesToFront());
        });
        // Global defaults resets every screen, including the General screen that is not on view.
        pressAndConfirm(button(f, UI.getString("SettingsGlobalDefaultsButton")));
        assertFalse(auto.isSelected());
        assertEquals(GUISettings.getGeneralSettings().getDefaultMessagesToFront(), front.isSelected());
        press(f, "Cancel");
    }

    /** A settings tool made on a loaded session loads once it is registered. */
    @Test
    public void toolMadeOnALoadedSessionLoadsOnceRegistered() throws Exception {
        assertTrue(session.isLoaded());
        SettingsTool[] made = new SettingsTool[1];
        EventQueue.invokeAndWait(() -> {
            made[0] = new SettingsTool();
            // `assertNull` fails with "enabled too early" if the new tool's button is enabled
            // while it is being built on the event thread.
            assertNull(made[0].getToolBarButton(DesktopController.getInstance()).isEnabled() ? "enabled too early" : null);
        });
        // The queued loading step runs here; only after it does the tooltip come from the resource
        // bundle.
        flush();
        assertEquals(UI.getString("SettingsTabTip"), made[0].getTooltip());
    }
}
