// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api.prism;

import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderType;

/** The order type of prism strategy orders (a limit on the strategy price). */
public class PrismOrderType extends OrderType {
    public static final int PRISM_LIMIT = 10020;

    public PrismOrderType(String exchangeName) {
        super("Prism", exchangeName, PRISM_LIMIT, new OrderPriceType[] {OrderPriceType.LIMIT_PRICE}, 1);
    }

    public boolean isSynthetic() { return true; }
}
