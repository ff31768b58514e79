/*
 * Builds grid rows from type-5 strategies of one commodity, whose legs are the quarterly futures
 * from the current quarter up to a chosen expiry. findLegs gathers those legs, and isPossible and
 * getPossibleStrategy both rely on it. getTradable instead looks for a listed type-5 strategy
 * whose last leg is the future for that month. Results depend on today's date from Calendar, so
 * the same month can change between possible and not possible over time. Only the class name,
 * commodity name and exchange name are persisted.
 */
package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.Commodity;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Future;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;

import java.util.Calendar;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class BundleRow implements GrdRow {

    public static final String COPYRIGHT =
        "Copyright (c) Acme Trading Software 2000-2006";
   
    private static final Logger logger = Logger.getLogger(BundleRow.class);

    public BundleRow(Commodity commodity) {
        this.commodity = commodity;
    }

    public BundleRow(Commodity commodity, Preferences node) {
        this(commodity);
    }

    public Commodity getCommodity() {
        return commodity;
    }

    public String getRowName() {
        return commodity.getFullDisplayName() + " bundle";
    }

    /**
     * Returns the first related type-5 strategy whose last leg is the same Future instance that
     * GrdModel.findFuture gives for the month, comparing by identity, or null if none matches.
     */
    public Tradable getTradable(ExpiryMonth month) {
        Future future = GrdModel.findFuture(commodity, month);
        ListModel strategies = commodity.getRelatedStrategies();
        for (int i = 0; i < strategies.getSize(); i++) {
            Strategy strategy = (Strategy) strategies.getElementAt(i);
            if (strategy.getStrategyType() != 5)
                continue;
            ListModel legs = strategy.getFutures();
            Future f = (Future) legs.getElementAt(legs.getSize() - 1);
            if (f == future)
                return strategy;
        }

        return null;
    }
    
    /**
     * A month qualifies only when every leg exists and none has expired, the expiry lies at least
     * 20 months ahead, and its month index equals the quarterly month that closed the previous
     * quarter.
     */
    public boolean isPossible(ExpiryMonth month) {
        Tradable[] legs = findLegs(month);
        if (legs == null)
            return false;
        for (Tradable t:legs) {
            if (t == null || t.getExpiryStatus() == ExpiryStatus.EXPIRED)
                return false;
        }
        Calendar cal = Calendar.getInstance();
        // quarterly month that closed the previous quarter
        int previous =  cal.get(Calendar.MONTH)-1-cal.get(Calendar.MONTH)%3;
        // In May (index 4) previous is 4-1-1=2, March. In January or March the raw value is -1 and
        // wraps to 11, December.
        if (previous<0)
            previous+=12;
        // This is the distance in months from now to the expiry. From May 2024 to March 2026 it is
        // 22, which passes, while 19 or fewer is rejected.
        if ((-cal.get(Calendar.MONTH)-cal.get(Calendar.YEAR)*12+month.month+month.year*12)<20)
            return false;
        return (previous==month.month);
    }

    /**
     * Returns null for serial months or when any quarterly future is missing. Each quarterly month
     * from the next one up to the expiry gives a slot, filled from the last one backwards by
     * stepping three months at a time.
     */
    private Tradable[] findLegs(ExpiryMonth expiryMonth) {
        // Serial months get no legs, so isPossible is false and getPossibleStrategy returns null
        // for them.
        if (expiryMonth.isSerial()) return null;
        Calendar cal=(Calendar)Calendar.getInstance().clone();
        int thisYear = cal.get(Calendar.YEAR);
        // This is the quarterly month (index 2, 5, 8 or 11) of the current quarter: May (4) gives
        // 4+2-1=5, June, and March (2) gives 2 itself.
        int nextQuartely = cal.get(Calendar.MONTH)+2-cal.get(Calendar.MONTH)%3;
        int month=expiryMonth.month;
        int year=expiryMonth.year;
        // One slot for each quarterly month from the next one up to the expiry, so in the first
        // quarter the four quarterly months of this year are counted too.
        Tradable[] legs=new Tradable[Math.max(0,(year-thisYear)*4+(month-nextQuartely)/3+1)];
        // The walk runs backwards from the expiry. In May 2024 with a March 2026 expiry there are
        // 2*4+(2-5)/3+1=8 slots, filled from March 2026 down to June 2024, and the loop stops once
        // the month falls below June 2024.
        for (int i=legs.length-1;(year>thisYear||(year==thisYear && month>=nextQuartely));i--) {
            ExpiryMonth exp=new ExpiryMonth(year,month);
            // This branch is reached only if the walk needs more slots than were allocated.
            // Instead of writing before index 0, it logs each slot and whether a future was found,
            // then returns null or the array as filled, depending on the count check.
            if (i<0) {
                //logging code
                final String tab="   ";
                final String space="******************************";
                final String ls=System.getProperty("line.separator");
                StringBuffer buf= new StringBuffer(ls);
                buf.append(space).append(ls).append("Unable to create the strategy ").append(ls).append(space).append(ls);
                buf.append("Attempting to log as much information as possible:").append(ls);
                buf.append("Currently trying to load [").append(legs.length).append("] legs").append(ls);
                buf.append(tab).append("Commodity = ").append(commodity.toString()).append(ls);
                buf.append(tab).append("Commodity name = ").append(commodity.getName()).append(ls);
                int count=0;
                for (Tradable t:legs) {
                    final boolean tf=(t!=null);
                    buf.append(tab).append("Tradable[").append(count).append("]").append(
                            tf?" is present":"--not found--").append(ls);
                    if (tf) {
                        buf.append(tab).append("Tradable[").append(count).append("]");
                        buf.append(" is ").append(t.getName()).append(ls);
                        buf.append(tab).append(tab).append("Tradable[").append(count).append("]");
                        buf.append(" contract ").append(t.getFullDisplayName()).append(ls);
                    }
                    count++;
                }
                boolean rtnNull=true;
                if (count==legs.length) {
                    buf.append("It appears that the strategy may " +
                	    "have been created - returning the strategy rather than nothing").append(ls);
                    rtnNull=false;
                } else {
                    buf.append("It the strategy has NOT been created " +
                	    "properly - therefore returning nothing").append(ls);
                }
                buf.append(space);
                logger.error(buf.toString());
                if (rtnNull) return null;
                return legs;
            }
            // A single missing quarterly future makes the whole leg set unavailable.
            legs[i]=GrdModel.findFuture(commodity,exp);
            if (legs[i]==null)
                return null;
            // This steps back one quarter, wrapping across the year: March 2025 (2) becomes -1,
            // then December 2024 (11).
            month-=3;
            if (month<0) {
                month+=12;
                year--;
            }
        }
        return legs;
    }

    /**
     * Uses the same leg search as isPossible but not its 20-month or previous-quarter checks. Any
     * expired leg gives null; otherwise a type-5 PossibleStrategy named by nameStrategy is
     * returned.
     */
    public PossibleStrategy getPossibleStrategy(ExpiryMonth expiryMonth, GrdModel model, int x, int y) {
        Tradable[] legs=findLegs(expiryMonth);
        if (legs==null)
            return null;
        for (Tradable t:legs)
            if (t.getExpiryStatus() == ExpiryStatus.EXPIRED)
                return null;

        return new PossibleStrategy(5, legs, nameStrategy(expiryMonth), model, x, y);
    }

    /**
     * Only calendar years are counted, so a 2026 expiry seen in 2024 gives "2 years bundle"
     * whatever the months.
     */
    public String nameStrategy(ExpiryMonth month) {
        Calendar cal=Calendar.getInstance();
        int thisYear = cal.get(Calendar.YEAR);
        int diff=month.year-thisYear;
        return ""+diff+" years bundle";
    }

    public String getTypeName() {
        return "";
    }

    /**
     * The (Commodity, Preferences) constructor reads none of these keys; its commodity comes from
     * its caller.
     */
    public void saveState(Preferences node) {
        node.put("className", this.getClass().getName());
        node.put("Commodity", commodity.getName());
        node.put("Exchange", commodity.getExchange().getName());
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

    Commodity commodity;

    /**
     * Matches by commodity identity and strategy subtype 5, the code that getTradable and
     * getPossibleStrategy use.
     */
    public boolean containsTradable(Tradable tradable) {
        return  tradable.getCommodity()==getCommodity() &&
                tradable.getType()==Tradable.Type.STRATEGY &&
                tradable.getSubtype()==5;
    }
}
