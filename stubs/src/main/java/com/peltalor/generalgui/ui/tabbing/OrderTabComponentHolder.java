// Stand-in for the host's interface com.peltalor.generalgui.ui.tabbing.OrderTabComponentHolder (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.tabbing;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.dock.OrderHandlingDockable;

/** A tab that shows orders: a docked amend ticket follows its selected order. */
public interface OrderTabComponentHolder extends TabComponentHolder {

    OrderHandler getOrderHandler();

    /** Links the docked order ticket (null to unlink); false when the tab refuses it. */
    boolean setOrderDockable(OrderHandlingDockable dockable);
}
