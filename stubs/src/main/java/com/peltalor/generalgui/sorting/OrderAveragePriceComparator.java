// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

/** Sorts orders by the average fill price (orders without fills first). */
public class OrderAveragePriceComparator extends ChainComparator {

    public OrderAveragePriceComparator(String name) {
        super(name);
    }

    @Override
    protected Object getKey(Order order) {
        if (info(order) == null || info(order).getFilledLots() == 0) {
            return null;
        }
        return Double.valueOf(info(order).getAveragePrice(true));
    }
}
