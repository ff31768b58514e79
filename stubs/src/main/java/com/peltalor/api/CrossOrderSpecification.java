// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.ArrayList;
import java.util.List;

/** A cross: both sides of one trade, between two accounts, at one price. */
public class CrossOrderSpecification extends OrderSpecification {
    private final OrderSpecification opposing;
    private final List<Price> legPrices;
    private boolean fak;

    public CrossOrderSpecification(BuySell buySell, Tradable tradable, TraderAccount account, TraderAccount opposingAccount,
            Price price, int lots, int openClose, int opposingOpenClose, String reference, String opposingReference) {
        this(buySell, tradable, account, opposingAccount, price, null, lots, openClose, opposingOpenClose, reference,
                opposingReference);
    }

    public CrossOrderSpecification(BuySell buySell, Strategy strategy, TraderAccount account, TraderAccount opposingAccount,
            Price price, List<Price> legPrices, int lots, int openClose, int opposingOpenClose, String reference,
            String opposingReference) {
        this(buySell, (Tradable) strategy, account, opposingAccount, price, legPrices, lots, openClose, opposingOpenClose,
                reference, opposingReference);
    }

    protected CrossOrderSpecification(BuySell buySell, Tradable tradable, TraderAccount account, TraderAccount opposingAccount,
            Price price, List<Price> legPrices, int lots, int openClose, int opposingOpenClose, String reference,
            String opposingReference) {
        super(buySell, tradable, account, wholesaleType(tradable, 42), price, null, lots, false, openClose, null, reference);
        this.opposing = new OrderSpecification(buySell == null ? null : buySell.opposite(), tradable, opposingAccount,
                getOrderType(), price, null, lots, false, opposingOpenClose, null, opposingReference);
        this.legPrices = legPrices == null ? new ArrayList<Price>() : new ArrayList<Price>(legPrices);
    }

    static OrderType wholesaleType(Tradable tradable, int id) {
        if (tradable != null && tradable.getExchange() != null) {
            OrderType t = tradable.getExchange().getOrderType(id);
            if (t != null) {
                return t;
            }
        }
        return new OrderType("Wholesale " + id, null, id, new OrderPriceType[] {OrderPriceType.LIMIT_PRICE}, 1);
    }

    public OrderSpecification getOpposingOrderSpecification() { return opposing; }

    public List<Price> getLegPrices() { return legPrices; }

    public void useFak(boolean fak) { this.fak = fak; }

    public boolean isFak() { return fak; }
}
