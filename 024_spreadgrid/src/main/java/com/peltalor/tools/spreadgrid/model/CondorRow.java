/*
 * Describes one grid row of four-leg strategies of type 17 for a single commodity. The legs are
 * futures at the cell's expiry month and at cumulative offsets months1, months1+months2 and
 * months1+months2+months3 after it. isPossible, getPossibleStrategy, nameStrategy and findCondor
 * each rebuild the same four expiry months with a Calendar, so their arithmetic must stay in step.
 * A listed strategy is found by matching its futures by reference and in order; otherwise a
 * PossibleStrategy proposes one. The three offsets round-trip through the Preferences keys month1
 * to month3.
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
 * Represents a condor for a commodity.
 * @see com.peltalor.tools.spreadgrid.model.GrdRow
 */
public class CondorRow implements GrdRow {
	/**
	 * Month gap from the first leg to the second; months2 and months3 are the next two gaps, each
	 * counted from the previous leg, not from the first.
	 */
	int months1;
    int months2;
    int months3;
    Commodity commodity;

    public CondorRow(Commodity commodity, Preferences node) {
        // Missing keys fall back to 3, giving equal three-month gaps; these key names must match
        // those written by saveState.
        months1 = node.getInt("month1", 3);
        months2 = node.getInt("month2", 3);
        months3 = node.getInt("month3", 3);
        this.commodity = commodity;
    }

    /**
     * Equal-gap shorthand: months 3 gives legs at m, m+3, m+6 and m+9.
     */
    public CondorRow(Commodity commodity, int months) {
        this(commodity, months, months, months);
    }

    public CondorRow(Commodity commodity, int months1, int months2, int months3) {
        this.months1 = months1;
        this.months2 = months2;
        this.months3 = months3;
        this.commodity = commodity;
    }

	@Override
    public Commodity getCommodity() {
        return commodity;
    }

	@Override
    public String getRowName() {
        // Equal gaps shorten the label to one number, so 3,3,3 gives "<name>/3m Cndr"; gaps 1,2,1
        // give "<name>/1-2-1m Cndr".
        if (months1 == months2 && months1 == months3)
            return commodity.getFullDisplayName() + "/" + months1 + "m Cndr";
        else
            return commodity.getFullDisplayName() + "/" + months1 + "-" + months2 + "-" + months3 + "m Cndr"; 
    }

	@Override
    public Tradable getTradable(ExpiryMonth expiry) {
        return findCondor(expiry, commodity, months1, months2, months3);
    }

    Strategy findCondor(ExpiryMonth expiry, Commodity commodity, int months1,
                        int months2, int months3) {
        // does a condor exist
        Future f1 = GrdModel.findFuture(commodity, expiry);
        // Months are zero-based Calendar indices, as in ExpiryMonth. Example: expiry month 2
        // (March) of year Y with gaps 3,3,3 gives months 5, 8 and 11 of Y; a sum past 11 rolls
        // into Y+1 through add.
        Calendar cal = (Calendar)Calendar.getInstance().clone();
        // The day is pinned to 1 before year and month are set, so a current day such as the 31st
        // cannot push a shorter month into the next one under lenient Calendar rules.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, expiry.year);
        cal.set(Calendar.MONTH, expiry.month);
        cal.add(Calendar.MONTH, months1);
        ExpiryMonth expiry2 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        cal.add(Calendar.MONTH, months2);
        ExpiryMonth expiry3 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        cal.add(Calendar.MONTH, months3);
        ExpiryMonth expiry4 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        Future f2 = GrdModel.findFuture(commodity, expiry2);
        Future f3 = GrdModel.findFuture(commodity, expiry3);
        Future f4 = GrdModel.findFuture(commodity, expiry4);
        // If any leg has no future, no matching strategy can exist, so the strategy list is not
        // scanned.
        if (f1 == null || f2 == null || f3 == null || f4 == null)
            return null;

        ListModel strategies = commodity.getRelatedStrategies();
        for (int i = 0; i < strategies.getSize(); i++) {
            Strategy strat = (Strategy) strategies.getElementAt(i);
            // A match needs type 17 and exactly four futures, each equal by reference to f1..f4 in
            // leg order; the same futures in another order are not returned.
            if (strat.getStrategyType() == 17) {
                if (strat.getFutures().getSize() == 4) {
                    if (strat.getFutures().getElementAt(0) == f1 &&
                            strat.getFutures().getElementAt(1) == f2 &&
                            strat.getFutures().getElementAt(2) == f3 &&
                            strat.getFutures().getElementAt(3) == f4)
                        return strat;
                }
            }
        }
        return null;
    }

