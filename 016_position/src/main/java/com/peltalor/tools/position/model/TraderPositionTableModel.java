/*
 * Presents one row per tradable in a list model and reads each cell from that tradable's position
 * for the current trader account, choosing intra-day, start-of-day or full figures by a pair of
 * filter flags. A repeating timer calls the subclass hook timerFired on its own thread. If the
 * dirty flag is set, the timer then posts a whole-table update to the Swing event thread. An inner
 * listener subscribes to the ExpiryStatus property of each distinct tradable in the model and
 * follows list additions and removals, repainting all rows on an expiry change. dispose stops the
 * timer.
 */
package com.peltalor.tools.position.model;

import com.peltalor.api.Currency;
import com.peltalor.api.FractionalPrice;
import com.peltalor.api.Order;
import com.peltalor.api.PositionAdjustment;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.util.AbstractListTableModel;
import com.peltalor.util.DaemonThreadFactory;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Abstract Class to provide the model for Trader Positions.
 *
 */
public abstract class TraderPositionTableModel extends AbstractListTableModel implements Disposable{

    //column indices not dependent on column order
    public static final int POSITION_TRADABLE_COLUMN = 0;
    public static final int POSITION_NET_COLUMN = 1;
    public static final int POSITION_BUYS_COLUMN = 2;
    public static final int POSITION_SELLS_COLUMN = 3;
    public static final int POSITION_AVERAGE_PRICE_COLUMN = 4;
    public static final int POSITION_AVERAGE_PRICE_BUYS_COLUMN = 5;
    public static final int POSITION_AVERAGE_PRICE_SELLS_COLUMN = 6;
    public static final int POSITION_LAST_PRICE_COLUMN = 7;
    public static final int POSITION_OPEN_PL_COLUMN = 8;
    public static final int POSITION_CUML_PL_COLUMN = 9;
    public static final int POSITION_TOTAL_PL_COLUMN = 10;
    public static final int POSITION_CURRENCY_COLUMN = 11;
    public static final int POSITION_PL_BURNRATE_COLUMN = 12;
    public static final int POSITION_OPEN_EXPOSURE_COLUMN = 13;
    public static final int POSITION_PCT_BP_REMAINING_COLUMN = 14;
    public static final int POSITION_CASH_BP_REMAINING_COLUMN = 15;
    public static final int POSITION_COMMISSION_COLUMN = 16;
    public static final int POSITION_NET_ON_DAY_COLUMN = 17;


    //Local workspace column indices
    public static final int MARGIN_PER_LOT = 22;
    public static final int MARGIN_PAID = 23;
    public static final int EQUITY = 24;

    /**
     * Each position here matches a column constant and the same position in columnClasses;
     * getColumnCount reports this array's length, 27.
     */
    public static final String[]COLUMN_NAMES = {
        "Name",
        "NetPos",
        "Buys",
        "Sells",
        "Average",
        "BuysAverage",
        "SellsAverage",
        "LastPrice",
        "OpenPL",
        "CumPL",
        "TotalPL",
        "Currency",
        "PLBurnRate",
        "OpenExposure",
        "PctBPRemain",
        "CashBPRemain",
        "Commission",
        "NetOnDay",
        "LProt",
        "PProt",
        "Multiplier",
        "OpenBuys",
        "Margin/Lot",
        "MarginPaid",
        "Equity",
        "OpenSells",
        "NetAggregate"
    };

    public static final int COLUMN_COUNT = COLUMN_NAMES.length;

    /**
     * Indexed like COLUMN_NAMES, so Margin/Lot at 22 maps to Double; getColumnClass returns the
     * entry for a column so renderers can choose by type.
     */
    private static final Class[] columnClasses = {
        String.class,
        String.class,
        Integer.class,
        Integer.class,
        String.class,
        Price.class,
        Price.class,
        Price.class,
        Double.class,
        Double.class,
        Double.class,
        String.class,
        Double.class,
        Double.class,
        Double.class,
        Double.class,
        Double.class,
        String.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Double.class,
        Double.class,
        Double.class,
        Integer.class,
        Double.class
    };


