// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.table.TableModel;

/**
 * The order an amendment panel shows: its current values read from the order, and a notice to
 * the listeners whenever the order changes (or another order is set).
 */
public abstract class AbstractOrderAmendmentModel {

    /** Hears that the model's order changed. */
    public interface OrderChangedListener {
        void orderChanged(Order before, Order after);
    }

    private final List<OrderChangedListener> listeners = new CopyOnWriteArrayList<OrderChangedListener>();
    private Order order;
    private FillsMiniTableModel fills;
    private final PropertyChangeListener orderListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            fire(order, order);
        }
    };

    protected AbstractOrderAmendmentModel(Order order) {
        setOrder(order);
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order newOrder) {
        Order old = order;
        if (old != null) {
            old.removePropertyChangeListener("orderInfo", orderListener);
        }
        order = newOrder;
        if (newOrder != null) {
            newOrder.addPropertyChangeListener("orderInfo", orderListener);
        }
        if (fills != null) {
            fills.setFills(newOrder == null ? null : newOrder.getFills());
        }
        fire(old, newOrder);
    }

    private void fire(Order before, Order after) {
        for (OrderChangedListener l : listeners) {
            l.orderChanged(before, after);
        }
    }

    public void addOrderChangedListener(OrderChangedListener l) {
        listeners.add(l);
    }

    public void removeOrderChangedListener(OrderChangedListener l) {
        listeners.remove(l);
    }

    private OrderInfo info() {
        return order == null ? null : order.getOrderInfo();
    }

    public boolean isValidOrder() {
        return order != null && info() != null;
    }

    public boolean isWorkingOrder() {
        return isValidOrder() && !info().isCompleted();
    }

    public String getOrderId() {
        return order == null ? "" : String.valueOf(order.getOrderInfo().getPATSId());
    }

    public Tradable getTradable() {
        return order == null ? null : order.getTradable();
    }

    public String getTradableName() {
        Tradable t = getTradable();
        return t == null ? "" : t.getFullDisplayName();
    }

    public BuySell getBuySell() {
        return order == null ? null : order.getBuySell();
    }

    public TraderAccount getAccount() {
        return isValidOrder() ? info().getTraderAccount() : null;
    }

    public int getLots() {
        return isValidOrder() ? info().getLots() : 0;
    }

    public int getFilledLots() {
        return isValidOrder() ? info().getFilledLots() : 0;
    }

    public int getWorkingLots() {
        return isValidOrder() ? info().getWorkingLots() : 0;
    }

    /** Price 1 or price 2 of the order. */
    public Price getPrice(int which) {
        if (!isValidOrder()) {
            return null;
        }
        return which == 2 ? info().getPrice2() : info().getPrice();
    }

    /** How many prices the order type takes (at least 1). */
    public int getPriceFieldCount() {
        if (order == null || order.getOrderType() == null) {
            return 1;
        }
        return Math.max(1, order.getOrderType().getNumPricesReqd());
    }

    public String getReference() {
        String r = isValidOrder() ? info().getReference() : null;
        return r == null ? "" : r;
    }

    /** The order's fills as a table (a FillsMiniTableModel). */
    public TableModel getFills() {
        if (fills == null) {
            fills = new FillsMiniTableModel(order == null ? null : order.getFills());
        }
        return fills;
    }

    public void dispose() {
        if (order != null) {
            order.removePropertyChangeListener("orderInfo", orderListener);
        }
        if (fills != null) {
            fills.dispose();
        }
        listeners.clear();
    }
}
