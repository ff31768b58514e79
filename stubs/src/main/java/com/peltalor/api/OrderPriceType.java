// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** What a price of an order type stands for. */
public enum OrderPriceType {
    LIMIT_PRICE, STOP_PRICE
}
