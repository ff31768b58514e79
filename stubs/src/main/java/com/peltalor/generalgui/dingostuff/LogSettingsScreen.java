// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.dingostuff;

import java.awt.FlowLayout;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import com.peltalor.generalgui.ui.settings.SettingsScreen;

/**
 * Settings page for logging: the level of the program's log (log4j root logger), kept in
 * java.util.prefs and applied at commit.
 */
public class LogSettingsScreen extends SettingsScreen {
    private static final long serialVersionUID = 1L;

    public static final String PREFS_NODE = "com/peltalor/generalgui/logging";
    public static final String LEVEL_KEY = "level";
    public static final String DEFAULT_LEVEL = "INFO";
    private static final String[] LEVELS = { "ERROR", "WARN", "INFO", "DEBUG" };

    private final JComboBox<String> levelCombo = new JComboBox<String>(LEVELS);

    public LogSettingsScreen() {
        super(new FlowLayout(FlowLayout.LEFT));
        add(new JLabel("Log level"));
        add(levelCombo);
        load();
    }

    private static Preferences node() {
        return Preferences.userRoot().node(PREFS_NODE);
    }

    /** The stored level (INFO when none was stored). */
    public static String getStoredLevel() {
        return node().get(LEVEL_KEY, DEFAULT_LEVEL);
    }

    /** Applies the stored level to the root logger (the host calls this at start). */
    public static void applyStoredLevel() {
        Logger.getRootLogger().setLevel(Level.toLevel(getStoredLevel(), Level.INFO));
    }

    @Override
    public void load() {
        super.load();
        levelCombo.setSelectedItem(getStoredLevel());
    }

    @Override
    public void commit() {
        super.commit();
        String level = (String) levelCombo.getSelectedItem();
        node().put(LEVEL_KEY, level == null ? DEFAULT_LEVEL : level);
        try {
            node().flush();
        } catch (java.util.prefs.BackingStoreException e) {
            Logger.getLogger(LogSettingsScreen.class).warn("Cannot store the log level: " + e);
        }
        applyStoredLevel();
    }

    @Override
    public void abort() {
        super.abort();
        levelCombo.setSelectedItem(getStoredLevel());
    }

    @Override
    public void resetToDefaults(boolean globalReset) {
        super.resetToDefaults(globalReset);
        levelCombo.setSelectedItem(DEFAULT_LEVEL);
    }
}
