// Stand-in for the host's interface com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.shared.dock;

import java.awt.Point;

import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.desktop.ManagedWindow;

/** A managed window that can be docked into a {@link DockAreaOwner} and floated again. */
public interface DockableManagedWindow extends ManagedWindow {

    /** Called when the window is docked into the window. */
    void dock(ManagedWindow parent);

    /** Called when the window is docked into a panel. */
    void dock(TimerPanel parent);

    /** Called when the window floats again, at the location given. */
    void undock(Point location);
}
