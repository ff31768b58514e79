/*
 * Re-maps the base OrderInfoTableModel's columns onto the shared eight-column history layout, so
 * an order's info rows match the fill rows of WrappedFillTableModel. Column names and classes are
 * defined here; values are read from the base model by column index, and the two fill-only columns
 * return null.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.model.OrderInfoTableModel;

import java.util.Date;

/**
 * Wrapper table model mapping an order's info rows
 * onto the common history column layout.
 */
class WrappedOrderInfoTableModel
        extends OrderInfoTableModel {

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

    /**
     * Row data and row count come from the base model built from this order.
     */
    WrappedOrderInfoTableModel(Order order) {
        super(order);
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
        // Index mapping to base columns: 0 to 0, 1 to 1, 2 to 5, 5 to 2, 6 to 3 and 7 to 4. For
        // example, Price at column 2 reads base column 5.
        switch (columnIndex) {
            case 0: // History
                return super.getValueAt(rowIndex, 0);
            case 1: // Status
                return super.getValueAt(rowIndex, 1);
            case 2: // Price
                return super.getValueAt(rowIndex, 5);
            case 3: // FillPrice
                return null;
            case 4: // FillLots
                return null;
            case 5: // Balance
                return super.getValueAt(rowIndex, 2);
            case 6: // Account
                return super.getValueAt(rowIndex, 3);
            case 7: // Time
                return super.getValueAt(rowIndex, 4);
        }
        // Any index outside 0 to 7 throws, as in the fill model.
        throw new IllegalArgumentException("Illegal column index");
    }
}
