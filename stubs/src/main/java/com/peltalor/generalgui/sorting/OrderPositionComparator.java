// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;

/** Sorts orders by the account's net position (bought minus sold) in the contract. */
public class OrderPositionComparator extends ChainComparator {

    public OrderPositionComparator(String name) {
        super(name);
    }

    @Override
    protected Object getKey(Order order) {
        Tradable t = tradable(order);
        TraderAccount account = info(order) == null ? null : info(order).getTraderAccount();
        if (t == null || account == null) {
            return null;
        }
        TraderPosition position = t.getTraderPosition(account);
        return position == null ? null : Integer.valueOf(position.getBoughtLots() - position.getSoldLots());
    }
}
