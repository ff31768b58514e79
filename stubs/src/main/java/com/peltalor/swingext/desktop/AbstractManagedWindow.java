// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.desktop;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * A managed window: an internal frame that opens on a {@link Desktop}. Closing runs the hooks
 * {@link #closed()}, {@link #dispose()} and {@link #disposeWindow()} once, then takes the frame off
 * its desktop. The window's bounds, name and state are kept in java.util.prefs through
 * {@link #saveState(Preferences)} / {@link #loadState(Preferences)}, which call the
 * {@link #saveContent(Preferences)} / {@link #loadContent(Preferences)} hooks.
 */
public abstract class AbstractManagedWindow extends JInternalFrame implements ManagedWindow {

    private static final long serialVersionUID = 1L;

    private static boolean queryOnCloseRequired = false;

    /** Key of the bounds of the window's own frame, in its saved state and, once loaded, as client property. */
    public static final String FRAME_BOUNDS = "frameBounds";

    /** The window name (its title). */
    protected String name;

    private Icon windowIcon;
    private boolean singleton;
    private boolean keepWindow;
    private boolean restorable = true;
    private boolean standalone;
    private boolean closing;
    private boolean windowClosed;
    private boolean opened;
    private final List<ManagedWindow> childWindows = new ArrayList<ManagedWindow>();
    private final List<WindowListener> windowListeners = new ArrayList<WindowListener>();

    protected AbstractManagedWindow() {
        super("", true, true, true, true);
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameActivated(InternalFrameEvent e) {
                Desktop d = getDesktop();
                if (d != null) {
                    d.windowActivated(AbstractManagedWindow.this);
                }
                fireWindowEvent(WindowEvent.WINDOW_ACTIVATED);
            }

            public void internalFrameDeactivated(InternalFrameEvent e) {
                fireWindowEvent(WindowEvent.WINDOW_DEACTIVATED);
            }

            public void internalFrameIconified(InternalFrameEvent e) {
                fireWindowEvent(WindowEvent.WINDOW_ICONIFIED);
            }

            public void internalFrameDeiconified(InternalFrameEvent e) {
                fireWindowEvent(WindowEvent.WINDOW_DEICONIFIED);
            }

            public void internalFrameOpened(InternalFrameEvent e) {
                if (!opened) {
                    opened = true;
                    fireWindowEvent(WindowEvent.WINDOW_OPENED);
                }
            }
        });
    }

    // ---------------------------------------------------------------- class-wide settings

    /** When true, closing a window with the close button asks the user first. */
    public static void setQueryOnCloseRequired(boolean required) {
        queryOnCloseRequired = required;
    }

    public static boolean isQueryOnCloseRequired() {
        return queryOnCloseRequired;
    }

    // ---------------------------------------------------------------- name, icon, bounds

    public String getWindowName() {
        return name;
    }

    public void setWindowName(String name) {
        this.name = name;
        setTitle(name == null ? "" : name);
    }

    public Icon getWindowIcon() {
        return windowIcon;
    }

    public void setWindowIcon(Icon icon) {
        this.windowIcon = icon;
        setFrameIcon(icon);
    }

    /** The window's size; null while it has none yet (a new window before it is sized). */
    public Dimension getWindowSize() {
        return getWidth() > 0 || getHeight() > 0 ? getSize() : null;
    }

    public void setWindowSize(Dimension size) {
        if (size != null) {
            setSize(size);
            setPreferredSize(size);
        }
    }

    public void setWindowSize(int width, int height) {
        setWindowSize(new Dimension(width, height));
    }

    public Point getWindowLocation() {
        return getLocation();
    }

    public void setWindowLocation(Point location) {
        if (location != null) {
            setLocation(location);
        }
    }

    public Rectangle getWindowBounds() {
        return getBounds();
    }

    public void setWindowBounds(Rectangle bounds) {
        if (bounds != null) {
            setBounds(bounds);
        }
    }

    public void setWindowBounds(int x, int y, int width, int height) {
        setWindowBounds(new Rectangle(x, y, width, height));
    }

    public void setWindowResizable(boolean resizable) {
        setResizable(resizable);
    }

    /** Sizes the window to its content's preferred size. */
    public void packWindow() {
        setPreferredSize(null);
        pack();
        Window own = ownFrame();
        if (own != null) {
            getDesktop().setPreferredSize(getSize());
            own.pack();
        }
    }

    /** The frame the window sits alone in (its desktop is the frame's content), else null. */
    private Window ownFrame() {
        Window w = SwingUtilities.getWindowAncestor(this);
        return w instanceof RootPaneContainer && getDesktop() != null
                && ((RootPaneContainer) w).getContentPane() == getDesktop() ? w : null;
    }

    // ---------------------------------------------------------------- visibility

    public boolean isWindowVisible() {
        return isVisible();
    }

    public void setWindowVisible(boolean visible) {
        setVisible(visible);
    }

    public boolean isIconified() {
        return isIcon();
    }

    public void setIconified(boolean iconified) {
        if (iconified == isIcon()) {
            return;
        }
        try {
            setIcon(iconified);
        } catch (PropertyVetoException e) {
            // the window refused: leave it as it is
        }
    }

    public void moveToFront() {
        super.moveToFront();
        try {
            if (isShowing()) {
                setSelected(true);
            }
        } catch (PropertyVetoException e) {
            // stays unselected
        }
        Desktop d = getDesktop();
        if (d != null) {
            d.windowActivated(this);
        }
    }

    /** Shows the window, restores it from an icon and brings it onto the visible desktop area. */
    public void ensureVisible() {
        setVisible(true);
        setIconified(false);
        Container parent = getParent();
        if (parent != null && parent.getWidth() > 0 && parent.getHeight() > 0) {
            Rectangle b = getBounds();
            int x = Math.max(0, Math.min(b.x, parent.getWidth() - Math.min(b.width, parent.getWidth())));
            int y = Math.max(0, Math.min(b.y, parent.getHeight() - Math.min(b.height, parent.getHeight())));
            setLocation(x, y);
        }
        moveToFront();
    }

    /** An always-visible window sits on the palette layer, above the ordinary windows. */
    public void setWindowAlwaysVisible(boolean alwaysVisible) {
        setLayer(alwaysVisible ? JLayeredPane.PALETTE_LAYER : JLayeredPane.DEFAULT_LAYER);
    }

    public void setWindowAlwaysOnTop(boolean onTop) {
        setWindowAlwaysVisible(onTop);
    }

    // ---------------------------------------------------------------- flags

    public boolean isSingleton() {
        return singleton;
    }

    /** A singleton window is the only one of its class on a desktop. */
    public void setSingleton(boolean singleton) {
        this.singleton = singleton;
    }

    public boolean isKeepWindow() {
        return keepWindow;
    }

    /** A kept window is only hidden when closed, so its tool can show it again. */
    public void setKeepWindow(boolean keepWindow) {
        this.keepWindow = keepWindow;
    }

    public boolean isRestorable() {
        return restorable;
    }

    public void setRestorable(boolean restorable) {
        this.restorable = restorable;
    }

    public boolean isStandalone() {
        return standalone;
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    /** Asked before a user close when {@link #isQueryOnCloseRequired()} is on. */
    public boolean isQueryOnExitAllowed() {
        return true;
    }

    public boolean isWindowClosed() {
        return windowClosed;
    }

    // ---------------------------------------------------------------- desktop

    /**
     * The desktop the window is open on; null when it is not on one (not shown yet, closed, or
     * docked inside another window).
     */
    public Desktop getDesktop() {
        Container parent = getParent();
        if (parent instanceof Desktop) {
            return (Desktop) parent;
        }
        if (parent == null && isIcon() && getDesktopIcon() != null && getDesktopIcon().getParent() instanceof Desktop) {
            return (Desktop) getDesktopIcon().getParent();
        }
        return null;
    }

    public Component getSelectedComponent() {
        Component c = getFocusOwner();
        return c != null ? c : getMostRecentFocusOwner();
    }

    public void registerChildWindow(ManagedWindow child) {
        if (child != null && child != this && !childWindows.contains(child)) {
            childWindows.add(child);
        }
    }

    public List<ManagedWindow> getChildWindows() {
        return new ArrayList<ManagedWindow>(childWindows);
    }

    // ---------------------------------------------------------------- window listeners

    public void addWindowListener(WindowListener l) {
        if (l != null && !windowListeners.contains(l)) {
            windowListeners.add(l);
        }
    }

    public void removeWindowListener(WindowListener l) {
        windowListeners.remove(l);
    }

    public WindowListener[] getWindowListeners() {
        return windowListeners.toArray(new WindowListener[0]);
    }

    /** Window listeners get a WindowEvent whose source is the top-level window holding the desktop. */
    protected void fireWindowEvent(int id) {
        fireWindowEvent(id, SwingUtilities.getWindowAncestor(this));
    }

    private void fireWindowEvent(int id, Window source) {
        if (windowListeners.isEmpty()) {
            return;
        }
        if (source == null) {
            return;
        }
        WindowEvent e = new WindowEvent(source, id);
        for (WindowListener l : getWindowListeners()) {
            switch (id) {
            case WindowEvent.WINDOW_ACTIVATED: l.windowActivated(e); break;
            case WindowEvent.WINDOW_DEACTIVATED: l.windowDeactivated(e); break;
            case WindowEvent.WINDOW_ICONIFIED: l.windowIconified(e); break;
            case WindowEvent.WINDOW_DEICONIFIED: l.windowDeiconified(e); break;
            case WindowEvent.WINDOW_OPENED: l.windowOpened(e); break;
            case WindowEvent.WINDOW_CLOSING: l.windowClosing(e); break;
            case WindowEvent.WINDOW_CLOSED: l.windowClosed(e); break;
            default: break;
            }
        }
    }

    // ---------------------------------------------------------------- closing

    /** The frame's close button: window listeners hear windowClosing, then the close operation runs. */
    public void doDefaultCloseAction() {
        fireWindowEvent(WindowEvent.WINDOW_CLOSING);
        switch (getDefaultCloseOperation()) {
        case DO_NOTHING_ON_CLOSE:
            break;
        case HIDE_ON_CLOSE:
            setVisible(false);
            break;
        default:
            close(true);
            break;
        }
    }

    /**
     * Closes the window. With askUser and the query-on-close setting on, the user confirms first.
     * A kept window is only hidden. Otherwise the child windows are closed, the hooks run once and
     * the frame leaves its desktop.
     */
    public void close(boolean askUser) {
        if (closing || windowClosed) {
            return;
        }
        if (askUser && queryOnCloseRequired && isQueryOnExitAllowed()) {
            int answer = JOptionPane.showConfirmDialog(this, "Close " + (name == null ? "this window" : name) + "?",
                    "Close", JOptionPane.YES_NO_OPTION);
            if (answer != JOptionPane.YES_OPTION) {
                return;
            }
        }
        if (keepWindow) {
            setVisible(false);
            return;
        }
        closing = true;
        try {
            for (ManagedWindow child : getChildWindows()) {
                child.close(false);
            }
            childWindows.clear();
            closed();
            dispose();
            disposeWindow();
        } finally {
            detachWindow();
        }
    }

    /** Hook: the window is being closed. */
    public void closed() {
    }

    /** Takes the window off its desktop; the hooks of {@link #close(boolean)} are not run. */
    public void disposeWindow() {
        detachWindow();
    }

    /** Takes the window off its desktop. */
    public void dispose() {
        detachWindow();
    }

    private void detachWindow() {
        if (windowClosed) {
            return;
        }
        windowClosed = true;
        Window window = SwingUtilities.getWindowAncestor(this);
        Desktop desktop = getDesktop();
        setVisible(false);
        Container parent = getParent();
        if (isIcon() && getDesktopIcon() != null && getDesktopIcon().getParent() != null) {
            Container iconParent = getDesktopIcon().getParent();
            iconParent.remove(getDesktopIcon());
            iconParent.repaint();
        }
        if (parent != null) {
            parent.remove(this);
            parent.repaint();
        }
        if (desktop != null) {
            desktop.windowRemoved(this);
        }
        fireInternalFrameEvent(InternalFrameEvent.INTERNAL_FRAME_CLOSED);
        fireWindowEvent(WindowEvent.WINDOW_CLOSED, window);
        closing = false;
    }

    /** Called by a desktop when the window is added (again) after a move. */
    void reopen() {
        windowClosed = false;
    }

    // ---------------------------------------------------------------- state

    public void saveState(Preferences node) throws BackingStoreException {
        putRectangle(node, "bounds", getBounds());
        Window own = ownFrame();
        if (own != null) {
            putRectangle(node, FRAME_BOUNDS, own.getBounds());
        } else {
            node.remove(FRAME_BOUNDS);
        }
        if (name != null) {
            node.put("name", name);
        }
        node.putBoolean("iconified", isIcon());
        node.putBoolean("visible", isVisible());
        saveContent(node);
    }

    private static void putRectangle(Preferences node, String key, Rectangle r) {
        node.put(key, r.x + "," + r.y + "," + r.width + "," + r.height);
    }

    /** The rectangle stored as "x,y,width,height" under the key, or null. */
    private static Rectangle getRectangle(Preferences node, String key) {
        String[] p = node.get(key, "").split(",");
        if (p.length == 4) {
            try {
                return new Rectangle(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()),
                        Integer.parseInt(p[2].trim()), Integer.parseInt(p[3].trim()));
            } catch (NumberFormatException e) {
                // not a rectangle
            }
        }
        return null;
    }

    public void loadState(Preferences node) throws BackingStoreException {
        Rectangle r = getRectangle(node, "bounds");
        if (r != null && r.width > 0 && r.height > 0) { // else the current bounds stay
            setBounds(r);
            setPreferredSize(r.getSize());
        }
        // the host places the window's own frame there when it opens it
        putClientProperty(FRAME_BOUNDS, getRectangle(node, FRAME_BOUNDS));
        String n = node.get("name", null);
        if (n != null) {
            setWindowName(n);
        }
        loadContent(node);
        setIconified(node.getBoolean("iconified", false));
    }

    /** Hook: the subclass's own state. */
    protected void saveContent(Preferences node) throws BackingStoreException {
    }

    /** Hook: the subclass's own state. */
    protected void loadContent(Preferences node) throws BackingStoreException {
    }

    /** A copy of this window; the stand-in copies by saving and loading the state. */
    public ManagedWindow copyWindow() {
        return null;
    }

    public String toString() {
        return name != null ? name : super.toString();
    }

    public void unregisterChildWindow(ManagedWindow child) {
        childWindows.remove(child);
    }
}
