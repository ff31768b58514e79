/*
 * Holds at most one buy/sell side and accepts an order when no side is held or when the order's
 * side, converted by BulkOrderModelUtil.getBuySell, equals it. add replaces the held side, and
 * remove clears it whatever argument is given.
 */
package com.peltalor.tools.bulkOrders.filter.impl;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.filter.AbstractBulkOrderFilter;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterI;
import com.peltalor.tools.bulkOrders.model.BulkOrderModelUtil;

public class BulkOrderBuySellFilter extends AbstractBulkOrderFilter implements BulkOrderFilterI<BuySell> {

    private BuySell buySell;

    public Class<?> getClassToken() {
        return BuySell.class;
    }

    public void add(BuySell filter) {
        buySell = filter;
    }

    public void remove(BuySell filter) {
        clear();
    }

    public void clear() {
        buySell = null;
    }

    public boolean contains(BuySell filter) {
        // Compares by reference, so contains(null) is true while no side is held.
        return buySell == filter;
    }

    public boolean isEmpty() {
        return buySell == null;
    }

    public boolean accept(BulkOrder order) {
        if (buySell != null) {
            BuySell orderBuySell = BulkOrderModelUtil.getBuySell(order.getBuySell());
            if (!buySell.equals(orderBuySell))
                return false;
        }
        return true;
    }

}
