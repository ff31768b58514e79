/*
 * Builds a singleton settings dialog whose JTabbedPane holds one SettingsScreen per tab: a general
 * tab, a notifications-level tab, a contract tab and one tab for each supported toolbar tool.
 * Every screen put in the tabbed pane is also recorded in tabList, and load, abort and commit each
 * call the matching method on that list in insertion order. Screens are loaded when the pane is
 * attached to a container. They are aborted when the dialog ends with Cancel or a null value, and
 * committed on OK or by the Apply button, with the shared GUISettings flagged as updating while a
 * commit runs.
 */
package com.peltalor.tools.settings;

import com.peltalor.eetrader.ui.toolbar.DesktopTradingTool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.settings.TradeInitiatorSettingsScreen;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JTabbedPane;

public class EETraderSettingsDialogPane extends DialogPane {
    private final static ResourceBundle bundle = java.util.ResourceBundle
            .getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Holds every screen shown in tabbedPane, in the order its tab was added; load, abort and
     * commit walk this list.
     */
    private ArrayList tabList = new ArrayList();

    private JTabbedPane tabbedPane = new JTabbedPane();

    private final static GUISettings settings = GUISettings.getSettings();

    private static EETraderSettingsDialogPane instance;

    /**
     * Creates the one shared pane lazily on the first call; synchronized so two concurrent first
     * calls cannot each build an instance.
     */
    public static synchronized EETraderSettingsDialogPane getInstance() {
        if (instance == null)
            instance = new EETraderSettingsDialogPane();
        return instance;
    }

    private EETraderSettingsDialogPane() {

        addTab("GeneralTab", new EETraderSettingsGeneralTab());

        addTab("TradingTab", new NotificationsLevelSettiingsScreen());

        addTab("ContractTab", new EETraderSettingsContractTab());

        ToolBarModel model = ToolBarModel.getInstance();
        // Walks the toolbar model in its own order and gives unsupported tools no tab. A tool with
        // trade initiators gets a tab titled with its tool name, and any other tool gets a tab
        // titled from the TradeInitiatorTab resource.
        for (int i = 0; i < model.getSize(); i++) {
            DesktopTradingTool tool = (DesktopTradingTool) model.getElementAt(i);
            if (tool.isToolSupported()) {
                if (tool.getTradeInitiators() != null) {
                    TradeInitiatorSettingsScreen tab = new TradeInitiatorSettingsScreen(
                            tool);
                    this.tabList.add(tab);
                    tabbedPane.addTab(tool.getToolName(), tab);
                } else {
                    addTab("TradeInitiatorTab", new TradeInitiatorSettingsScreen(tool));
                }
            }
        }
        setMessage(tabbedPane);
        setOptions(new Object[] { DialogPane.OK_BUTTON,
                new ApplyAction(), DialogPane.CANCEL_BUTTON });

        setPreferredSize(getPreferredSize());

    }

    /**
     * Loads every screen after the superclass wiring, each time the pane is added to a displayable
     * container.
     */
    public void addNotify() {
        super.addNotify();
        load();
    }

    protected boolean createGUI() {
        return false;
    }

    /**
     * Cancel and a null value both abort and OK commits; any other value, such as one from the
     * Apply action, only reaches the superclass.
     */
    public void setValue(Object value) {
        if (value == DialogPane.CANCEL_BUTTON || value == null)
            abort();
        else if (value == DialogPane.OK_BUTTON)
            commit();
        super.setValue(value);
    }

    private void load() {
        Iterator iter = tabList.iterator();
        while (iter.hasNext()) {
            SettingsScreen tab = (SettingsScreen) iter.next();
            tab.load();
        }
    }

    private void abort() {
        Iterator iter = tabList.iterator();
        while (iter.hasNext()) {
            SettingsScreen tab = (SettingsScreen) iter.next();
            tab.abort();
        }
    }

    private void commit() {
        // The updating flag on the shared GUISettings is set before the first screen commits and
        // cleared after the last.
        settings.setUpdating(true);
        Iterator iter = tabList.iterator();
        while (iter.hasNext()) {
            SettingsScreen tab = (SettingsScreen) iter.next();
            tab.commit();
        }
        settings.setUpdating(false);
    }

    /**
     * Registers the screen for load, abort and commit and titles its tab from the bundle; a
     * missing key makes getString throw MissingResourceException.
     */
    private void addTab(String key, SettingsScreen tab) {
        tabList.add(tab);
        tabbedPane.addTab(bundle.getString(key), tab);
    }

    /**
     * Commits every screen but does not go through setValue, so the dialog stays open.
     */
    private class ApplyAction extends BasicAction {
        ApplyAction() {
            super(GuiUtils.getResourceBundle().getString("Apply"), null,
                    ImageManager.getLocalizedApplyIcon());
        }

        public void actionPerformed(ActionEvent evt) {
            commit();
        }
    }

}
