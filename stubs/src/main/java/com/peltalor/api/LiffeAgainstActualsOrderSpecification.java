// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** An against-actuals trade (futures for physical), type 45. */
public class LiffeAgainstActualsOrderSpecification extends OrderSpecification {
    private final String bidUser;
    private final String offerUser;

    public LiffeAgainstActualsOrderSpecification(BuySell buySell, Tradable tradable, TraderAccount account, Price price,
            int lots, int openClose, String reference, String bidUser, String offerUser) {
        super(buySell, tradable, account, CrossOrderSpecification.wholesaleType(tradable, 45), price, null, lots, false,
                openClose, null, reference);
        this.bidUser = bidUser;
        this.offerUser = offerUser;
    }

    public String getBidUser() { return bidUser; }

    public String getOfferUser() { return offerUser; }
}
