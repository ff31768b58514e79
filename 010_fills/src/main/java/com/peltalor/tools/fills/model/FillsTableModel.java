/*
 * Presents a list of Fill objects as a fourteen-column, read-only Swing table on top of
 * AbstractTradingTableModel, which receives the ListModel and the COLUMN_INFO array. Each cell is
 * computed on demand in getValueAt: it fetches the row's Fill, then that fill's Order and
 * OrderInfo, and switches on the column index constants. Each call to
 * registerTableRowEntryListeners creates a listener for one table row entry, keeps it in the
 * listeners list and registers it on the Bus for ExpiryDelegate; dispose() unregisters those
 * listeners before the base class disposes. Row entries of type 2 cannot be deleted and show no
 * Cancel value.
 */
package com.peltalor.tools.fills.model;

import com.peltalor.api.Expirable;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.ExtraOrderField;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.generalgui.ui.models.AbstractTradingTableModel;
import com.peltalor.util.Utils;
import com.peltalor.util.compound.CompoundObject;
import com.peltalor.util.interconnect.Bus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ListModel;

public class FillsTableModel extends AbstractTradingTableModel {


    /**
     * Column indexes run consecutively from 0 and must match the order of COL_NAMES, COL_CLASSES
     * and COLUMN_INFO. Inserting a column means renumbering every constant after it and adding an
     * element at the same position in all three arrays.
     */
    public static final int CANCEL = 0;
    public static final int CONTRACT = CANCEL + 1;
    public static final int ORDER_ID = CONTRACT + 1;
    public static final int BUY_SELL = ORDER_ID + 1;
    public static final int LOTS = BUY_SELL + 1;
    public static final int PRICE = LOTS + 1;
    public static final int ACCOUNT = PRICE + 1;
    public static final int ORDER_PRICE = ACCOUNT + 1;
    public static final int TIME_OF_FILL = ORDER_PRICE + 1;
    public static final int BROKER_DESK_1 = TIME_OF_FILL + 1;
    public static final int BROKER_DESK_2 = BROKER_DESK_1 + 1;
    public static final int BROKER_DESK_3 = BROKER_DESK_2 + 1;
    public static final int BROKER_DESK_4 = BROKER_DESK_3 + 1;
    public static final int BROKER_DESK_5 = BROKER_DESK_4 + 1;
    /**
     * getColumnName reads these labels rather than the names in COLUMN_INFO, so the header shows
     * "Order ID" and "Buy/Sell" even though the column info uses "OrderID" and "BuySell".
     */
    public static final String [] COL_NAMES = {"Cancel","Contract","Order ID","Buy/Sell","Lots","Price","Account","Order Price","Time of Fill","Broker Desk Field 1","Broker Desk Field 2","Broker Desk Field 3","Broker Desk Field 4","Broker Desk Field 5"};
    /**
     * getColumnClass returns these types, so each one must agree with the object that getValueAt
     * returns for its column. With JTable's default renderers, Boolean makes the Cancel column
     * render as a checkbox.
     */
    public static final Class [] COL_CLASSES = {Boolean.class,String.class,String.class, String.class,Integer.class,Price.class,String.class,Price.class,Date.class,
                                                String.class,String.class,String.class, String.class,String.class};

    /**
     * Passed to the superclass constructor; the last two arguments are null for every column.
     */
    public static final TradeInitiatorColumnInfo [] COLUMN_INFO = {
        new TradeInitiatorColumnInfo(COL_NAMES[CANCEL],Boolean.class,null,null),
        new TradeInitiatorColumnInfo(COL_NAMES[CONTRACT],String.class,null,null),
        new TradeInitiatorColumnInfo("OrderID",String.class,null,null),
        new TradeInitiatorColumnInfo("BuySell",String.class,null,null),
        new TradeInitiatorColumnInfo("Lots",Integer.class,null,null),
        new TradeInitiatorColumnInfo("Price",Price.class,null,null),
        new TradeInitiatorColumnInfo("Account",String.class,null,null),
        new TradeInitiatorColumnInfo("Order Price",Price.class,null,null),
        new TradeInitiatorColumnInfo("Time of Fill", Date.class,null,null),
        new TradeInitiatorColumnInfo("Broker Desk Field 1", String.class,null,null),
        new TradeInitiatorColumnInfo("Broker Desk Field 2", String.class,null,null),
        new TradeInitiatorColumnInfo("Broker Desk Field 3", String.class,null,null),
        new TradeInitiatorColumnInfo("Broker Desk Field 4", String.class,null,null),
        new TradeInitiatorColumnInfo("Broker Desk Field 5", String.class,null,null)
    };

