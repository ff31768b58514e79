// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

/**
 * A price on a fractional grid (ticks per point a power of two): a whole number and a number of
 * ticks of the point, e.g. 112 16/32, shown as 112'16.
 */
public class FractionalPrice extends Price {

    public FractionalPrice(double price, int volume, Tradable tradable) {
        super(price, volume, tradable);
    }

    public FractionalPrice(double price, int volume, double tickSize, int ticksPerPoint) {
        super(price, volume, tickSize, ticksPerPoint);
    }

    @Override
    protected Price copy(double value, int vol) {
        if (getTradable() != null) {
            return new FractionalPrice(value, vol, getTradable());
        }
        return new FractionalPrice(value, vol, getTickSize(), getTicksPerPoint());
    }

    public boolean isNegative() {
        return getPrice() < 0;
    }

    /** The whole points (of the absolute value). */
    public long getWholeNumber() {
        long all = Math.round(Math.abs(getPrice()) * getTicksPerPoint());
        return all / getTicksPerPoint();
    }

    /** The ticks beyond the whole points. */
    public int getNumerator() {
        long all = Math.round(Math.abs(getPrice()) * getTicksPerPoint());
        return (int) (all % getTicksPerPoint());
    }

    /** The ticks per point. */
    public int getDenominator() {
        return getTicksPerPoint();
    }

    /** The numerator of the fraction in lowest terms. */
    public int getLCDNumerator() {
        int n = getNumerator();
        return n == 0 ? 0 : n / gcd(n, getDenominator());
    }

    /** The denominator of the fraction in lowest terms. */
    public int getLCDDenominator() {
        int n = getNumerator();
        return n == 0 ? 1 : getDenominator() / gcd(n, getDenominator());
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }
}
