// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.eetrader.ui.toolbar;

import java.awt.Component;
import java.awt.Font;
import java.util.Iterator;

import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;

/** Font helpers for the tools' windows. */
public final class TradingToolUtil {

    private TradingToolUtil() {
    }

    /** Gives the window (and everything in it) the font of the general settings. */
    public static void updateWindowFont(Component window) {
        if (window == null) {
            return;
        }
        Font font = GUISettings.getGeneralSettings().getFontFromSettings();
        if (font == null) {
            return;
        }
        if (window instanceof JWTWindowPane) {
            JWTWindowPane pane = (JWTWindowPane) window;
            pane.setFontForAllSubComp(pane.getContentPane(), font);
        } else {
            setFont(window, font);
        }
    }

    /**
     * After the settings font changed: every open window's parts that still use the previous font
     * get the new one.
     */
    public static void updateWindowFontForExistingWindow(Font previousFont) {
        Font font = GUISettings.getGeneralSettings().getFontFromSettings();
        if (font == null) {
            return;
        }
        for (Desktop d : DesktopController.getInstance().getDesktops()) {
            for (Iterator it = d.getWindows(); it.hasNext();) {
                Object w = it.next();
                if (w instanceof JWTWindowPane) {
                    JWTWindowPane pane = (JWTWindowPane) w;
                    pane.setFontForAllSubCompWithComparison(pane.getContentPane(), font, previousFont);
                    pane.revalidate();
                    pane.repaint();
                }
            }
        }
    }

    private static void setFont(Component c, Font font) {
        c.setFont(font);
        if (c instanceof java.awt.Container) {
            for (Component child : ((java.awt.Container) c).getComponents()) {
                setFont(child, font);
            }
        }
    }
}
