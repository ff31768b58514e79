// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.layout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A flow layout (components in a row, centred vertically in it) that may keep an empty margin
 * around the components.
 */
public class FlowAlignLayout extends FlowLayout {
    private static final long serialVersionUID = 1L;

    private final int margin;

    /** Left aligned, 5 pixel gaps. */
    public FlowAlignLayout() {
        this(LEFT, 5, 5, 0);
    }

    /** Left aligned with these gaps. */
    public FlowAlignLayout(int hgap, int vgap) {
        this(LEFT, hgap, vgap, 0);
    }

    /** align is a FlowLayout constant (LEFT, CENTER, RIGHT, LEADING, TRAILING). */
    public FlowAlignLayout(int align, int hgap, int vgap) {
        this(align, hgap, vgap, 0);
    }

    /** With an empty margin of margin pixels around the components. */
    public FlowAlignLayout(int align, int hgap, int vgap, int margin) {
        super(align, hgap, vgap);
        this.margin = Math.max(0, margin);
    }

    public int getMargin() {
        return margin;
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        Dimension d = super.preferredLayoutSize(target);
        d.width += 2 * margin;
        d.height += 2 * margin;
        return d;
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        Dimension d = super.minimumLayoutSize(target);
        d.width += 2 * margin;
        d.height += 2 * margin;
        return d;
    }

    @Override
    public void layoutContainer(Container target) {
        super.layoutContainer(target);
        if (margin == 0) {
            return;
        }
        Insets in = target.getInsets();
        int w = target.getWidth() - in.left - in.right;
        int h = target.getHeight() - in.top - in.bottom;
        double sx = w <= 0 ? 1.0 : Math.max(0.0, (double) (w - 2 * margin) / w);
        double sy = h <= 0 ? 1.0 : Math.max(0.0, (double) (h - 2 * margin) / h);
        synchronized (target.getTreeLock()) {
            for (int i = 0; i < target.getComponentCount(); i++) {
                java.awt.Component c = target.getComponent(i);
                int x = in.left + margin + (int) Math.round((c.getX() - in.left) * sx);
                int y = in.top + margin + (int) Math.round((c.getY() - in.top) * sy);
                c.setLocation(x, y);
            }
        }
    }
}
