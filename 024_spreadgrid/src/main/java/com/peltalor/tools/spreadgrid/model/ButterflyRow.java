/*
 * Builds grid rows of three-leg type-3 strategies on one commodity, whose legs are the futures at
 * an expiry, months1 later and a further months2 later. findButterfly, isPossible,
 * getPossibleStrategy and nameStrategy each repeat that month arithmetic separately, so a change
 * to the leg spacing must be made in all four. findButterfly returns a strategy only if one is
 * already listed, while isPossible and getPossibleStrategy need just the three futures. The two
 * gaps are persisted under the month1 and month2 keys.
 */
package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.Commodity;
import com.peltalor.api.Future;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;

import java.util.Calendar;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

public class ButterflyRow implements GrdRow {

    /**
     * Missing keys give a 3-month gap each.
     */
    public ButterflyRow(Commodity commodity,Preferences node) {
        months1 = node.getInt("month1",3);
        months2 = node.getInt("month2",3);
        this.commodity = commodity;
    }

    public ButterflyRow(Commodity commodity, int months1, int months2) {
        this.months1 = months1;
        this.months2 = months2;
        this.commodity = commodity;
    }

    public Commodity getCommodity() {
        return commodity;
    }

    /**
     * Equal gaps give for example "<display name>/3m Fly", while gaps 3 and 6 give "<display
     * name>/3-6m Fly".
     */
    public String getRowName() {
        if (months1 == months2)
            return commodity.getFullDisplayName() + "/" + months1 + "m Fly";
        else
            return commodity.getFullDisplayName() + "/" + months1 + "-" + months2 + "m Fly";
    }

    public Tradable getTradable(ExpiryMonth month) {
        return findButterfly(month, commodity, months1, months2);
    }

    /**
     * Returns null when the commodity is null or any of the three futures is missing. Otherwise it
     * returns the first related type-3 strategy with exactly three futures that are identical, in
     * order, to f1, f2 and f3.
     */
    Strategy findButterfly(ExpiryMonth expiry, Commodity commodity, int months1, int months2) {
        if (commodity == null) {
            return null;
        }
        else {
            Future f1 = GrdModel.findFuture(commodity, expiry);
            Calendar cal = (Calendar) Calendar.getInstance().clone();
            // The day is set to 1 before the year and month so that today's day, such as the 31st,
            // cannot roll the lenient Calendar into the next month. For example, March 2024 plus
            // months1=3 gives June 2024, and plus months2=3 gives September 2024.
            cal.set(Calendar.DATE, 1);
            cal.set(Calendar.YEAR, expiry.year);
            cal.set(Calendar.MONTH, expiry.month);
            // The add carries across years, so November 2024 (month 10) plus 3 gives February
            // 2025.
            cal.add(Calendar.MONTH, months1);
            ExpiryMonth expiry2 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
            cal.add(Calendar.MONTH, months2);
            ExpiryMonth expiry3 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
            Future f2 = GrdModel.findFuture(commodity, expiry2);
            Future f3 = GrdModel.findFuture(commodity, expiry3);
            if (f1 == null || f2 == null || f3 == null) {
                return null;
            }
            else {
                ListModel strategies = commodity.getRelatedStrategies();
                for (int i = 0; i < strategies.getSize(); ++i) {
                    Strategy strat = (Strategy) strategies.getElementAt(i);
                    if (strat.getStrategyType() == 3 &&
                            strat.getFutures().getSize() == 3 &&
                            strat.getFutures().getElementAt(0) == f1 &&
                            strat.getFutures().getElementAt(1) == f2 &&
                            strat.getFutures().getElementAt(2) == f3) {
                        return strat;
                    }
                }
                return null;
            }
        }
    }

