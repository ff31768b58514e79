// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

/** Marks an exchange served by a market-maker link rather than a normal feed (none in the stand-in). */
public interface MelManager {
}
