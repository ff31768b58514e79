// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.Locale;

/** Side of an order or fill. */
public enum BuySell {
    BUY(0, "Buy"), SELL(1, "Sell");

    private final int id;
    private final String displayName;

    BuySell(int id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public int getId() { return id; }

    public String getDisplayName() { return displayName; }

    public String getDisplayName(Locale locale) { return displayName; }

    public String getShortDisplayName() { return this == BUY ? "B" : "S"; }

    public String getShortLetter() { return this == BUY ? "B" : "S"; }

    public String getShortLetter(Locale locale) { return getShortLetter(); }

    public BuySell opposite() { return this == BUY ? SELL : BUY; }

    public static BuySell fromId(int id) { return id == 0 ? BUY : SELL; }

    /** The side as it is shown: its display name ("Buy", "Sell"). */
    public String toString() { return displayName; }
}
