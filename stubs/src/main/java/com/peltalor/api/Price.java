// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import java.util.Locale;

/**
 * A price with a volume, as the server sends it for one price type of a tradable. Immutable
 * apart from the bookkeeping the tradable does when it stores it (type, change time, direction).
 */
public class Price implements Comparable<Price>, Cloneable {

    private final double price;
    private final int volume;
    private final double tickSize;
    private final int ticksPerPoint;
    private final Tradable tradable;
    private int type = -1;
    private long changeTime = System.currentTimeMillis();
    private int direction;
    private boolean moved = true;
    private boolean implied;
    private int impliedVolume;
    private boolean indicative;

    public Price(double price, int volume, Tradable tradable) {
        this.price = price;
        this.volume = volume;
        this.tradable = tradable;
        this.tickSize = tradable != null ? tradable.getTickSize() : 0.01;
        this.ticksPerPoint = tradable != null ? tradable.getTicksPerPoint() : 100;
    }

    public Price(double price, int volume, double tickSize, int ticksPerPoint) {
        this.price = price;
        this.volume = volume;
        this.tradable = null;
        this.tickSize = tickSize > 0 ? tickSize : 0.01;
        this.ticksPerPoint = ticksPerPoint > 0 ? ticksPerPoint : 100;
    }

    public Price(double price) {
        this(price, 0, null);
    }

    public double getPrice() {
        return price;
    }

    public int getVolume() {
        return volume;
    }

    public Tradable getTradable() {
        return tradable;
    }

    public double getTickSize() {
        return tickSize;
    }

    public int getTicksPerPoint() {
        return ticksPerPoint;
    }

    /** The price type this price was stored under by its tradable (-1 when not stored). */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(long changeTime) {
        this.changeTime = changeTime;
    }

    /** 1 when the price went up against the one it replaced, -1 down, 0 unchanged. */
    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /** False when only the volume changed against the price it replaced. */
    public boolean hasPriceMoved() {
        return moved;
    }

    public void setPriceMoved(boolean moved) {
        this.moved = moved;
    }

    public boolean isImplied() {
        return implied;
    }

    public void setImplied(boolean implied) {
        this.implied = implied;
    }

    /** The volume other markets imply at this book level, on top of its own (0 when none). */
    public int getImpliedVolume() {
        return impliedVolume;
    }

    public void setImpliedVolume(int impliedVolume) {
        this.impliedVolume = impliedVolume;
    }

    public boolean isIndicative() {
        return indicative;
    }

    public void setIndicative(boolean indicative) {
        this.indicative = indicative;
    }

    /** A copy of this price with another volume. */
    public Price withVolume(int newVolume) {
        Price p = copy(price, newVolume);
        p.implied = implied;
        p.impliedVolume = impliedVolume;
        p.indicative = indicative;
        return p;
    }

    protected Price copy(double value, int vol) {
        if (tradable != null) {
            return new Price(value, vol, tradable);
        }
        return new Price(value, vol, tickSize, ticksPerPoint);
    }

    public Price getClone() {
        Price p = copy(price, volume);
        p.type = type;
        p.changeTime = changeTime;
        p.direction = direction;
        p.moved = moved;
        p.implied = implied;
        p.impliedVolume = impliedVolume;
        p.indicative = indicative;
        return p;
    }

    @Override
    public Object clone() {
        return getClone();
    }

    /** This price moved by the given number of ticks of its tradable. */
    public Price addTicks(int ticks) {
        return addTicks(ticks, tickSize);
    }

    public Price addTicks(Integer ticks) {
        return addTicks(ticks == null ? 0 : ticks.intValue());
    }

    /** This price moved by the given number of ticks of the given size. */
    public Price addTicks(int ticks, double size) {
        double v = round(price + ticks * size, size);
        return copy(v, volume);
    }

    static double round(double value, double size) {
        if (size <= 0) {
            return value;
        }
        double steps = Math.round(value / size);
        double r = steps * size;
        return Math.round(r * 1e8) / 1e8;
    }

    /** The number of ticks from the other price to this one: negative when this one is lower. */
    public int getPriceOffset(Price other) {
        if (other == null) {
            return 0;
        }
        return (int) Math.round((price - other.getPrice()) / tickSize);
    }

    /** This price minus the other, as a price of the same tradable (volume of this one). */
    public Price getPriceDifference(Price other) {
        double d = other == null ? price : price - other.getPrice();
        return copy(Math.round(d * 1e8) / 1e8, volume);
    }

    public PriceFormat getPriceFormat() {
        if (tradable != null && tradable.getPriceFormat() != null) {
            return tradable.getPriceFormat();
        }
        if (com.peltalor.api.common.prices.FractionalPriceFormat.suits(ticksPerPoint, tickSize)) {
            return com.peltalor.api.common.prices.FractionalPriceFormat.getInstance(ticksPerPoint, tickSize);
        }
        return com.peltalor.api.common.prices.DecimalPriceFormat.getInstance(ticksPerPoint, tickSize);
    }

    public String getStringValue() {
        return getPriceFormat().format(this);
    }

    public String getStringValue(boolean fractional, boolean lcd) {
        return getPriceFormat().format(this, fractional, lcd);
    }

    public String getStringValue(Locale locale) {
        return getPriceFormat().format(this);
    }

    public int compareTo(Price o) {
        return Double.compare(price, o.getPrice());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Price)) {
            return false;
        }
        Price p = (Price) o;
        return Math.abs(p.price - price) < 1e-9 && p.volume == volume;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(Math.round(price * 1e6) / 1e6) * 31 + volume;
    }

    @Override
    public String toString() {
        return getStringValue();
    }
}