    /**
     * One list a model: entries are added per registered row, so dispose() unregisters only this
     * model's listeners.
     */
    public final List<TableRowEntryExpirationListener> listeners = new ArrayList<TableRowEntryExpirationListener>();

    /**
     * getFill casts each row's compound object to Fill, so the list model is expected to hold
     * fills.
     */
    public FillsTableModel(ListModel listModel) {
        super(listModel, COLUMN_INFO, false);
    }

    protected void entryAdded(Object object) {
    }

    protected void tableRowEntryAdded(TableRowEntry entry) {
    }

    protected void tableRowEntryRemoved(TableRowEntry entry) {
    }

    protected void entryRemoved(Object object) {
    }

    protected int drillDown(int tableRowIndex) {
        return -1;
    }

    /**
     * String.valueOf turns a null object into the text "null" instead of throwing.
     */
    public String getUniqueName(Object obj) {
        return String.valueOf(obj);
    }

    /**
     * A row whose compound object is not a Fill throws ClassCastException here; a null compound
     * object comes back as null, and getValueAt handles that case.
     */
    public Fill getFill(int index) {
        return (Fill) getCompoundObject(index);
    }

    public int getColumnCount() {
        return COL_NAMES.length;
    }

    public String getColumnName(int columnIndex) {
        return COL_NAMES[columnIndex];
    }

    public Class getColumnClass(int columnIndex) {
        return COL_CLASSES[columnIndex];
    }

    /**
     * A row can be deleted when it has no row entry, or when its entry type is anything other than
     * 2. getValueAt uses the same test to blank the Cancel cell.
     */
    public boolean canIDeleteThisRow(int row) {
        return (getTableRowEntry(row) == null) || (getTableRowEntry(row).getEntryType() != 2);
    }

