/*
 * Holds one side of a tradable's order book, bid or offer, in parallel arrays of price, volume,
 * running total and firm ID, and serves them to a table. In aggregated mode it reads up to 20
 * price levels from the tradable whenever a matching price event, a change of the handler's
 * "IMPLIEDS" property or a mode switch arrives. In non-aggregated mode it reads up to 200
 * counterparty orders instead. Each refill rewrites rowCount and the arrays and then fires a
 * data-changed event so the view reads them again. setTradable moves the listeners from the old
 * tradable to the new one, and dispose detaches them along with the handler listener.
 */
package com.peltalor.tools.dom;

import com.peltalor.api.BuySell;
import com.peltalor.api.CounterpartyOrderListener;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.CounterpartyOrder;
import com.peltalor.api.common.MarketStatus;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.table.DefaultTableModel;

class DOMTableModel extends DefaultTableModel implements PriceListener, CounterpartyOrderListener, Disposable, PropertyChangeListener{

    /**
     * Column indexes must stay distinct within 0..NUM_COLS-1, and firm ID must stay last, because
     * getColumnCount hides the last column in aggregated mode.
     */
    public static final int NUM_COLS = 4;   
    public static final int PRICE_COLUMN    = 0;
    public static final int VOLUME_COLUMN   = 1;
    public static final int ACCUM_COLUMN    = 2;
    public static final int FIRM_ID_COLUMN  = 3;
    
    public static final int BID_TYPE   = 1;
    public static final int OFFER_TYPE = 2;

    private OrderHandler orderHandler;
    
    private static final ResourceBundle bundle = ResourceBundle.getBundle( "com.peltalor.generalgui.ui.ui_resources" );

    public static final String[] columnNames = new String[NUM_COLS];
    static {
        columnNames[PRICE_COLUMN]   = bundle.getString( "DomColumnPrice" );
        columnNames[VOLUME_COLUMN]  = bundle.getString( "DomColumnVolume" );
        columnNames[ACCUM_COLUMN]   = bundle.getString( "DomColumnAccum" );
        columnNames[FIRM_ID_COLUMN] = bundle.getString( "DomColumnFirmID" );
    }
    
    private Tradable tradable = null;
    /**
     * Parallel arrays indexed by row; only the first rowCount entries are shown, and entries past
     * it may be left over from an earlier, longer fill.
     */
    private Integer[] volumeList;
    private Price[] priceList;
    private Integer[] accumList;
    private String[] firmIDList;

    private int type = BID_TYPE; // default to the bid side
    private int rowCount;
    private boolean aggregatedOrderDepth = true;
    
    public DOMTableModel (int type, OrderHandler orderHandler) {
        super();        
        this.orderHandler = orderHandler;
        // Registered at construction so that a change to implied-price use refreshes the levels;
        // dispose removes this listener.
        this.orderHandler.addPropertyChangeListener("IMPLIEDS", this);
        this.type = type;
        initialiseDataStructures();
    }
    
    /**
     * Initialise the data structures used to hold the order book data.
     * If we are showing aggregated order book data then the arrays need
     * to be sized to 20 elements. If not aggregated then they hold up to
     * 200 counterparty orders.
     */
    private void initialiseDataStructures() {
        int maxRows = 20;
        rowCount = 0;
        if (!aggregatedOrderDepth) {
            maxRows = 200;
        }
        volumeList = new Integer[maxRows];
        accumList  = new Integer[maxRows];
        priceList  = new Price[maxRows];
        firmIDList = new String[maxRows];
    }
    
    public void setTradable (Tradable newTradable) {
	    if(tradable!=null){
	        tradable.removeDOMPriceListener(this);
	        tradable.removePriceListener(this);
	        tradable.removeCounterpartyOrderListener(this);
	    }
	    // The arrays are reset and an empty table is published before the new tradable is
	    // attached, so rows from the old tradable disappear at once.
	    initialiseDataStructures();   
	    tradable = newTradable;
	    fireTableDataChanged();
	    if(tradable!=null){
	        tradable.addPriceListener(this);
	        tradable.addDOMPriceListener(this);
	        tradable.addCounterpartyOrderListener(this);
	    }  
	    // In aggregated mode the levels appear only on the next price event or property change; in
	    // counterparty mode the orders are read at once.
	    if (!aggregatedOrderDepth) {
	        updateCounterpartyOrderData();
	    }
    }
    
    public boolean isCellEditable (int row, int col) {
        return false;
    }
    
    public int getColumnCount() {
        // For example, aggregated mode gives 3 columns (price, volume, accumulation) and
        // counterparty mode gives all 4, adding firm ID.
        return aggregatedOrderDepth ? columnNames.length - 1 : columnNames.length;        
    }
    
