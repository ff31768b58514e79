/*
 * Pairs an order's PATS id with a filter string. The two constructors differ only in taking the
 * OrderInfo or the Order that holds it.
 */
package com.peltalor.tools.ws.services.dataobjects;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;

public class RemovedOrderData {
    public String orderId;
    public String filter;

    public RemovedOrderData(final OrderInfo order, final String filter) {
        orderId = order.getPATSId();
        this.filter = filter;
    }

    public RemovedOrderData(final Order order, final String filter) {
    	orderId = order.getOrderInfo().getPATSId();
    	this.filter = filter;
        }
}
