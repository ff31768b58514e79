// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/** A label that draws its text in a smaller font when the text does not fit its width. */
public class FontAdjustingLabel extends JLabel {

    private static final int MIN_FONT_SIZE = 6;

    /** alignment is a java.awt.Label constant (LEFT, CENTER, RIGHT). */
    public FontAdjustingLabel(String text, Icon icon, int alignment) {
        super(text, icon, toSwing(alignment));
    }

    public FontAdjustingLabel(String text) {
        super(text);
    }

    private static int toSwing(int awtAlignment) {
        switch (awtAlignment) {
            case Label.CENTER:
                return SwingConstants.CENTER;
            case Label.RIGHT:
                return SwingConstants.RIGHT;
            default:
                return SwingConstants.LEFT;
        }
    }

    /** The font the text fits in at the current width (the label's font if it fits). */
    protected Font fittingFont(Graphics g) {
        Font font = getFont();
        String text = getText();
        if (font == null || text == null || text.isEmpty()) {
            return font;
        }
        Insets in = getInsets();
        int avail = getWidth() - in.left - in.right - (getIcon() == null ? 0 : getIcon().getIconWidth() + getIconTextGap());
        Font f = font;
        while (f.getSize2D() > MIN_FONT_SIZE && g.getFontMetrics(f).stringWidth(text) > avail) {
            f = f.deriveFont(f.getSize2D() - 1f);
        }
        return f;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Font fit = fittingFont(g);
        if (fit == null || fit.equals(getFont()) || getIcon() != null) {
            super.paintComponent(g);
            return;
        }
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        g.setFont(fit);
        g.setColor(isEnabled() ? getForeground() : getBackground().darker());
        FontMetrics fm = g.getFontMetrics();
        Insets in = getInsets();
        int w = fm.stringWidth(getText());
        int x;
        switch (getHorizontalAlignment()) {
            case SwingConstants.CENTER:
                x = (getWidth() - w) / 2;
                break;
            case SwingConstants.RIGHT:
            case SwingConstants.TRAILING:
                x = getWidth() - in.right - w;
                break;
            default:
                x = in.left;
        }
        int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
        g.drawString(getText(), x, y);
    }
}
