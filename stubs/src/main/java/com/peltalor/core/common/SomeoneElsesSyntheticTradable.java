// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.core.common;

import java.util.List;

import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyLeg;

/**
 * A synthetic strategy another user created: visible in this user's orders, but its definition
 * is not this user's to see or change.
 */
public class SomeoneElsesSyntheticTradable extends Strategy {

    private final String owner;

    public SomeoneElsesSyntheticTradable(String code, String name, int strategyType, List<StrategyLeg> legs,
            String owner) {
        super(code, name, strategyType, legs);
        this.owner = owner;
    }

    public String getOwner() {
        return owner;
    }
}
