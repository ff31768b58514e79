// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** An account's buying power: the margin it may still commit. */
public class BuyingPower {
    private final double openPositionExposure;
    private final double buyingPowerRemaining;

    public BuyingPower(double openPositionExposure, double buyingPowerRemaining) {
        this.openPositionExposure = openPositionExposure;
        this.buyingPowerRemaining = buyingPowerRemaining;
    }

    public double getOpenPositionExposure() { return openPositionExposure; }

    public double getBuyingPowerRemaining() { return buyingPowerRemaining; }
}
