// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.EventObject;

/** One of an account's (the source's) positions changed. */
public class AccountPositionChangeEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient Tradable tradable;

    public AccountPositionChangeEvent(TraderAccount account, Tradable tradable) {
        super(account);
        this.tradable = tradable;
    }

    public TraderAccount getTraderAccount() { return (TraderAccount) getSource(); }

    public Tradable getTradable() { return tradable; }
}
