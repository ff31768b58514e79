// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.desktop;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Icon;

/**
 * A window that lives on a {@link Desktop}. The stand-in's windows are internal frames
 * ({@link AbstractManagedWindow}).
 */
public interface ManagedWindow {

    Desktop getDesktop();

    String getWindowName();

    void setWindowName(String name);

    Icon getWindowIcon();

    void setWindowIcon(Icon icon);

    Dimension getWindowSize();

    void setWindowSize(Dimension size);

    Point getWindowLocation();

    void setWindowLocation(Point location);

    Rectangle getWindowBounds();

    void setWindowBounds(Rectangle bounds);

    boolean isWindowVisible();

    void setWindowVisible(boolean visible);

    boolean isIconified();

    void setIconified(boolean iconified);

    void moveToFront();

    /** The component that has (or last had) the focus inside the window. */
    Component getSelectedComponent();

    /** A child window (picker, detail panel) that is closed together with this window. */
    void registerChildWindow(ManagedWindow child);

    void close(boolean askUser);

    void loadState(Preferences node) throws BackingStoreException;

    void saveState(Preferences node) throws BackingStoreException;

    /** Drops a child window registered with {@link #registerChildWindow}; it is no longer closed with this window. */
    default void unregisterChildWindow(ManagedWindow child) {
    }
}
