// Stand-in helper for the host's settings groups (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.prefs.Preferences;

/**
 * One group of settings backed by a preferences node. Every setter that changes a value writes it
 * to the node, fires a property change on this group (property = key) and reports the group change
 * to {@link GUISettings}.
 */
abstract class AbstractSettingsGroup {

    protected final Preferences node;
    private final String groupName;
    protected final PropertyChangeSupport support = new PropertyChangeSupport(this);

    AbstractSettingsGroup(Preferences node, String groupName) {
        this.node = node;
        this.groupName = groupName;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener l) {
        support.addPropertyChangeListener(name, l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener l) {
        support.removePropertyChangeListener(name, l);
    }

    protected void changed(String key, Object oldValue, Object newValue) {
        if (Objects.equals(oldValue, newValue)) {
            return;
        }
        support.firePropertyChange(key, oldValue, newValue);
        GUISettings.getSettings().groupChanged(groupName);
    }

    protected boolean getBoolean(String key, boolean def) {
        return node.getBoolean(key, def);
    }

    protected void putBoolean(String key, boolean value, boolean def) {
        boolean old = getBoolean(key, def);
        node.putBoolean(key, value);
        changed(key, old, value);
    }

    protected int getInt(String key, int def) {
        return node.getInt(key, def);
    }

    protected void putInt(String key, int value, int def) {
        int old = getInt(key, def);
        node.putInt(key, value);
        changed(key, old, value);
    }

    protected double getDouble(String key, double def) {
        return node.getDouble(key, def);
    }

    protected void putDouble(String key, double value, double def) {
        double old = getDouble(key, def);
        node.putDouble(key, value);
        changed(key, old, value);
    }

    protected String getString(String key, String def) {
        return node.get(key, def);
    }

    /** A null value removes the key, so the default applies again. */
    protected void putString(String key, String value, String def) {
        String old = getString(key, def);
        if (value == null) {
            node.remove(key);
        } else {
            node.put(key, value);
        }
        changed(key, old, getString(key, def));
    }
}
