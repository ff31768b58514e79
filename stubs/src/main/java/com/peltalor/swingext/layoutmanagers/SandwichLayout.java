// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.layoutmanagers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the children out in one row; child i gets percentages[i] percent of the width (children
 * past the array share what is left). hgap between children, vgap above and below. A second
 * argument of 7 (the orientation, as 001_tools' TicketLayout names it) stacks the children
 * instead, sharing the height the same way, the third argument then the gap between them.
 */
public class SandwichLayout implements LayoutManager {
    private final int[] percentages;
    private final int hgap;
    private final int vgap;
    private final boolean stacked;

    public SandwichLayout(int[] percentages, int hgap, int vgap) {
        this.percentages = percentages == null ? new int[0] : percentages.clone();
        this.stacked = hgap == 7;
        this.hgap = stacked ? vgap : hgap;
        this.vgap = stacked ? 0 : vgap;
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
                if (stacked) d = new Dimension(d.height, d.width);
                int pct = i < percentages.length ? percentages[i] : 0;
                if (pct > 0) {
                    width = Math.max(width, d.width * 100 / pct);
                } else {
                    width += d.width;
                }
                height = Math.max(height, d.height);
            }
            Insets in = parent.getInsets();
            width += Math.max(0, n - 1) * hgap;
            height += 2 * vgap;
            return stacked ? new Dimension(height + in.left + in.right, width + in.top + in.bottom)
                    : new Dimension(width + in.left + in.right, height + in.top + in.bottom);
        }
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int n = parent.getComponentCount();
            int length = stacked ? parent.getHeight() - in.top - in.bottom : parent.getWidth() - in.left - in.right;
            int avail = length - Math.max(0, n - 1) * hgap;
            int h = (stacked ? parent.getWidth() - in.left - in.right : parent.getHeight() - in.top - in.bottom) - 2 * vgap;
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
            int x = 0;
            for (int i = 0; i < n; i++) {
                int pct = i < percentages.length ? percentages[i] : restPct;
                int w = i == n - 1 ? length - x : avail * pct / 100;
                if (stacked) {
                    parent.getComponent(i).setBounds(in.left + vgap, in.top + x, Math.max(0, h), Math.max(0, w));
                } else {
                    parent.getComponent(i).setBounds(in.left + x, in.top + vgap, Math.max(0, w), Math.max(0, h));
                }
                x += w + hgap;
            }
        }
    }
}
