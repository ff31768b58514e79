package com.peltalor.tools.ticket;

/**
 * The second price of an order type (price index 1), e.g. the limit of a stop-limit order.
 */
public class Price2OrderParameter extends DefaultOrderParameter {

    public Price2OrderParameter(String name, ParamType type) {
        super(name, type, 1);
    }
}
