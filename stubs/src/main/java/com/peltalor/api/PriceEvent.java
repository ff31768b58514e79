// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import java.util.EventObject;

/**
 * A change of prices of one tradable. getChanges() is a bit mask: bit (1 << type) for price types
 * 0..29 (0x1 bid, 0x2 offer, 0x20 last ...), 0x800 for the bid depth (types 30..49), 0x1000 for the
 * offer depth (types 50..69), and bit (1 << (type - 40)) for types 70..99.
 */
public class PriceEvent extends EventObject {

    public static final long BID_DEPTH = 0x800L;
    public static final long OFFER_DEPTH = 0x1000L;

    private final Tradable tradable;
    private final long changes;

    public PriceEvent(Tradable tradable, long changes) {
        super(tradable);
        this.tradable = tradable;
        this.changes = changes;
    }

    public Tradable getTradable() {
        return tradable;
    }

    public long getChanges() {
        return changes;
    }

    /** The change bit of a price type. */
    public static long maskFor(int priceType) {
        if (priceType >= 30 && priceType < 50) {
            return BID_DEPTH;
        }
        if (priceType >= 50 && priceType < 70) {
            return OFFER_DEPTH;
        }
        if (priceType >= 0 && priceType < 30) {
            return 1L << priceType;
        }
        if (priceType >= 70 && priceType < 100) {
            return 1L << (priceType - 40);
        }
        return 0L;
    }

    public boolean hasChanged(int priceType) {
        return (changes & maskFor(priceType)) != 0;
    }

    @Override
    public String toString() {
        return "PriceEvent[" + tradable + ", 0x" + Long.toHexString(changes) + "]";
    }
}
