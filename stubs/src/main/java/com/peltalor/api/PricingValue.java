// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import java.util.ArrayList;
import java.util.List;

/** The price grid a strategy is priced on: a tick size with its ticks per point. */
public class PricingValue implements Comparable<PricingValue> {

    /** The exchange's own pricing. */
    public static final PricingValue PRICINGVALUE_DEFAULT = new PricingValue(0, 0, "Default");

    private final double tickSize;
    private final int ticksPerPoint;
    private final String name;

    public PricingValue(double tickSize, int ticksPerPoint, String name) {
        this.tickSize = tickSize;
        this.ticksPerPoint = ticksPerPoint;
        this.name = name;
    }

    /** The pricing value for a tick size and ticks per point; rejects non-positive values. */
    public static PricingValue getPricingValue(double tickSize, int ticksPerPoint) {
        if (tickSize <= 0 || ticksPerPoint <= 0) {
            throw new IllegalArgumentException("tick size " + tickSize + ", ticks per point " + ticksPerPoint);
        }
        return new PricingValue(tickSize, ticksPerPoint, null);
    }

    public static List<PricingValue> getPricingValueDefaults() {
        List<PricingValue> l = new ArrayList<PricingValue>();
        l.add(PRICINGVALUE_DEFAULT);
        return l;
    }

    public double getTickSize() {
        return tickSize;
    }

    public int getTicksPerPoint() {
        return ticksPerPoint;
    }

    public int compareTo(PricingValue o) {
        return Double.compare(tickSize, o.tickSize);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PricingValue && ((PricingValue) o).tickSize == tickSize
                && ((PricingValue) o).ticksPerPoint == ticksPerPoint;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(tickSize) * 31 + ticksPerPoint;
    }

    @Override
    public String toString() {
        if (name != null) {
            return name;
        }
        return "Tick " + tickSize;
    }
}
