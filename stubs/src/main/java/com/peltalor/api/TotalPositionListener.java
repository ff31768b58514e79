// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** Told when an account's position in one tradable changes, and of each new fill in it. */
public interface TotalPositionListener extends java.util.EventListener {
    void positionChanged();

    void newFill(Fill fill);
}
