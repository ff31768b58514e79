// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import com.peltalor.api.prism.TradeDistance;

/**
 * An order on a prism strategy. It works one engine order per principal leg; each principal fill is
 * hedged on the shadow legs (when the strategy says "shadow on fill"). A hedge that cannot trade leaves
 * the order hung (state 21). Its state follows its legs: working, part-filled, filled, cancelled, stopped.
 */
public class PrismOrder implements Order {
    private final PrismManager manager;
    private final OrderSpecification spec;
    private final DefaultListModel history = new DefaultListModel();
    private final DefaultListModel fills = new DefaultListModel();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private final List<VirtualStrategyOrder> virtualOrders = new ArrayList<VirtualStrategyOrder>();
    private final ArrayList<Order> subOrders = new ArrayList<Order>();
    private final TradeDistance distance = new TradeDistance();
    private final Date timeEntered = new Date();
    private boolean hung;
    private boolean cancelled;
    private boolean stopped;
    final PropertyChangeListener childListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            recompute();
        }
    };

    PrismOrder(PrismManager manager, OrderSpecification spec, String id, String user) {
        this.manager = manager;
        this.spec = spec;
        PrismOrderInfo oi = new PrismOrderInfo();
        oi.orderState = OrderInfo.WORKING;
        oi.lots = spec.getLots();
        oi.patsId = id;
        oi.exchangeOrderId = id;
        oi.user = user;
        oi.price = spec.getPrice();
        oi.traderAccount = spec.getTraderAccount();
        oi.openClose = spec.getOpenClose();
        oi.reference = spec.getReference();
        oi.orderType = spec.getOrderType();
        oi.timeSent = timeEntered;
        oi.timeHostReceived = timeEntered;
        PrismStrategy s = (PrismStrategy) spec.getTradable();
        oi.hotZoneSize = s.getHotZoneSize() == null ? 0 : s.getHotZoneSize().intValue();
        if (spec instanceof PrismOrderSpecification) {
            PrismOrderSpecification ps = (PrismOrderSpecification) spec;
            oi.hotZoneSize = ps.getHotZoneSize();
            oi.hiddenInColdzone = ps.isHiddenInColdzone();
            oi.suspendWhileHung = ps.isSuspendedWhileHung();
            oi.hotRecalc.putAll(ps.getHotRecalcValues());
            oi.coldRecalc.putAll(ps.getColdRecalcValues());
            oi.offsetTicks.putAll(ps.getOffsetTicksValues());
        }
        if (spec.isInactive()) {
            oi.inactiveType = spec.getInactiveType();
            oi.orderState = OrderInfo.INACTIVE;
        }
        history.addElement(oi);
    }

    /** Keeps the distance to the market current while the order works. */
    private final PriceListener priceListener = new PriceListener() {
        public void priceChange(PriceEvent evt) {
            if (getOrderInfo().isCompleted()) {
                evt.getTradable().removePriceListener(this);
            } else {
                updateDistance();
            }
        }
    };

    void addVirtualOrder(VirtualStrategyOrder v) {
        if (virtualOrders.isEmpty()) {
            v.getPrincipalOrder().getTradable().addPriceListener(priceListener);
        }
        virtualOrders.add(v);
        addSub(v.getPrincipalOrder());
    }

    void addSub(Order o) {
        subOrders.add(o);
        changes.firePropertyChange("subObjects", null, Integer.valueOf(subOrders.size() - 1));
        o.addPropertyChangeListener("orderInfo", childListener);
        o.getFills().addListDataListener(new javax.swing.event.ListDataListener() {
            public void intervalAdded(javax.swing.event.ListDataEvent e) {
                for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
                    fills.addElement(o.getFills().getElementAt(i));
                }
            }

            public void intervalRemoved(javax.swing.event.ListDataEvent e) {
            }

            public void contentsChanged(javax.swing.event.ListDataEvent e) {
            }
        });
    }

    void setHung(boolean h) {
        boolean old = hung;
        hung = h;
        changes.firePropertyChange("prismHung", old, h);
        recompute();
    }

    void setCancelled() { cancelled = true; recompute(); }

    void setStopped() { stopped = true; recompute(); }

    OrderSpecification getSpecification() { return spec; }

    /** Works out the state from the legs and adds a snapshot when something changed. */
    void recompute() {
        PrismOrderInfo old = getOrderInfo();
        int filled = Integer.MAX_VALUE;
        double avg = 0.0;
        for (VirtualStrategyOrder v : virtualOrders) {
            int ratio = Math.max(1, v.getLeg().getVolumeRatio());
            OrderInfo pi = v.getPrincipalOrder().getOrderInfo();
            filled = Math.min(filled, pi.getFilledLots() / ratio);
            avg = pi.getAveragePrice(true).doubleValue();
        }
        if (filled == Integer.MAX_VALUE) {
            filled = 0;
        }
        boolean hedgesWorking = false;
        for (VirtualStrategyOrder v : virtualOrders) {
            for (Order s : v.getShadowOrders()) {
                if (!s.getOrderInfo().isCompleted()) {
                    hedgesWorking = true;
                }
                if (s.getOrderInfo().isRejected() && !hung) {
                    hung = true;
                    changes.firePropertyChange("prismHung", false, true);
                }
            }
        }
        int state;
        if (stopped) {
            state = OrderInfo.STOPPED;
        } else if (cancelled) {
            state = filled > 0 ? OrderInfo.BALANCE_CANCELLED : OrderInfo.CANCELLED;
        } else if (hung || (hedgesWorking && filled > 0)) {
            state = OrderInfo.HUNG;
        } else if (old.isInactive()) {
            state = OrderInfo.INACTIVE;
        } else if (filled >= old.getLots() && !hedgesWorking) {
            state = OrderInfo.FILLED;
        } else if (filled > 0) {
            state = OrderInfo.PART_FILLED;
        } else {
            state = OrderInfo.WORKING;
        }
        updateDistance();
        if (state == old.getOrderState() && filled == old.getFilledLots()) {
            return;
        }
        PrismOrderInfo next = old.clone();
        next.orderState = state;
        next.filledLots = filled;
        next.averagePrice = avg;
        next.sequence = manager.engine().sequence();
        history.add(0, next);
        changes.firePropertyChange("orderInfo", old, next);
        if (old.getOrderState() != state) {
            changes.firePropertyChange("state", old.getOrderState(), state);
        }
        if (next.isCompleted()) {
            manager.completed(this);
        }
    }

    /** Amends lots and price of this order (and of its principal orders). */
    void applyAmendment(final int lots, final Price price) {
        PrismOrderInfo old = getOrderInfo();
        PrismOrderInfo next = old.clone();
        next.lots = lots;
        if (price != null) {
            next.price = price;
        }
        next.sequence = manager.engine().sequence();
        history.add(0, next);
        changes.firePropertyChange("orderInfo", old, next);
        recompute();
    }

    /** Ticks from the principal order's price to the best opposite price. */
    private void updateDistance() {
        if (virtualOrders.isEmpty()) {
            return;
        }
        Order p = virtualOrders.get(0).getPrincipalOrder();
        Tradable t = p.getTradable();
        Price best = p.getBuySell() == BuySell.BUY ? t.getPrice(AbstractTradable.OFFER) : t.getPrice(AbstractTradable.BID);
        Price mine = p.getOrderInfo().getPrice();
        if (mine == null || !OrderManager.present(best) || t.getTickSize() <= 0) {
            if (distance.getDistance() != null) {
                distance.setDistance(null);
            }
            return;
        }
        Integer d = Integer.valueOf((int) Math.round((best.getPrice() - mine.getPrice()) / t.getTickSize()));
        if (!d.equals(distance.getDistance())) {
            distance.setDistance(d);
        }
    }

    public PrismOrderInfo getOrderInfo() { return (PrismOrderInfo) history.getElementAt(0); }

    public BuySell getBuySell() { return spec.getBuySell(); }

    public OrderType getOrderType() { return spec.getOrderType(); }

    public PrismStrategy getTradable() { return (PrismStrategy) spec.getTradable(); }

    public Order getParentOrder() { return null; }

    public ListModel getFills() { return fills; }

    public ListModel getOrderHistory() { return history; }

    public Date getTimeEntered() { return timeEntered; }

    public boolean isChecked() { return false; }

    public boolean isExternallyPlaced() { return false; }

    public char getApim() { return ' '; }

    public ExpiryStatus getExpiryStatus() { return ExpiryStatus.VALID; }

    public TradeDistance getDistance() { return distance; }

    public boolean isPrismHung() { return hung || getOrderInfo().getOrderState() == OrderInfo.HUNG; }

    public List<VirtualStrategyOrder> getVirtualStrategyOrders() { return new ArrayList<VirtualStrategyOrder>(virtualOrders); }

    public boolean isCompound() { return true; }

    public int getSubObjectCount() { return subOrders.size(); }

    /** Principal and shadow orders. */
    public ArrayList<Order> getSubObjects() { return new ArrayList<Order>(subOrders); }

    public boolean isGotoMarketAllowed() { return !getOrderInfo().isCompleted(); }

    public void addPropertyChangeListener(PropertyChangeListener l) { changes.addPropertyChangeListener(l); }

    public void addPropertyChangeListener(String name, PropertyChangeListener l) { changes.addPropertyChangeListener(name, l); }

    public void removePropertyChangeListener(PropertyChangeListener l) { changes.removePropertyChangeListener(l); }

    public void removePropertyChangeListener(String name, PropertyChangeListener l) { changes.removePropertyChangeListener(name, l); }

    public String toString() { return getOrderInfo().getPATSId(); }
}
