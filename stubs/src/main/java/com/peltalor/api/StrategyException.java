// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

/** A strategy could not be created or priced. */
public class StrategyException extends Exception {

    public StrategyException(String message) {
        super(message);
    }

    public StrategyException(String message, Throwable cause) {
        super(message, cause);
    }
}
