/*
 * Shows an order's fills as rows in the eight-column history layout, with the same column names
 * and classes as WrappedOrderInfoTableModel. Each row is one element of the list that
 * order.getFills() gives the base class. Columns with no fill counterpart return null.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.TraderAccount;
import com.peltalor.util.AbstractListTableModel;

import java.util.Date;
import java.util.ResourceBundle;

/**
 * Wrapper table model presenting an order's fills
 * in the common history column layout.
 */
class WrappedFillTableModel
        extends AbstractListTableModel {
    /**
     * Loaded when the class initialises; a missing bundle or key makes class initialisation fail.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private static final String columnNames[] = {
            "History",
            "Status",
            "Price",
            "FillPrice",
            "FillLots",
            "Balance",
            "Account",
            "Time"};
    private static final Class columnClasses[] = {
            String.class,
            String.class,
            Price.class,
            Price.class,
            Integer.class,
            Integer.class,
            TraderAccount.class,
            Date.class};

    private static final String FILL = bundle.getString("OrderFillType");

    private Order order;

    WrappedFillTableModel(Order order) {
        // order must be non-null. Its fills list is fetched here and becomes the base class's row
        // source.
        super(order.getFills());
        this.order = order;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows come from the base class's list model and are cast to Fill, so any element of
        // another type throws ClassCastException.
        Fill fill = (Fill) getModel().getElementAt(rowIndex);
        switch (columnIndex) {
            case 0: // History
                // The side's short letter is joined directly to the tradable's date, with no
                // separator.
                return fill.getBuySell().getShortLetter() + fill.getTradable().getDate();
            case 1: // Status
                // Every fill shows the same localised status text.
                return FILL;
            case 2: // Price
                return null;
            case 3: // FillPrice
                return fill.getPrice();
            case 4: // FillLots
                return fill.getLots();
            case 5: // Balance
                return null;
            case 6: // Account
                return null;
            case 7: // Time
                return fill.getTimeHostReceived();
        }
        // Reached only for an index outside 0 to 7.
        throw new IllegalArgumentException("Illegal column index");
    }
}
