/*
 * Query naming the subscription id to remove from the client.
 */
package com.peltalor.tools.ws.services.unsubscribe;

import com.peltalor.tools.ws.webserver.XQuery;

public class UnsubscribeQuery extends XQuery {
    public String subscriptionId;
}
