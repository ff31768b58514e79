// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

/** Sorts orders by the second account reference. */
public class AccountRefTwoFieldComparator extends ChainComparator {

    public AccountRefTwoFieldComparator(String name) {
        super(name);
    }

    @Override
    protected Object getKey(Order order) {
        return info(order) == null ? null : info(order).getAccountRefTwo();
    }
}
