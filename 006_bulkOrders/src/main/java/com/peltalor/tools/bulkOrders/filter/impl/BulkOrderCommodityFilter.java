/*
 * Holds a set of commodities and accepts an order whose commodity text equals the short display
 * name of any held commodity. add, remove and clear edit that one set, and accept reads it on each
 * call.
 */
package com.peltalor.tools.bulkOrders.filter.impl;

import com.peltalor.api.Commodity;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.filter.AbstractBulkOrderFilter;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterI;

import java.util.HashSet;
import java.util.Set;

public class BulkOrderCommodityFilter extends AbstractBulkOrderFilter implements BulkOrderFilterI<Commodity> {

    private Set<Commodity> filteredCommodities;

    public BulkOrderCommodityFilter() {
        filteredCommodities = new HashSet<Commodity>();
    }

    public Class<?> getClassToken() {
        return Commodity.class;
    }

    public void add(Commodity filter) {
        filteredCommodities.add(filter);
    }

    public void remove(Commodity filter) {
        filteredCommodities.remove(filter);
    }

    public void clear() {
        filteredCommodities.clear();
    }

    public boolean contains(Commodity filter) {
        return filteredCommodities.contains(filter);
    }

    public boolean isEmpty() {
        return filteredCommodities.isEmpty();
    }

    /**
     * An order with no commodity, or an empty set, passes every time, so clearing the filter lets
     * all rows through.
     */
    public boolean accept(BulkOrder order) {
        if (order.getCommodity() == null) {
            return true;
        } else if (filteredCommodities.size() == 0) {
            return true;
        } else {
            boolean contains = false;
            for (Commodity filter : filteredCommodities) {
                // Only the short display name is compared, so a held commodity matches no order
                // that spells it another way.
                if (order.getCommodity().equals(filter.getShortDisplayName())) {
                    contains = true;
                    break;
                }
            }
            return contains;
        }
    }

}
