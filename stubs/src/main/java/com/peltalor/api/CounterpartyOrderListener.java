// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** Told when a tradable's list of counterparty orders changes. */
public interface CounterpartyOrderListener extends java.util.EventListener {
    void statusChange();
}
