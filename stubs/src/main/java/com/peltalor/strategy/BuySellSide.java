// Stand-in for the host library's class (the strategy library is not in the repo).
package com.peltalor.strategy;

/** The side of a strategy leg. */
public enum BuySellSide {
    BUY("Buy"), SELL("Sell");

    private final String label;

    BuySellSide(String label) {
        this.label = label;
    }

    public BuySellSide opposite() {
        return this == BUY ? SELL : BUY;
    }

    @Override
    public String toString() {
        return label;
    }
}
