package com.peltalor.tools.position;

import com.peltalor.api.BuyingPower;
import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.settings.GUIContractSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.tools.position.model.TraderPositionTableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

/**
 This class extends the abstract table model implemented by TraderPositionTableModel, to add total fields at the bottom of the grid.
 These total fields are re-calculated when the timer fires if anything has changed on the grid
*/
class ExtendedPositionTableModel extends TraderPositionTableModel{

    public static final String COPYRIGHT = "Copyright (c) Example Trading Software 2000-2005";

    public static final String COMMISSION_COLUMN_NAME = "Commission";

    /**
     * The bundle we use to get strings from.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * The string we will use for the total row
     */
    private static final String TOTAL_ROW_HEADER = bundle.getString("PositionTotal");
    /**
     * The string we will use for the local currency total row
     */
    private static final String LOCAL_CURRENCY_TOTAL_ROW_HEADER = bundle.getString("PositionLocalCurrencyTotal");    
    /**
     * The property change listener (used to detect when the show local currency setting changes
     */
    private final PropertyChangeListener propertyChangeListener;
    /**
     * The totals (an array of type Object to hold all the total fields that we calculate.
     */
    private Object[] totals = new Object[ TraderPositionTableModel.COLUMN_COUNT + 1 ];
    /**
     * The local currency totals (an array of type Object to hold the totals converted to the local currency.
     */
    private Object[] localCurrencyTotals = new Object[ TraderPositionTableModel.COLUMN_COUNT + 1 ];

    /**
     * The flat flag is set to TRUE if the buy lots is the same as the sell lots in this model.
     */
    private boolean flat;

    /**
     * The total pl
     */
    private double totalPL;

    /**
     * When the timer fires we will check this variable to determine if we need to re-calculate
     * the total fields, and then will reset it to false.
     */
     private volatile boolean int_plDirtyFlag = false;

    private PositionTool tool = (PositionTool)ToolBarModel.getInstance().getTool("Position");
    
