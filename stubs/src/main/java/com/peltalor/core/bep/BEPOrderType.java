// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.core.bep;

import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderType;

/** An order type worked by the broker's own engine (its orders are amended in the engine's ticket). */
public class BEPOrderType extends OrderType {

    public BEPOrderType(String name, String exchangeName, int orderTypeId, OrderPriceType[] priceTypes) {
        super(name, exchangeName, orderTypeId, priceTypes, 1);
    }
}
