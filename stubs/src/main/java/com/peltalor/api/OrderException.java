// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** Thrown when the server refuses an order request. */
public class OrderException extends Exception {
    private static final long serialVersionUID = 1L;

    public OrderException(String message) {
        super(message);
    }

    public OrderException(String message, Throwable cause) {
        super(message, cause);
    }
}
