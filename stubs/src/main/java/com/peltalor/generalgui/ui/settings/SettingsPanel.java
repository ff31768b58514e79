// Stand-in for the host's class com.peltalor.generalgui.ui.settings.SettingsPanel (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.awt.LayoutManager;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import com.peltalor.util.font.ScreenAdapter;

/**
 * One block of a settings screen. A screen registers its panels and calls {@link #load()},
 * {@link #commit()}, {@link #abort()} and {@link #resetToDefaults(boolean)} on each of them.
 */
public class SettingsPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    protected static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    protected static final boolean IS_4K_DISPLAY = ScreenAdapter.is4kDispaly();

    protected final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
    protected final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
    protected final GUITradingSettings tradingSettings = GUISettings.getTradingSettings();
    protected final GUIContractSettings contractSettings = GUISettings.getContractSettings();

    public SettingsPanel() {
        super();
    }

    public SettingsPanel(LayoutManager layout) {
        super(layout);
    }

    /** Shows the stored values. */
    public void load() {
    }

    /** Stores the values shown. */
    public void commit() {
    }

    /** Drops the edits. */
    public void abort() {
    }

    /** Shows the default values (stored on the next commit). */
    public void resetToDefaults(boolean globalReset) {
    }
}
