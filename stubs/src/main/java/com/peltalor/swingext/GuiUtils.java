// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

/** Small Swing helpers: screens, top-level components, margins, resources. */
public final class GuiUtils {
    private static final Insets NO_MARGIN = new Insets(0, 0, 0, 0);
    private static ResourceBundle bundle;
    private static Point rememberedMousePosition;

    private GuiUtils() {
    }

    /** The swingext resource bundle (button texts such as OK, Cancel, Apply). */
    public static synchronized ResourceBundle getResourceBundle() {
        if (bundle == null) {
            bundle = ResourceBundle.getBundle("com.peltalor.swingext.swingext_resources");
        }
        return bundle;
    }

    public static Insets getNoMargin() {
        return (Insets) NO_MARGIN.clone();
    }

    /** Gives every button inside the panel a small margin. */
    public static void setSmallMargins(Container panel) {
        for (Component c : panel.getComponents()) {
            if (c instanceof AbstractButton) {
                ((AbstractButton) c).setMargin(new Insets(1, 2, 1, 2));
            } else if (c instanceof JPanel) {
                setSmallMargins((JPanel) c);
            }
        }
        if (panel instanceof JComponent && ((JComponent) panel).getBorder() == null) {
            ((JComponent) panel).setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        }
    }

    /** The URL of a class path resource; a placeholder image URL when it is missing. */
    public static URL loadURL(String path) {
        URL url = ImageManager.findResource(GuiUtils.class, path);
        return url != null ? url : ImageManager.getPlaceholderURL();
    }

    /** Adds the listener to the component and to everything inside it. */
    public static void addHierarchyMouseInputListener(Component c, MouseInputListener l) {
        c.addMouseListener(l);
        c.addMouseMotionListener(l);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                addHierarchyMouseInputListener(child, l);
            }
        }
    }

    /** The internal frame or window that holds the component (the component itself when it has none). */
    public static Component getTopLevelComponent(Component c) {
        if (c == null) {
            return null;
        }
        Component frame = SwingUtilities.getAncestorOfClass(JInternalFrame.class, c);
        if (frame != null) {
            return frame;
        }
        Window w = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
        return w != null ? w : SwingUtilities.getRoot(c) != null ? SwingUtilities.getRoot(c) : c;
    }

    /** Runs the action as if the component had fired it. */
    public static void invokeAction(Action action, Component source) {
        if (action != null && action.isEnabled()) {
            action.actionPerformed(new ActionEvent(source == null ? action : source, ActionEvent.ACTION_PERFORMED,
                String.valueOf(action.getValue(Action.ACTION_COMMAND_KEY))));
        }
    }

    public static void configureJDialogWorkarounds(JDialog dialog) {
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.getRootPane().setDoubleBuffered(true);
    }

    private static GraphicsDevice[] screens() {
        if (GraphicsEnvironment.isHeadless()) {
            return new GraphicsDevice[0];
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
    }

    public static int getNumberOfScreens() {
        return Math.max(1, screens().length);
    }

    public static Rectangle getScreenBoundsForScreenNumber(int screen) {
        GraphicsDevice[] s = screens();
        if (screen >= 0 && screen < s.length) {
            return s[screen].getDefaultConfiguration().getBounds();
        }
        if (GraphicsEnvironment.isHeadless()) {
            return new Rectangle(0, 0, 1280, 1024);
        }
        return new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
    }

    public static int getScreenNumberForPoint(Point p) {
        GraphicsDevice[] s = screens();
        for (int i = 0; p != null && i < s.length; i++) {
            if (s[i].getDefaultConfiguration().getBounds().contains(p)) {
                return i;
            }
        }
        return 0;
    }

    /** Bounds of the screen showing the point (x, y) of the component. */
    public static Rectangle getScreenBoundsForComponentPoint(Component c, int x, int y) {
        Point p = new Point(x, y);
        if (c != null && c.isShowing()) {
            SwingUtilities.convertPointToScreen(p, c);
        }
        return getScreenBoundsForScreenNumber(getScreenNumberForPoint(p));
    }

    public static GraphicsConfiguration getConfigurationForPoint(Point p) {
        GraphicsDevice[] s = screens();
        int i = getScreenNumberForPoint(p);
        return i < s.length ? s[i].getDefaultConfiguration() : null;
    }

    /** Remembers the current mouse position (resetMousePosition forgets it). */
    public static void rememberMousePosition(Point p) {
        rememberedMousePosition = p == null ? null : new Point(p);
    }

    public static Point getRememberedMousePosition() {
        return rememberedMousePosition == null ? null : new Point(rememberedMousePosition);
    }

    /**
     * Moves the mouse pointer to a screen point, remembering where it was so resetMousePosition
     * can put it back. actionOnPress is the user's "act on press" setting, kept for the caller.
     */
    public static void moveMouseTo(Point screenPoint, boolean actionOnPress) {
        if (screenPoint == null || GraphicsEnvironment.isHeadless()) {
            return;
        }
        try {
            java.awt.PointerInfo info = java.awt.MouseInfo.getPointerInfo();
            if (info != null && rememberedMousePosition == null) {
                rememberedMousePosition = info.getLocation();
            }
            new java.awt.Robot().mouseMove(screenPoint.x, screenPoint.y);
        } catch (java.awt.AWTException e) {
            // pointer cannot be moved here
        } catch (SecurityException e) {
            // pointer cannot be moved here
        }
    }

    /** Puts the pointer back where moveMouseTo found it (if it moved it) and forgets that place. */
    public static void resetMousePosition() {
        Point p = rememberedMousePosition;
        rememberedMousePosition = null;
        if (p == null || GraphicsEnvironment.isHeadless()) {
            return;
        }
        try {
            new java.awt.Robot().mouseMove(p.x, p.y);
        } catch (java.awt.AWTException e) {
            // pointer cannot be moved here
        } catch (SecurityException e) {
            // pointer cannot be moved here
        }
    }
}
