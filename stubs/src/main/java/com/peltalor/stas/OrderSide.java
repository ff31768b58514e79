// Stand-in for the trading server's class (the order report library is not in the repo).
package com.peltalor.stas;

/** Side of an order in the server's order reports. */
public enum OrderSide {
    BUY, SELL
}
