// Stand-in for the host library's class (the strategy library is not in the repo).
package com.peltalor.strategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.peltalor.api.Session;
import com.peltalor.api.Strategy;

/** Knows the strategy templates and which of them fit a set of leg contracts. */
public class StrategyManager {

    private final Session session;
    private final List<StrategyTemplate> templates = new ArrayList<StrategyTemplate>();

    public StrategyManager(Session session) {
        this.session = session;
        LegType f = LegType.FUTURE;
        add(Strategy.CALENDAR_SPREAD, "Calendar Spread", StrategyCategory.FUTURES, true, leg(f, BuySellSide.BUY, 1), leg(f, BuySellSide.SELL, 1));
        add(3, "Butterfly", StrategyCategory.FUTURES, true, leg(f, BuySellSide.BUY, 1), leg(f, BuySellSide.SELL, 2),
                leg(f, BuySellSide.BUY, 1));
        add(17, "Condor", StrategyCategory.FUTURES, true, leg(f, BuySellSide.BUY, 1), leg(f, BuySellSide.SELL, 1),
                leg(f, BuySellSide.SELL, 1), leg(f, BuySellSide.BUY, 1));
        add(5, "Bundle", StrategyCategory.FUTURES, true, leg(f, BuySellSide.BUY, 1), leg(f, BuySellSide.BUY, 1),
                leg(f, BuySellSide.BUY, 1), leg(f, BuySellSide.BUY, 1));
        add(26, "Pack", StrategyCategory.FUTURES, true, leg(f, BuySellSide.BUY, 1), leg(f, BuySellSide.BUY, 1),
                leg(f, BuySellSide.BUY, 1), leg(f, BuySellSide.BUY, 1));
        add(60, "Straddle", StrategyCategory.OPTIONS, false, leg(LegType.CALL, BuySellSide.BUY, 1),
                leg(LegType.PUT, BuySellSide.BUY, 1));
        add(61, "Call Spread", StrategyCategory.OPTIONS, false, leg(LegType.CALL, BuySellSide.BUY, 1),
                leg(LegType.CALL, BuySellSide.SELL, 1));
        add(62, "Put Spread", StrategyCategory.OPTIONS, false, leg(LegType.PUT, BuySellSide.BUY, 1),
                leg(LegType.PUT, BuySellSide.SELL, 1));
        add(70, "Covered Call", StrategyCategory.VOLATILITY, false, leg(LegType.CALL, BuySellSide.BUY, 1),
                leg(f, BuySellSide.SELL, 1));
        add(71, "Covered Put", StrategyCategory.VOLATILITY, false, leg(LegType.PUT, BuySellSide.BUY, 1),
                leg(f, BuySellSide.BUY, 1));
    }

    private static StrategyLegSpec leg(LegType t, BuySellSide side, int ratio) {
        return new StrategyLegSpec(t, side, ratio, true, true);
    }

    private void add(int type, String name, StrategyCategory c, boolean ordered, StrategyLegSpec... legs) {
        templates.add(new StrategyTemplate(type, name, c, ordered, Arrays.asList(legs)));
    }

    public Session getSession() {
        return session;
    }

    /** Every template the server knows. */
    public List<StrategyTemplate> getStrategyTemplates() {
        return new ArrayList<StrategyTemplate>(templates);
    }

    /** The template of a server strategy type, or null. */
    public StrategyTemplate getStrategyTemplate(int strategyType) {
        for (StrategyTemplate t : templates) {
            if (t.getStrategyType() == strategyType) {
                return t.copy();
            }
        }
        return null;
    }

    /**
     * Templates with as many legs as contracts whose leg kinds the contracts can fill (in some
     * order), each a fresh copy with the contracts set in the given order.
     */
    public Set<StrategyTemplate> getStrategyTemplates(ArrayList<LegContract> contracts) {
        Set<StrategyTemplate> result = new LinkedHashSet<StrategyTemplate>();
        for (StrategyTemplate t : templates) {
            if (t.getLegSpecs().size() != contracts.size() || !sameKinds(t, contracts)) {
                continue;
            }
            StrategyTemplate c = t.copy();
            c.setContracts(contracts);
            result.add(c);
        }
        return result;
    }

    private static boolean sameKinds(StrategyTemplate t, List<LegContract> contracts) {
        List<LegType> want = new ArrayList<LegType>();
        for (StrategyLegSpec s : t.getLegSpecs()) {
            want.add(s.getLegType());
        }
        for (LegContract c : contracts) {
            if (!want.remove(c.getLegType())) {
                return false;
            }
        }
        return want.isEmpty();
    }
}
