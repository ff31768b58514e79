// Stand-in for the host's interface com.peltalor.generalgui.ui.shared.dock.OrderHandlingDockable (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.shared.dock;

import com.peltalor.api.Order;
import com.peltalor.api.OrderSpecification;

/** A dockable window that works on a selected order (amend ticket). */
public interface OrderHandlingDockable extends DockableManagedWindow {

    void setOrder(Order order);

    void resubmitBalance(Order order, OrderSpecification orderSpecification);

    void resubmitTotal(Order order, OrderSpecification orderSpecification);
}
