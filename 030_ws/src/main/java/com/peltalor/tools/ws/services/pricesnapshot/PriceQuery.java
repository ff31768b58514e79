/*
 * Query message carrying a subscription id beside the inherited id and session id.
 */
package com.peltalor.tools.ws.services.pricesnapshot;

import com.peltalor.tools.ws.webserver.XQuery;

public class PriceQuery extends XQuery {
    public String subscriptionId;
}
