// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

/**
 * A two-column form layout: each component is added with its label text as the constraint
 * (container.add(field, "Price")); the layout puts a JLabel with that text into the container and
 * lays out label / field pairs in rows, in add order. Hidden fields take no row.
 * LabelEditLayout(columns, vgap): columns is the number of label/field pairs per row (0 or 1 one pair).
 */
public class LabelEditLayout implements LayoutManager2 {
    private final int pairsPerRow;
    private final int hgap;
    private final int vgap;
    private final List<Component> fields = new ArrayList<Component>();
    private final Map<Component, JLabel> labels = new IdentityHashMap<Component, JLabel>();
    private final Map<Component, Component> labelToField = new IdentityHashMap<Component, Component>();
    private final Map<Component, Boolean> labelVisible = new IdentityHashMap<Component, Boolean>();
    private Color labelForeground;
    private boolean addingLabel;

    public LabelEditLayout() {
        this(1, 2);
    }

    public LabelEditLayout(int vgap) {
        this(1, vgap);
    }

    public LabelEditLayout(int pairsPerRow, int vgap) {
        this.pairsPerRow = Math.max(1, pairsPerRow);
        this.hgap = 5;
        this.vgap = vgap;
    }

    public void addLayoutComponent(Component comp, Object constraints) {
        if (addingLabel || labelToField.containsKey(comp)) {
            return;
        }
        String text = constraints == null ? "" : constraints.toString();
        JLabel label = new JLabel(text);
        if (labelForeground != null) {
            label.setForeground(labelForeground);
        }
        fields.add(comp);
        labels.put(comp, label);
        labelToField.put(label, comp);
        Container parent = comp.getParent();
        if (parent != null) {
            addingLabel = true;
            try {
                parent.add(label);
            } finally {
                addingLabel = false;
            }
        }
    }

    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, name);
    }

    public void removeLayoutComponent(Component comp) {
        if (labelToField.containsKey(comp)) {
            return;
        }
        JLabel label = labels.remove(comp);
        fields.remove(comp);
        labelVisible.remove(comp);
        if (label != null) {
            labelToField.remove(label);
            Container parent = label.getParent();
            if (parent != null) {
                parent.remove(label);
            }
        }
    }

    /** For a label the layout made, the field it belongs to; otherwise the component itself. */
    public Component getIgnoreComponents(Component comp) {
        Component field = labelToField.get(comp);
        return field != null ? field : comp;
    }

    /** The label of a field, or null. */
    public JLabel getLabel(Component field) {
        return labels.get(field);
    }

    /** Shows or hides the label of a field (a hidden field hides its label anyway). */
    public void setLabelVisable(Component field, boolean visible) {
        labelVisible.put(field, Boolean.valueOf(visible));
        JLabel l = labels.get(field);
        if (l != null) {
            l.setVisible(visible);
        }
    }

    public void setLabelForeGround(Color c) {
        labelForeground = c;
        for (JLabel l : labels.values()) {
            l.setForeground(c);
        }
    }

    private List<Component> shownFields() {
        List<Component> list = new ArrayList<Component>();
        for (Component f : fields) {
            if (f.isVisible() && f.getParent() != null) {
                list.add(f);
            }
        }
        return list;
    }

    private int labelWidth(List<Component> shown) {
        int w = 0;
        for (Component f : shown) {
            JLabel l = labels.get(f);
            if (l != null && l.isVisible()) {
                w = Math.max(w, l.getPreferredSize().width);
            }
        }
        return w;
    }

    private Dimension size(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            List<Component> shown = shownFields();
            int lw = labelWidth(shown);
            int fieldW = 0;
            int height = 0;
            for (int i = 0; i < shown.size(); i += pairsPerRow) {
                int rowH = 0;
                for (int j = i; j < Math.min(shown.size(), i + pairsPerRow); j++) {
                    Component f = shown.get(j);
                    Dimension d = preferred ? f.getPreferredSize() : f.getMinimumSize();
                    JLabel l = labels.get(f);
                    int lh = l != null && l.isVisible() ? l.getPreferredSize().height : 0;
                    rowH = Math.max(rowH, Math.max(d.height, lh));
                    fieldW = Math.max(fieldW, d.width);
                }
                height += rowH + (i > 0 ? vgap : 0);
            }
            Insets in = parent.getInsets();
            int width = pairsPerRow * (lw + hgap + fieldW) + (pairsPerRow - 1) * hgap;
            return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            for (Map.Entry<Component, JLabel> e : labels.entrySet()) {
                Boolean wanted = labelVisible.get(e.getKey());
                e.getValue().setVisible(e.getKey().isVisible() && (wanted == null || wanted.booleanValue()));
            }
            List<Component> shown = shownFields();
            Insets in = parent.getInsets();
            int lw = labelWidth(shown);
            int avail = parent.getWidth() - in.left - in.right;
            int pairW = (avail - (pairsPerRow - 1) * hgap) / pairsPerRow;
            int fieldW = Math.max(0, pairW - lw - hgap);
            int y = in.top;
            for (int i = 0; i < shown.size(); i += pairsPerRow) {
                int rowH = 0;
                for (int j = i; j < Math.min(shown.size(), i + pairsPerRow); j++) {
                    Component f = shown.get(j);
                    JLabel l = labels.get(f);
                    int lh = l != null && l.isVisible() ? l.getPreferredSize().height : 0;
                    rowH = Math.max(rowH, Math.max(f.getPreferredSize().height, lh));
                }
                for (int j = i; j < Math.min(shown.size(), i + pairsPerRow); j++) {
                    Component f = shown.get(j);
                    int x = in.left + (j - i) * (pairW + hgap);
                    JLabel l = labels.get(f);
                    if (l != null) {
                        l.setBounds(x, y, lw, rowH);
                    }
                    f.setBounds(x + lw + hgap, y, fieldW, rowH);
                }
                y += rowH + vgap;
            }
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
    }
}
