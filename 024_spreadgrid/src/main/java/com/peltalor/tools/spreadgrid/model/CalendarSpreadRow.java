/*
 * Builds grid rows of two-leg type-8 strategies on one commodity, pairing the future at an expiry
 * with the future a fixed number of months later. findCalendarSpread returns a strategy only if
 * one with exactly those legs is already listed, while isPossible and getPossibleStrategy need
 * only the two futures to exist. The gap is persisted under the months key and defaults to 3.
 */
package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.Commodity;
import com.peltalor.api.Future;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;

import java.util.Calendar;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

public class CalendarSpreadRow implements GrdRow {

    public CalendarSpreadRow(Commodity commodity,Preferences node) {
        // A node without the months key gives a 3-month gap.
        months=node.getInt("months",3);
        this.commodity = commodity;
    }

    public CalendarSpreadRow(Commodity commodity, int months) {
        this.months = months;
        this.commodity = commodity;
    }

    public Commodity getCommodity() {
        return commodity;
    }

    public String getRowName() {
        // A gap of 6 gives for example "<display name>/6m Cal".
        return commodity.getFullDisplayName() + "/" + months + "m Cal";
    }

    public Tradable getTradable(ExpiryMonth month) {
        return findCalendarSpread(month, commodity, months);
    }

    /**
     * The second leg's month is the expiry plus months, so October 2024 plus 3 gives January 2025.
     * The result is null unless both futures exist and a related type-8 strategy lists exactly
     * those two futures, by identity, in that order.
     */
    Strategy findCalendarSpread(ExpiryMonth expiry, Commodity commodity, int months) {
        Future f1 = GrdModel.findFuture(commodity, expiry);
        Calendar cal = (Calendar) Calendar.getInstance().clone();
        // The day is set to 1 first so that the current day of the month cannot push the lenient
        // Calendar past the target month.
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.YEAR, expiry.year);
        cal.set(Calendar.MONTH, expiry.month);
        cal.add(Calendar.MONTH, months);
        ExpiryMonth expiry2 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        Future f2 = GrdModel.findFuture(commodity, expiry2);
        if (f1 == null || f2 == null) {
            return null;
        }
        else {
            ListModel strategies = commodity.getRelatedStrategies();
            for (int i = 0; i < strategies.getSize(); ++i) {
                Strategy strat = (Strategy) strategies.getElementAt(i);
                if (strat.getStrategyType() == 8 &&
                        strat.getFutures().getSize() == 2 &&
                        strat.getFutures().getElementAt(0) == f1 &&
                        strat.getFutures().getElementAt(1) == f2) {
                    return strat;
                }
            }
            return null;
        }

    }

    public boolean isPossible(ExpiryMonth expiry) {
        Future f1 = GrdModel.findFuture(commodity, expiry);
        // Returns before the Calendar work when the first leg is missing.
        if (f1 == null)
            return false;
        Calendar cal = (Calendar) Calendar.getInstance().clone();
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.YEAR, expiry.year);
        cal.set(Calendar.MONTH, expiry.month);
        cal.add(Calendar.MONTH, months);
        ExpiryMonth expiry2 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        Future f2 = GrdModel.findFuture(commodity, expiry2);
        return f1 != null && f2 != null;
    }

    public PossibleStrategy getPossibleStrategy(ExpiryMonth expiry, GrdModel model, int x, int y) {
        Tradable[] legs = new Tradable[2];
        legs[0] = GrdModel.findFuture(commodity, expiry);
        Calendar cal = (Calendar) Calendar.getInstance().clone();
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.YEAR, expiry.year);
        cal.set(Calendar.MONTH, expiry.month);
        cal.add(Calendar.MONTH, months);
        ExpiryMonth expiry2 = new ExpiryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        legs[1] = GrdModel.findFuture(commodity, expiry2);
        if (legs[0] == null || legs[1] == null) {
            return null;
        }
        else {
            // The name joins the legs' toString values rather than their display names;
            // nameStrategy itself returns an empty string for every month.
            return new PossibleStrategy(8, legs,
                                         "Spread " + legs[0] + ", " + legs[1], model, x, y);
        }
    }

    public String nameStrategy(ExpiryMonth month) {
        return "";
    }

    public String getTypeName() {
        return "";
    }

    public void saveState(Preferences node) {
        node.put("className", this.getClass().getName());
        node.put("Commodity", commodity.getName());
        node.put("Exchange", commodity.getExchange().getName());
        // The months key is what the Preferences constructor reads back.
        node.putInt("months",months);
    }
    
    public boolean isPartOfSet() {
        return false;
    }

    public boolean isSpecial(Tradable t) {
        return false;
    }

    public ExpiryMonth getReqMonth() {
        return null;
    }

    int months;
    Commodity commodity;

    /**
     * Subtype 8 matches the type code that findCalendarSpread searches for and getPossibleStrategy
     * creates.
     */
    public boolean containsTradable(Tradable tradable) {
        return  tradable.getCommodity()==getCommodity() &&
                tradable.getType()==Tradable.Type.STRATEGY &&
                tradable.getSubtype()==8;
    }
}
