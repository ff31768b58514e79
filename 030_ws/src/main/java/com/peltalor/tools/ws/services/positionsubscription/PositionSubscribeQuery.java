package com.peltalor.tools.ws.services.positionsubscription;

import com.peltalor.tools.ws.webserver.XQuery;

/**
 * Query to subscribe to the positions of a trader account
 * 
 *
 */
public class PositionSubscribeQuery extends XQuery {
    /**
     * Unique id to identify the subscription
     */
    public String subscriptionId;
    /**
     * Trader account to get the positions for
     */
    public String traderAccount;
}