    /**
     * Constructor for creating a table model with trader position information in it
     * @param tradables The tradables for positions that records should be returned for
     * @param traderAccount if this is supplied it is used to get the trader specific position,
     * if it is null, the abstract top level position will be used.
     */
    public ExtendedPositionTableModel(ListModel tradables, TraderAccount traderAccount) {
        super(tradables, traderAccount);
        
        // Slot 0 of each totals array is the first column of the totals rows, so it holds the row
        // label. It is set once here because calculateTotals only clears slots 1 and up.
        totals[0] = TOTAL_ROW_HEADER;
        localCurrencyTotals[0] = LOCAL_CURRENCY_TOTAL_ROW_HEADER;
        // Totals are worked out before the local currency row because that row is built by
        // converting values already in totals.
        calculateTotals();
        calculateLocalCurrencyTotals();

        // A change to the local currency setting changes the row count, since a second totals row
        // is added or removed. The whole table is therefore reported as changed, which also marks
        // the totals dirty.
        propertyChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("LOCAL_CURRENCY_PROPERTY_CHANGE")) {                    
                    fireTableChanged(new TableModelEvent(ExtendedPositionTableModel.this));                
                }
            }
        };
        
        // The listener is registered on the shared Position tool, so it stays attached until
        // dispose removes it.
        tool.addPropertyChangeListener(propertyChangeListener);        
    }

    public void dispose() 
    {
        tool.removePropertyChangeListener(propertyChangeListener);
        super.dispose();
    }
    
    public void setTraderAccount(TraderAccount traderAccount) {
        super.setTraderAccount(traderAccount);
        // A different account gives different positions, so both totals rows are rebuilt at once
        // rather than waiting for the timer.
        calculateTotals();
        calculateLocalCurrencyTotals();
    }

    /**
     * @return true If this model does not have any buys that are not sold.
    */
    public boolean isFlat() {
        return flat;
    }

    /**
     * @return the total P&L for all records in this model.
    */
    public double getPL() {
        return totalPL;
    }

    /**
     * @return true If this model does not have any records
    */
    public boolean isEmpty() {
        return super.getRowCount() == 0;
    }

    /**
     * Get the tradable for the specified row in this model.
     *
     * @return the Tradable representing the row
     * @param rowIndex The row index (base 0 index, eg. 0, 1, 2, 3, 4, .....)
     */
    public Tradable getTradable(int rowIndex) 
    {
        // Rows from getRowCount() - numberOfTotalsRows onwards are totals rows. With 5 data rows
        // and local currency on, getRowCount() is 7 and rows 5 and 6 are totals.
        int numberOfTotalsRows = tool.isLocalCurrencyEnabled() ? 2 : 1;
        return rowIndex >= getRowCount() - numberOfTotalsRows ? null : super.getTradable(rowIndex);
    }

    /**
     * Get the trader position for the specified row in this model.
     *
     * @return the TraderPosition representing the row
     * @param rowIndex The row index (base 0 index, eg. 0, 1, 2, 3, 4, .....)
     */
    public TraderPosition getTraderPosition(int rowIndex) 
    {
        int numberOfTotalsRows = tool.isLocalCurrencyEnabled() ? 2 : 1;
        return rowIndex >= getRowCount() - numberOfTotalsRows ? null : super.getTraderPosition(rowIndex);
    }
    /**
     * When the timer fires, if we need to recalculate the totals of this table model then we do so,
     * and send an event out saying our table has changed.
    */
    public void timerFired() {
        // The flag is cleared before recalculating. The repaint below bypasses fireTableChanged,
        // so it does not set the flag again. Any later change is caught on the next tick.
        if (int_plDirtyFlag) {
            int_plDirtyFlag = false;
            calculateTotals();
            calculateLocalCurrencyTotals();
            // When the super model is already dirty, no event is fired here.
            if (!isDirty()) {
                SwingUtilities.invokeLater(() -> super.fireTableChanged(new TableModelEvent(this, 0, getRowCount() - 1)));
            }
        }
    }

    /**
     * @return the row count (this is the super count plus 1 for our total row, or plus 2 when the
     * local currency total row is also shown)
    */
    public int getRowCount() {
        boolean localCurrencyTotalShowing = tool.isLocalCurrencyEnabled();
        // The number of totals rows follows the tool setting each time it is called, so it can
        // change between two calls.
        return super.getRowCount() + (localCurrencyTotalShowing ? 2 : 1);
    }

    /**
     * @return the column count (this is the super count plus 1 for our commission field)
    */
    public int getColumnCount() {
        // The extra column is the commission column, at index COLUMN_COUNT. The totals arrays are
        // sized COLUMN_COUNT + 1 to match.
        return TraderPositionTableModel.COLUMN_COUNT +1;
    }

    /**
     * @param columnIndex The index of the column to get the name of.
     * @return The column name, if equal to the column count of the super class, then we will return
     * COMMISSION_COLUMN_NAME, otherwise we will ask our super for the header.
    */
    public String getColumnName(int columnIndex) 
    {
        return columnIndex == TraderPositionTableModel.COLUMN_COUNT ? COMMISSION_COLUMN_NAME : super.getColumnName(columnIndex);
    }

    /**
     * Override this to specify that for the commission column we want to return a type of Double, the super does this for
     * the other columns
    */
    public Class getColumnClass(int columnIndex) {
        return columnIndex == TraderPositionTableModel.COLUMN_COUNT ? Double.class : super.getColumnClass(columnIndex);
    }

    /**
     * @param rowIndex The row index we want.
     * @param columnIndex The column index we want.
     * @return Either the value from our total array, if this is the row we are after, else the value from the super
     * class (the model we are a extending of provide the data).
    */
    public Object getValueAt(int rowIndex, int columnIndex) 
    {        
        boolean localCurrencyTotalShowing = tool.isLocalCurrencyEnabled();
        if(localCurrencyTotalShowing)
        {
            // With local currency on, the last two rows are the converted totals and the local
            // currency totals. Otherwise only the last row is a totals row.
            if ( rowIndex == getRowCount() - 2) 
            {
                return totals[columnIndex];
            }
            else if ( rowIndex == getRowCount() - 1) 
            {
                return localCurrencyTotals[columnIndex];
            }
        }
        else
        {
            if ( rowIndex == getRowCount() - 1 ) 
            {
                return totals[columnIndex];
            }            
        }
    
        return super.getValueAt(rowIndex, columnIndex);
    }

    /**
     * Here we override fireTableChanged to mark our flag as dirty - this will cause the totals to be re-calculated
     * the next time the timerFired is called.
    */
    public void fireTableChanged(TableModelEvent evt) 
    {
        // Every change, including the ones this class fires itself, marks the totals for
        // recalculation on the next timer tick.
        int_plDirtyFlag=true;
        super.fireTableChanged(evt);
    }

    /**
     Clear all values in our totals Object array and re-calculate the totals for this table model.
    */
    private void calculateTotals() {
        if (totals != null) {
            // Slot 0 keeps its row label. Every other slot is cleared so that columns not filled
            // below show as empty.
            for (int i = 1; i < totals.length; i++) {
                totals[i] = null;
            }
        
            int totalBuys = 0;
            int totalSells = 0;
            int totalNetOnDay = 0;
            double openPL = 0;
            double cumPL = 0;
            double totalCommission = 0;
            double totalMarginPaid = 0;
            
            double plBurnRate = 0;

            GUIContractSettings contractSettings = GUISettings.getContractSettings();
            Commodity previousCommodity = null;
            double previousExchangeRate = 1.0;

            Tradable tradable;
            TraderPosition traderPosition;
            int buys;
            int sells;
            int netOnDay;
            int rowCount = super.getRowCount();

            // With no account, every total stays at zero and no buying power or loss limit columns
            // are filled.
            if (traderAccount!=null) 
            {
                for (int i = 0; i < rowCount; i++) 
                {
         			tradable = (Tradable) (getModel().getElementAt(i));
         			// The first null tradable ends the loop, so later rows are not counted.
         			if (tradable == null)
         			    break;
         		     			
         			double rate = 1.0;
        			Commodity commodity = tradable.getCommodity();
        			
        			if(commodity != null)
        			{
        			    // Neighbouring rows often share a commodity, so its exchange rate is
        			    // reused instead of being looked up again.
        			    if(commodity == previousCommodity)
        			        rate = previousExchangeRate;
        			    else
        			    {
                            previousExchangeRate = commodity.getExchangeRate();
        			        previousCommodity = commodity; 
        			        
        			        // A zero rate would divide by zero, so 1.0 is used and cached instead.
        			        // For example, an open P&L of 200 at rate 0.5 adds 400, while at rate
        			        // 0 it adds 200.
        			        if(previousExchangeRate != 0.0)
        			            rate = previousExchangeRate;
        			        else
        			            previousExchangeRate = rate;
        			    }
        			}    			
         			
                    traderPosition = tradable.getTraderPosition(traderAccount);
                    if (traderPosition != null) 
                    {                    
                        // Lots, and the open and cumulative P&L below, come from the intraday
                        // figures, the start-of-day figures, or the overall figures, in that order
                        // of precedence.
                        buys=isIntraDay?traderPosition.getIntraDayBoughtLots():isSODPosition?traderPosition.getSODBoughtLots():traderPosition.getBoughtLots();
                        sells=isIntraDay?traderPosition.getIntraDaySoldLots():isSODPosition?traderPosition.getSODSoldLots():traderPosition.getSoldLots();
                        netOnDay=traderPosition.getNetChangeOnDay();

                        totalBuys += buys;
                        totalSells += sells;
                        totalNetOnDay += netOnDay;

                        openPL += isIntraDay?traderPosition.getIntraDayOpenPL()/rate:isSODPosition?traderPosition.getSodOpenPL()/rate:traderPosition.getOpenPL()/rate;                    
                        cumPL += isIntraDay?traderPosition.getIntraDayCumulativePL()/rate:isSODPosition?traderPosition.getSodCumulativePL()/rate:traderPosition.getCumulativePL()/rate;
                        // Commission is charged per lot on both sides and stored as a negative
                        // amount. For example, a commission of 2.5 at rate 1 with 3 buys and 1
                        // sell gives -10.
                        totalCommission += -contractSettings.getCommission(tradable)/rate * (buys + sells);
                        plBurnRate += traderPosition.getPLBurnRate();
                    }
                }
                
                totalMarginPaid = traderAccount.getMargin();
            }


            // our total P&L is the total of the open and cumulative P&L.
            totalPL = openPL + cumPL;

            // The net position is stored as a String, unlike the other totals.
            // convertToLocalCurrency only converts Double values, so this gives an empty cell in
            // the local currency row.
            totals[1] = String.valueOf(totalBuys - totalSells);
            totals[2] = Integer.valueOf(totalBuys);
            totals[3] = Integer.valueOf(totalSells);

            totals[8] = Double.valueOf(openPL);
            totals[9] = Double.valueOf(cumPL);
            totals[10] = Double.valueOf(totalPL);
            totals[16] = Double.valueOf(totalCommission);
            totals[12] = Double.valueOf(plBurnRate);
            totals[17] = Integer.valueOf(totalNetOnDay);
            totals[23] = Double.valueOf(totalMarginPaid);

            if(traderAccount!=null) 
            {
                BuyingPower buyingPower = traderAccount.getBuyingPower();
                if(buyingPower!=null)
                {
                    totals[13] = Double.valueOf(buyingPower.getOpenPositionExposure());
                    totals[14] = Double.valueOf(buyingPower.getBuyingPowerRemaining());
                }
                
                totals[15] = Double.valueOf(traderAccount.getLossLimit() + traderAccount.getPnL() - totalMarginPaid);
                totals[24] = Double.valueOf(traderAccount.getLossLimit() + traderAccount.getPnL());
            }

            // Commission is added to totalPL only after totals[10] has been stored. getPL
            // therefore includes commission, but the grid cell does not.
            totalPL += totalCommission;

            flat = (totalBuys == totalSells);
        }
    }

    /**
     Re-calculate the local currency totals from the current totals for this table model.
    */
    private void calculateLocalCurrencyTotals() {
        
        // Integer totals, such as the lot counts, are not Doubles, so they become "" in the local
        // currency row.
        localCurrencyTotals[2] = convertToLocalCurrency(totals[2]);
        localCurrencyTotals[3] = convertToLocalCurrency(totals[3]);
        localCurrencyTotals[8] = convertToLocalCurrency(totals[8]);
        localCurrencyTotals[9] = convertToLocalCurrency(totals[9]);
        localCurrencyTotals[10] = convertToLocalCurrency(totals[10]);
        localCurrencyTotals[16] = convertToLocalCurrency(totals[16]);
        localCurrencyTotals[17] = convertToLocalCurrency(totals[17]);
        localCurrencyTotals[15] = convertToLocalCurrency(totals[15]);
        localCurrencyTotals[24] = convertToLocalCurrency(totals[24]);
        localCurrencyTotals[11] = exchangeRate == null ? "" : exchangeRate.getName();
        localCurrencyTotals[23] = convertToLocalCurrency(totals[23]);
    } 
    
    private Object convertToLocalCurrency(Object value)
    {
        // When a value is not a Double, or no exchange rate is set, the result is an empty string.
        if(value instanceof java.lang.Double && exchangeRate != null)
            return Double.valueOf(exchangeRate.getExchangeRate() * ((Double)value).doubleValue());
            
        return "";
    }
}
