/*
 * Holds a set of order type strings and accepts an order whose order type is one of them, passing
 * orders with no order type and every order while the set is empty.
 */
package com.peltalor.tools.bulkOrders.filter.impl;

import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.filter.AbstractBulkOrderFilter;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterI;

import java.util.HashSet;
import java.util.Set;

public class BulkOrderOrderTypeFilter extends AbstractBulkOrderFilter implements BulkOrderFilterI<String>{

    private Set<String> orderTypes;
    
    public BulkOrderOrderTypeFilter(){
        orderTypes = new HashSet<String>();
    }
    
    public void add(String filter) {
        orderTypes.add(filter);
    }

    public void remove(String orderType) {
        orderTypes.remove(orderType);
    }

    public void clear() {
        orderTypes.clear();
    }

    public boolean contains(String orderType) {
        return orderTypes.contains(orderType);
    }
    
    public boolean isEmpty(){
    	return orderTypes.isEmpty();
    }
    
    /**
     * String.class, since the filter values are the order type strings themselves.
     */
    public Class<?> getClassToken() {
        return String.class;
    }
    
    public boolean accept(BulkOrder order){
        if( order.getOrderType() == null ){
            return true;
        } else if( orderTypes.size() == 0 ){
            return true;
        } else {
            // A direct set lookup, so the match is exact and case-sensitive: a held "Limit" does
            // not pass an order typed "LIMIT".
            return orderTypes.contains(order.getOrderType());
        }
    }

}
