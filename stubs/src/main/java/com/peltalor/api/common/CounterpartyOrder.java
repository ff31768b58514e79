// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api.common;

import com.peltalor.api.BuySell;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

/** One order resting in the market's book (non-aggregated depth): its firm, side, lots and price. */
public class CounterpartyOrder {

    private final Tradable tradable;
    private final BuySell buySell;
    private final String firmID;
    private final int lots;
    private final Price price;

    public CounterpartyOrder(Tradable tradable, BuySell buySell, String firmID, int lots, Price price) {
        this.tradable = tradable;
        this.buySell = buySell;
        this.firmID = firmID;
        this.lots = lots;
        this.price = price;
    }

    public Tradable getTradable() {
        return tradable;
    }

    public BuySell getBuySell() {
        return buySell;
    }

    public String getFirmID() {
        return firmID;
    }

    public int getLots() {
        return lots;
    }

    public Price getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return (firmID == null ? "" : firmID + " ") + lots + " @ " + price;
    }
}
