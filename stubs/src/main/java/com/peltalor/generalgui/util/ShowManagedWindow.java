// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.util;

import org.apache.log4j.Logger;

import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

/** Shows a tool's window on the active desktop (or brings it forward when already there). */
public class ShowManagedWindow {

    private static final Logger logger = Logger.getLogger(ShowManagedWindow.class);
    private static final ShowManagedWindow INSTANCE = new ShowManagedWindow();

    public static ShowManagedWindow getInstance() {
        return INSTANCE;
    }

    public void showManagedWindow(ManagedWindow window) {
        if (window == null) {
            return;
        }
        if (window.getDesktop() != null) {
            window.setIconified(false);
            window.setWindowVisible(true);
            window.moveToFront();
            return;
        }
        Desktop desktop = DesktopController.getInstance().getActiveDesktop();
        if (desktop == null) {
            logger.warn("No desktop to show " + window.getWindowName() + " on");
            return;
        }
        desktop.addWindow(window);
    }
}
