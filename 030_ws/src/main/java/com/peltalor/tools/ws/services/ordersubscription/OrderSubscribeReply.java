package com.peltalor.tools.ws.services.ordersubscription;

import com.peltalor.tools.ws.webserver.XReply;

/**
 * A Reply to a Order Subscribe Query.  This is just basic reply that is
 * sent as an ack that the update query has been received.  the actual updates
 * themselves will be sent later on.
 */
public class OrderSubscribeReply  extends XReply{
}
