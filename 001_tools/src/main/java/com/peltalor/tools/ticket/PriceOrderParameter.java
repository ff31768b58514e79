package com.peltalor.tools.ticket;

/**
 * The first price of an order type (price index 0).
 */
public class PriceOrderParameter extends DefaultOrderParameter {

    public PriceOrderParameter(String name, ParamType type) {
        super(name, type, 0);
    }
}
