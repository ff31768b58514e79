// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** Where an inactive order is held: in the client (local) or on the server (remote). */
public enum InactiveType {
    LOCAL_INACTIVE, REMOTE_INACTIVE
}
