// Stand-in for the host library's class (the strategy library is not in the repo).
package com.peltalor.strategy;

/** Families of strategy templates; VOLATILITY ones are covered (option legs hedged with a future). */
public enum StrategyCategory {
    FUTURES("Futures"), OPTIONS("Options"), VOLATILITY("Volatility");

    private final String label;

    StrategyCategory(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
