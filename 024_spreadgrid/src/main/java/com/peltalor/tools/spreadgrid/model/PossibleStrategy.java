/*
 * Holds one candidate strategy cell of a grid table model, built from leg tradables, and supplies
 * indicative bid, offer and last prices computed lazily from those legs. Price changes on any leg
 * only mark the cached prices dirty, while a leg reaching the purged expiry status removes this
 * strategy's row from the model. A one-second timer shared by the class ticks every registered
 * instance, and each one repaints its cell while dirty and implied pricing is on. Dispose detaches
 * all of these listeners.
 */
package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.StrategyCreator;
import com.peltalor.api.StrategyException;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.util.Disposable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Timer;

import org.apache.log4j.Logger;

public class PossibleStrategy implements PriceListener, PropertyChangeListener, ActionListener, Disposable {
	Tradable[] legs;
	int strategyType;
	String name;
    Price indicativeBidPrice = null;
    Price indicativeOfferPrice = null;
    Price indicativeLastPrice = null;
    /**
     * Starts true so the first getter call computes prices; priceChange sets it and only
     * calculatePrices clears it.
     */
    boolean isDirty = true;
    private static final Logger logger = Logger.getLogger(PossibleStrategy.class);
    StrategyCreator creator;
    GrdModel model;
	/**
	 * Position of this strategy's cell, used both for repaint notices and for row removal, so
	 * moveUp and moveDown must keep it matching the model's current row.
	 */
	int row;
	int column;
	/**
	 * Static, so one timer serves every instance; each constructor registers its instance and
	 * starts the timer if it is idle.
	 */
	private static Timer timer = new Timer(1000,null);
	private TraderAccount account;
	private int lots;

    public PossibleStrategy(int strategyType, Tradable[] legs, String name,
    		GrdModel model, int row, int column) {
    	super();
    	this.model = model;
    	this.row = row;
    	this.column = column;
    	this.legs = legs;
    	this.strategyType = strategyType;
    	this.name = name;
    	// Looked up once from the current session, so a session must already exist when a strategy
    	// is built.
    	creator = SessionContext.getSessionContext().getSession().getStrategyCreator();
    	for (int i = 0; i < legs.length; i++) {
    		legs[i].addPriceListener(this);
    		legs[i].addPropertyChangeListener("ExpiryStatus", this);
    	}
    	timer.addActionListener(this);
    	if (!timer.isRunning())
    		timer.start();
    }

    public int getStrategyType() {
        return strategyType;
    }

    public Tradable[] getLegs() {
        return legs;
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Only stores the account and lot count for later reading through the getters; nothing is sent
     * here.
     */
    public void delayedRfq(TraderAccount account, int lots) {
    	this.account = account;
    	this.lots = lots;
    }

    /**
	 * @return the account
	 */
	public TraderAccount getAccount() {
		return account;
	}

	/**
	 * @return the lots
	 */
	public int getLots() {
		return lots;
	}

	private void calculatePrices() {
        if (isDirty) {
    		// A fresh list is built from the leg array on every recompute and passed to each of
    		// the three price calls.
    		ArrayList<Tradable> leglist = new ArrayList<Tradable>(Arrays.asList(legs));
          
        	// price type codes: 0 bid, 1 offer, 5 last
        	try {
        		indicativeBidPrice = creator.calculatePrice(leglist, 0, strategyType);
        		indicativeOfferPrice = creator.calculatePrice(leglist, 1, strategyType);
        		indicativeLastPrice = creator.calculatePrice(leglist, 5, strategyType);
        	}
        	catch (StrategyException e) {
        		// On any failure all three prices become null, so callers never see fresh and
        		// stale values mixed; the flag is still cleared below, so there is no retry until
        		// the next price change.
        		logger.warn("Cannot calculate price", e);
        		indicativeOfferPrice = null;
        		indicativeLastPrice = null;
        		indicativeBidPrice = null;
        	}
            isDirty = false;
        }
    }

	public void priceChange(PriceEvent evt) {
		isDirty = true;
	}

    /**
     * Returns null while implied pricing is off and leaves the cache untouched; otherwise
     * recomputes first if dirty, as do the offer and last getters.
     */
    public Price getIndicativeBid() {
    	if (!model.isImpliedPricing())
    		return null;
        calculatePrices();
        return indicativeBidPrice;
    }

    public Price getIndicativeOffer() {
    	if (!model.isImpliedPricing())
    		return null;
        calculatePrices();
        return indicativeOfferPrice;
    }

    public Price getIndicativeLast() {
    	if (!model.isImpliedPricing())
    		return null;
        calculatePrices();
        return indicativeLastPrice;
    }

	public void startPriceListening() {
		for (Tradable t : legs)
			t.addPriceListener(this);
	}

	public void stopPriceListening() {
		for (Tradable t : legs)
			t.removePriceListener(this);
	}

	public void dispose() {
		 for (int i = 0; i < legs.length; i++) {
	    		legs[i].removePriceListener(this);
	    		legs[i].removePropertyChangeListener("ExpiryStatus",this);
		 }
		 timer.removeActionListener(this);
	}

	/**
	 * Runs each timer tick; a dirty cell keeps being refreshed every second until a getter clears
	 * the flag.
	 */
	public void actionPerformed(ActionEvent e) {
		if (isDirty && model.isImpliedPricing())
			model.fireTableCellUpdated(row, column);
	}

	public void moveUp() {	row--;	}
	public void moveDown() {	row++;	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("ExpiryStatus") && 
				((Tradable)evt.getSource()).getExpiryStatus() == ExpiryStatus.PURGED) {
			// Uses the stored row, which is only correct if moveUp and moveDown have tracked
			// earlier row shifts.
			model.removeRow(row);
		}
	}
}
