// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.EventObject;

/** An account (the source) took a position in a new tradable. */
public class AccountTotalPositionEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient Tradable tradable;

    public AccountTotalPositionEvent(TraderAccount account, Tradable tradable) {
        super(account);
        this.tradable = tradable;
    }

    public TraderAccount getTraderAccount() { return (TraderAccount) getSource(); }

    public Tradable getTradable() { return tradable; }
}
