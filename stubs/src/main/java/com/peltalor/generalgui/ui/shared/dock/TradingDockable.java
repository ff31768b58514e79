// Stand-in for the host's interface com.peltalor.generalgui.ui.shared.dock.TradingDockable (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.shared.dock;

import com.peltalor.generalgui.ui.orders.OrderHandler;

/** A dockable window that trades (a ticket): docked, it becomes the host's trade action. */
public interface TradingDockable extends DockableManagedWindow {

    /** The order handler whose selection the docked ticket follows. */
    void setOrderHandler(OrderHandler orderHandler);
}
