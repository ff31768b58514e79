/*
 * Shows one side of the book as a single scrolling row of AtBestLabel components, one per AtBest
 * entry, with price type 0 laid out right to left. populate reuses the labels in order, appends
 * new ones when the list grows and hides spare ones when it shrinks. Labels are never removed, so
 * the queue panel only gains children.
 */
package com.peltalor.tools.atbest;

import com.peltalor.api.AtBest;

import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class HorizontalAtBestPanel extends AtBestPanel {
    /**
     * Holds every label ever added to queuePanel, in display order, and populate relies on the two
     * staying in step.
     */
    private List<AtBestLabel> labels = new LinkedList<>();
    private JPanel queuePanel;

    public HorizontalAtBestPanel(int priceType) {
        super(priceType);
    }

    @Override
    protected JPanel createQueuePanel(int priceType) {
        JPanel queuePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        if (priceType == 0) {
            // Under RIGHT_TO_LEFT the LEADING flow starts at the right edge, so a type 0 row
            // begins at the side next to the type 1 panel.
            queuePanel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
        return queuePanel;
    }

    @Override
    protected AtBestHeader createAtBestHeader(int priceType) {
        return new AtBestHeader(priceType, true);
    }

    @Override
    protected JComponent createMainPanel(int priceType) {
        // The queue panel is kept in a field so that populate can add labels to it.
        queuePanel = createQueuePanel(priceType);
        return createScrollPane(priceType, queuePanel);
    }

    protected JScrollPane createScrollPane(int priceType, JComponent view) {
        JScrollPane scroll = new JScrollPane(view, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        if (priceType == 0) {
            scroll.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }

        return scroll;
    }

    @Override
    protected void populate(List<AtBest> vols) {
        // Walks the existing labels alongside vols. For volumes [5, 3, 7] with two labels already
        // present, the first two labels are updated, a third is created, and the volumes before
        // are 0, 5 and 8. The flag clears as soon as the iterator runs out, so iter is never used
        // after labels.add changes the list, which would throw ConcurrentModificationException.
        Iterator<AtBestLabel> iter = labels.iterator();
        boolean labelAlreadyCreated = iter.hasNext();
        int place = 0;
        int volBefore = 0;
        if (vols != null) {
            for (AtBest atBest : vols) {
                AtBestLabel lbl;
                if (labelAlreadyCreated) {
                    lbl = iter.next();
                    labelAlreadyCreated = iter.hasNext();
                    lbl.setData(atBest);
                } else {
                    lbl = new AtBestLabel(atBest, priceType == 0, place, isArrowsRequired());
                    labels.add(lbl);
                    queuePanel.add(lbl);
                }
                lbl.setVisible(true);
                place++;
                lbl.setVolumeBefore(volBefore);
                volBefore += atBest.getVolume();
            }
        }
        // Leftover labels, including every label when vols is null or empty, are hidden rather
        // than removed so that a longer list later can reuse them.
        if (labelAlreadyCreated) {
            // Still have labels left
            while (iter.hasNext()) {
                AtBestLabel lbl = iter.next();
                lbl.setVisible(false);
            }
        }
    }

    @Override
    protected boolean isArrowsRequired() {
        return true;
    }
}
