// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

/**
 * An Action with a name, long description, icon and tool tip, which can add itself to panels and
 * menus. A "boolean" action (one whose SELECTED_KEY has been set) shows as a toggle button or a
 * check box menu item and keeps its state in SELECTED_KEY.
 */
public abstract class BasicAction extends AbstractAction {

    public BasicAction() {
        super();
    }

    public BasicAction(String name) {
        super(name);
    }

    public BasicAction(String name, Icon icon) {
        super(name, icon);
    }

    public BasicAction(String name, String longDescription, Icon icon) {
        super(name, icon);
        if (longDescription != null) {
            putValue(LONG_DESCRIPTION, longDescription);
        }
    }

    public BasicAction(String name, String longDescription, Icon icon, String toolTip) {
        this(name, longDescription, icon);
        if (toolTip != null) {
            putValue(SHORT_DESCRIPTION, toolTip);
        }
    }

    public String getName() {
        return (String) getValue(NAME);
    }

    public boolean getBooleanValue() {
        return Boolean.TRUE.equals(getValue(SELECTED_KEY));
    }

    public void setBooleanValue(boolean b) {
        putValue(SELECTED_KEY, Boolean.valueOf(b));
    }

    /** True once the action has a selected state (it is a toggle). */
    public boolean isBooleanAction() {
        return getValue(SELECTED_KEY) != null;
    }

    /**
     * Whether the action's enabled state is driven by a proxy (the host lets a focused component
     * enable it). It does not enable or disable the action itself: the callers make live buttons
     * with setProxyEnabled(false). The stand-in has no proxy, so it only records the choice.
     */
    public void setProxyEnabled(boolean enabled) {
        putValue("proxyEnabled", Boolean.valueOf(enabled));
    }

    public ActionListener getActionListener() {
        return this;
    }

    /** A button for this action (a toggle button for a boolean action). */
    public AbstractButton createButton() {
        AbstractButton b = isBooleanAction() ? new JToggleButton(this) : new JButton(this);
        if (getValue(SMALL_ICON) != null && getValue(NAME) == null) {
            b.setText(null);
        }
        return b;
    }

    /** A menu item for this action (a check box item for a boolean action). */
    public JMenuItem createMenuItem() {
        return isBooleanAction() ? new JCheckBoxMenuItem(this) : new JMenuItem(this);
    }

    public AbstractButton addTo(Container container) {
        if (container instanceof JPopupMenu) {
            return addTo((JPopupMenu) container);
        }
        if (container instanceof JMenu) {
            JMenuItem item = createMenuItem();
            ((JMenu) container).add(item);
            return item;
        }
        AbstractButton b = createButton();
        container.add(b);
        container.revalidate();
        return b;
    }

    public AbstractButton addTo(Container container, Object constraints) {
        AbstractButton b = createButton();
        container.add(b, constraints);
        container.revalidate();
        return b;
    }

    public AbstractButton addTo(Container container, GridBagConstraints constraints) {
        return addTo(container, (Object) constraints);
    }

    public JMenuItem addTo(JPopupMenu menu) {
        JMenuItem item = createMenuItem();
        menu.add(item);
        return item;
    }

    public JMenuItem addTo(JMenu menu) {
        JMenuItem item = createMenuItem();
        menu.add(item);
        return item;
    }

    /** Copies every key of another action into this one. */
    public void copyValues(Action other) {
        for (Object key : ((AbstractAction) other).getKeys()) {
            putValue((String) key, other.getValue((String) key));
        }
    }
}
