// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.orders.OrderHandler;

/** Sorts orders by their reference, or their big reference. */
public class OrderReferenceComparator extends ChainComparator {

    private final boolean bigReference;

    public OrderReferenceComparator(String name) {
        super(name);
        this.bigReference = false;
    }

    public OrderReferenceComparator(String name, OrderHandler.Reference reference) {
        super(name);
        this.bigReference = reference == OrderHandler.Reference.BIG_REFERENCE;
    }

    @Override
    protected Object getKey(Order order) {
        if (info(order) == null) {
            return null;
        }
        return bigReference ? info(order).getBigReference() : info(order).getReference();
    }
}
