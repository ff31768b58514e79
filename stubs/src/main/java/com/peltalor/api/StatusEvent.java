// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import java.util.EventObject;

/** A change of the market status of a tradable. */
public class StatusEvent extends EventObject {

    private final Tradable tradable;
    private final int statusCode;

    public StatusEvent(Tradable tradable, int statusCode) {
        super(tradable);
        this.tradable = tradable;
        this.statusCode = statusCode;
    }

    public Tradable getTradable() {
        return tradable;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatus() {
        return com.peltalor.api.common.MarketStatus.toString(statusCode);
    }
}
