package com.peltalor.tools.ws.services.orderentry;

import com.peltalor.tools.ws.webserver.XReply;

/**
 * Reply sent when placement was queued; later failures are only logged.
 */
public class OrderEntryReply extends XReply
{
    public boolean orderPlaced;
}
