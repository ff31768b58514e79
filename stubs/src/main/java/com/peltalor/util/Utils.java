// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

import java.awt.Font;
import java.awt.Rectangle;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import org.apache.log4j.Logger;

/** Small helpers shared by the tools. */
public final class Utils {

    private static final Logger logger = Logger.getLogger(Utils.class);

    public static final Integer ZERO = Integer.valueOf(0);

    /** Width that labels of exported text are padded to, so values line up. */
    private static final int LABEL_WIDTH = 30;

    private static final Map<String, Object> DEFAULT_TOOL_KEYSTROKES = new HashMap<String, Object>();

    private Utils() {
    }

    /** A boxed int (shared instances for small values). */
    public static Integer internInt(int value) {
        return Integer.valueOf(value);
    }

    /** "label:" padded with blanks to a fixed width, for plain text export. */
    public static String getFormattedLabel(String label) {
        StringBuilder sb = new StringBuilder(label == null ? "" : label.trim());
        if (sb.length() == 0 || sb.charAt(sb.length() - 1) != ':') {
            sb.append(':');
        }
        while (sb.length() < LABEL_WIDTH) {
            sb.append(' ');
        }
        if (sb.charAt(sb.length() - 1) != ' ') {
            sb.append(' ');
        }
        return sb.toString();
    }

    /** Whether bold fonts may be used (property "fonts.allowBold", default true). */
    public static boolean getAllowsBoldFonts() {
        return !"false".equalsIgnoreCase(System.getProperty("fonts.allowBold", "true"));
    }

    /** The default shortcut of each tool by tool name (KeyStroke values); the host may add to it. */
    public static Map<String, Object> getDefaultToolKeyStrokeMap() {
        return DEFAULT_TOOL_KEYSTROKES;
    }

    /** The font as text that Font.decode reads back: name-STYLE-size. */
    public static String encodeFont(Font font) {
        if (font == null) {
            return null;
        }
        String style;
        if (font.isBold() && font.isItalic()) {
            style = "BOLDITALIC";
        } else if (font.isBold()) {
            style = "BOLD";
        } else if (font.isItalic()) {
            style = "ITALIC";
        } else {
            style = "PLAIN";
        }
        return font.getName() + "-" + style + "-" + font.getSize();
    }

    public static String rectToString(Rectangle r) {
        if (r == null) {
            return "0,0,0,0";
        }
        return r.x + "," + r.y + "," + r.width + "," + r.height;
    }

    /** Reads "x,y,width,height"; text that can't be read gives an empty rectangle at 0,0. */
    public static Rectangle stringToRect(String s) {
        Rectangle r = new Rectangle();
        if (s == null) {
            return r;
        }
        String[] parts = s.split(",");
        if (parts.length != 4) {
            return r;
        }
        try {
            r.setBounds(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
        } catch (NumberFormatException e) {
            r.setBounds(0, 0, 0, 0);
        }
        return r;
    }

    /** Whether the sound at this URL is in a format the Java sound system can read. */
    public static boolean canPlaySound(URL url) {
        if (url == null) {
            return false;
        }
        try (AudioInputStream in = AudioSystem.getAudioInputStream(url)) {
            return in.getFormat() != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Plays the sound once, without waiting for it to end. */
    public static void playSound(URL url) {
        if (url == null) {
            return;
        }
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(url);
            Clip clip = AudioSystem.getClip();
            clip.open(in);
            clip.addLineListener(ev -> {
                if (ev.getType() == javax.sound.sampled.LineEvent.Type.STOP) {
                    clip.close();
                }
            });
            clip.start();
        } catch (Exception e) {
            logger.warn("Cannot play sound " + url + ": " + e);
        }
    }
}
