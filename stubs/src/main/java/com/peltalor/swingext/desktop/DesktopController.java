// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.desktop;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the desktops of the application and which one is active. When nobody has set a desktop
 * (a test, say) the first call makes one, so windows always have somewhere to open.
 */
public class DesktopController {

    private static final DesktopController INSTANCE = new DesktopController();

    private final List<Desktop> desktops = new ArrayList<Desktop>();
    private Desktop activeDesktop;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    protected DesktopController() {
    }

    public static DesktopController getInstance() {
        return INSTANCE;
    }

    /** The controller of the other session kind; the stand-in has one controller for both. */
    public static DesktopController getJTInstance() {
        return INSTANCE;
    }

    public synchronized Desktop getActiveDesktop() {
        if (activeDesktop == null) {
            addDesktop(new Desktop("Desktop 1"));
        }
        return activeDesktop;
    }

    public synchronized void setActiveDesktop(Desktop desktop) {
        if (desktop != null && !desktops.contains(desktop)) {
            desktops.add(desktop);
        }
        Desktop old = activeDesktop;
        activeDesktop = desktop;
        pcs.firePropertyChange("activeDesktop", old, desktop);
    }

    /** Adds a desktop; the first one becomes the active one. */
    public synchronized void addDesktop(Desktop desktop) {
        if (desktop == null || desktops.contains(desktop)) {
            return;
        }
        desktops.add(desktop);
        if (activeDesktop == null) {
            setActiveDesktop(desktop);
        }
    }

    public synchronized List<Desktop> getDesktops() {
        return new ArrayList<Desktop>(desktops);
    }

    /** Moves an open window to another desktop without closing it. */
    public void moveWindow(ManagedWindow window, Desktop target) {
        if (window == null || target == null) {
            return;
        }
        Desktop current = window.getDesktop();
        if (current == target) {
            return;
        }
        if (current != null) {
            current.detach(window);
        }
        target.addWindow(window);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }
}
