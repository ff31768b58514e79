/*
 * Cancel request fields; the solver looks up orderId first, then tempOrderId.
 */
package com.peltalor.tools.ws.services.ordercancel;

import com.peltalor.tools.ws.webserver.XQuery;

public class OrderCancelQuery extends XQuery
{
    public String orderId;
    public String tempOrderId;
}
