/*
 * Builds a grid row that pairs one fixed future with the future of each other expiry month of its
 * commodity. Each cell shows a listed two-leg strategy of type 8 or proposes a new one. The row is
 * part of a set: getReqMonth returns the month it was built for, and isSpecial marks the fixed
 * leg. Cells on or before the fixed leg's month are not offered, and a purged fixed leg disables
 * every cell. The fixed leg is saved by code and looked up again through the session's reference
 * data on reload.
 */
package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.Commodity;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Future;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

/**
 * A row of calendar spreads between a fixed first leg future and the
 * other futures of the same commodity.
 */
public class MatrixCalendarRow implements GrdRow {

	private Future firstLeg;
	private ExpiryMonth reqMonth;

	public MatrixCalendarRow(Commodity commodity, Preferences node) {
		// The key names Future, year and month must match those written by saveState.
		String code = node.get("Future", "");
		RefDataManager mgr = SessionContext.getSessionContext().getSession()
		.getRefDataManager();
		// The cast requires that the saved code resolves to a Future.
		firstLeg = (Future)mgr.getTradableFromCode(code);
		int year = node.getInt("year", 0);
		int month = node.getInt("month", 0);
		reqMonth = new ExpiryMonth(year, month);
		
	}

	/**
	 * Given a future leg and an expiry month create a row for
	 * calendar spreads between this future leg and other futures in the same
	 * commodity.
	 */
	public MatrixCalendarRow(ExpiryMonth reqMonth, Future futureLeg) {
		this.firstLeg = futureLeg;
		this.reqMonth = reqMonth;
	}

	public Commodity getCommodity() {
		return firstLeg.getCommodity();
	}

	public PossibleStrategy getPossibleStrategy(ExpiryMonth expiry,
			GrdModel model, int x, int y) {
		if(firstLeg.getExpiryStatus() == ExpiryStatus.PURGED)
			return null;
		
		Future secondLeg = GrdModel.findFuture(firstLeg.getCommodity(), expiry);
		if(secondLeg == null)
			return null;
				
		// Legs go fixed leg first, then the cell's future, the order findCalendarSpread compares
		// against.
		return new PossibleStrategy(8,
				new Tradable[]{firstLeg, secondLeg}, "Spread " +
						firstLeg.getShortDisplayName() +", "+
						secondLeg.getShortDisplayName(), model, x, y);
	}

	public String getRowName() {
		return firstLeg.getFullDisplayName();
	}
	
	/**
	 * Returns strategy for Calendar spreads where Strategy != null
	 */
	public Tradable getTradable(ExpiryMonth expiry) {
		Future secondLeg = GrdModel.findFuture(firstLeg.getCommodity(), expiry);
		if(secondLeg == null || firstLeg.getExpiryStatus() == ExpiryStatus.PURGED)
			return null;
		// The cell in the fixed leg's own month shows the future itself, not a spread.
		if(secondLeg == firstLeg) {
			// cell value is just the future
			return firstLeg;
		} else {
			return findCalendarSpread(firstLeg, secondLeg);
		}
	}

	public String getTypeName() {
		return "";
	}

	public boolean isPossible(ExpiryMonth expiry) {
		if(firstLeg.getExpiryStatus() == ExpiryStatus.PURGED)
			return false;
		
		// no future for this month
		if( GrdModel.findFuture(firstLeg.getCommodity(), expiry) == null) {
			return false;
		}
		
		// disallow cells not after the first leg's month
		Calendar cal = Calendar.getInstance();
		// The leg's date string gets day "02" prefixed and is parsed with English month names, so
		// it must fit the "MMMyy" part of this pattern. A date that cannot be parsed disables the
		// cell.
		DateFormat format = new SimpleDateFormat("ddMMMyy", Locale.ENGLISH);
		String date = "02"+firstLeg.getDate();
		try {
			cal.setTime(format.parse(date));
		} catch(ParseException ex) {
			return false;
		}
		int y = cal.get(Calendar.YEAR);
		// Only months strictly after the leg's month are possible. With the leg in month 5 of year
		// Y, month 5 of Y is rejected and month 6 of Y is allowed.
		if(y > expiry.year || 
			(y == expiry.year && cal.get(Calendar.MONTH) >= expiry.month))
			return false;
		
		return true;
	}

	public String nameStrategy(ExpiryMonth expiry) {
		return "";
	}

	public void saveState(Preferences node) {
		Commodity commodity = firstLeg.getCommodity();
		node.put("className", this.getClass().getName());
		node.put("Commodity", commodity.getName());
		node.put("Exchange", commodity.getExchange().getName());
		node.put("Future", firstLeg.getCode());
		// Stored as a zero-based Calendar month and a full year, and read back by the Preferences
		// constructor.
		node.putInt("month", reqMonth.month);
		node.putInt("year", reqMonth.year);
	}

	Strategy findCalendarSpread(Future leg1, Future leg2) {
		Commodity commodity = leg1.getCommodity();
		ListModel strategies = commodity.getRelatedStrategies();
		for(int i=0;i<strategies.getSize();i++) {
			Strategy s = (Strategy)strategies.getElementAt(i);
			// A match needs type 8, exactly two futures, and both legs equal by reference in the
			// order leg1, leg2.
			if(s.getStrategyType() == 8) {
				if(s.getFutures().getSize() == 2 &&
					s.getFutures().getElementAt(0) == leg1 &&
					s.getFutures().getElementAt(1) == leg2) {
					return s;
				}
			}
		}
		return null;		
	}

	public boolean isPartOfSet() {
		return true;
	}

	public boolean isSpecial(Tradable tradable) {
		return tradable == firstLeg;
	}

	public ExpiryMonth getReqMonth() {
		return reqMonth;
	}

	public boolean containsTradable(Tradable tradable) {
		// Claims any type-8 strategy of the commodity, not only spreads that include the fixed
		// leg.
		return
			tradable.getCommodity() == getCommodity()
			&&
			tradable.getType() == Tradable.Type.STRATEGY
            &&
			tradable.getSubtype() == 8;
	}
}
