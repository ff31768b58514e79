// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;

/**
 * A form layout: components are added in pairs, a label then its field, and shown as rows of
 * two columns. The label column is as wide as the widest label; the fields take the rest of the
 * width. A row whose two components are both hidden takes no room. The horizontal alignment
 * (java.awt.Label LEFT, CENTER or RIGHT) places the labels in their column.
 */
public class LabelLayout implements LayoutManager, java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int hgap = 5;
    private int vgap = 2;
    private int horizontalAlignment = Label.LEFT;

    public LabelLayout() {
    }

    public LabelLayout(int hgap, int vgap) {
        this.hgap = hgap;
        this.vgap = vgap;
    }

    public void setHorizontalAlignment(int alignment) {
        this.horizontalAlignment = alignment;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    private static boolean shown(Component c) {
        return c != null && c.isVisible();
    }

    private Dimension size(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            Component[] cs = parent.getComponents();
            int labelW = 0;
            int fieldW = 0;
            int h = 0;
            int rows = 0;
            for (int i = 0; i < cs.length; i += 2) {
                Component l = cs[i];
                Component f = i + 1 < cs.length ? cs[i + 1] : null;
                if (!shown(l) && !shown(f)) {
                    continue;
                }
                Dimension dl = shown(l) ? (preferred ? l.getPreferredSize() : l.getMinimumSize()) : new Dimension();
                Dimension df = shown(f) ? (preferred ? f.getPreferredSize() : f.getMinimumSize()) : new Dimension();
                labelW = Math.max(labelW, dl.width);
                fieldW = Math.max(fieldW, df.width);
                h += Math.max(dl.height, df.height);
                rows++;
            }
            Insets in = parent.getInsets();
            return new Dimension(labelW + hgap + fieldW + 2 * hgap + in.left + in.right,
                    h + vgap * (rows + 1) + in.top + in.bottom);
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
            Component[] cs = parent.getComponents();
            int labelW = 0;
            for (int i = 0; i < cs.length; i += 2) {
                if (shown(cs[i])) {
                    labelW = Math.max(labelW, cs[i].getPreferredSize().width);
                }
            }
            Insets in = parent.getInsets();
            int x0 = in.left + hgap;
            int fieldX = x0 + labelW + hgap;
            int fieldW = Math.max(0, parent.getWidth() - in.right - hgap - fieldX);
            int y = in.top + vgap;
            for (int i = 0; i < cs.length; i += 2) {
                Component l = cs[i];
                Component f = i + 1 < cs.length ? cs[i + 1] : null;
                if (!shown(l) && !shown(f)) {
                    continue;
                }
                Dimension dl = shown(l) ? l.getPreferredSize() : new Dimension();
                Dimension df = shown(f) ? f.getPreferredSize() : new Dimension();
                int rowH = Math.max(dl.height, df.height);
                if (shown(l)) {
                    int w = Math.min(dl.width, labelW);
                    int x = x0;
                    if (horizontalAlignment == Label.CENTER) {
                        x += (labelW - w) / 2;
                    } else if (horizontalAlignment == Label.RIGHT) {
                        x += labelW - w;
                    }
                    l.setBounds(x, y + (rowH - dl.height) / 2, w, dl.height);
                }
                if (shown(f)) {
                    f.setBounds(fieldX, y + (rowH - df.height) / 2, fieldW, df.height);
                }
                y += rowH + vgap;
            }
        }
    }
}
