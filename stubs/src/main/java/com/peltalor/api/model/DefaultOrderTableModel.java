// Stand-in for the trading server's class (the client API's table models are not in the repo).
package com.peltalor.api.model;

import javax.swing.ListModel;

import com.peltalor.api.AbstractTradable;
import com.peltalor.api.Contract;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

/**
 * A table of orders (one row per order of the list, its legs or child orders under it when
 * expanded). COLUMN_INFOS names the columns; grids take their column keys from it by index.
 */
public class DefaultOrderTableModel extends AbstractCompoundObjectTableModel<Object> {

    public static final ColumnInfo[] COLUMN_INFOS = {
        new ColumnInfo("OrderID", String.class, null, null),
        new ColumnInfo("Status", String.class, null, null),
        new ColumnInfo("Checked", Boolean.class, null, null),
        new ColumnInfo("Exchange", String.class, null, null),
        new ColumnInfo("Commodity", String.class, null, null),
        new ColumnInfo("Date", String.class, null, null),
        new ColumnInfo("BuySell", String.class, null, null),
        new ColumnInfo("Type", String.class, null, null),
        new ColumnInfo("Lots", Integer.class, null, null),
        new ColumnInfo("Price", Price.class, null, null),
        new ColumnInfo("Price2", Price.class, null, null),
        new ColumnInfo("LastTraded", Price.class, null, null),
        new ColumnInfo("FilledLots", Integer.class, null, null),
        new ColumnInfo("WorkingLots", Integer.class, null, null),
        new ColumnInfo("AvgPrice", Double.class, null, null),
        new ColumnInfo("Cancel", Boolean.class, null, null),
        new ColumnInfo("Account", Object.class, null, null),
        new ColumnInfo("UserID", String.class, null, null),
        new ColumnInfo("ExpiryDate", java.util.Date.class, null, null),
        new ColumnInfo("Distance", Integer.class, null, null),
        new ColumnInfo("Position", Integer.class, null, null),
        new ColumnInfo("ShortOrderID", String.class, null, null),
        new ColumnInfo("Reference", String.class, null, null),
        new ColumnInfo("TimeEntered", java.util.Date.class, null, null),
    };

    public DefaultOrderTableModel(ListModel orders) {
        super(orders, COLUMN_INFOS, false);
    }

    public Order getOrder(int row) {
        Object o = row >= 0 && row < getRowCount() ? getCompoundObject(row) : null;
        return o instanceof Order ? (Order) o : null;
    }

    public Object getValueAt(int row, int column) {
        Order order = getOrder(row);
        if (order == null) {
            return null;
        }
        OrderInfo info = order.getOrderInfo();
        Tradable t = order.getTradable();
        switch (column) {
            case 0:
                return info.getPATSId();
            case 1:
                return info.isFilled() ? "Filled" : info.isRejected() ? "Rejected"
                        : info.isInactive() ? "Inactive" : info.isCompleted() ? "Completed" : "Working";
            case 2:
                return Boolean.FALSE;
            case 3:
                return t == null || t.getExchange() == null ? null : t.getExchange().getName();
            case 4:
                return t == null || t.getCommodity() == null ? null : t.getCommodity().getName();
            case 5:
                return t instanceof Contract && ((Contract) t).getDeliveryMonth() != null
                        ? ((Contract) t).getDeliveryMonth().getShortDisplayName() : (t == null ? null : t.getName());
            case 6:
                return order.getBuySell() == null ? null : order.getBuySell().getDisplayName();
            case 7:
                return order.getOrderType() == null ? null : order.getOrderType().getName();
            case 8:
                return Integer.valueOf(info.getLots());
            case 9:
                return info.getPrice();
            case 10:
                return null;
            case 11:
                return t == null ? null : t.getPrice(AbstractTradable.LAST);
            case 12:
                return Integer.valueOf(info.getFilledLots());
            case 13:
                return Integer.valueOf(info.getWorkingLots());
            case 14:
                return info.getFilledLots() > 0 ? Double.valueOf(info.getAveragePrice(true)) : null;
            case 15:
                return Boolean.valueOf(info.canCancel());
            case 16:
                return info.getTraderAccount();
            case 17:
                return info.getUser();
            case 18:
                return t == null ? null : t.getDate();
            case 19:
                Price last = t == null ? null : t.getPrice(AbstractTradable.LAST);
                return last == null || info.getPrice() == null ? null
                        : Integer.valueOf(info.getPrice().getPriceOffset(last));
            case 20:
                return null;
            case 21:
                return info.getShortId();
            case 22:
                return info.getReference();
            case 23:
                return info.getStartTime();
            default:
                return null;
        }
    }

    public String getUniqueName(Object object) {
        return object instanceof Order ? ((Order) object).getOrderInfo().getPATSId() : String.valueOf(object);
    }

    protected void entryAdded(Object object) {
    }

    protected void entryRemoved(Object object) {
    }

    protected void tableRowEntryAdded(TableRowEntry entry) {
        if (entry.getObject() instanceof Order) {
            ((Order) entry.getObject()).addPropertyChangeListener(this);
        }
    }

    protected void tableRowEntryRemoved(TableRowEntry entry) {
        if (entry.getObject() instanceof Order) {
            ((Order) entry.getObject()).removePropertyChangeListener(this);
        }
    }

    protected int drillDown(int tableRowIndex) {
        return 0;
    }

    protected int getDomChildCount() {
        return 0;
    }
}
