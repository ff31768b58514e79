// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

/** A currency with its rate to the account currency. */
public class Currency {

    private final String name;
    private double exchangeRate;

    public Currency(String name, double exchangeRate) {
        this.name = name;
        this.exchangeRate = exchangeRate;
    }

    public String getName() {
        return name;
    }

    /** Units of this currency for one unit of the account currency. */
    public double getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(double rate) {
        exchangeRate = rate;
    }

    @Override
    public String toString() {
        return name;
    }
}
