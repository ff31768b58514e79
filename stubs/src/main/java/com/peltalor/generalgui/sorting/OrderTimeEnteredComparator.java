// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

/** Sorts orders by the time the order was entered. */
public class OrderTimeEnteredComparator extends ChainComparator {

    public OrderTimeEnteredComparator(String name) {
        super(name);
    }

    @Override
    protected Object getKey(Order order) {
        return order.getTimeEntered();
    }
}
