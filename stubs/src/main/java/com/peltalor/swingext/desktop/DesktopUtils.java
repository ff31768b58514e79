// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.desktop;

import java.awt.Component;

import javax.swing.JInternalFrame;

import com.peltalor.swingext.TimerPanel;

/** Finds the managed window (or panel) that holds a component. */
public final class DesktopUtils {

    private DesktopUtils() {
    }

    /**
     * The nearest managed window above the component (the component itself is not counted), or
     * null. An iconified window's desktop icon leads to its frame.
     */
    public static ManagedWindow getParentManagedWindow(Component component) {
        if (component == null) {
            return null;
        }
        Component c = component.getParent();
        while (c != null) {
            if (c instanceof ManagedWindow) {
                return (ManagedWindow) c;
            }
            if (c instanceof JInternalFrame.JDesktopIcon) {
                JInternalFrame f = ((JInternalFrame.JDesktopIcon) c).getInternalFrame();
                if (f instanceof ManagedWindow) {
                    return (ManagedWindow) f;
                }
            }
            c = c.getParent();
        }
        return null;
    }

    /** The nearest timer panel (a tab of a tabbed window) above the component, or null. */
    public static TimerPanel getJTUserParentManagedWindow(Component component) {
        if (component == null) {
            return null;
        }
        Component c = component.getParent();
        while (c != null) {
            if (c instanceof TimerPanel) {
                return (TimerPanel) c;
            }
            c = c.getParent();
        }
        return null;
    }
}
