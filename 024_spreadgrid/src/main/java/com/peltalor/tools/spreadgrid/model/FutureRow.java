/*
 * Shows a commodity's plain futures in a grid row, one per expiry month. It never proposes a
 * strategy, since isPossible returns false and getPossibleStrategy returns null.
 */
package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.Commodity;
import com.peltalor.api.Price;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;

import java.util.prefs.Preferences;

public class FutureRow implements GrdRow{
	Commodity commodity;
	/**
	 * Nothing is read from the node; a futures row has no settings beyond its commodity.
	 */
	public FutureRow(Commodity commodity, Preferences node) {
    	this(commodity);
    }	
	public FutureRow(Commodity commodity) {
		this.commodity = commodity;
	}
	public Commodity getCommodity() {
		return commodity;
	}
	public String getRowName() {
		return commodity.getFullDisplayName()+"/Fut";
	}
	public Tradable getTradable(ExpiryMonth expiry) {
		return GrdModel.findFuture(commodity, expiry);
	}
	public boolean isPossible(ExpiryMonth expiry) {
		return false;
	}
	public PossibleStrategy getPossibleStrategy(ExpiryMonth expiry, GrdModel model, int x, int y) {
		return null;
	}
	public String nameStrategy(ExpiryMonth expiry) {
		// The result of getTradable is dereferenced directly, so this needs a month for which
		// findFuture returns a future.
		return getTradable(expiry).getShortDisplayName();
	}
	public String getTypeName() {
		return "";
	}	
	/**
     * Persist state.
     */
	public void saveState(Preferences node) {		
		// Only the identity keys are written, since the Preferences constructor reads nothing
		// back.
		node.put("className", this.getClass().getName());
		node.put("Commodity", commodity.getName());
		node.put("Exchange", commodity.getExchange().getName());
    }
		
	public Price calculatePrice(Strategy tradable) {		
		return null;
	}
	
	public boolean isPartOfSet() {
		return false;
	}

	public boolean isSpecial(Tradable tradable) {
		return false;
	}
	
	public ExpiryMonth getReqMonth() {
		return null;
	}

	public boolean containsTradable(Tradable tradable) {
		// Claims every future of this commodity, with the commodity compared by reference.
		return
			tradable.getCommodity() == getCommodity()
			&&
			tradable.getType() == Tradable.Type.FUTURE;
	}

}
