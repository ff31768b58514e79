/*
 * Cancel reply; orderCancelled is set true once the cancel has been queued.
 */
package com.peltalor.tools.ws.services.ordercancel;

import com.peltalor.tools.ws.webserver.XReply;

public class OrderCancelReply extends XReply
{
    public boolean orderCancelled;
}
