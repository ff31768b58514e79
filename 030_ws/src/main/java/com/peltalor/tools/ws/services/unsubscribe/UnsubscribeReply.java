/*
 * Empty reply confirming an unsubscribe query was handled.
 */
package com.peltalor.tools.ws.services.unsubscribe;

import com.peltalor.tools.ws.webserver.XReply;

public class UnsubscribeReply extends XReply {
}
