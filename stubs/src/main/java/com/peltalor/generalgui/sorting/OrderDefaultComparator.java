// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import java.util.Date;

/** Sorts orders by the time entered, then the order id (the grid's default order). */
public class OrderDefaultComparator extends ChainComparator {

    public OrderDefaultComparator(String name) {
        super(name);
    }

    @Override
    protected Object getKey(Order order) {
        Date entered = order.getTimeEntered();
        String id = info(order) == null ? "" : info(order).getPATSId();
        return (entered == null ? "0000000000000" : String.format("%013d", entered.getTime())) + "/" + id;
    }
}