    public Object getValueAt(int row, int column) {
        Fill fill = getFill(row);
        // A row without a fill yields null in every column.
        if (fill == null) return null;
        Order order = fill.getOrder();
        // orderInfo stays null when the fill has no order; the ORDER_ID, ORDER_PRICE and broker
        // desk cases all check for this.
        OrderInfo orderInfo = null;
        if (order != null) {
            orderInfo = order.getOrderInfo();
        }
        switch (column) {
            case CANCEL :
                // Type 2 entries return null rather than Boolean.FALSE, so the cell is empty
                // instead of showing an unticked box; every other row shows TRUE.
                if ((getTableRowEntry(row) != null) && (getTableRowEntry(row).getEntryType() == 2)) {
                    return null;
                } else {
                    return Boolean.TRUE;
                }
            case CONTRACT :
                Tradable tradable = fill.getTradable();
                return tradable.getFullDisplayName();
            case ORDER_ID :
                if (orderInfo != null) {
                    // Uses the null-checked orderInfo, like ORDER_PRICE.
                    return orderInfo.getPATSId();
                }
                return null;
            case BUY_SELL :
                return fill.getBuySell().toString();
            case LOTS :
                return Utils.internInt(fill.getLots());
            case PRICE :
                return fill.getPrice();
            case ACCOUNT :
                return fill.getTraderAccount();
            case ORDER_PRICE :
                if (orderInfo != null) {
                    return orderInfo.getPrice();
                }
                return null;
            case TIME_OF_FILL :
                return fill.getTimeFilled();
            // Broker desk column n shows extra order field n-1 as its name, ": " and the trimmed
            // display value. For example, with three extra fields, BROKER_DESK_3 reads index 2,
            // while BROKER_DESK_4 fails the size > 3 test and returns "". A field named "Desk"
            // with value "  X " shows "Desk: X". A null or all-blank value also gives "".
            case BROKER_DESK_1 :
                if (orderInfo != null) {
                    List<ExtraOrderField> ext = orderInfo.getExtraOrderFields();
                    if ((ext != null) && (ext.size() > 0)) {
                        ExtraOrderField field = ext.get(0);
                        if ((field.getDisplayValue() != null) && (!field.getDisplayValue().trim().equals(""))) {
                            return field.getName() + ": " + field.getDisplayValue().trim();
                        }
                    }
                }
                return "";
            // Same pattern as BROKER_DESK_1 with index 1, so at least two extra fields are needed.
            case BROKER_DESK_2 :
                if (orderInfo != null) {
                    List<ExtraOrderField> ext = orderInfo.getExtraOrderFields();
                    if ((ext != null) && (ext.size() > 1)) {
                        ExtraOrderField field = ext.get(1);
                        if ((field.getDisplayValue() != null) && (!field.getDisplayValue().trim().equals(""))) {
                            return field.getName() + ": " + field.getDisplayValue().trim();
                        }
                    }
                }
                return "";
            // Same pattern with index 2, so at least three extra fields are needed.
            case BROKER_DESK_3 :
                if (orderInfo != null) {
                    List<ExtraOrderField> ext = orderInfo.getExtraOrderFields();
                    if ((ext != null) && (ext.size() > 2)) {
                        ExtraOrderField field = ext.get(2);
                        if ((field.getDisplayValue() != null) && (!field.getDisplayValue().trim().equals(""))) {
                            return field.getName() + ": " + field.getDisplayValue().trim();
                        }
                    }
                }
                return "";
            // Same pattern with index 3, so at least four extra fields are needed.
            case BROKER_DESK_4 :
                if (orderInfo != null) {
                    List<ExtraOrderField> ext = orderInfo.getExtraOrderFields();
                    if ((ext != null) && (ext.size() > 3)) {
                        ExtraOrderField field = ext.get(3);
                        if ((field.getDisplayValue() != null) && (!field.getDisplayValue().trim().equals(""))) {
                            return field.getName() + ": " + field.getDisplayValue().trim();
                        }
                    }
                }
                return "";
            // Same pattern with index 4. Only the first five extra fields ever appear in the
            // table; any beyond that are not shown.
            case BROKER_DESK_5 :
                if (orderInfo != null) {
                    List<ExtraOrderField> ext = orderInfo.getExtraOrderFields();
                    if ((ext != null) && (ext.size() > 4)) {
                        ExtraOrderField field = ext.get(4);
                        if ((field.getDisplayValue() != null) && (!field.getDisplayValue().trim().equals(""))) {
                            return field.getName() + ": " + field.getDisplayValue().trim();
                        }
                    }
                }
                return "";
        }
        // Reached only for a column index outside 0 to 13; for such an index, getColumnName and
        // getColumnClass would throw ArrayIndexOutOfBoundsException instead.
        return null;
    }

    /**
     * Every cell is read-only, the Cancel column included, so the checkbox cannot be toggled
     * through a table cell editor.
     */
    public boolean isCellEditable(int row, int column) {
		return false;
	}

    /**
     * Checks the given object's expiry status.
     * @param base The CompoundObject to check
     * @return true if the object is Expirable and has been purged
     */
    protected boolean isObjectStillValid(CompoundObject base) {
        // Objects that are not Expirable, and Expirable objects in any status other than PURGED,
        // give false.
        return (base instanceof Expirable) && (((Expirable) base).getExpiryStatus() == ExpiryStatus.PURGED);
    }

    /**
     * One listener is made per entry and stored in listeners so that dispose() can reach it.
     * tableRowEntryRemoved is empty, so the listener stays registered on the Bus until dispose().
     */
    protected void registerTableRowEntryListeners(TableRowEntry newEntry) {
        TableRowEntryExpirationListener listener = new TableRowEntryExpirationListener(newEntry);
        listeners.add(listener);
        Bus.getTypedAccessor().addListener(ExpiryDelegate.class, listener);
    }

    /**
     * Each stored listener is removed from the Bus before super.dispose() runs.
     */
    public void dispose() {
        for (TableRowEntryExpirationListener listener : listeners) {
            Bus.getTypedAccessor().removeListener(listener);
        }
        super.dispose();
    }

    /**
     * Static, so it keeps no reference to the model, only to the one entry it watches.
     */
    private static class TableRowEntryExpirationListener implements Bus.Listener {
        private final TableRowEntry newEntry;

        public TableRowEntryExpirationListener(TableRowEntry newEntry) {
            this.newEntry = newEntry;
        }

        /**
         * The key is ignored, and the value is compared by reference, not equals(). Only the entry
         * wrapping that exact object is cleared; other events pass through without effect.
         */
        public void grab(Object key, Object value) {
            if (newEntry.getObject() == value) {
                newEntry.clear();
            }
        }
    }

}
