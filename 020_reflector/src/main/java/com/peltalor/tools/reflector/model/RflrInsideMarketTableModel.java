/*
 * Shows the ticks of an inside market as table rows and turns clicks on the price column into
 * trade actions. The rows cover the bid side (0), the offer side (1) or both sides (-1). setSide
 * and populatePrices build the price array from the model's start bid and offer, sized by
 * calcRowCount. getRowCount and getPriceAtRow cap the visible rows at the tool's ticker limit.
 * getValueAt wraps each price in a PriceHolder with side-specific rounding. action either places
 * an order at once, or uses Ctrl-clicks to set an anchor and then activate a bracket-style trade.
 */
package com.peltalor.tools.reflector.model;

import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.RoundingPreferences;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.tools.reflector.RflrTool;

import java.awt.Component;
import java.util.ResourceBundle;

public class RflrInsideMarketTableModel extends RflrTableModel {
   
    // 0 = bid side, 1 = offer side, -1 = both columns
    private int priceType = 0;

    /**
     * Uncapped count from calcRowCount; getRowCount may report fewer rows.
     */
    private int rowCount = 0;

    private Price[] prices;

    /**
     * Changed only through lock, and only while the model holds prices.
     */
    private boolean isLocked = false;
    
    private RflrTool tool;
    
    private static final int MAX_ROWS = 500;

    public RflrInsideMarketTableModel(RflrModel model) {
        super(model);
        tool = model.getReflectorTool();
    }

    /**
     * Rebuilds the rows at once, so listeners get a table-data-changed event for the new side.
     */
    public void setSide(int priceType) {
        this.priceType = priceType;
        rowCount = calcRowCount();
        populatePrices();
    }
    
    public int getSide() {
        return priceType;
    }

    
    /**
     * The column lock is set only in both-sides mode while locked; single-side holders are left
     * unchanged.
     */
    protected void addStuffToPriceHolder(PriceHolder ph) {
        if (priceType == -1)
        {
	        if (isLocked) {
	            ph.setColumnLock(true);
	        }
        }
    }
        

    /**
     * With no start price for the chosen side, the previous array is kept, but listeners are still
     * notified.
     */
    public void populatePrices() {
        rowCount = calcRowCount();
        Price bid = getRflrModel().getStartBidPrice();
        Price offer = getRflrModel().getStartOfferPrice();
        if (priceType == 0 && bid != null) { 
            prices = new Price[rowCount + 1];
            for (int i = 0; i < rowCount + 1; i++) {               	
                // Bid side counts down to the bid: with rowCount 3 the array is bid+3, bid+2,
                // bid+1, bid.
                prices[i] = bid.addTicks(rowCount-i);
            }
        }
        if (priceType == 1 && offer != null) {
            prices = new Price[rowCount + 1];
            for (int i = 0; i < rowCount + 1; i++) { 
                // Offer side starts one tick below the offer: offer-1, offer-2, and so on.
                prices[i] = offer.addTicks(-1-i);
            }
        }
        if (priceType == -1) {
            prices = new Price[rowCount];
            for (int i = 0; i < rowCount; i++) {
                // Both-sides mode stops one tick above the bid, so rows lie strictly between bid
                // and offer.
                prices[i] = bid.addTicks(rowCount - i);
            }
        }
        fireTableDataChanged();
    }

    /**
     * Clamps to the tool's max ticker rows when that limit is positive: rowCount 12 with limit 10
     * gives 10 rows.
     */
    public int getRowCount() {
    	int maxRows = tool != null ? tool.getMaxRowsInTicker() : rowCount;
    	return maxRows > 0 ? ((rowCount <= maxRows) ? rowCount : maxRows) : rowCount;
    }

    /**
     * Returns 0 when there is no inside market, when either start price is missing, or when the
     * bid is not below the offer; the result never exceeds MAX_ROWS.
     */
    public int calcRowCount() {
        if (!getRflrModel().hasInsideMarket()) {
            return 0;
        }
        Price bid = getRflrModel().getStartBidPrice();
        Price offer = getRflrModel().getStartOfferPrice();
        if (bid != null && offer != null) {
        	if (bid.getPrice() < offer.getPrice())
        	{
	            // Both-sides mode drops one row, since neither edge price is listed: an offset of
	            // 5 gives 4 rows.
	            if (priceType == -1)
	                return Math.min(offer.getPriceOffset(bid) - 1, MAX_ROWS);
	            else
	            	return Math.min(offer.getPriceOffset(bid), MAX_ROWS);
        	}
        	else
        		return 0;
        }
        return 0;
    }

    /**
     * Bid and offer count as significant only in both-sides mode while unlocked.
     */
    protected boolean isBidSignificant() {
        return (priceType == -1) && !isLocked;
    }

    protected boolean isOfferSignificant() {
        return (priceType == -1) && !isLocked;
    }

