package com.peltalor.tools.bulkOrders.exception;

/**
 * Raised when a bulk order names an exchange that is not accepted.
 */
public class IllegalExchangeException extends IllegalArgumentException 
{
	private static final long serialVersionUID = -562194381056904755L;

    /**
     * Constructs an <code>IllegalExchangeException</code>
     * with the specified detail message.
     *
     * @param s the detail message.
     */
    public IllegalExchangeException(String s) {
	super(s);
    }
}
