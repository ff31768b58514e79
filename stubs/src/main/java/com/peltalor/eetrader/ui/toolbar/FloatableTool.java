// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.desktop.ManagedWindow;

/** A tool whose window can be floated off another window, sharing that window's order handler. */
public interface FloatableTool {

    ManagedWindow floatTool(OrderHandler orderHandler, ManagedWindow parent);
}