    public Price getPriceAtRow(int row) {
        if (prices == null || row >= prices.length) {
            return null;
        } else {
        	int maxRows = tool != null ? tool.getMaxRowsInTicker() : rowCount;
        	int offset = 0;
        	// On the bid side with capped rows, the top rows are skipped so the rows nearest the
        	// bid stay visible: rowCount 12 with limit 10 makes row 0 read prices[2].
        	if (priceType == 0 && maxRows > 0)
        	{
        		offset = maxRows < rowCount ? rowCount - maxRows : 0;
        	}
        	if (row+offset < 0 || row+offset >= prices.length)
        	{
        		return null;
        	}
        	else
        	{
                return prices[row+offset];
        	}
        }
    }

    /**
     * Fixed-price offsets have no effect here; rows always follow the start prices.
     */
    public void setFixPrice(int offset) {
        //do nothing
    }

    /**
     * Bid rounds down and offer rounds up; both-sides mode gets null.
     */
    protected RoundingPreferences getRoundingPreferences() {
        switch (priceType) {
            case 0:
                return RoundingPreferences.ROUND_DOWN;
            case 1:
                return RoundingPreferences.ROUND_UP;
        }
        return null;
    }
    
    /**
     * The single-side modes pass the right-click flag to the initiator. Both-sides mode instead
     * uses the click button to choose the side and passes false.
     */
    private TradeInitiator getTradeInitiator(boolean isRightClicked) {
        TradeInitiator ti;
        // initiator kind 3 trades the offer side, 1 the bid side
        if (priceType == 1) {
            ti = getTradeInitiator(3, isRightClicked);
        } else if (priceType == 0) {
            ti = getTradeInitiator(1, isRightClicked);
        } else {
            if (isRightClicked) {
                ti = getTradeInitiator(3, false);
            } else {
                ti = getTradeInitiator(1, false);
            }
        }
        return ti;
    }
    
    /**
     * Only the price column (2) is handled here; other columns go to the superclass.
     */
    public void action(int row, int column, boolean isRightClicked, boolean isCtrlDepressed, Component parent) {
        final RflrModel model = getRflrModel();
        final Price price = getPriceAtRow(row);
        switch (column) {
            case 2: // prices column
                TradeInitiator ti = getTradeInitiator(isRightClicked);
                if (isCtrlDepressed) {
                    // The first Ctrl-click records the clicked price as the anchor for this side
                    // and clears the other anchor. Both-sides mode clears both anchors.
                    if (model.getAnchor(false) == null) {
                        if (priceType == 1) {
                            model.setBidAnchor(null);
                            model.setOfferAnchor(price);
                        } else if (priceType == 0) {
                            model.setOfferAnchor(null);
                            model.setBidAnchor(price);
                        } else {
                            model.setOfferAnchor(null);
                            model.setBidAnchor(null);
                        }
                    } else {
                        // 10010: bracket order type
                        if (model.getTradable().getExchange().getOrderType(10010) == null) {
                            model.reportError(ResourceBundle.getBundle(
									"com.peltalor.generalgui.ui.ui_resources")
									.getString ("BRACKET_not_supported"));
                            model.setBidAnchor(null);
                            model.setOfferAnchor(null);
                            return;
                        }
                        TradeAction ta = ti.getTradeAction(model.getOrderHandler(), price);
                        try {
                            ta.activate(DesktopController.getInstance().getActiveDesktop());
                        } catch (OrderException ex) {
                            model.reportError(ex.getLocalizedMessage());
                        }
                        // Anchors are cleared whether or not activation threw.
                        model.setBidAnchor(null);
                        model.setOfferAnchor(null);
                    }
                } else {
                    try {
                        ti = getTradeInitiator(isRightClicked);
                        TradeAction ta;
                        // A protection order specification is used only when the protection panel
                        // is shown and protection is enabled.
                        if (model.isShowProtectionPanel() && model.isProtectionEnabled())
                        	ta = ti.getTradeAction(
                        		model.getOrderHandler(), createProtectionOrderSpecification(model, ti, price));
                        else
                        	ta = ti.getTradeAction(model.getOrderHandler(), price);
                        ta.activate(DesktopController.getInstance().getActiveDesktop());
                    } catch (OrderException ex) {
                        model.reportError(ex.getLocalizedMessage());
                    }
                }
                break;
            default:
                super.action(row, column, isRightClicked, isCtrlDepressed, parent);
                break;
        }
    }

    public Object getValueAt(int row, int column) {

        Price price = getPriceAtRow(row);

        switch (column) {
            case 2: // prices column

                // A null price, past the end of the array, is still passed to createPriceHolder.
                PriceHolder ph = getRflrModel().createPriceHolder(price, getRoundingPreferences());

                addStuffToPriceHolder(ph);

                return ph;

            default:
                return super.getValueAt(row, column);
        }
    }

    /**
     * Has no effect unless the model holds prices. A change only raises needToPopulatePrices and
     * does not rebuild the rows here.
     */
    public void lock(boolean locked) {
        if (model.isHoldLotsPrices()) {
            if (locked != isLocked) {
                isLocked = locked;
                needToPopulatePrices = true;
            }
        }
    }
    
	public boolean isUpperTableModel() {
		return false;
	}
}
