/*
 * Builds a grid row of four-leg strategies of type 26 for one commodity. Each is made of four
 * quarterly futures three months apart, starting at the cell's month. getTradable looks up a
 * listed strategy by its first future. isPossible offers a new one only at the current quarter's
 * last month, only when none is listed and only when all four futures exist; getPossibleStrategy
 * assembles the legs. Proposed names take a colour chosen from how many months the first leg lies
 * past the current quarter's last month.
 */
package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.Commodity;
import com.peltalor.api.Future;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;

import java.util.Calendar;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

/**
 * Represents a pack for a commodity.
 */
public class PckRow implements GrdRow {
    Commodity commodity;

    public PckRow(Commodity commodity, Preferences node) {
    	this(commodity);
    }	
    
    public PckRow(Commodity commodity) {
    	this.commodity = commodity;    	
    }

    public Commodity getCommodity() {
        return commodity;
    }

    public String getRowName() {
    	return commodity.getFullDisplayName() + " pack";
    }

    /**
     * A listed strategy matches on type 26 and its first future alone, compared by reference; the
     * later legs are not checked.
     */
    public Tradable getTradable(ExpiryMonth expiry) {
    	Future f = GrdModel.findFuture(commodity, expiry);
    	ListModel strategies = commodity.getRelatedStrategies();
    	for(int i=0;i<strategies.getSize();i++) {
    		Strategy strategy = (Strategy)strategies.getElementAt(i);
    		if(strategy.getStrategyType() == 26 &&
    		   strategy.getFutures().getSize() > 0 &&
    		   strategy.getFutures().getElementAt(0) == f)
    			return strategy;
    	}
    	return null;
    }

    public boolean isPossible(ExpiryMonth expiry) {
    	// A month that already has a listed strategy is not offered again.
    	if(getTradable(expiry) != null)
    		return false;
    	if(expiry.isSerial()) return false;
    	Calendar cal = (Calendar)Calendar.getInstance().clone();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // m is the last month of the current quarter: in month 4 (May), 4 + 2 - 4%3 = 5 (June).
        // Only the month is compared, so that month passes this test in any year.
        int m = cal.get(Calendar.MONTH)+2;
        m -= cal.get(Calendar.MONTH)%3;
        if(expiry.month != m)
        	return false;
        // expiry is the first month in a set
        // needs all 4 contracts present
        Future f1 = GrdModel.findFuture(commodity, expiry);
        // The same Calendar, with its day already set to 1, now steps from the expiry in
        // three-month jumps. For example, month 5 of year Y gives months 8 and 11 of Y and month 2
        // of Y+1.
        cal.set(Calendar.YEAR, expiry.year);
        cal.set(Calendar.MONTH, expiry.month);
        cal.add(Calendar.MONTH, 3);
        // These legs are marked quarterly explicitly rather than through the two-argument
        // constructor.
        ExpiryMonth expiry2 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), false);
        cal.add(Calendar.MONTH, 3);
        ExpiryMonth expiry3 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), false);
        cal.add(Calendar.MONTH, 3);
        ExpiryMonth expiry4 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), false);
        Future f2 = GrdModel.findFuture(commodity, expiry2);
        Future f3 = GrdModel.findFuture(commodity, expiry3);
        Future f4 = GrdModel.findFuture(commodity, expiry4);
        if(f1 == null || f2 == null || f3 == null || f4 == null)
        	return false;
    	return true;
    }

    /**
     * Unlike isPossible, this checks only that the four futures exist, not whether the month
     * starts a set or a strategy is already listed.
     */
    public PossibleStrategy getPossibleStrategy(ExpiryMonth expiry, GrdModel model, int x, int y) {
    	Tradable[] legs = new Tradable[4];
    	legs[0] = GrdModel.findFuture(commodity, expiry);
        Calendar cal = (Calendar)Calendar.getInstance().clone();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, expiry.year);
        cal.set(Calendar.MONTH, expiry.month);
        cal.add(Calendar.MONTH, 3);
        ExpiryMonth expiry2 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), false);
        cal.add(Calendar.MONTH, 3);
        ExpiryMonth expiry3 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), false);
        cal.add(Calendar.MONTH, 3);
        ExpiryMonth expiry4 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), false);
        legs[1] = GrdModel.findFuture(commodity, expiry2);
        legs[2] = GrdModel.findFuture(commodity, expiry3);
        legs[3] = GrdModel.findFuture(commodity, expiry4);
        if(legs[0] == null || legs[1] == null ||
           legs[2] == null || legs[3] == null)
        	return null;
    	return new PossibleStrategy(26, legs, nameStrategy(expiry), model, x, y);
    }

    public String nameStrategy(ExpiryMonth expiry) {
    	return getBackGroundColor(expiry)+" Pack";
    }

    private String getBackGroundColor(ExpiryMonth expiry) {
        Calendar calendar = (Calendar)Calendar.getInstance().clone();
        int monthnow = calendar.get(Calendar.MONTH);
        int yearnow = calendar.get(Calendar.YEAR);
        // Both dates become month counts (year*12+month), so the difference spans year boundaries.
        int yearmonthnow = yearnow * 12 + monthnow;
        int month = expiry.month;
        int year = expiry.year;
        int yearmonth = year * 12 + month;
        int diff = yearmonth - yearmonthnow;
        // adjust for quaterly in the past
        if (monthnow <= 2) diff += monthnow - 2;
        else if (monthnow <= 5) diff += monthnow - 5;
        else if (monthnow <= 8) diff += monthnow - 8;
        else if (monthnow <= 11) diff += monthnow - 11;
        // The bands are twelve months wide: under 12 is White, then Red, Green and Blue, and
        // Yellow from 48. Negative values also fall into White.
        if (diff < 12) return "White";
        if (diff < 24) return "Red";
        if (diff < 36) return "Green";
        if (diff < 48) return "Blue";
        return "Yellow";
    }

    public String getTypeName() {
        return "";
    }

    /**
     * Persist state.
     */
    public void saveState(Preferences node) {
        // The constructor reads nothing back, so only the identity keys are written.
        node.put("className", this.getClass().getName());
        node.put("Commodity", commodity.getName());
        node.put("Exchange", commodity.getExchange().getName());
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
		return
			tradable.getCommodity() == getCommodity()
			&&
			tradable.getType() == Tradable.Type.STRATEGY
            &&
			tradable.getSubtype() == 26;
	}

}
