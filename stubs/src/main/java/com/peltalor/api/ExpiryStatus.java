// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

/** Where a tradable stands in its life: trading, expired, or removed from the reference data. */
public enum ExpiryStatus {
    VALID, EXPIRED, PURGED
}
