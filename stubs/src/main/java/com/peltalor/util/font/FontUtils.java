// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util.font;

import java.awt.GraphicsEnvironment;

import com.peltalor.swingext.FormComboBox;

/** Font helpers for the settings screens. */
public final class FontUtils {

    private FontUtils() {
    }

    /** The font family names installed on this machine, sorted. */
    public static String[] getFontNames() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }

    /** A combo box listing the installed font families. */
    @SuppressWarnings("unchecked")
    public static FormComboBox getFontCombo() {
        FormComboBox combo = new FormComboBox();
        for (String name : getFontNames()) {
            combo.addItem(name);
        }
        return combo;
    }
}
