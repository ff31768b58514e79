// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.layoutmanagers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Centres the children at their preferred size along the chosen axis (both, x or y); along the
 * other axis they fill the container. Several children are stacked (y) or lined up (x).
 */
public class CenterLayout implements LayoutManager {
    public enum Axis {
        CENTER_X_AXIS,
        CENTER_Y_AXIS,
        CENTER_BOTH
    }

    private final Axis axis;

    public CenterLayout() {
        this(Axis.CENTER_BOTH);
    }

    public CenterLayout(Axis axis) {
        this.axis = axis == null ? Axis.CENTER_BOTH : axis;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            int w = 0;
            int h = 0;
            for (Component c : parent.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = c.getPreferredSize();
                if (axis == Axis.CENTER_X_AXIS) {
                    w += d.width;
                    h = Math.max(h, d.height);
                } else {
                    w = Math.max(w, d.width);
                    h += d.height;
                }
            }
            Insets in = parent.getInsets();
            return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
        }
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int aw = parent.getWidth() - in.left - in.right;
            int ah = parent.getHeight() - in.top - in.bottom;
            Dimension pref = preferredLayoutSize(parent);
            int totalW = pref.width - in.left - in.right;
            int totalH = pref.height - in.top - in.bottom;
            int x = in.left + (axis == Axis.CENTER_Y_AXIS ? 0 : Math.max(0, (aw - totalW) / 2));
            int y = in.top + (axis == Axis.CENTER_X_AXIS ? 0 : Math.max(0, (ah - totalH) / 2));
            for (Component c : parent.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = c.getPreferredSize();
                if (axis == Axis.CENTER_X_AXIS) {
                    c.setBounds(x, in.top, d.width, ah);
                    x += d.width;
                } else if (axis == Axis.CENTER_Y_AXIS) {
                    c.setBounds(in.left, y, aw, d.height);
                    y += d.height;
                } else {
                    int w = Math.min(d.width, aw);
                    c.setBounds(in.left + Math.max(0, (aw - w) / 2), y, w, d.height);
                    y += d.height;
                }
            }
        }
    }
}
