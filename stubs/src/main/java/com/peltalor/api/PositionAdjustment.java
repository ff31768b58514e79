// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.Date;

/** One change to an account's position in a tradable: a fill, or an adjustment such as start of day. */
public class PositionAdjustment {
    private static long nextId = 1;

    private final String id;
    private final Tradable tradable;
    private final TraderAccount traderAccount;
    private final int boughtLots;
    private final int soldLots;
    private final Price price;
    private final int openClose;
    private final Date timestamp;

    /**
     * @param openClose 0 open, 1 close, 2 not given
     */
    public PositionAdjustment(Tradable tradable, TraderAccount traderAccount, int boughtLots, int soldLots, Price price,
            int openClose, Date timestamp) {
        synchronized (PositionAdjustment.class) {
            this.id = "A" + (nextId++);
        }
        this.tradable = tradable;
        this.traderAccount = traderAccount;
        this.boughtLots = boughtLots;
        this.soldLots = soldLots;
        this.price = price;
        this.openClose = openClose;
        this.timestamp = timestamp == null ? new Date() : timestamp;
    }

    public String getId() { return id; }

    public Tradable getTradable() { return tradable; }

    public TraderAccount getTraderAccount() { return traderAccount; }

    public int getBoughtLots() { return boughtLots; }

    public int getSoldLots() { return soldLots; }

    public Price getPrice() { return price; }

    /** 0 open, 1 close, 2 not given. */
    public int getOpenClose() { return openClose; }

    /** With resolve true, "not given" falls back to the order's own open/close. */
    public int getOpenClose(boolean resolve) {
        if (resolve && openClose == 2 && getOrder() != null) {
            return getOrder().getOrderInfo().getOpenClose();
        }
        return openClose;
    }

    /** The order this adjustment came from, or null. */
    public Order getOrder() { return null; }

    public Date getTimestamp() { return timestamp; }

    public Date getTimeHostReceived() { return timestamp; }

    public String toString() {
        return (boughtLots > 0 ? "+" + boughtLots : "-" + soldLots) + " @ " + (price == null ? "-" : price.getStringValue());
    }
}
