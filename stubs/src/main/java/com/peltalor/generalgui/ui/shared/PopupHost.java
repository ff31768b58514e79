// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.shared;

import java.awt.Rectangle;

/** A component over which popups (price tickers, menus) are placed. */
public interface PopupHost {

    /** The area (in screen coordinates) popups should stay within. */
    Rectangle getPopupHostArea();

    /** The desktop the host's popups open on: that of the managed window holding this component. */
    default com.peltalor.swingext.desktop.Desktop getDesktop() {
        if (this instanceof java.awt.Component) {
            java.awt.Component w = javax.swing.SwingUtilities.getAncestorOfClass(
                    com.peltalor.swingext.desktop.ManagedWindow.class, (java.awt.Component) this);
            if (w != null) {
                return ((com.peltalor.swingext.desktop.ManagedWindow) w).getDesktop();
            }
        }
        return null;
    }
}
