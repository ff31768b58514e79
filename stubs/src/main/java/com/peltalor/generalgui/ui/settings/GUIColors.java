// Stand-in for the host's class com.peltalor.generalgui.ui.settings.GUIColors (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.awt.Color;

/** The shared colour constants of the host's screens. */
public final class GUIColors {

    public static final Color COLOR_DARK_RED = new Color(139, 0, 0);
    public static final Color COLOR_LIGHTER_ORANGE = new Color(255, 228, 181);
    public static final Color COLOR_LIGHT_ORANGE = new Color(255, 200, 120);
    public static final Color COLOR_LIGHT_CYAN = new Color(224, 255, 255);
    public static final Color COLOR_LIGHT_GREEN = new Color(190, 240, 190);
    public static final Color COLOR_LIGHT_YELLOW = new Color(255, 255, 204);
    public static final Color COLOR_NAVY = new Color(0, 0, 128);

    public static final Color GLOBAL_BUY_BG = new Color(153, 204, 255);
    public static final Color GLOBAL_BUY_FG = Color.black;
    public static final Color GLOBAL_BUY_DULL = new Color(200, 220, 240);
    public static final Color GLOBAL_BUY_LIGHT = new Color(225, 238, 255);

    public static final Color GLOBAL_SELL_BG = new Color(255, 153, 153);
    public static final Color GLOBAL_SELL_FG = Color.black;
    public static final Color GLOBAL_SELL_DULL = new Color(240, 210, 210);
    public static final Color GLOBAL_SELL_LIGHT = new Color(255, 228, 228);

    private GUIColors() {
    }

    /** Whether buy and sell colours are swapped (a general setting, default false). */
    public static boolean isBuySellReversed() {
        return GUISettings.getGeneralSettings().isBuySellReversed();
    }
}