    public int getRowCount() {
        if (volumeList==null) {
            return 0;
        }
        return rowCount;
    }
    
    public String getColumnName (int index) {
        return columnNames[index];
    }

    /**
     * Any exception, such as a row index beyond the arrays, yields the text "***"; an unknown
     * column yields "Error".
     */
    public Object getValueAt (int row, int col) {
        try {
            switch (col) {
            case PRICE_COLUMN:
                return priceList[row];
            case VOLUME_COLUMN:
                return volumeList[row];
            case ACCUM_COLUMN:
                // The accumulation cell is blank whenever the market-status check on the tradable
                // returns true.
                if (MarketStatus.checkTDEXPlusMarketStatus(tradable)) return null;              
                return accumList[row];
            case FIRM_ID_COLUMN:
                return firmIDList[row];
            default:
                return "Error";
            }
        } catch (Exception e) {
            return "***";
        }
    }
    
    public void priceChange (PriceEvent priceEvent) {
        long changes = priceEvent.getChanges();        
        boolean changed = false;
        if (type==BID_TYPE) {
            // Each side tests only its own change flag, so events that change only the other side
            // leave this table untouched.
            if (((changes & 0x800L)!=0)) {
                changed = true;
                updateData(30);
            }
        } else {
            if ((changes & 0x1000L) != 0) {
                changed = true; 
                updateData(50);
            } 
        }
        if (changed) {
            fireTableDataChanged();
        }
    }
    
    /**
     * In aggregated mode the counterparty update does nothing, but the table is still told its
     * data changed.
     */
    public void statusChange() {
       updateCounterpartyOrderData();
       fireTableDataChanged();
    }

    public void setAggregatedOrderDepth(boolean aggregated) {
        if (aggregated != aggregatedOrderDepth) {
            aggregatedOrderDepth = aggregated;
            // The arrays are rebuilt first because the two modes size them differently, 20 rows
            // against 200.
            initialiseDataStructures();
            if (aggregatedOrderDepth) {
                updateData(type == BID_TYPE ? 30 : 50);
            } else {
                updateCounterpartyOrderData();
            }
            fireTableDataChanged();
        }
    }
    
    public boolean getAggregatedOrderDepth() {
        return aggregatedOrderDepth;
    }
    
    /**
     * Reads the levels at priceIndex to priceIndex+19 (30–49 for bids, 50–69 for offers) and stops
     * at the first missing or zero-volume level. For example, volumes 5, 3 and then 0 give
     * rowCount 2 with running totals 5 and 8.
     */
    private void updateData (int priceIndex){
        if(tradable!=null && aggregatedOrderDepth){
            int accumVolume=0;
            rowCount = 0;
            for (int i = 0; i < 20; i++) {
                // The handler's implied-price setting is read again for every level, so each
                // refill follows its current value.
                Price price = tradable.getPrice(priceIndex + i, orderHandler.getImpliedPrices());
                if (price != null && price.getVolume() != 0) {
                    rowCount = i + 1;
                    priceList[i] = price;
                    int volume = price.getVolume();
                    volumeList[i] = volume ;
                    accumVolume += volume;
                    accumList[i] = accumVolume;
                } else {
                    break;
                }
            }
        }
    }
    
    private void updateCounterpartyOrderData() {
        if (tradable != null && !aggregatedOrderDepth) {
            int accumVolume = 0;
            BuySell buySell = type == BID_TYPE ? BuySell.BUY : BuySell.SELL;
            int maxRows = 200;
            rowCount = 0;
            // Unlike updateData, a null order is skipped rather than ending the scan, and rows are
            // packed: orders found at indexes 0 and 2 fill rows 0 and 1. rowCount can reach at
            // most 200, the array size in this mode.
            for (int i = 0; i < maxRows; i++) {
                CounterpartyOrder co = tradable.getCounterpartyOrder(buySell, i);
                if (co != null) {
                    priceList[rowCount] = co.getPrice();
                    volumeList[rowCount] = co.getLots();
                    firmIDList[rowCount] = co.getFirmID();
                    accumVolume += co.getLots();
                    accumList[rowCount] = accumVolume;
                    rowCount++;
                }
            }
        }
    }
    
    /**
     * Undoes the registrations made by setTradable and the constructor.
     */
    public void dispose() {
        if(tradable!=null){
	        tradable.removeDOMPriceListener(this);
	        tradable.removePriceListener(this);
	        tradable.removeCounterpartyOrderListener(this);
        }        
        orderHandler.removePropertyChangeListener("IMPLIEDS", this);
    }

    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Counterparty mode ignores this event, since those rows do not come from price levels.
        if (aggregatedOrderDepth) {
	        if (type == BID_TYPE) {
	            updateData (30);
	        } else {
	            updateData (50);
	        }

            fireTableDataChanged();
        }
    }

}
