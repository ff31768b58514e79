package com.peltalor.tools.ws.services.pricesubscription;

import com.peltalor.tools.ws.webserver.XQuery;

/**
 * Subscribe request; the tradable ids text is looked up as a single code.
 */
public class PriceSubscribeQuery extends XQuery {
    public String subscriptionId;
    public String tradableIDs;
}
