/*
 * Query naming the order list to follow and which client subscription receives it.
 */
package com.peltalor.tools.ws.services.ordersubscription;

import com.peltalor.tools.ws.webserver.XQuery;

public class OrderSubscribeQuery extends XQuery {
    public String filter;
    public String subscriptionId;
}
