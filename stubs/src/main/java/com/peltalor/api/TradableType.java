// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

/** A kind of tradable of one commodity (its futures, its options ...) with its tick grid. */
public class TradableType {

    private final Commodity commodity;
    private final Tradable.Type type;
    private final double tickSize;
    private final int ticksPerPoint;

    public TradableType(Commodity commodity, Tradable.Type type, double tickSize, int ticksPerPoint) {
        this.commodity = commodity;
        this.type = type;
        this.tickSize = tickSize;
        this.ticksPerPoint = ticksPerPoint;
    }

    public Commodity getCommodity() {
        return commodity;
    }

    public Tradable.Type getType() {
        return type;
    }

    public double getTickSize() {
        return tickSize;
    }

    public int getTicksPerPoint() {
        return ticksPerPoint;
    }

    @Override
    public String toString() {
        return commodity.getName() + " " + type.name().toLowerCase();
    }
}
