// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

/** Something that expires. */
public interface Expirable {
    ExpiryStatus getExpiryStatus();
}
