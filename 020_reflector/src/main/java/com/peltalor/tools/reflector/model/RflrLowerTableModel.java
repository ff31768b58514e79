/*
 * Lists a fixed number of prices (10 by default) below the start bid, as a bid-only table. With
 * dome control selected, rows come from tradable price levels 30 onward, keeping only entries that
 * have volume. Otherwise rows step down one tick each from the fixed price, if one is set, or from
 * the start bid. setFixPrice(int) moves that starting point below the bid.
 */
package com.peltalor.tools.reflector.model;

import com.peltalor.api.Price;
import com.peltalor.api.RoundingPreferences;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.shared.PriceUtils;

public class RflrLowerTableModel extends RflrTableModel {
	
	public static final String COPYRIGHT = "Copyright (c) Sample Trading Co. 2000-2005";
    int rowCount = 10;

	private Price[] prices;

    public RflrLowerTableModel(RflrModel model) {
        super(model);
    }

    /**
     * populatePrices does not notify listeners, so this method fires the change itself.
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        populatePrices();
        fireTableDataChanged();
    }
    
	public void populatePrices() {
    	// The array is allocated before the early returns, so a missing bid or tradable leaves
    	// rows that return null.
    	this.prices = new Price[rowCount];
        Price bid = getRflrModel().getStartBidPrice();
        DefaultOrderHandler orderHandler = 
        	(DefaultOrderHandler)getRflrModel().getOrderHandler();
        if (orderHandler.isDomeControlSelected())
        {
        	Tradable tradable = model.getTradable();
        	
        	if (tradable == null || bid == null) return;
        	
        	int tmpRowCount = 0;
        	// At most 20 levels are read (indices 30 to 49). Null or zero-volume levels are
        	// skipped and the rest are packed to the top, leaving trailing nulls.
        	int count = Math.min(rowCount, 20);
            for (int i = 30; i < 30 + count; i++) {
            	Price p = tradable.getPrice(i, orderHandler.getImpliedPrices());
            	if (p != null && p.getVolume() > 0)
            		this.prices[tmpRowCount++] = p;
            }
        }
        else
        {
            if (fixPrice != null) {
                bid = fixPrice;
            }
            if (bid == null) {
                return;
            }
            
            for (int i = 0; i < rowCount; i++) {
                // Row 0 is the bid itself, and row i is i ticks below it, using the tradable's
                // tick rules.
                prices[i] = PriceUtils.addTicks(-i, bid, model.getTradable());
            }
        }
    }
    
    public int getRowCount() {
        return rowCount;
    }

    protected boolean isBidSignificant() {
        return true;
    }

    protected boolean isOfferSignificant() {
        return false;
    }

    public Price getPriceAtRow(int row) {
        if (prices == null || prices.length == 0 || row < 0 || row >= prices.length) {
            return null;
        }
        return prices[row];
    }

    /**
     * Offset 0 clears the fixed price. Offset n fixes it n ticks below the current start bid;
     * nothing happens when there is no bid.
     */
    public void setFixPrice(int offset) {
        if (offset == 0) {
            setFixPrice((Price)null);
        } else {
            Price bid = getRflrModel().getStartBidPrice();
            if (bid != null) {
                setFixPrice(bid.addTicks(-offset));
            }
        }
    }

    protected RoundingPreferences getRoundingPreferences() {
        // Rounding down applies only when the tradable's tick size is overridden; otherwise no
        // preference is given.
        if (PriceUtils.isTickSizeOverridden(model.getTradable())) {
            return RoundingPreferences.ROUND_DOWN;
        }
        return null;
    }

	public boolean isUpperTableModel() {
		return false;
	}

}
