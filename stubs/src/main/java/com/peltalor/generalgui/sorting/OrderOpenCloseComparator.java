// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

/**
 * Sorts orders by their open/close code; with speculativeHedge the speculative/hedge code is used
 * (the two columns that share this comparator).
 */
public class OrderOpenCloseComparator extends ChainComparator {

    private final boolean speculativeHedge;

    public OrderOpenCloseComparator(String name, boolean speculativeHedge) {
        super(name);
        this.speculativeHedge = speculativeHedge;
    }

    @Override
    protected Object getKey(Order order) {
        return info(order) == null ? null : Integer.valueOf(info(order).getOpenClose(speculativeHedge));
    }
}
