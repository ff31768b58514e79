// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

/** Sorts orders by the contract's last traded price. */
public class OrderLastTradedPositionComparator extends ChainComparator {

    public OrderLastTradedPositionComparator(String name) {
        super(name);
    }

    @Override
    protected Object getKey(Order order) {
        Tradable t = tradable(order);
        return t == null ? null : t.getPrice(5, false);
    }
}
