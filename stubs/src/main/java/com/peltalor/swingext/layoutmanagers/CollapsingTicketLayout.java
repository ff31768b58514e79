// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.layoutmanagers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays ticket panels out in one row, ordered by their constraint's position. Each panel wants its
 * constraint width; spare width goes to panels by weight; when the row is too narrow the
 * collapsible panels are hidden, last positions first.
 */
public class CollapsingTicketLayout implements LayoutManager2 {

    /** Constraints of one panel: width, position in the row, weight for spare width, collapsible. */
    public static class Constraints {
        public final Component component;
        public final int width;
        public final int position;
        public final int weight;
        public final boolean collapsible;

        public Constraints(Component component, int width, int position, int weight, boolean collapsible) {
            this.component = component;
            this.width = width;
            this.position = position;
            this.weight = weight;
            this.collapsible = collapsible;
        }
    }

    private final Map<Component, Constraints> constraints = new IdentityHashMap<Component, Constraints>();
    private final int gap;

    public CollapsingTicketLayout() {
        this(2);
    }

    public CollapsingTicketLayout(int gap) {
        this.gap = gap;
    }

    public void addLayoutComponent(Component comp, Object c) {
        if (c instanceof Constraints) {
            constraints.put(comp, (Constraints) c);
        } else {
            constraints.put(comp, new Constraints(comp, comp.getPreferredSize().width, constraints.size(), 0, false));
        }
    }

    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, null);
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    private List<Component> ordered(Container parent) {
        List<Component> list = new ArrayList<Component>();
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                list.add(c);
            }
        }
        list.sort(new Comparator<Component>() {
            public int compare(Component a, Component b) {
                return Integer.compare(pos(a), pos(b));
            }
        });
        return list;
    }

    private int pos(Component c) {
        Constraints k = constraints.get(c);
        return k == null ? Integer.MAX_VALUE : k.position;
    }

    private int wanted(Component c) {
        Constraints k = constraints.get(c);
        return k == null ? c.getPreferredSize().width : Math.max(k.width, 0);
    }

    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            int w = 0;
            int h = 0;
            List<Component> list = ordered(parent);
            for (Component c : list) {
                w += wanted(c);
                h = Math.max(h, c.getPreferredSize().height);
            }
            Insets in = parent.getInsets();
            return new Dimension(w + Math.max(0, list.size() - 1) * gap + in.left + in.right, h + in.top + in.bottom);
        }
    }

    public Dimension minimumLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            int w = 0;
            int h = 0;
            for (Component c : ordered(parent)) {
                Constraints k = constraints.get(c);
                if (k == null || !k.collapsible) {
                    w += wanted(c) + gap;
                }
                h = Math.max(h, c.getMinimumSize().height);
            }
            Insets in = parent.getInsets();
            return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
        }
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int avail = parent.getWidth() - in.left - in.right;
            int h = parent.getHeight() - in.top - in.bottom;
            List<Component> shown = ordered(parent);
            int total = 0;
            for (Component c : shown) {
                total += wanted(c);
            }
            total += Math.max(0, shown.size() - 1) * gap;
            List<Component> collapsed = new ArrayList<Component>();
            for (int i = shown.size() - 1; i >= 0 && total > avail; i--) {
                Constraints k = constraints.get(shown.get(i));
                if (k != null && k.collapsible) {
                    total -= wanted(shown.get(i)) + gap;
                    collapsed.add(shown.get(i));
                }
            }
            shown.removeAll(collapsed);
            for (Component c : collapsed) {
                c.setBounds(0, 0, 0, 0);
            }
            int weights = 0;
            for (Component c : shown) {
                Constraints k = constraints.get(c);
                weights += k == null ? 0 : Math.max(0, k.weight);
            }
            int spare = Math.max(0, avail - total);
            int x = in.left;
            for (Component c : shown) {
                Constraints k = constraints.get(c);
                int w = wanted(c);
                if (weights > 0 && k != null && k.weight > 0) {
                    w += spare * k.weight / weights;
                }
                c.setBounds(x, in.top, w, h);
                x += w + gap;
            }
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return 0f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0f;
    }

    public void invalidateLayout(Container target) {
    }
}
