/*
 * Reply stating whether an amendment was scheduled for the order.
 */
package com.peltalor.tools.ws.services.orderamend;

import com.peltalor.tools.ws.webserver.XReply;

public class OrderAmendReply extends XReply {
	public boolean orderAmended;
}
