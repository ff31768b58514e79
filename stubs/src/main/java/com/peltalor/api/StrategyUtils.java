// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import java.util.ArrayList;
import java.util.List;

import com.peltalor.strategy.BuySellSide;
import com.peltalor.strategy.LegContract;
import com.peltalor.strategy.StrategyLegSpec;
import com.peltalor.strategy.StrategyTemplate;

/** Helpers between strategies and strategy templates. */
public final class StrategyUtils {

    private StrategyUtils() {
    }

    /**
     * The template describing an existing strategy: the server template of its type with the
     * strategy's legs (contracts, sides, ratios). Null when the type has no template and
     * uiAcceptable asks for one the strategy screen can show.
     */
    public static StrategyTemplate createTemplateFromStrategy(Session session, Strategy strategy, boolean uiAcceptable) {
        StrategyTemplate base = session.getStrategyManager().getStrategyTemplate(strategy.getStrategyType());
        if (base == null && uiAcceptable) {
            return null;
        }
        List<StrategyLegSpec> specs = new ArrayList<StrategyLegSpec>();
        List<LegContract> contracts = new ArrayList<LegContract>();
        for (int i = 0; i < strategy.getNumberOfLegs(); i++) {
            StrategyLeg leg = strategy.getLeg(i);
            LegContract c = new LegContract(leg.getTradable());
            StrategyLegSpec s = new StrategyLegSpec(c.getLegType(),
                    leg.getBuySell() == BuySell.SELL ? BuySellSide.SELL : BuySellSide.BUY,
                    Math.abs(leg.getVolumeRatio()), true, true);
            specs.add(s);
            contracts.add(c);
        }
        StrategyTemplate t = new StrategyTemplate(strategy.getStrategyType(),
                base != null ? base.getDisplayName() : strategy.getName(),
                base != null ? base.getStrategyCategory() : com.peltalor.strategy.StrategyCategory.FUTURES, false, specs);
        t.setContracts(contracts);
        return t;
    }
}
