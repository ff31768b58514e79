// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders.table;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.model.DefaultOrderTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ListModel;

/**
 * A table of orders over an (externally sorted) list model, with the order columns of
 * DefaultOrderTableModel.COLUMN_INFOS; rows follow the list and each order's changes.
 */
public class ExternallySortedDefaultTableModel extends AbstractCompoundObjectTableModel<Object> {

    private final OrderHandler orderHandler;
    private final PropertyChangeListener orderListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            fireTableDataChanged();
        }
    };

    @SuppressWarnings("unchecked")
    public ExternallySortedDefaultTableModel(ListModel listModel, OrderHandler orderHandler) {
        super(listModel, (ColumnInfo<Object>[]) DefaultOrderTableModel.COLUMN_INFOS);
        this.orderHandler = orderHandler;
    }

    public OrderHandler getOrderHandler() {
        return orderHandler;
    }

    public Order getOrder(int row) {
        Object o = getCompoundObject(row);
        return o instanceof Order ? (Order) o : null;
    }

    public Object getValueAt(int row, int column) {
        return getValue(getCompoundObject(row), column);
    }

    /** The value the column shows for an order (looked up by the column's name). */
    public Object getValue(Object object, int column) {
        if (!(object instanceof Order) || column < 0 || column >= getColumnCount()) {
            return null;
        }
        Order o = (Order) object;
        OrderInfo info = o.getOrderInfo();
        String name = getColumnInfo(column).getName();
        if ("OrderID".equals(name) || "ShortOrderID".equals(name)) {
            return String.valueOf(o.getOrderInfo().getPATSId());
        } else if ("BuySell".equals(name)) {
            return String.valueOf(o.getBuySell());
        } else if ("Lots".equals(name)) {
            return Integer.valueOf(info.getLots());
        } else if ("Price".equals(name)) {
            return info.getPrice();
        } else if ("Price2".equals(name)) {
            return info.getPrice2();
        } else if ("FilledLots".equals(name)) {
            return Integer.valueOf(info.getFilledLots());
        } else if ("WorkingLots".equals(name)) {
            return Integer.valueOf(info.getWorkingLots());
        } else if ("Cancel".equals(name)) {
            return Boolean.valueOf(!info.isCompleted());
        } else if ("Account".equals(name)) {
            return info.getTraderAccount() == null ? null : info.getTraderAccount().getName();
        } else if ("Reference".equals(name)) {
            return info.getReference();
        } else if ("Type".equals(name)) {
            return o.getOrderType() == null ? null : o.getOrderType().getName();
        } else if ("Commodity".equals(name) || "Contract".equals(name)) {
            return o.getTradable() == null ? null : o.getTradable().getFullDisplayName();
        }
        return null;
    }

    public String getUniqueName(Object object) {
        return object instanceof Order ? String.valueOf(((Order) object).getOrderInfo().getPATSId()) : String.valueOf(object);
    }

    protected void entryAdded(Object object) {
        if (object instanceof Order) {
            ((Order) object).addPropertyChangeListener("orderInfo", orderListener);
        }
    }

    protected void entryRemoved(Object object) {
        if (object instanceof Order) {
            ((Order) object).removePropertyChangeListener("orderInfo", orderListener);
        }
    }

    protected void tableRowEntryAdded(TableRowEntry entry) {
    }

    protected void tableRowEntryRemoved(TableRowEntry entry) {
    }

    protected int drillDown(int tableRowIndex) {
        return 0;
    }

    protected int getDomChildCount() {
        return 0;
    }
}
