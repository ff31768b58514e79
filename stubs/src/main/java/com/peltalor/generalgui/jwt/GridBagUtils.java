// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.jwt;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/** Ready-made GridBagConstraints. */
public final class GridBagUtils {

    private GridBagUtils() {
    }

    /** Cell (0,0), one by one, no weight, anchored west, no fill, no margin. */
    public static GridBagConstraints createDefaultConstriaints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 0, 0);
        return gbc;
    }

    /** One cell holding a component that takes all the room, inside the given margin. */
    public static GridBagConstraints createMarginConstraints(Insets insets) {
        GridBagConstraints gbc = createDefaultConstriaints();
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = insets == null ? new Insets(0, 0, 0, 0) : (Insets) insets.clone();
        return gbc;
    }
}
