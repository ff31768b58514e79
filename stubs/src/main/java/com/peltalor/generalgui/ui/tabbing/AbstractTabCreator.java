// Stand-in for the host's class com.peltalor.generalgui.ui.tabbing.AbstractTabCreator (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.tabbing;

import javax.swing.JPanel;

import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;

/** Base of tab creators that remember their panel and may carry an order handler. */
public abstract class AbstractTabCreator implements TabbableComponent.TabCreator {

    private DefaultOrderHandler orderHandler;

    /** The panel this creator built, or null when it has not built one (yet). */
    public JPanel getPanel() {
        return null;
    }

    public DefaultOrderHandler getOrderHandler() {
        return orderHandler;
    }

    public void setOrderHandler(DefaultOrderHandler orderHandler) {
        this.orderHandler = orderHandler;
    }
}
