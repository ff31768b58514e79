// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.sorting;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

/** Sorts orders by the distance in price between the order and the market it would trade against (buy: best offer, sell: best bid, else last). */
public class OrderDistanceToMarketComparator extends ChainComparator {

    public OrderDistanceToMarketComparator(String name) {
        super(name);
    }

    @Override
    protected Object getKey(Order order) {
        Tradable t = tradable(order);
        Price orderPrice = info(order) == null ? null : info(order).getPrice();
        if (t == null || orderPrice == null) {
            return null;
        }
        boolean buy = order.getBuySell() == BuySell.BUY;
        Price market = t.getPrice(buy ? 1 : 0, false);
        if (market == null) {
            market = t.getPrice(5, false);
        }
        if (market == null) {
            return null;
        }
        return Double.valueOf(Math.abs(market.getPrice() - orderPrice.getPrice()));
    }
}
