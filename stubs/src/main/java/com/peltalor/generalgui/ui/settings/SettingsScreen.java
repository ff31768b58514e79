// Stand-in for the host's class com.peltalor.generalgui.ui.settings.SettingsScreen (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * A page of the settings dialog. It holds registered {@link SettingsPanel}s and passes load,
 * commit, abort and reset to each of them in registration order. Subclasses may override these
 * and call super.
 */
public class SettingsScreen extends JPanel {

    private static final long serialVersionUID = 1L;

    protected static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    protected final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
    protected final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
    protected final GUITradingSettings tradingSettings = GUISettings.getTradingSettings();
    protected final GUIContractSettings contractSettings = GUISettings.getContractSettings();

    private final List<SettingsPanel> panels = new ArrayList<SettingsPanel>();

    /** The UI bundle's text for a key (a colour description, a trade initiator id), else the key. */
    protected static String uiText(String key) {
        return key != null && bundle.containsKey(key) ? bundle.getString(key) : key;
    }

    public SettingsScreen() {
        super();
    }

    public SettingsScreen(LayoutManager layout) {
        super(layout);
    }

    public void registerPanel(SettingsPanel panel) {
        if (panel != null && !panels.contains(panel)) {
            panels.add(panel);
        }
    }

    public List<SettingsPanel> getPanels() {
        return new ArrayList<SettingsPanel>(panels);
    }

    public void load() {
        for (SettingsPanel p : getPanels()) {
            p.load();
        }
    }

    public void commit() {
        for (SettingsPanel p : getPanels()) {
            p.commit();
        }
    }

    public void abort() {
        for (SettingsPanel p : getPanels()) {
            p.abort();
        }
    }

    public void resetToDefaults(boolean globalReset) {
        for (SettingsPanel p : getPanels()) {
            p.resetToDefaults(globalReset);
        }
    }

    /** Builds the screen's panels; the settings dialog calls it once before load(). */
    public void init() {
    }
}
