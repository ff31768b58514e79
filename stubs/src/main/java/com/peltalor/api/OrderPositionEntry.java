// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/** The account's working orders in one tradable at one price. */
public class OrderPositionEntry {
    private final Price price;
    private final DefaultListModel orders = new DefaultListModel();

    public OrderPositionEntry(Price price) {
        this.price = price;
    }

    void add(Order order) { orders.addElement(order); }

    public Price getPrice() { return price; }

    /** The working orders at this price. */
    public ListModel getOrders() { return orders; }

    private int sum(BuySell side, boolean stops, boolean partFilledOnly) {
        int total = 0;
        for (int i = 0; i < orders.size(); i++) {
            Order o = (Order) orders.get(i);
            OrderInfo oi = o.getOrderInfo();
            if (o.getBuySell() != side || oi.isCompleted()) {
                continue;
            }
            boolean isStop = o.getOrderType() != null && o.getOrderType().isStop();
            if (isStop != stops) {
                continue;
            }
            if (partFilledOnly && oi.getFilledLots() == 0) {
                continue;
            }
            total += oi.getWorkingLots();
        }
        return total;
    }

    public int getWorkingBuys() { return sum(BuySell.BUY, false, false); }

    public int getWorkingSells() { return sum(BuySell.SELL, false, false); }

    public int getStopBuys() { return sum(BuySell.BUY, true, false); }

    public int getStopSells() { return sum(BuySell.SELL, true, false); }

    public int getPartFilledBuys() { return sum(BuySell.BUY, false, true); }

    public int getPartFilledSells() { return sum(BuySell.SELL, false, true); }

    /** Working lots (limits and stops) on the buy side (true) or the sell side (false). */
    public int getWorkingOrderQuantity(boolean buys) {
        return buys ? getWorkingBuys() + getStopBuys() : getWorkingSells() + getStopSells();
    }

    synchronized void setOrders(java.util.List<Order> l) {
        if (!java.util.Collections.list(orders.elements()).equals(l)) {
            orders.clear();
            for (Order o : l) orders.addElement(o);
        }
    }
}
