// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

/** A price shown as a whole number and a fraction (for example 112'16 for 112 16/32). */
public class FractionalPrice extends Price {

    public FractionalPrice(double price, int volume, Tradable tradable) {
        super(price, volume, tradable);
    }

    public FractionalPrice(double price, int volume, double tickSize, int ticksPerPoint) {
        super(price, volume, tickSize, ticksPerPoint);
    }

    public int getWholePart() {
        return (int) Math.floor(getPrice());
    }

    /** The fraction in ticks of the point. */
    public int getFractionalPart() {
        return (int) Math.round((getPrice() - getWholePart()) * getTicksPerPoint());
    }

    public String getFractionString() {
        return getWholePart() + "'" + getFractionalPart();
    }
}
