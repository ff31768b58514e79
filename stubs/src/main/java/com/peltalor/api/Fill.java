// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.Date;

/** A trade against one of the account's orders. */
public class Fill extends PositionAdjustment implements com.peltalor.util.compound.CompoundObject, Expirable {
    private static long nextFillId = 1;

    private final String fillId;
    private final Order order;
    private final BuySell buySell;
    private final int lots;
    private final String counterParty;
    private final String userName;
    private final Date timeFilled;

    public Fill(Order order, BuySell buySell, int lots, Price price, String counterParty, String userName, Date timeFilled) {
        super(order.getTradable(), order.getOrderInfo().getTraderAccount(), buySell == BuySell.BUY ? lots : 0,
                buySell == BuySell.SELL ? lots : 0, price, order.getOrderInfo().getOpenClose(), timeFilled);
        synchronized (Fill.class) {
            this.fillId = "F" + (nextFillId++);
        }
        this.order = order;
        this.buySell = buySell;
        this.lots = lots;
        this.counterParty = counterParty;
        this.userName = userName;
        this.timeFilled = timeFilled == null ? new Date() : timeFilled;
    }

    public String getId() { return fillId; }

    public Order getOrder() { return order; }

    public BuySell getBuySell() { return buySell; }

    public int getLots() { return lots; }

    public String getCounterParty() { return counterParty; }

    public String getUserName() { return userName; }

    public Date getTimeFilled() { return timeFilled; }

    public Date getTimeHostReceived() { return timeFilled; }

    public ExpiryStatus getExpiryStatus() { return order.getExpiryStatus(); }

    public boolean isCompound() { return false; }

    public int getSubObjectCount() { return 0; }

    public java.util.List getSubObjects() { return java.util.Collections.emptyList(); }

    public String toString() {
        return buySell.getDisplayName() + " " + lots + " " + getTradable() + " @ " + (getPrice() == null ? "-" : getPrice().getStringValue());
    }
}
