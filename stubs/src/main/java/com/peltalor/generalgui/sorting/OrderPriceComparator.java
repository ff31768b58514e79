// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;

/** Sorts orders by their first (which 0) or second (which 1) price. */
public class OrderPriceComparator extends ChainComparator {

    private final int which;

    public OrderPriceComparator(String name, int which) {
        super(name);
        this.which = which;
    }

    @Override
    protected Object getKey(Order order) {
        OrderInfo info = info(order);
        if (info == null) {
            return null;
        }
        return which == 0 ? info.getPrice() : info.getPrice2();
    }
}
