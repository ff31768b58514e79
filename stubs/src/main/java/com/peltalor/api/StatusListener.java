// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

/** Told when the market status of a tradable changes. */
public interface StatusListener {
    void statusChange(StatusEvent statusEvent);
}
