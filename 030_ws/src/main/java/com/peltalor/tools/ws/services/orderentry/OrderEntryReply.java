package com.peltalor.tools.ws.services.orderentry;

import com.peltalor.tools.ws.webserver.XReply;

/**
 * Reply sent once the order is placed; a refused order is answered with an error instead.
 */
public class OrderEntryReply extends XReply
{
    public boolean orderPlaced;
}
