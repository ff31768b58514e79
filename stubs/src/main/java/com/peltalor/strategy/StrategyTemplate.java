// Stand-in for the host library's class (the strategy library is not in the repo).
package com.peltalor.strategy;

import java.util.ArrayList;
import java.util.List;

/**
 * A kind of strategy (calendar spread, butterfly ...): its server type id and its legs. Once
 * contracts are set (one a leg, in leg order) the template describes one concrete strategy.
 */
public class StrategyTemplate {

    private final int strategyType;
    private final String displayName;
    private final StrategyCategory category;
    private final List<StrategyLegSpec> legs = new ArrayList<StrategyLegSpec>();
    /** True when the legs must be in delivery order (near leg first). */
    private final boolean ordered;

    public StrategyTemplate(int strategyType, String displayName, StrategyCategory category, boolean ordered,
            List<StrategyLegSpec> legs) {
        this.strategyType = strategyType;
        this.displayName = displayName;
        this.category = category;
        this.ordered = ordered;
        for (StrategyLegSpec s : legs) {
            this.legs.add(s.copy());
        }
    }

    public StrategyTemplate copy() {
        return new StrategyTemplate(strategyType, displayName, category, ordered, legs);
    }

    public int getStrategyType() {
        return strategyType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public StrategyCategory getStrategyCategory() {
        return category;
    }

    /** The legs (StrategyLegSpec elements), live: the strategy screen edits them. */
    public List getLegs() {
        return legs;
    }

    public List<StrategyLegSpec> getLegSpecs() {
        return legs;
    }

    /** Puts the contracts on the legs, in order. */
    public void setContracts(List<LegContract> contracts) {
        for (int i = 0; i < legs.size(); i++) {
            legs.get(i).setContract(i < contracts.size() ? contracts.get(i) : null);
        }
    }

    /** True when every leg has a contract of the kind the leg wants. */
    public boolean canCreate() {
        for (StrategyLegSpec s : legs) {
            if (s.getContract() == null) {
                return false;
            }
        }
        return true;
    }

    /** True when the contracts, in this order, fit the legs (kinds, and delivery order if needed). */
    public boolean isContractOrderValid(List<LegContract> contracts) {
        if (contracts == null || contracts.size() != legs.size()) {
            return false;
        }
        for (int i = 0; i < legs.size(); i++) {
            LegType want = legs.get(i).getLegType();
            LegType got = contracts.get(i).getLegType();
            if (want != got) {
                return false;
            }
            if (ordered && i > 0 && contracts.get(i).sortKey() <= contracts.get(i - 1).sortKey()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StrategyTemplate)) {
            return false;
        }
        StrategyTemplate t = (StrategyTemplate) o;
        return t.strategyType == strategyType && t.legs.equals(legs);
    }

    @Override
    public int hashCode() {
        return strategyType * 31 + legs.size();
    }

    @Override
    public String toString() {
        return displayName;
    }
}
