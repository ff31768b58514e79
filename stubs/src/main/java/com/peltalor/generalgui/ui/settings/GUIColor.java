// Stand-in for the host's class com.peltalor.generalgui.ui.settings.GUIColor (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.prefs.Preferences;

/**
 * One user-configurable colour of a tool: a group (usually the tool name), a key, a default and a
 * description shown in the colour settings screen. Changing it fires "color" to its listeners; the
 * tool persists it through {@link #saveState(Preferences)} / {@link #loadState(Preferences)}.
 */
public class GUIColor {

    public static final String COLOR_PROPERTY = "color";

    private final String group;
    private final String key;
    private final Color defaultColor;
    private final String description;
    private Color color;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    public GUIColor(String group, String key, Color defaultColor, String description) {
        this.group = group;
        this.key = key;
        this.defaultColor = defaultColor;
        this.description = description;
        this.color = defaultColor;
    }

    public String getGroup() {
        return group;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public Color getDefaultColor() {
        return defaultColor;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color newColor) {
        Color old = color;
        color = newColor == null ? defaultColor : newColor;
        if (old == null ? color != null : !old.equals(color)) {
            support.firePropertyChange(COLOR_PROPERTY, old, color);
        }
    }

    public boolean isDefault() {
        return color == null ? defaultColor == null : color.equals(defaultColor);
    }

    public void resetToDefault() {
        setColor(defaultColor);
    }

    /** Reads the colour stored under the key (RGB int); the default when nothing is stored. */
    public void loadState(Preferences node) {
        if (node == null) {
            return;
        }
        int def = defaultColor == null ? 0 : defaultColor.getRGB();
        String stored = node.get(key, null);
        if (stored == null) {
            setColor(defaultColor);
        } else {
            setColor(new Color(node.getInt(key, def), true));
        }
    }

    public void saveState(Preferences node) {
        if (node == null) {
            return;
        }
        if (color == null) {
            node.remove(key);
        } else {
            node.putInt(key, color.getRGB());
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    @Override
    public String toString() {
        return description != null ? description : key;
    }
}
