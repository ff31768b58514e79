// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.branding;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The look the program is dressed in. The alternative "trading pro" style (separate exchange,
 * instrument, type and maturity columns) is on when the system property branding.tradingpro is
 * true.
 */
public final class Branding {

    private static Icon frameIcon;

    private Branding() {
    }

    public static boolean isTradingProStyleEnabled() {
        return Boolean.parseBoolean(System.getProperty("branding.tradingpro", "false").trim());
    }

    /** The 16x16 icon of the program's windows (drawn: three rising bars). */
    public static synchronized Icon getFrameIcon() {
        if (frameIcon == null) {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(0x1f4e79));
            g.fillRoundRect(0, 0, 16, 16, 4, 4);
            g.setColor(Color.WHITE);
            g.fillRect(3, 9, 2, 4);
            g.fillRect(7, 6, 2, 7);
            g.fillRect(11, 3, 2, 10);
            g.dispose();
            frameIcon = new ImageIcon(img);
        }
        return frameIcon;
    }
}
