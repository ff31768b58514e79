// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

/** Sorts orders by the commodity name. */
public class OrderInstrumentComparator extends ChainComparator {

    public OrderInstrumentComparator(String name) {
        super(name);
    }

    @Override
    protected Object getKey(Order order) {
        Tradable t = tradable(order);
        return t == null || !t.hasCommodity() || t.getCommodity() == null ? null : t.getCommodity().getShortDisplayName();
    }
}
