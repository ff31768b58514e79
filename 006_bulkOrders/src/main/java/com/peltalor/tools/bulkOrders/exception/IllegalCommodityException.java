package com.peltalor.tools.bulkOrders.exception;

/**
 * Raised when a bulk order names a commodity that is not accepted.
 */
public class IllegalCommodityException extends IllegalArgumentException {

	private static final long serialVersionUID = 1025895798559361928L;

    /**
     * Constructs an <code>IllegalCommodityException</code>
     * with the specified detail message.
     *
     * @param s the detail message.
     */
    public IllegalCommodityException(String s) {
	super(s);
    }
}