    protected TraderAccount traderAccount;
    /**
     * isIntraDay takes precedence: when both flags are true every figure comes from the intra-day
     * getters, and when both are false the full-position getters are used.
     */
    protected boolean isIntraDay;
    protected boolean isSODPosition;
    protected Currency exchangeRate;

    private static final long TIMER_INTERVAL = 1000;

    /**
     * Read and then cleared by the recalculation task on the timer thread after each timerFired
     * call.
     */
    private boolean plDirtyFlag = false;

    private ScheduledExecutorService timer;

    //an object for updating the view in the event thread
    private final Runnable tableChangeRunnable;

    private ExpiryStateListener stateListener;


    public TraderPositionTableModel(ListModel tradables, TraderAccount traderAccount) {
        super(tradables);
        this.traderAccount = traderAccount;
        // Scheduling starts here with TIMER_INTERVAL as both initial delay and period, so the
        // first run can come before a subclass constructor body has finished.
        timer = DaemonThreadFactory.newTimer(new RecalcTimer(), "PerformRecalcTimer : TraderPositionTableModel",TIMER_INTERVAL,TIMER_INTERVAL);
        // A single Runnable instance is reused for every update posted by fireTableChanged.
        tableChangeRunnable = new Runnable() {

                public void run() {
                    // Like the expiry listener, this uses the last valid row index; with an
                    // empty model it is -1.
                    fireTableRowsUpdated(0,getRowCount()-1);
                }
            };

    }

    public Tradable getTradable(int rowIndex) {
        // Rows map one-to-one to model elements, which are cast to Tradable; an element of another
        // type throws ClassCastException.
        return (Tradable)getModel().getElementAt(rowIndex);
    }

    public TraderPosition getTraderPosition(int rowIndex) {
        Tradable tradable = (Tradable)getModel().getElementAt(rowIndex);
        // The result is null when the tradable has no position for the current account.
        return tradable.getTraderPosition(traderAccount);
    }

    public void setTraderAccount(TraderAccount traderAccount) {
        // The same account instance returns early without an event; any other value, null
        // included, replaces the account and asks the view to reload every cell.
        if (traderAccount == this.traderAccount) return;
        this.traderAccount = traderAccount;
        fireTableDataChanged();
    }

    public void setSelectedPositionFilter(boolean isIntraDay, boolean isSODPosition) {
        // No table event is fired here, so cells show the new filter the next time the view reads
        // them, for example after a timer update or setCurrency.
        this.isIntraDay = isIntraDay;
        this.isSODPosition = isSODPosition;
    }

    /**
     * Sets the currency and fires a table data change.
     */
    public void setCurrency(Currency exchangeRate) {
        this.exchangeRate = exchangeRate;
        fireTableDataChanged();
    }

    @Override
    public void setModel(ListModel listModel) {
        // The listener is created on the first call and reused, so changing models moves its
        // subscriptions instead of adding a second listener.
        super.setModel(listModel);
        if (stateListener == null) {
            stateListener = new ExpiryStateListener();
        }
        stateListener.setModel(listModel);
    }

    //timer task runs inside timer thread
    private class RecalcTimer extends TimerTask {
        /**
         * On the timer thread the subclass recalculates first; a set dirty flag then queues one
         * table update, and the flag is cleared after every run whether or not it was set.
         */
        public void run() {
            timerFired();
            if (plDirtyFlag) {
                fireTableChanged();
            }
            plDirtyFlag = false;
        }
    }

    public boolean isDirty() {
        return plDirtyFlag;
    }

    /**
     * called from the timer thread
     */
    public abstract void timerFired();

    protected void fireTableChanged() {
        // Table events must reach Swing listeners on the event thread, so the shared runnable is
        // queued with invokeLater rather than fired on the calling thread.
        SwingUtilities.invokeLater(tableChangeRunnable);
    }

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    public String getColumnName(int columnIndex) {
        return COLUMN_NAMES[columnIndex];
    }

