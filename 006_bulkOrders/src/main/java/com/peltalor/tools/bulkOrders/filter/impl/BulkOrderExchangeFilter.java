/*
 * Holds a set of exchanges and accepts an order whose exchange text matches the name of any held
 * exchange; add, remove and clear edit that set, and contains and isEmpty read it.
 */
package com.peltalor.tools.bulkOrders.filter.impl;

import com.peltalor.api.Exchange;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.filter.AbstractBulkOrderFilter;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterI;

import java.util.HashSet;
import java.util.Set;

public class BulkOrderExchangeFilter extends AbstractBulkOrderFilter implements BulkOrderFilterI<Exchange>{

    /**
     * Hash set: adding the same exchange twice keeps one entry, and removing an exchange not held
     * changes nothing.
     */
    private Set<Exchange> filteredExchanges;
    
    public BulkOrderExchangeFilter(){
        filteredExchanges = new HashSet<Exchange>();
    }
    
    public void add(Exchange exchange) {
        filteredExchanges.add(exchange);
    }

    public void remove(Exchange exchange) {
        filteredExchanges.remove(exchange);
    }

    public void clear() {
        filteredExchanges.clear();
    }

    public boolean contains(Exchange exchange) {
        return filteredExchanges.contains(exchange);
    }

    public boolean isEmpty() {
        return filteredExchanges.isEmpty();
    }
    
    /**
     * Returns Exchange.class, the value type that add, remove and contains take.
     */
    public Class<?> getClassToken() {
        return Exchange.class;
    }
    
    /**
     * Orders with no exchange always pass. Matching compares the order's exchange text with each
     * exchange's name, as the rows and the column's filter actions name it.
     */
    public boolean accept(BulkOrder order){
        if( order.getExchange() == null ){
            return true;
        } else if( filteredExchanges.size() == 0 ){
            // An empty set applies no restriction, so a cleared filter passes every order.
            return true;
        } else {
            // Returns on the first match; an order whose exchange text matches no held name is
            // rejected.
            boolean contains = false;
            for( Exchange filter : filteredExchanges ){
                if( order.getExchange().equals(filter.getName())){
                	contains = true;
                	break;
                }
                
            }
            return contains;
        }
        
    }

}
