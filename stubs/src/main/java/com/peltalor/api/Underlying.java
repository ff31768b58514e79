// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

/** A tradable options are written on. */
public interface Underlying extends Tradable {
}