	@Override
    public boolean isPossible(ExpiryMonth expiry) {
        // Returns true even when a matching strategy is already listed, since it checks only that
        // all four leg futures exist.
        Future f1 = GrdModel.findFuture(commodity, expiry);
        Calendar cal = (Calendar)Calendar.getInstance().clone();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, expiry.year);
        cal.set(Calendar.MONTH, expiry.month);
        cal.add(Calendar.MONTH, months1);
        ExpiryMonth expiry2 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        cal.add(Calendar.MONTH, months2);
        ExpiryMonth expiry3 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        cal.add(Calendar.MONTH, months3);
        ExpiryMonth expiry4 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        Future f2 = GrdModel.findFuture(commodity, expiry2);
        Future f3 = GrdModel.findFuture(commodity, expiry3);
        Future f4 = GrdModel.findFuture(commodity, expiry4);
        return (f1 != null && f2 != null && f3 != null && f4 != null);
    }

	@Override
    public PossibleStrategy getPossibleStrategy(ExpiryMonth expiry, GrdModel model, int x, int y) {
        // Legs follow date order, the same order findCondor compares against.
        Tradable[] legs = new Tradable[4];
        legs[0] = GrdModel.findFuture(commodity, expiry);
        Calendar cal = (Calendar)Calendar.getInstance().clone();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, expiry.year);
        cal.set(Calendar.MONTH, expiry.month);
        cal.add(Calendar.MONTH, months1);
        ExpiryMonth expiry2 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        cal.add(Calendar.MONTH, months2);
        ExpiryMonth expiry3 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        cal.add(Calendar.MONTH, months3);
        ExpiryMonth expiry4 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        legs[1] = GrdModel.findFuture(commodity, expiry2);
        legs[2] = GrdModel.findFuture(commodity, expiry3);
        legs[3] = GrdModel.findFuture(commodity, expiry4);
        if (legs[0] == null || legs[1] == null || legs[2] == null || legs[3] == null)
            return null;
        // This type number must stay equal to the one findCondor and containsTradable test for.
        return new PossibleStrategy(17, legs, nameStrategy(expiry), model, x, y);
    }

	@Override
    public String nameStrategy(ExpiryMonth expiry) {
        // A listed strategy supplies its own short name. Otherwise a label is built from the leg
        // futures, such as "Condor A,B,C,D", or "invalid condor" when a leg is missing.
        Tradable t = getTradable(expiry);
        if (t != null) {
            return t.getShortDisplayName();
        } else {
            Tradable[] legs = new Tradable[4];
            legs[0] = GrdModel.findFuture(commodity, expiry);

            Calendar cal = (Calendar)Calendar.getInstance().clone();
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.YEAR, expiry.year);
            cal.set(Calendar.MONTH, expiry.month);
            cal.add(Calendar.MONTH, months1);
            ExpiryMonth expiry2 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
            cal.add(Calendar.MONTH, months2);
            ExpiryMonth expiry3 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
            cal.add(Calendar.MONTH, months3);
            ExpiryMonth expiry4 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
            legs[1] = GrdModel.findFuture(commodity, expiry2);
            legs[2] = GrdModel.findFuture(commodity, expiry3);
            legs[3] = GrdModel.findFuture(commodity, expiry4);
            if (legs[0] == null || legs[1] == null || legs[2] == null || legs[3] == null)
                return "invalid condor";
            return "Condor " + legs[0].getShortDisplayName() + "," +
                               legs[1].getShortDisplayName() + "," +
                               legs[2].getShortDisplayName() + "," +
                                legs[3].getShortDisplayName();
        }
    }

	@Override
    public String getTypeName() {
        return "";
    }

    /**
     * Persist state.
     */
	@Override
    public void saveState(Preferences node) {
        // The Preferences constructor reads back only month1 to month3; the commodity is passed to
        // it separately.
        node.put("className", this.getClass().getName());
        node.put("Commodity", commodity.getName());
        node.put("Exchange", commodity.getExchange().getName());
        node.putInt("month1", months1);
        node.putInt("month2", months2);
        node.putInt("month3", months3);
    }

	@Override
	public boolean isPartOfSet() {
		return false;
	}

	@Override
	public boolean isSpecial(Tradable tradable) {
		return false;
	}

	@Override
	public ExpiryMonth getReqMonth() {
		return null;
	}

	@Override
	public boolean containsTradable(Tradable tradable) {
		// Accepts any type-17 strategy of this commodity, whatever its month gaps, with the
		// commodity compared by reference. Rows with different gaps for the same commodity
		// therefore all claim the same strategies.
		return
			tradable.getCommodity() == getCommodity()
			&&
			tradable.getType() == Tradable.Type.STRATEGY
            &&
			tradable.getSubtype() == 17;
	}

}
