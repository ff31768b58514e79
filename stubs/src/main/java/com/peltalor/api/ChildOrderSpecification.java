// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.Date;

/** A specification for an order placed on behalf of a parent (synthetic) order. */
public class ChildOrderSpecification extends OrderSpecification {
    private final Order parent;
    private boolean managed;
    private int amendableFields = 0xFF;

    public ChildOrderSpecification(Order parent, BuySell buySell, Tradable tradable, TraderAccount traderAccount,
            OrderType orderType, Price price, Price price2, int lots, int openClose, Date gtd, String reference) {
        super(buySell, tradable, traderAccount, orderType, price, price2, lots, false, openClose, gtd, reference);
        this.parent = parent;
    }

    public Order getParent() { return parent; }

    public boolean isManaged() { return managed; }

    public void setManaged(boolean managed) { this.managed = managed; }

    public int getAmendableFields() { return amendableFields; }

    public void setAmendableFields(int fields) { this.amendableFields = fields; }
}
