// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** Speculative / hedge marker an order may carry. */
public enum SpeculativeHedgeType {
    NONE, SPECULATIVE, HEDGE
}
