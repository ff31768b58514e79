/*
 * Holds a set of tradables and accepts an order whose maturity equals the date of any held
 * tradable. Orders with no maturity pass, and so does every order while the set is empty; add,
 * remove and clear edit that one set.
 */
package com.peltalor.tools.bulkOrders.filter.impl;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.filter.AbstractBulkOrderFilter;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterI;

import java.util.HashSet;
import java.util.Set;

public class BulkOrderTradableFilter extends AbstractBulkOrderFilter implements BulkOrderFilterI<Tradable>{

    private Set<Tradable> filteredTradables;
    
    public BulkOrderTradableFilter(){
        filteredTradables = new HashSet<Tradable>();
    }
    
    public Class<?> getClassToken() {
        return Tradable.class;
    }

    public void add(Tradable filter) {
        filteredTradables.add(filter);
    }
    
    public void remove(Tradable filter) {
        filteredTradables.remove(filter);
    }
    
    public void clear(){
        filteredTradables.clear();
    }
    
    public boolean contains(Tradable filter){
    	return filteredTradables.contains(filter);
    }
    
    public boolean isEmpty(){
    	return filteredTradables.isEmpty();
    }

    public boolean accept(BulkOrder order) {
        if( order.getMaturity() == null ){
            return true;
        } else if( filteredTradables.size() == 0 ){
            return true;
        } else {
            boolean contains = false;
            for( Tradable filter : filteredTradables ){
                // Compared by date only, with the order's maturity as the receiver, so two held
                // tradables with the same date match the same orders, and the test follows that
                // maturity value's equals.
                if( order.getMaturity().equals(filter.getDate())){
                	contains = true;
                	break;
                }
            }
            return contains;
        }
    }

}
