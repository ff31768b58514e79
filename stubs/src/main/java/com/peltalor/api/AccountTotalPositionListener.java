// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** Told when an account takes a position in a tradable it had none in. */
public interface AccountTotalPositionListener extends java.util.EventListener {
    void accountTotalPositionChanged(AccountTotalPositionEvent e);
}
