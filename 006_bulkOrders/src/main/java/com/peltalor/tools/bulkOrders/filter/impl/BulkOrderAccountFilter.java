/*
 * Holds a set of trader accounts and accepts a bulk order only when the order's account text
 * matches the name of a held account. add, remove and clear edit that one set, contains and
 * isEmpty read it, and accept reads it again on every call, so a change applies to the next order
 * tested.
 */
package com.peltalor.tools.bulkOrders.filter.impl;

import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.filter.AbstractBulkOrderFilter;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterI;

import java.util.HashSet;
import java.util.Set;

public class BulkOrderAccountFilter extends AbstractBulkOrderFilter implements BulkOrderFilterI<TraderAccount>{

    /**
     * Hash set, so adding an account twice keeps one entry; add, remove and contains go by account
     * equality, while accept compares names.
     */
    private Set<TraderAccount> filteredAccounts;
    
    public BulkOrderAccountFilter(){
        filteredAccounts = new HashSet<TraderAccount>();
    }
    
    public Class<?> getClassToken() {
        return TraderAccount.class;
    }

    public void add(TraderAccount filter) {
        filteredAccounts.add(filter);
    }
    
    public void remove(TraderAccount filter) {
        filteredAccounts.remove(filter);
    }
    
    public void clear(){
        filteredAccounts.clear();
    }
    
    public boolean contains(TraderAccount filter){
    	return filteredAccounts.contains(filter);
    }
    
    public boolean isEmpty(){
    	return filteredAccounts.isEmpty();
    }

    /**
     * An order with no account, or an empty set, is always accepted. Otherwise the order's account
     * text must equal an account's name, as the rows and the column's filter actions name it.
     */
    public boolean accept(BulkOrder order) {
        if( order.getAccount() == null ){
            return true;
        } else if( filteredAccounts.size() == 0 ){
            return true;
        } else {
            // Stops at the first match: for account text "A1" and held accounts named "B2" and
            // "A1", the loop ends on "A1" and returns true.
            boolean contains = false;
            for( TraderAccount filter : filteredAccounts ){
                if( order.getAccount().equals(filter.getName())){
                	contains = true;
                	break;
                }
            }
            return contains;
        }
    }

}
