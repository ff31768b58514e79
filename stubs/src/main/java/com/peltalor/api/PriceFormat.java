// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

/** Turns prices into text and text or numbers into prices, on a tick grid. */
public abstract class PriceFormat {

    /** The price as text. */
    public abstract String format(Price price);

    /** The price as text, as a fraction when asked and the format has one. */
    public String format(Price price, boolean fractional, boolean lcd) {
        return format(price);
    }

    /** The price for a number, rounded to the nearest tick; volume 0. */
    public abstract Price getPriceFor(double value, int volume, RoundingPreferences rounding);

    /** True when prices can be moved to this format's tick grid (every stand-in format can). */
    public boolean canAdjust() {
        return true;
    }

    /** The text as a price, or null when it is not a number. */
    public abstract Price getPriceFor(String text);

    public Price getPriceFor(double value) {
        return getPriceFor(value, 0, RoundingPreferences.ROUND_NEAREST);
    }

    public Price getPriceFor(Double value) {
        return value == null ? null : getPriceFor(value.doubleValue());
    }

    public Price getPriceFor(int value) {
        return getPriceFor((double) value);
    }

    public Price getPriceFor(double value, RoundingPreferences rounding) {
        return getPriceFor(value, 0, rounding);
    }

    public Price getPriceFor(double value, int volume) {
        return getPriceFor(value, volume, RoundingPreferences.ROUND_NEAREST);
    }
}
