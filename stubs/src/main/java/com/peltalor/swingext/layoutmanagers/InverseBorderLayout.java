// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.layoutmanagers;

import java.awt.BorderLayout;

/** A BorderLayout with the same horizontal and vertical gap. */
public class InverseBorderLayout extends BorderLayout {
    public InverseBorderLayout() {
        super();
    }

    public InverseBorderLayout(int gap) {
        super(gap, gap);
    }

    public InverseBorderLayout(int hgap, int vgap) {
        super(hgap, vgap);
    }
}
