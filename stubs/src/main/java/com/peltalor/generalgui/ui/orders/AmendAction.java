// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.swingext.desktop.Desktop;

import java.awt.Component;

/** What amending an order from a window does (the ticket tool installs one). */
public interface AmendAction {

    void populate(Order order, Component parentComponent);

    void activate(Desktop desktop) throws OrderException;
}
