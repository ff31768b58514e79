// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

/** How a price off the tick grid is put on it. */
public enum RoundingPreferences {
    ROUND_UP, ROUND_DOWN, ROUND_NEAREST;

    /** Bids (price type 0) round down, offers (1) up, everything else to the nearest tick. */
    public static RoundingPreferences forPriceType(int priceType) {
        if (priceType == 0) {
            return ROUND_DOWN;
        }
        if (priceType == 1) {
            return ROUND_UP;
        }
        return ROUND_NEAREST;
    }

    /** The number of steps of the given size, rounded this way. */
    public double roundSteps(double steps) {
        double s = Math.round(steps * 1e6) / 1e6;
        switch (this) {
            case ROUND_UP:
                return Math.ceil(s);
            case ROUND_DOWN:
                return Math.floor(s);
            default:
                return Math.rint(s);
        }
    }
}
