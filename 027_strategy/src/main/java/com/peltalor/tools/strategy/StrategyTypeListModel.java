/*
 * A list model of strategy templates that also holds the current leg contracts, hands that same
 * list to every template, and clears it along with the model.
 */
package com.peltalor.tools.strategy;

import com.peltalor.strategy.LegContract;
import com.peltalor.strategy.StrategyTemplate;
import com.peltalor.util.OrderedListModel;

import java.util.List;

/**
 * Model for list of strategy types.
 */
public class StrategyTypeListModel extends OrderedListModel {
	
	/**
	 * Public and held by reference; setContracts passes this same list object to every template in
	 * the model.
	 */
	public List<LegContract> legContracts;
	
    public StrategyTypeListModel() {
		super();
	}

    /**
	 * @see com.peltalor.util.OrderedListModel#clear()
	 */
	public void clear() {
		super.clear();
		// Empties the list object that was passed to setContracts in place, after the templates
		// have been removed.
		if(null != legContracts)
        	legContracts.clear();
	}
	
    public List<LegContract> getLegContracts() {
		return legContracts;
	}

	public void setContracts(List<LegContract> lcList) {
		this.legContracts = lcList;
        // Every element is cast to StrategyTemplate; templates added after this call do not
        // receive the contracts.
        for (int i = 0; i < size(); i++) {
        	StrategyTemplate template = (StrategyTemplate) get(i);
        	template.setContracts(legContracts);
		} 
	}
}
