// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.EventObject;

/** A change to one TraderPosition (the source). */
public class TraderPositionEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public TraderPositionEvent(TraderPosition position) {
        super(position);
    }

    public TraderPosition getTraderPosition() { return (TraderPosition) getSource(); }

    public Tradable getTradable() { return getTraderPosition().getTradable(); }

    public TraderAccount getTraderAccount() { return getTraderPosition().getTraderAccount(); }
}
