// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * A split pane whose proportional divider location (setDividerLocation(double)) also works before
 * the pane has a size: the proportion is applied once it is laid out.
 */
public class ExtendedSplitPane extends JSplitPane {
    private double pendingProportion = -1;

    public ExtendedSplitPane() {
        super();
    }

    public ExtendedSplitPane(int orientation) {
        super(orientation);
    }

    public ExtendedSplitPane(int orientation, boolean continuousLayout) {
        super(orientation, continuousLayout);
    }

    public ExtendedSplitPane(int orientation, Component first, Component second) {
        super(orientation, first, second);
    }

    public void setDividerLocation(double proportion) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            pendingProportion = proportion;
        } else {
            pendingProportion = -1;
            super.setDividerLocation(proportion);
        }
    }

    public void doLayout() {
        super.doLayout();
        if (pendingProportion >= 0 && getWidth() > 0 && getHeight() > 0) {
            double p = pendingProportion;
            pendingProportion = -1;
            super.setDividerLocation(p);
        }
    }

    public double getProportionalDividerLocation() {
        int size = getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight();
        return size <= 0 ? pendingProportion : getDividerLocation() / (double) size;
    }
}
