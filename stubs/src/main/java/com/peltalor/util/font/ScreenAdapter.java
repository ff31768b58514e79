// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util.font;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/** Tells whether the screen is a very high resolution one, where widgets are drawn larger. */
public final class ScreenAdapter {

    private static final int WIDTH_4K = 3840;

    private ScreenAdapter() {
    }

    /** True on a screen at least 3840 pixels wide, or when the property display.4k is true. */
    public static boolean is4kDispaly() {
        String forced = System.getProperty("display.4k");
        if (forced != null) {
            return Boolean.parseBoolean(forced.trim());
        }
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        try {
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            return d.width >= WIDTH_4K;
        } catch (Exception e) {
            return false;
        }
    }
}
