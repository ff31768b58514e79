// Stand-in for the host's interface com.peltalor.generalgui.ui.shared.dock.DockAreaOwner (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.shared.dock;

import com.peltalor.generalgui.ui.shared.TradingContext;

/** A window or panel that can hold docked windows (for example an embedded trade ticket). */
public interface DockAreaOwner {

    /** Docks the window at the edge; tabName selects the tab (null = current). True when docked. */
    boolean dock(String tabName, DockType type, DockableManagedWindow mw);

    /** Removes the docked window; removeInteraction also drops its trading link. */
    void undock(String tabName, DockableManagedWindow mw, boolean removeInteraction);

    /** The trading context (order handler, selection) of the tab (null = current). */
    TradingContext getTradingContext(String tabName, boolean floating);
}
