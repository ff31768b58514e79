// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import java.awt.Component;
import java.lang.reflect.Method;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListModel;

import com.peltalor.util.DisplayableObject;
import com.peltalor.util.DisplayableObjectComboBoxModel;

/**
 * A combo box of displayable objects (exchanges, commodities, tradables): shows each object's
 * full (displayType 0) or short (displayType 1) display name; the width is given in characters.
 * An inactive box is disabled.
 */
public class DisplayableObjectComboBox extends JComboBox<Object> {
    private final int displayType;
    private final int columns;

    public DisplayableObjectComboBox(int columns, int displayType) {
        this(columns, displayType, 0);
    }

    public DisplayableObjectComboBox(int columns, int displayType, int rows) {
        super(new DefaultComboBoxModel<Object>());
        this.columns = columns;
        this.displayType = displayType;
        setRenderer(new DisplayRenderer());
        setPrototypeDisplayValue(prototype(columns));
    }

    @SuppressWarnings("rawtypes")
    public DisplayableObjectComboBox(ListModel model, int columns, int displayType) {
        this(columns, displayType, 0);
        setModel(new DisplayableObjectComboBoxModel(model, displayType));
    }

    private static String prototype(int columns) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.max(1, columns); i++) {
            sb.append('M');
        }
        return sb.toString();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setModel(ComboBoxModel model) {
        super.setModel(model);
    }

    /** Enables or disables the box. */
    public void setActive(boolean active) {
        setEnabled(active);
    }

    public boolean isActive() {
        return isEnabled();
    }

    public int getDisplayType() {
        return displayType;
    }

    public int getColumns() {
        return columns;
    }

    /** The text shown for an object. */
    public String getDisplayText(Object value) {
        if (value == null) {
            return "";
        }
        if (displayType == 1 && value instanceof DisplayableObject) {
            return ((DisplayableObject) value).getShortDisplayName();
        }
        String name = displayType == 1 ? "getShortDisplayName" : "getFullDisplayName";
        try {
            Method m = value.getClass().getMethod(name);
            Object o = m.invoke(value);
            if (o != null) {
                return o.toString();
            }
        } catch (Exception e) {
            // fall back to toString
        }
        return value.toString();
    }

    private final class DisplayRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Object shown = value instanceof String ? value : getDisplayText(value);
            return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
        }
    }
}
