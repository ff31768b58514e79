// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.layoutmanagers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the children out in one row; child i gets percentages[i] percent of the width (children
 * past the array share what is left). hgap between children, vgap above and below.
 */
public class SandwichLayout implements LayoutManager {
    private final int[] percentages;
    private final int hgap;
    private final int vgap;

    public SandwichLayout(int[] percentages, int hgap, int vgap) {
        this.percentages = percentages == null ? new int[0] : percentages.clone();
        this.hgap = hgap;
        this.vgap = vgap;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    private Dimension size(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            int n = parent.getComponentCount();
            int width = 0;
            int height = 0;
            for (int i = 0; i < n; i++) {
                Component c = parent.getComponent(i);
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                int pct = i < percentages.length ? percentages[i] : 0;
                if (pct > 0) {
                    width = Math.max(width, d.width * 100 / pct);
                } else {
                    width += d.width;
                }
                height = Math.max(height, d.height);
            }
            Insets in = parent.getInsets();
            return new Dimension(width + Math.max(0, n - 1) * hgap + in.left + in.right, height + 2 * vgap + in.top + in.bottom);
        }
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int n = parent.getComponentCount();
            int avail = parent.getWidth() - in.left - in.right - Math.max(0, n - 1) * hgap;
            int h = parent.getHeight() - in.top - in.bottom - 2 * vgap;
            int used = 0;
            int unspecified = 0;
            for (int i = 0; i < n; i++) {
                if (i < percentages.length) {
                    used += percentages[i];
                } else {
                    unspecified++;
                }
            }
            int restPct = unspecified > 0 ? Math.max(0, 100 - used) / unspecified : 0;
            int x = in.left;
            for (int i = 0; i < n; i++) {
                int pct = i < percentages.length ? percentages[i] : restPct;
                int w = i == n - 1 ? parent.getWidth() - in.right - x : avail * pct / 100;
                parent.getComponent(i).setBounds(x, in.top + vgap, Math.max(0, w), Math.max(0, h));
                x += w + hgap;
            }
        }
    }
}