    /**
     * Only checks that all three futures exist. No listed strategy is needed, and expiry status is
     * not looked at.
     */
    public boolean isPossible(ExpiryMonth expiry) {
        Future f1 = GrdModel.findFuture(commodity, expiry);
        Calendar cal = (Calendar) Calendar.getInstance().clone();
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.YEAR, expiry.year);
        cal.set(Calendar.MONTH, expiry.month);
        cal.add(Calendar.MONTH, months1);
        ExpiryMonth expiry2 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        cal.add(Calendar.MONTH, months2);
        ExpiryMonth expiry3 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        Future f2 = GrdModel.findFuture(commodity, expiry2);
        Future f3 = GrdModel.findFuture(commodity, expiry3);
        return f1 != null && f2 != null && f3 != null;
    }

    /**
     * Legs are placed in month order, the same order findButterfly compares against.
     */
    public PossibleStrategy getPossibleStrategy(ExpiryMonth expiry, GrdModel model, int x, int y) {
        Tradable[] legs = new Tradable[3];
        legs[0] = GrdModel.findFuture(commodity, expiry);
        Calendar cal = (Calendar) Calendar.getInstance().clone();
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.YEAR, expiry.year);
        cal.set(Calendar.MONTH, expiry.month);
        cal.add(Calendar.MONTH, months1);
        ExpiryMonth expiry2 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        cal.add(Calendar.MONTH, months2);
        ExpiryMonth expiry3 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        legs[1] = GrdModel.findFuture(commodity, expiry2);
        legs[2] = GrdModel.findFuture(commodity, expiry3);
        if (legs[0] == null || legs[1] == null || legs[2] == null) {
            return null;
        }
        else {
            return new PossibleStrategy(3, legs, nameStrategy(expiry), model, x, y);
        }

    }

    public String nameStrategy(ExpiryMonth expiry) {
        // A listed strategy supplies its own short display name. Otherwise the name is built from
        // the legs' short names, or is "invalid butterfly" when a leg is missing.
        Tradable t = getTradable(expiry);
        if (t != null) {
            return t.getShortDisplayName();
        }
        else {
            Tradable[] legs = new Tradable[3];
            legs[0] = GrdModel.findFuture(commodity, expiry);
            Calendar cal = (Calendar) Calendar.getInstance().clone();
            cal.set(Calendar.DATE, 1);
            cal.set(Calendar.YEAR, expiry.year);
            cal.set(Calendar.MONTH, expiry.month);
            cal.add(Calendar.MONTH, months1);
            ExpiryMonth expiry2 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
            cal.add(Calendar.MONTH, months2);
            ExpiryMonth expiry3 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
            legs[1] = GrdModel.findFuture(commodity, expiry2);
            legs[2] = GrdModel.findFuture(commodity, expiry3);
            if (legs[0] == null || legs[1] == null || legs[2] == null) {
                return "invalid butterfly";
            }
            else {
                return "Butterfly " + legs[0].getShortDisplayName() + "," +
                        legs[1].getShortDisplayName() + "," +
                        legs[2].getShortDisplayName();
            }
        }

    }

    public String getTypeName() {
        return "";
    }

    /**
     * month1 and month2 are the keys the Preferences constructor reads back.
     */
    public void saveState(Preferences node) {
        node.put("className", this.getClass().getName());
        node.put("Commodity", commodity.getName());
        node.put("Exchange", commodity.getExchange().getName());
        node.putInt("month1", months1);
        node.putInt("month2",months2);
    }

    public boolean isPartOfSet() {
        return false;
    }

    /**
     * This overload takes an ExpiryMonth and, like the Tradable version, always returns false.
     */
    public boolean isSpecial(ExpiryMonth month) {
        return false;
    }

    public boolean isSpecial(Tradable t) {
        return false;
    }

    public ExpiryMonth getReqMonth() {
        return null;
    }

    int months1;
    int months2;
    Commodity commodity;

    /**
     * Subtype 3 matches the type code that findButterfly searches for and getPossibleStrategy
     * creates.
     */
    public boolean containsTradable(Tradable tradable) {
        return  tradable.getCommodity()==getCommodity() &&
                tradable.getType()==Tradable.Type.STRATEGY &&
                tradable.getSubtype()==3;
    }
}
