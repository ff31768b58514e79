// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util.font;

import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.UIManager;

/**
 * The default font of the program. It starts as the look and feel's label font (larger on a 4k
 * screen) and follows the font chosen in the settings.
 */
public final class FontManager {

    public static final String DEFAULT_FONT_PROPERTY = "defaultFont";

    private static final FontManager INSTANCE = new FontManager();

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private Font defaultFont;

    private FontManager() {
        Font f = UIManager.getFont("Label.font");
        if (f == null) {
            f = new Font(Font.DIALOG, Font.PLAIN, 12);
        }
        if (ScreenAdapter.is4kDispaly()) {
            f = f.deriveFont(f.getSize2D() * 2f);
        }
        defaultFont = new Font(f.getName(), Font.PLAIN, f.getSize());
    }

    public static FontManager getInstance() {
        return INSTANCE;
    }

    public static Font getDefaultFont() {
        return INSTANCE.defaultFont;
    }

    public static int getDefaultFontSize() {
        return INSTANCE.defaultFont.getSize();
    }

    /** The default font's family in this style and size. */
    public static Font getDefaultFontByStyleAndSize(int style, int size) {
        return new Font(INSTANCE.defaultFont.getName(), style, size);
    }

    /** Whether the user may choose the font (false when the property fonts.fixed is true). */
    public static boolean isFontSupported() {
        return !Boolean.parseBoolean(System.getProperty("fonts.fixed", "false"));
    }

    /** Makes this font the default; listeners of "defaultFont" are told. */
    public void setFontFromSettings(Font font) {
        if (font == null) {
            return;
        }
        Font old = defaultFont;
        defaultFont = font;
        support.firePropertyChange(DEFAULT_FONT_PROPERTY, old, font);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }
}
