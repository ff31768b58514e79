package com.peltalor.tools.bulkOrders.exception;

/**
 * Raised when a bulk order names a tradable that is not accepted.
 */
public class IllegalTradableException extends IllegalArgumentException 
{
	private static final long serialVersionUID = 6355404201688093349L;

    /**
     * Constructs an <code>IllegalTradableException</code>
     * with the specified detail message.
     *
     * @param s the detail message.
     */
    public IllegalTradableException(String s) {
	super(s);
    }
}
