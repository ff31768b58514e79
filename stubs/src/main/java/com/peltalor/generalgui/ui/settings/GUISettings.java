// Stand-in for the host's class com.peltalor.generalgui.ui.settings.GUISettings (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * The application-wide settings: general, trading, display and contract settings. Every group
 * stores its values in java.util.prefs (under the node named by the system property
 * {@code settings.node}, default {@code peltalor/generalgui/settings}) and reports a change to
 * listeners of this object under the group's name ("General", "Trading", "Display", "Contract").
 * While {@link #setUpdating(boolean)} is raised, group changes are collected and fired once per
 * group, as one batch, when it is lowered.
 */
public class GUISettings {

    private static final Logger LOG = Logger.getLogger(GUISettings.class);

    public static final String GENERAL = "General";
    public static final String TRADING = "Trading";
    public static final String DISPLAY = "Display";
    public static final String CONTRACT = "Contract";

    private static GUISettings instance;

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private final Preferences root;
    private GUIGeneralSettings generalSettings;
    private GUITradingSettings tradingSettings;
    private GUIDisplaySettings displaySettings;
    private GUIContractSettings contractSettings;
    private GUISystemSettings systemSettings;

    private boolean updating;
    private final Set<String> pendingGroups = new LinkedHashSet<String>();

    private GUISettings() {
        root = Preferences.userRoot().node(System.getProperty("settings.node", "peltalor/generalgui/settings"));
    }

    public static synchronized GUISettings getSettings() {
        if (instance == null) {
            instance = new GUISettings();
            instance.generalSettings = new GUIGeneralSettings(instance.root.node("general"));
            instance.tradingSettings = new GUITradingSettings(instance.root.node("trading"));
            instance.displaySettings = new GUIDisplaySettings(instance.root.node("display"));
            instance.contractSettings = new GUIContractSettings(instance.root.node("contract"));
            instance.systemSettings = new GUISystemSettings();
        }
        return instance;
    }

    public static GUIGeneralSettings getGeneralSettings() {
        return getSettings().generalSettings;
    }

    public static GUITradingSettings getTradingSettings() {
        return getSettings().tradingSettings;
    }

    public static GUIDisplaySettings getDisplaySettings() {
        return getSettings().displaySettings;
    }

    public static GUIContractSettings getContractSettings() {
        return getSettings().contractSettings;
    }

    public static GUISystemSettings getSystemSettings() {
        return getSettings().systemSettings;
    }

    /** The preferences node all settings groups live under. */
    public Preferences getRootNode() {
        return root;
    }

    public boolean isUpdating() {
        return updating;
    }

    /**
     * Raising the flag starts a batch: group changes are only recorded. Lowering it writes the
     * preferences out and fires one event per changed group.
     */
    public void setUpdating(boolean updating) {
        this.updating = updating;
        if (!updating) {
            flush();
            String[] groups;
            synchronized (pendingGroups) {
                groups = pendingGroups.toArray(new String[0]);
                pendingGroups.clear();
            }
            for (String group : groups) {
                support.firePropertyChange(group, null, group);
            }
        }
    }

    /** Called by a settings group when one of its values changed. */
    void groupChanged(String group) {
        if (updating) {
            synchronized (pendingGroups) {
                pendingGroups.add(group);
            }
        } else {
            flush();
            support.firePropertyChange(group, null, group);
        }
    }

    /** Fires an event under any name (for example "NumbersGroup" or "DOME"), batched like the groups. */
    public void fireSettingsChanged(String name) {
        groupChanged(name);
    }

    private void flush() {
        try {
            root.flush();
        } catch (BackingStoreException e) {
            LOG.warn("Could not write the settings: " + e.getMessage());
        } catch (IllegalStateException e) {
            // node removed: nothing to write
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.removePropertyChangeListener(propertyName, listener);
    }
}
