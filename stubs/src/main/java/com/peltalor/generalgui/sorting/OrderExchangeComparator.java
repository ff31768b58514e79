// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

/** Sorts orders by the exchange name. */
public class OrderExchangeComparator extends ChainComparator {

    public OrderExchangeComparator(String name) {
        super(name);
    }

    @Override
    protected Object getKey(Order order) {
        Tradable t = tradable(order);
        return t == null || t.getExchange() == null ? null : t.getExchange().getFullDisplayName();
    }
}
