// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api.common;

import com.peltalor.api.Strategy;

/** The server's answer to a strategy creation request. */
public class StrategyStasMessage {

    private final Strategy strategy;
    private final boolean created;
    private final String text;

    public StrategyStasMessage(Strategy strategy, boolean created, String text) {
        this.strategy = strategy;
        this.created = created;
        this.text = text;
    }

    public boolean isStrategyCreated() {
        return created;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
