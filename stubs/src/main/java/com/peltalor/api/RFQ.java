// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import java.util.Date;

/** A request for quote seen on the market. */
public class RFQ {

    public enum Type { INDICATIVE, TRADABLE }

    public enum Side { BID, OFFER, TWOSIDED, CROSS }

    private final Tradable tradable;
    private final Type type;
    private final Side side;
    private final int volume;
    private final Date time;

    public RFQ(Tradable tradable, Type type, Side side, int volume, Date time) {
        this.tradable = tradable;
        this.type = type;
        this.side = side;
        this.volume = volume;
        this.time = time;
    }

    public Tradable getTradable() {
        return tradable;
    }

    public Type getType() {
        return type;
    }

    public Side getSide() {
        return side;
    }

    public int getVolume() {
        return volume;
    }

    public Date getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "RFQ " + type + " " + side + " " + volume + " " + tradable;
    }
}
