// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** Told when a TraderPosition changes. */
public interface TraderPositionListener extends java.util.EventListener {
    void positionChanged(TraderPositionEvent evt);
}
