// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Loads icons and images from the class path. Art that is not on the class path comes back as a
 * blank placeholder of the usual size (16x16), so callers always get an icon.
 */
public final class ImageManager {
    private static final Logger logger = Logger.getLogger(ImageManager.class);
    public static final int DEFAULT_SIZE = 16;
    private static final Map<String, LocalImageIcon> CACHE = new HashMap<String, LocalImageIcon>();
    private static URL placeholderURL;

    /** A ticked and an empty check box, as used by toggle cells. */
    public static final Icon SELECTED_ICON = createCheckIcon(true);
    public static final Icon NOT_SELECTED_ICON = createCheckIcon(false);

    private ImageManager() {
    }

    /** A blank 16x16 image with a faint frame. */
    public static BufferedImage createPlaceholderImage(int width, int height) {
        BufferedImage img = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(160, 160, 160, 110));
        g.drawRect(1, 1, Math.max(0, width - 3), Math.max(0, height - 3));
        g.dispose();
        return img;
    }

    public static LocalImageIcon createPlaceholderIcon() {
        return new LocalImageIcon(createPlaceholderImage(DEFAULT_SIZE, DEFAULT_SIZE), "placeholder");
    }

    private static Icon createCheckIcon(boolean ticked) {
        BufferedImage img = new BufferedImage(DEFAULT_SIZE, DEFAULT_SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(2, 2, 12, 12);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(2, 2, 11, 11);
        if (ticked) {
            g.drawLine(4, 8, 6, 11);
            g.drawLine(6, 11, 11, 4);
            g.drawLine(4, 7, 6, 10);
            g.drawLine(6, 10, 11, 3);
        }
        g.dispose();
        return new ImageIcon(img);
    }

    /** A file URL of the placeholder image (for callers that need a URL). */
    public static synchronized URL getPlaceholderURL() {
        if (placeholderURL == null) {
            try {
                File f = File.createTempFile("placeholder", ".png");
                f.deleteOnExit();
                ImageIO.write(createPlaceholderImage(DEFAULT_SIZE, DEFAULT_SIZE), "png", f);
                placeholderURL = f.toURI().toURL();
            } catch (IOException e) {
                logger.warn("cannot write placeholder image", e);
            }
        }
        return placeholderURL;
    }

    /** The class path resource for a path, or null (relative paths are tried against the class, then the root). */
    public static URL findResource(Class<?> base, String path) {
        if (path == null || path.trim().length() == 0) {
            return null;
        }
        String p = path.trim();
        URL url = null;
        if (base != null) {
            url = base.getResource(p);
        }
        if (url == null) {
            String abs = p.startsWith("/") ? p.substring(1) : p;
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl != null) {
                url = cl.getResource(abs);
            }
            if (url == null) {
                url = ImageManager.class.getClassLoader().getResource(abs);
            }
        }
        return url;
    }

    /** The icon at a class path location (relative to the class or absolute); a placeholder when missing. */
    public static LocalImageIcon getImageIcon(Class<?> base, String path) {
        String key = (base == null ? "" : base.getName()) + "|" + path;
        synchronized (CACHE) {
            LocalImageIcon cached = CACHE.get(key);
            if (cached != null) {
                return cached;
            }
        }
        URL url = findResource(base, path);
        LocalImageIcon icon;
        if (url != null) {
            icon = new LocalImageIcon(url);
            if (icon.getIconWidth() <= 0) {
                icon = createPlaceholderIcon();
            }
        } else {
            icon = createPlaceholderIcon();
        }
        icon.setDescription(path);
        synchronized (CACHE) {
            CACHE.put(key, icon);
        }
        return icon;
    }

    public static Image getImage(Class<?> base, String path) {
        return getImageIcon(base, path).getImage();
    }

    public static Image getImage(InputStream in) {
        if (in != null) {
            try {
                BufferedImage img = ImageIO.read(in);
                if (img != null) {
                    return img;
                }
            } catch (IOException e) {
                logger.warn("cannot read image", e);
            }
        }
        return createPlaceholderImage(DEFAULT_SIZE, DEFAULT_SIZE);
    }

    /** The icon whose path the bundle holds under key; a placeholder when the key or art is missing. */
    public static LocalImageIcon getLocalizedImageIcon(ResourceBundle bundle, String key) {
        String path = null;
        try {
            path = bundle == null ? null : bundle.getString(key);
        } catch (MissingResourceException e) {
            logger.debug("no image key " + key);
        }
        if (path == null) {
            return createPlaceholderIcon();
        }
        return getImageIcon(ImageManager.class, path);
    }

    public static Image getLocalizedImage(ResourceBundle bundle, String key) {
        return getLocalizedImageIcon(bundle, key).getImage();
    }

    /** The icon at path scaled to width x height. */
    public static LocalImageIcon getScaledIcon(String path, int width, int height) {
        LocalImageIcon icon = getImageIcon(ImageManager.class, path);
        if (icon.getIconWidth() == width && icon.getIconHeight() == height) {
            return icon;
        }
        return new LocalImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH), path);
    }

    /** A greyed copy of an icon, for disabled buttons. */
    public static Icon createDisabledIcon(Icon icon) {
        if (icon == null) {
            return null;
        }
        Image img;
        if (icon instanceof ImageIcon) {
            img = ((ImageIcon) icon).getImage();
        } else {
            BufferedImage b = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = b.createGraphics();
            icon.paintIcon(null, g, 0, 0);
            g.dispose();
            img = b;
        }
        return new ImageIcon(GrayFilter.createDisabledImage(img));
    }

    private static ResourceBundle swingextBundle() {
        return GuiUtils.getResourceBundle();
    }

    public static Icon getLocalizedOKIcon() {
        return getLocalizedImageIcon(swingextBundle(), "OK_image");
    }

    public static Icon getLocalizedCancelIcon() {
        return getLocalizedImageIcon(swingextBundle(), "Cancel_image");
    }

    public static Icon getLocalizedApplyIcon() {
        return getLocalizedImageIcon(swingextBundle(), "Apply_image");
    }
}
