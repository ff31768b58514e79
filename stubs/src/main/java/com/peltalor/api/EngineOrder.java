// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/** An order held by the stand-in server's order engine (OrderManager). */
class EngineOrder extends com.peltalor.api.common.AbstractOrder {

    /** Changes one snapshot into the next. */
    interface Change {
        void apply(OrderInfo next);
    }

    private final OrderSpecification spec;
    private final Order parent;
    private final DefaultListModel history = new DefaultListModel();
    private final DefaultListModel fills = new DefaultListModel();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private final List<Order> subOrders = new ArrayList<Order>();
    private final Date timeEntered = new Date();
    private BuySell buySell;
    private OrderType orderType;
    private ExpiryStatus expiryStatus = ExpiryStatus.VALID;
    private boolean checked;
    /** A stop whose trigger price has traded. */
    boolean triggered;

    EngineOrder(OrderSpecification spec, String id, String user, Order parent, long sequence) {
        this.spec = spec;
        this.parent = parent;
        this.buySell = spec.getBuySell();
        this.orderType = spec.getOrderType();
        OrderInfo oi = spec instanceof LiffeBasisOrderSpecification ? basisInfo((LiffeBasisOrderSpecification) spec)
                : new OrderInfo();
        oi.orderState = OrderInfo.QUEUED;
        oi.lots = spec.getLots();
        oi.patsId = id;
        oi.exchangeOrderId = id;
        oi.user = user;
        oi.price = spec.getPrice();
        oi.price2 = spec.getPrice2();
        oi.price3 = spec.getPrice3();
        oi.traderAccount = spec.getTraderAccount();
        oi.openClose = spec.getOpenClose();
        oi.gtd = spec.getGtd();
        oi.reference = spec.getReference();
        oi.bigReference = spec.getBigReference();
        oi.orderType = spec.getOrderType();
        oi.extraOrderFields = new ArrayList<ExtraOrderField>(spec.getExtraOrderFields());
        oi.algoValues = spec.getAlgoValues().isEmpty() ? null : new ArrayList<AlgoValue>(spec.getAlgoValues());
        oi.syomsTriggerTime = spec.getSyomsTriggerTime();
        oi.syomsPriority = spec.getSyomsPriority();
        oi.orderRoute = spec.getOrderRoute() != null ? spec.getOrderRoute()
                : spec.getTraderAccount() == null ? null : spec.getTraderAccount().getSelectedBrokerOrderRoute();
        oi.sequence = sequence;
        oi.splitVolume = spec.isSplitVolume();
        if (spec instanceof ChildOrderSpecification) {
            oi.amendableFields = ((ChildOrderSpecification) spec).getAmendableFields();
        }
        if (spec.getClipSize() > 0 && spec.getClipSize() < spec.getLots()) {
            oi.icebergAttributes = new IcebergAttributes(true, spec.getClipSize(), spec.getClipSize(), spec.getClipSize(), false);
        }
        if (spec.getHiddenVolume() >= 0) {
            // Limit FAS: the largest clip is the order's lots, the smallest its hidden lots.
            oi.icebergAttributes = new IcebergAttributes(false, 0, spec.getHiddenVolume(), spec.getLots(), true);
        }
        if (spec.isInactive()) {
            oi.inactiveType = spec.getInactiveType() == null ? InactiveType.LOCAL_INACTIVE : spec.getInactiveType();
        }
        history.addElement(oi);
    }

    private static OrderInfo basisInfo(LiffeBasisOrderSpecification s) {
        LiffeBasisOrderInfo bi = new LiffeBasisOrderInfo();
        bi.isinCode = s.getIsinCode();
        bi.cashPrice = s.getCashPrice();
        bi.methodology = s.getMethodology();
        bi.referenceNo = s.getReferenceNo();
        return bi;
    }

    OrderSpecification getSpecification() { return spec; }

    /** Adds the next snapshot and fires "orderInfo" (and "state" when the state moved). */
    void update(long sequence, Change change) {
        OrderInfo old = getOrderInfo();
        OrderInfo next = old.clone();
        change.apply(next);
        next.sequence = sequence;
        history.add(0, next);
        if (next.orderType != null) {
            orderType = next.orderType;
        }
        changes.firePropertyChange("orderInfo", old, next);
        if (old.getOrderState() != next.getOrderState()) {
            changes.firePropertyChange("state", old.getOrderState(), next.getOrderState());
        }
    }

    void addFill(Fill f) { fills.addElement(f); }

    void fire(String name, Object old, Object now) { changes.firePropertyChange(name, old, now); }

    void addSubOrder(Order o) {
        int old = subOrders.size();
        subOrders.add(o);
        changes.firePropertyChange("subObjects", old, subOrders.size());
    }

    public void setChecked(boolean checked) {
        boolean old = this.checked;
        this.checked = checked;
        changes.firePropertyChange("checked", old, checked);
    }

    public OrderInfo getOrderInfo() { return (OrderInfo) history.getElementAt(0); }

    public BuySell getBuySell() { return buySell; }

    public OrderType getOrderType() { return orderType; }

    public Tradable getTradable() { return spec.getTradable(); }

    public Order getParentOrder() { return parent; }

    public ListModel getFills() { return fills; }

    public ListModel getOrderHistory() { return history; }

    public Date getTimeEntered() { return timeEntered; }

    public boolean isChecked() { return checked; }

    public boolean isExternallyPlaced() { return spec.isExternallyPlaced(); }

    public char getApim() { return ' '; }

    public ExpiryStatus getExpiryStatus() { return expiryStatus; }

    void setExpiryStatus(ExpiryStatus s) {
        ExpiryStatus old = expiryStatus;
        expiryStatus = s;
        changes.firePropertyChange("ExpiryStatus", old, s);
    }

    public boolean isCompound() { return !subOrders.isEmpty(); }

    public int getSubObjectCount() { return subOrders.size(); }

    public List<Order> getSubObjects() { return new ArrayList<Order>(subOrders); }

    public boolean isGotoMarketAllowed() { return !getOrderInfo().isCompleted(); }

    public boolean isManaged() {
        return spec instanceof ChildOrderSpecification && ((ChildOrderSpecification) spec).isManaged();
    }

    public void addPropertyChangeListener(PropertyChangeListener l) { changes.addPropertyChangeListener(l); }

    public void addPropertyChangeListener(String name, PropertyChangeListener l) { changes.addPropertyChangeListener(name, l); }

    public void removePropertyChangeListener(PropertyChangeListener l) { changes.removePropertyChangeListener(l); }

    public void removePropertyChangeListener(String name, PropertyChangeListener l) { changes.removePropertyChangeListener(name, l); }

    public String toString() { return getOrderInfo().getPATSId(); }
}
