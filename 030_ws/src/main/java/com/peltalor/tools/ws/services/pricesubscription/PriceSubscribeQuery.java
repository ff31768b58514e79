package com.peltalor.tools.ws.services.pricesubscription;

import com.peltalor.tools.ws.webserver.XQuery;

/**
 * Subscribe request; the tradable ids text is a comma-separated list of codes.
 */
public class PriceSubscribeQuery extends XQuery {
    public String subscriptionId;
    public String tradableIDs;
}
