// Stand-in for the trading server's class (the client API's table models are not in the repo).
package com.peltalor.api.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;

/**
 * The history of one order: one row per order info snapshot (newest first). Columns:
 * 0 history text, 1 status, 2 balance (working lots), 3 account, 4 time, 5 price.
 */
public class OrderInfoTableModel extends AbstractTableModel implements ListDataListener, PropertyChangeListener {

    private static final String[] COLUMN_NAMES = { "History", "Status", "Balance", "Account", "Time", "Price" };

    private final Order order;
    private final ListModel history;

    public OrderInfoTableModel(Order order) {
        this.order = order;
        this.history = order.getOrderHistory();
        if (history != null) {
            history.addListDataListener(this);
        }
    }

    public Order getOrder() {
        return order;
    }

    public OrderInfo getOrderInfo(int row) {
        if (history == null || row < 0 || row >= history.getSize()) {
            return null;
        }
        return (OrderInfo) history.getElementAt(row);
    }

    public int getRowCount() {
        return history == null ? 0 : history.getSize();
    }

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    public Object getValueAt(int row, int column) {
        OrderInfo info = getOrderInfo(row);
        if (info == null) {
            return null;
        }
        switch (column) {
            case 0:
                return info.toString();
            case 1:
                return stateText(info);
            case 2:
                return Integer.valueOf(info.getWorkingLots());
            case 3:
                return info.getTraderAccount();
            case 4:
                return info.getTime();
            case 5:
                return info.getPrice();
            default:
                return null;
        }
    }

    private static String stateText(OrderInfo info) {
        if (info.isFilled()) {
            return "Filled";
        }
        if (info.isRejected()) {
            return "Rejected";
        }
        if (info.isInactive()) {
            return "Inactive";
        }
        if (info.isCompleted()) {
            return "Completed";
        }
        return "Working";
    }

    private void changed() {
        if (SwingUtilities.isEventDispatchThread()) {
            fireTableDataChanged();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fireTableDataChanged();
                }
            });
        }
    }

    public void intervalAdded(ListDataEvent e) {
        changed();
    }

    public void intervalRemoved(ListDataEvent e) {
        changed();
    }

    public void contentsChanged(ListDataEvent e) {
        changed();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        changed();
    }

    public void dispose() {
        if (history != null) {
            history.removeListDataListener(this);
        }
    }
}
