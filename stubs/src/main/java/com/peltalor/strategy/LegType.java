// Stand-in for the host library's class (the strategy library is not in the repo).
package com.peltalor.strategy;

/** What a strategy leg trades. */
public enum LegType {
    FUTURE, CALL, PUT, STRATEGY
}
