// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

/** Told when prices of a tradable change. */
public interface PriceListener {
    void priceChange(PriceEvent evt);
}
