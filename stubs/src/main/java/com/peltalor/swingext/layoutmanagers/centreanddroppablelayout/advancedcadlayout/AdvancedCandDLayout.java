// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.layoutmanagers.centreanddroppablelayout.advancedcadlayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.SwingConstants;

import com.peltalor.swingext.layoutmanagers.centreanddroppablelayout.CentreAndDroppableLayoutConstraints;

/**
 * Stacks the visible children top to bottom, each at its preferred height, gap pixels apart;
 * each child's constraints give extra space above (drop) and below (yspace) and the horizontal
 * placement (centre / west / east at preferred width, anything else fills the width).
 */
public class AdvancedCandDLayout implements LayoutManager2 {
    private final int gap;
    private final Map<Component, CentreAndDroppableLayoutConstraints> constraints =
        new IdentityHashMap<Component, CentreAndDroppableLayoutConstraints>();

    public AdvancedCandDLayout() {
        this(2);
    }

    public AdvancedCandDLayout(int gap) {
        this.gap = gap;
    }

    public void addLayoutComponent(Component comp, Object c) {
        if (c instanceof CentreAndDroppableLayoutConstraints) {
            constraints.put(comp, ((CentreAndDroppableLayoutConstraints) c).copy());
        } else {
            constraints.put(comp, new CentreAndDroppableLayoutConstraints(-1, 0, 0));
        }
    }

    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, null);
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    private CentreAndDroppableLayoutConstraints of(Component c) {
        CentreAndDroppableLayoutConstraints k = constraints.get(c);
        return k == null ? new CentreAndDroppableLayoutConstraints(-1, 0, 0) : k;
    }

    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            int w = 0;
            int h = 0;
            int n = 0;
            for (Component c : parent.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                CentreAndDroppableLayoutConstraints k = of(c);
                Dimension d = c.getPreferredSize();
                w = Math.max(w, d.width);
                h += d.height + k.drop + k.yspace + (n++ > 0 ? gap : 0);
            }
            Insets in = parent.getInsets();
            return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
        }
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int aw = parent.getWidth() - in.left - in.right;
            int y = in.top;
            int n = 0;
            for (Component c : parent.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                CentreAndDroppableLayoutConstraints k = of(c);
                Dimension d = c.getPreferredSize();
                y += k.drop + (n++ > 0 ? gap : 0);
                int w = Math.min(d.width, aw);
                int x;
                switch (k.location) {
                    case SwingConstants.CENTER:
                        x = in.left + (aw - w) / 2;
                        break;
                    case SwingConstants.WEST:
                        x = in.left;
                        break;
                    case SwingConstants.EAST:
                        x = in.left + aw - w;
                        break;
                    default:
                        x = in.left;
                        w = aw;
                        break;
                }
                c.setBounds(x, y, w, d.height);
                y += d.height + k.yspace;
            }
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0f;
    }

    public void invalidateLayout(Container target) {
    }
}
