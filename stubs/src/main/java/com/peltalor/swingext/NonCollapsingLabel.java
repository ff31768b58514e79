// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import java.awt.Dimension;

import javax.swing.JLabel;

/** A label that keeps its height when its text is empty. */
public class NonCollapsingLabel extends JLabel {
    public NonCollapsingLabel() {
        super(" ");
    }

    public NonCollapsingLabel(String text) {
        super(text);
    }

    public void setText(String text) {
        super.setText(text == null || text.length() == 0 ? " " : text);
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        int h = getFontMetrics(getFont()).getHeight();
        if (getInsets() != null) {
            h += getInsets().top + getInsets().bottom;
        }
        return new Dimension(d.width, Math.max(d.height, h));
    }
}
