// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import javax.swing.ListModel;

/** Sorts orders by the time of the last fill of a completed order. */
public class OrderFilledTimeComparator extends ChainComparator {

    public OrderFilledTimeComparator(String name) {
        super(name);
    }

    @Override
    protected Object getKey(Order order) {
        if (info(order) == null || !info(order).isCompleted()) {
            return null;
        }
        ListModel fills = order.getFills();
        if (fills == null || fills.getSize() == 0) {
            return null;
        }
        Object last = fills.getElementAt(fills.getSize() - 1);
        return last instanceof Fill ? ((Fill) last).getTimeFilled() : null;
    }
}