    public Class getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Tradable tradable = (Tradable)(getModel()).getElementAt(rowIndex);
        TraderPosition position = tradable.getTraderPosition(traderAccount);
        boolean isUSCentsToUSDConversionRequired = false;
        // Without a position for this account every column except the name comes back null, so the
        // cases below can read position freely.
        if (columnIndex != POSITION_TRADABLE_COLUMN && position == null) return null;

        // Commodities priced in USCents have their three P&L columns divided by 100 and their
        // currency shown as USD; an open P&L of 1250 is shown as 12.5.
        if (tradable.getCommodity().getCurrency().equalsIgnoreCase("USCents")) {
            isUSCentsToUSDConversionRequired = true;
        }

        // Column indices with no case here, such as 18 to 21, 25 and 26, reach the default and
        // throw IllegalArgumentException.
        switch (columnIndex) {
        case POSITION_NET_COLUMN:
            return populateNetColumn(position);

        case POSITION_TRADABLE_COLUMN:
            return tradable.getFullDisplayName();

        case POSITION_BUYS_COLUMN:
            if (isIntraDay)
                return position.getIntraDayBoughtLots();
            else if (isSODPosition)
                return position.getSODBoughtLots();
            else
                return position.getBoughtLots();

        case POSITION_SELLS_COLUMN:
            if (isIntraDay)
                return position.getIntraDaySoldLots();
            else if (isSODPosition)
                return position.getSODSoldLots();
            else
                return position.getSoldLots();

        case POSITION_AVERAGE_PRICE_COLUMN:
            double averagePrice;
            if (isIntraDay) averagePrice = position.getIntraDayAveragePrice();
            else if (isSODPosition) averagePrice = position.getSodAveragePrice();
            else averagePrice = position.getAveragePrice();
            // A FractionalPrice object is returned as is for its own rendering; any other result
            // is replaced by the formatted string PriceUtils builds from the same value.
            Price averagePriceObj = PriceUtils.getAveragePrice(averagePrice, position.getTradable());
            if(averagePriceObj instanceof FractionalPrice) {
                return averagePriceObj ;
            } 
            else {       
                return PriceUtils.getFormattedAveragePrice(averagePrice,position.getTradable());
            }

        case POSITION_AVERAGE_PRICE_BUYS_COLUMN:
            double buysAveragePrice;
            if (isIntraDay) buysAveragePrice = position.getIntraDayAveragePriceBuys();
            else if (isSODPosition) buysAveragePrice = position.getSodAveragePriceBuys();
            else buysAveragePrice = position.getAveragePriceBuys();

            Price buysAverage =  PriceUtils.getAveragePrice(buysAveragePrice, position.getTradable());
            if (buysAverage instanceof FractionalPrice) {
                return buysAverage ;
            }		
            else {
                return PriceUtils.getFormattedAveragePrice(buysAveragePrice,position.getTradable());
            }

        case POSITION_AVERAGE_PRICE_SELLS_COLUMN:
            double sellsAveragePrice;
            if (isIntraDay) sellsAveragePrice = position.getIntraDayAveragePriceSells();	
            else if (isSODPosition) sellsAveragePrice = position.getSodAveragePriceSells();	
            else sellsAveragePrice = position.getAveragePriceSells();

            Price sellsAverage =  PriceUtils.getAveragePrice(sellsAveragePrice, position.getTradable() ) ;
            if (sellsAverage instanceof FractionalPrice) {
                return sellsAverage;
            } 
            else {
                return PriceUtils.getFormattedAveragePrice(sellsAveragePrice,position.getTradable());
            }
        case POSITION_OPEN_EXPOSURE_COLUMN:
            return position.getOpenExposure();

        case POSITION_LAST_PRICE_COLUMN:
            return tradable.getPrice(5,false);

        case POSITION_OPEN_PL_COLUMN:
            double openPnl;
            if (isIntraDay) openPnl = position.getIntraDayOpenPL();
            else if (isSODPosition) openPnl = position.getSodOpenPL();
            else openPnl = position.getOpenPL();
            return isUSCentsToUSDConversionRequired ? openPnl/100.0 : openPnl;

        case POSITION_CUML_PL_COLUMN:
            double cumPnl;
            if (isIntraDay) cumPnl = position.getIntraDayCumulativePL();
            else if (isSODPosition) cumPnl = position.getSodCumulativePL();
            else cumPnl = position.getCumulativePL();
            return isUSCentsToUSDConversionRequired ? cumPnl/100.0 : cumPnl;

        case POSITION_TOTAL_PL_COLUMN:
            double totPnl;
            if (isIntraDay) totPnl = position.getIntraDayTotalPL();
            else if (isSODPosition) totPnl = position.getSodTotalPL();
            else totPnl = position.getTotalPL();
            return isUSCentsToUSDConversionRequired ? totPnl/100.0 : totPnl;

        case POSITION_CURRENCY_COLUMN:
            return isUSCentsToUSDConversionRequired ? "USD" : tradable.getCommodity().getCurrency();

        case POSITION_PL_BURNRATE_COLUMN:
            return position.getPLBurnRate();

        case POSITION_PCT_BP_REMAINING_COLUMN:
            // Both buying-power columns show a dash for every row that has a position.
            return "-";

        case POSITION_CASH_BP_REMAINING_COLUMN:
            return "-";

        case POSITION_COMMISSION_COLUMN:
            // The per-lot commission from the contract settings is charged on every lot bought and
            // sold, using full-position counts whatever the filter: 2.5 per lot with 3 bought and
            // 1 sold gives -10.0.
            double commission = GUISettings.getContractSettings().getCommission(position.getTradable());
            return -commission*(position.getBoughtLots()+position.getSoldLots());

        case POSITION_NET_ON_DAY_COLUMN:
            int netOnDay = position.getNetChangeOnDay();
            // Zero and negative values print unchanged; positives get a leading plus, so 4 shows
            // as +4.
            if (netOnDay <= 0) 
                return String.valueOf(netOnDay);
            else 
                return "+" + String.valueOf(netOnDay);

        case MARGIN_PER_LOT:
            // Margin per lot comes from the account rather than the position.
            return traderAccount == null ? null : traderAccount.getMarginPerLot(tradable);
        case MARGIN_PAID:
            return position == null ? null : position.getTotalMarginPaid();
        case EQUITY:
            // Equity is an account figure: it is shown in the totals row only.
            return null;
        default:
            throw new IllegalArgumentException("Illegal column index: " + columnIndex);
        }
    }


    /**
     * Builds the signed net as text from the lot counts the filter selects: 5 bought and 2 sold
     * gives "+3", 2 and 5 gives "-3", and equal counts give "0".
     */
    private Object populateNetColumn(TraderPosition position) {

        int buyLots=0, soldLots=0;
        if (isIntraDay)
        {    
            buyLots=position.getIntraDayBoughtLots();
            soldLots = position.getIntraDaySoldLots();
        }
        else if (isSODPosition)
        {    
            buyLots=position.getSODBoughtLots();
            soldLots = position.getSODSoldLots();
        }
        else
        {    
            buyLots=position.getBoughtLots();
            soldLots = position.getSoldLots();
        }   
        if (buyLots <= soldLots)
            return String.valueOf(buyLots - soldLots);
        return "+" + String.valueOf(buyLots - soldLots);
    }

    /**
     * Walks the position's fills and returns opening lots minus closing lots for one side, with
     * the side chosen by isBuys.
     */
    private int getOpenVolume(TraderPosition position, boolean isBuys) {
        ListModel adjustments = position.getPositionAdjustments();
        int openingVolume = 0;
        int closingVolume = 0;
        for (int i = 0; i < adjustments.getSize(); i++) {
            PositionAdjustment fill = (PositionAdjustment)adjustments.getElementAt(i);
            Order order = fill.getOrder();
            // A fill whose plain open/close value is 2 and that has no order counts as opening.
            if (fill.getOpenClose() == 2 && order == null) {
                openingVolume += (isBuys ? fill.getBoughtLots() : fill.getSoldLots());
            }
            else {
                int openClose = fill.getOpenClose(false);
                // A per-fill value of 2 defers to the order's own open/close setting.
                if (openClose == 2) {
                    openClose = order.getOrderInfo().getOpenClose(false);
                }
                if (openClose == 0) {
                    openingVolume += (isBuys ? fill.getBoughtLots() : fill.getSoldLots());
                }
                else if (openClose == 1) {
                    // Closing fills count from the opposite side: for buys, one opening fill
                    // buying 5 and one closing fill selling 2 give 5 - 2 = 3.
                    closingVolume += (isBuys ? fill.getSoldLots() : fill.getBoughtLots());
                }
            }
        }
        return openingVolume - closingVolume;
    }

    /**
     * Override dispose to cancel the timer
     */
    public void dispose() {
        // Stops the recalculation task; the null check makes a second dispose skip the timer.
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
        super.dispose();
    }

    /**
     * Here the model elements are the tradables themselves, so each Tradable element is subscribed
     * directly, at most once.
     */
    private class ExpiryStateListener implements ListDataListener, PropertyChangeListener {

        private ArrayList<Tradable> subscribedTradables = new ArrayList<Tradable>();
        private ListModel model;

        public void setModel(ListModel listModel) {

            if (model != null) {
                model.removeListDataListener(this);
                for (Tradable tradable : subscribedTradables) {
                    tradable.removePropertyChangeListener("ExpiryStatus", this);
                }
                subscribedTradables.clear();
            }

            if (listModel != null) {
                model = listModel;
                int size = model.getSize();
                Object element;
                for (int i = 0; i < size; i++) {
                    element = model.getElementAt(i);
                    if (element instanceof Tradable && !subscribedTradables.contains(element)) {
                        Tradable tradable = (Tradable)element;
                        subscribedTradables.add(tradable);
                        tradable.addPropertyChangeListener("ExpiryStatus", this);
                    }
                }
                // The list listener is attached after the initial scan, so the scan and later
                // interval events do not overlap.
                model.addListDataListener(this);
            }

        }

        @Override
        public void intervalAdded(ListDataEvent e) {
            int i = e.getIndex0();
            int end = e.getIndex1();
            Object element;
            while (i <= end) {
                element = model.getElementAt(i);
                if (element instanceof Tradable && !subscribedTradables.contains(element)) {
                    Tradable tradable = (Tradable)element;
                    subscribedTradables.add(tradable);
                    tradable.addPropertyChangeListener("ExpiryStatus", this);
                }
                i++;
            }

        }

        @Override
        public void intervalRemoved(ListDataEvent e) {

            // Removed rows can no longer be read, so the remaining list is rescanned; tradables no
            // longer present lose their listener.
            ArrayList<Tradable> remainingTradables = new ArrayList<Tradable>();
            ArrayList<Tradable> removedTradables = new ArrayList<Tradable>();

            int size = model.getSize();
            Object element;
            for (int i = 0; i < size; i++) {
                element = model.getElementAt(i);
                if (element instanceof Tradable && subscribedTradables.contains(element)) {
                    Tradable tradable = (Tradable)element;
                    remainingTradables.add(tradable);
                }
            }

            for (Tradable tradable : subscribedTradables) {
                if (!remainingTradables.contains(tradable)) {
                    tradable.removePropertyChangeListener("ExpiryStatus", this);
                    removedTradables.add(tradable);
                }
            }

            // Removal runs after iterating subscribedTradables, because removing during that loop
            // would throw ConcurrentModificationException.
            for (Tradable tradable : removedTradables) {
                subscribedTradables.remove(tradable);
            }

        }

        @Override
        public void contentsChanged(ListDataEvent e) {
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // One expiry change on any subscribed tradable marks every row as updated.
            fireTableRowsUpdated(0,getRowCount()-1);
        }
    }

}
