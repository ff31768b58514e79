// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.shared;

import java.awt.Rectangle;

/** A component over which popups (price tickers, menus) are placed. */
public interface PopupHost {

    /** The area (in screen coordinates) popups should stay within. */
    Rectangle getPopupHostArea();
}
