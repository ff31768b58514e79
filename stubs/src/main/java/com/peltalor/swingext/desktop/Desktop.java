// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.desktop;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * The desktop the managed windows open on: a JDesktopPane where each {@link ManagedWindow} is an
 * internal frame. It remembers the selected and the previously selected window.
 */
public class Desktop extends JDesktopPane {

    private static final long serialVersionUID = 1L;

    /** Property fired when a window is added or removed. */
    public static final String WINDOWS_PROPERTY = "windows";

    private static final int CASCADE_STEP = 24;

    private final String desktopName;
    private ManagedWindow selectedWindow;
    private ManagedWindow previousSelectedWindow;
    private int cascade;

    public Desktop() {
        this("Desktop");
    }

    public Desktop(String name) {
        this.desktopName = name;
        setName(name);
    }

    public String getDesktopName() {
        return desktopName;
    }

    /**
     * Opens the window on this desktop: a window not yet here is added (cascaded, at its window size
     * or preferred size), shown, brought to the front and selected. A singleton window whose class
     * already has an open window brings that window forward instead.
     */
    public void addWindow(ManagedWindow window) {
        if (!(window instanceof JInternalFrame)) {
            return;
        }
        JInternalFrame frame = (JInternalFrame) window;
        if (window instanceof AbstractManagedWindow && ((AbstractManagedWindow) window).isSingleton()) {
            for (ManagedWindow other : getWindowList()) {
                if (other != window && other.getClass() == window.getClass()) {
                    other.setIconified(false);
                    ((JInternalFrame) other).setVisible(true);
                    other.moveToFront();
                    setSelected(other);
                    return;
                }
            }
        }
        if (window instanceof AbstractManagedWindow) {
            ((AbstractManagedWindow) window).reopen();
        }
        boolean isNew = frame.getParent() != this && !(frame.isIcon() && frame.getDesktopIcon().getParent() == this);
        if (isNew) {
            if (frame.getParent() != null) {
                frame.getParent().remove(frame);
            }
            Dimension size = frame.getSize();
            if (size.width <= 0 || size.height <= 0) {
                Dimension pref = frame.getPreferredSize();
                frame.setSize(Math.max(pref.width, 200), Math.max(pref.height, 250));
            }
            if (getWidth() > 0 && getHeight() > 0) {
                frame.setSize(Math.min(frame.getWidth(), getWidth()), Math.min(frame.getHeight(), getHeight()));
            }
            if (frame.getX() == 0 && frame.getY() == 0) {
                int w = Math.max(getWidth(), 400);
                int h = Math.max(getHeight(), 300);
                int x = cascade % Math.max(CASCADE_STEP, w - frame.getWidth());
                int y = cascade % Math.max(CASCADE_STEP, h - frame.getHeight());
                frame.setLocation(x, y);
                cascade += CASCADE_STEP;
                if (cascade > 10 * CASCADE_STEP) {
                    cascade = 0;
                }
            }
            add(frame);
            firePropertyChange(WINDOWS_PROPERTY, null, window);
        }
        frame.setVisible(true);
        frame.moveToFront();
        try {
            if (frame.isShowing()) {
                frame.setSelected(true);
            }
        } catch (PropertyVetoException e) {
            // stays unselected
        }
        setSelected(window);
        revalidate();
        repaint();
    }

    /** Closes the window and takes it off this desktop. */
    public void removeWindow(ManagedWindow window) {
        if (window == null) {
            return;
        }
        window.close(false);
        // a kept window is only hidden by close; take it off the desktop too
        if (window instanceof Component) {
            Component c = (Component) window;
            if (c.getParent() == this) {
                remove(c);
                windowRemoved(window);
                repaint();
            }
        }
    }

    /** Moves the window off this desktop without closing it (see {@link DesktopController#moveWindow}). */
    void detach(ManagedWindow window) {
        if (window instanceof JInternalFrame) {
            JInternalFrame frame = (JInternalFrame) window;
            if (frame.isIcon() && frame.getDesktopIcon().getParent() != null) {
                frame.getDesktopIcon().getParent().remove(frame.getDesktopIcon());
            }
            if (frame.getParent() != null) {
                frame.getParent().remove(frame);
            }
            windowRemoved(window);
            repaint();
        }
    }

    /** The selected window, or the last window that was activated while it is still open here. */
    public ManagedWindow getSelectedWindow() {
        JInternalFrame f = getSelectedFrame();
        if (f instanceof ManagedWindow && contains((ManagedWindow) f)) {
            return (ManagedWindow) f;
        }
        if (selectedWindow != null && contains(selectedWindow)) {
            return selectedWindow;
        }
        return null;
    }

    public ManagedWindow getPreviousSelectedWindow() {
        if (previousSelectedWindow != null && contains(previousSelectedWindow)) {
            return previousSelectedWindow;
        }
        return null;
    }

    /** The open windows of this desktop (iconified ones included). */
    public Iterator getWindows() {
        return getWindowList().iterator();
    }

    public List<ManagedWindow> getWindowList() {
        List<ManagedWindow> list = new ArrayList<ManagedWindow>();
        for (JInternalFrame f : getAllFrames()) {
            if (f instanceof ManagedWindow) {
                list.add((ManagedWindow) f);
            }
        }
        return list;
    }

    public int getWindowCount() {
        return getWindowList().size();
    }

    public boolean contains(ManagedWindow window) {
        return getWindowList().contains(window);
    }

    void windowActivated(ManagedWindow window) {
        setSelected(window);
    }

    void windowRemoved(ManagedWindow window) {
        if (selectedWindow == window) {
            selectedWindow = previousSelectedWindow;
            previousSelectedWindow = null;
        }
        if (previousSelectedWindow == window) {
            previousSelectedWindow = null;
        }
        firePropertyChange(WINDOWS_PROPERTY, window, null);
    }

    private void setSelected(ManagedWindow window) {
        if (window != selectedWindow) {
            previousSelectedWindow = selectedWindow;
            selectedWindow = window;
        }
    }

    public String toString() {
        return desktopName;
    }
}
