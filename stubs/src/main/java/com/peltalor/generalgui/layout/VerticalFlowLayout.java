// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays components out one below the other at their preferred height, from the top. With fill
 * they take the container's width, otherwise their preferred width, aligned left, centre or
 * right.
 */
public class VerticalFlowLayout implements LayoutManager, java.io.Serializable {
    private static final long serialVersionUID = 1L;

    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;

    private final int align;
    private final int hgap;
    private final int vgap;
    private final boolean fill;

    public VerticalFlowLayout() {
        this(LEFT, 5, 5, false);
    }

    public VerticalFlowLayout(int align) {
        this(align, 5, 5, false);
    }

    public VerticalFlowLayout(int align, int hgap, int vgap) {
        this(align, hgap, vgap, false);
    }

    public VerticalFlowLayout(int align, int hgap, int vgap, boolean fill) {
        this.align = align;
        this.hgap = hgap;
        this.vgap = vgap;
        this.fill = fill;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    private Dimension size(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            int w = 0;
            int h = 0;
            int n = 0;
            for (Component c : parent.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                w = Math.max(w, d.width);
                h += d.height;
                n++;
            }
            Insets in = parent.getInsets();
            h += vgap * (n + 1);
            return new Dimension(w + 2 * hgap + in.left + in.right, h + in.top + in.bottom);
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int avail = parent.getWidth() - in.left - in.right - 2 * hgap;
            int y = in.top + vgap;
            for (Component c : parent.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = c.getPreferredSize();
                int w = fill ? avail : Math.min(d.width, Math.max(0, avail));
                int x = in.left + hgap;
                if (!fill && align == CENTER) {
                    x += (avail - w) / 2;
                } else if (!fill && align == RIGHT) {
                    x += avail - w;
                }
                c.setBounds(x, y, w, d.height);
                y += d.height + vgap;
            }
        }
    }
}
