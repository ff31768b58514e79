// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api.common;

import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;

/** Market states the server reports for a tradable, by status code. */
public enum MarketStatus {
    UNKNOWN(0, "Unknown"), PRE_OPEN(1, "Pre-open"), OPEN(2, "Open"), FAST(3, "Fast"), CLOSED(4, "Closed"),
    SUSPENDED(5, "Suspended"), AUCTION(6, "Auction");

    public static final int OPEN_CODE = 2;

    private final int code;
    private final String text;

    MarketStatus(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return text;
    }

    public static MarketStatus getMarketStatus(int code) {
        for (MarketStatus s : values()) {
            if (s.code == code) {
                return s;
            }
        }
        return UNKNOWN;
    }

    public static String toString(int code) {
        return getMarketStatus(code).toString();
    }

    /**
     * True when the tradable trades on an exchange with the TDEX+ behaviour and its market is in
     * a pre-open or auction state (prices then come from the indicative opening price).
     */
    public static boolean checkTDEXPlusMarketStatus(Tradable tradable) {
        if (tradable == null || tradable.getExchange() == null
                || tradable.getExchange().getExchangeBehaviour() != Exchange.ExchangeBehaviour.TDEXPLUS) {
            return false;
        }
        MarketStatus s = getMarketStatus(tradable.getMarketStatusCode());
        return s == PRE_OPEN || s == AUCTION;
    }
}
