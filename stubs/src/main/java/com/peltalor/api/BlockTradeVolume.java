// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import java.util.Date;

/** A block, EFP or EFS trade reported by the exchange. */
public class BlockTradeVolume {

    public enum Type { BLOCK, BLOCK_TRADE, EFP, EFS }

    private final Tradable tradable;
    private final Type type;
    private final int volume;
    private final Date time;
    private final Price price;

    public BlockTradeVolume(Tradable tradable, Type type, int volume, Price price, Date time) {
        this.tradable = tradable;
        this.type = type;
        this.volume = volume;
        this.price = price;
        this.time = time;
    }

    public Tradable getTradable() {
        return tradable;
    }

    public Type getType() {
        return type;
    }

    public int getVolume() {
        return volume;
    }

    public Price getPrice() {
        return price;
    }

    public Date getTime() {
        return time;
    }

    @Override
    public String toString() {
        return type + " " + volume + (price != null ? " @ " + price : "");
    }
}
