// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.List;

/** A block trade: both sides agreed off-book, reported to the exchange (type 44). */
public class LiffeBlockOrderSpecification extends CrossOrderSpecification {

    public LiffeBlockOrderSpecification(BuySell buySell, Tradable tradable, TraderAccount account, TraderAccount opposingAccount,
            Price price, int lots, int openClose, int opposingOpenClose, String reference, String opposingReference) {
        super(buySell, tradable, account, opposingAccount, price, (List<Price>) null, lots, openClose, opposingOpenClose,
                reference, opposingReference);
    }

    public LiffeBlockOrderSpecification(BuySell buySell, Strategy strategy, TraderAccount account, TraderAccount opposingAccount,
            Price price, List<Price> legPrices, int lots, int openClose, int opposingOpenClose, String reference,
            String opposingReference) {
        super(buySell, (Tradable) strategy, account, opposingAccount, price, legPrices, lots, openClose, opposingOpenClose,
                reference, opposingReference);
    }

    public OrderType getOrderType() { return wholesaleType(getTradable(), 44); }
}
