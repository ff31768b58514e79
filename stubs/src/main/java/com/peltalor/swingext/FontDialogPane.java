// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Font;

import com.peltalor.swingext.fontchooser.FontChooser;

/** Asks the user for a new font for a component and applies it. */
public final class FontDialogPane {
    private FontDialogPane() {
    }

    /** Shows the font chooser with the component's font; the chosen font is set on the component. */
    public static Font displayDialog(Component target) {
        Font f = FontChooser.show(target, target == null ? null : target.getFont());
        if (f != null && target != null) {
            target.setFont(f);
            target.invalidate();
            target.repaint();
        }
        return f;
    }
}
