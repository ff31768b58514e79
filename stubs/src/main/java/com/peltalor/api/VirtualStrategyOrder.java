// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ListModel;

/** One principal leg of a prism order with the shadow (hedge) orders its fills caused. */
public class VirtualStrategyOrder implements Order {
    private final PrismOrder prismOrder;
    private final PrismStrategyLeg leg;
    private final VirtualStrategyPrincipalOrder principal;
    private final List<Order> shadows = new ArrayList<Order>();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    VirtualStrategyOrder(PrismOrder prismOrder, PrismStrategyLeg leg, VirtualStrategyPrincipalOrder principal) {
        this.prismOrder = prismOrder;
        this.leg = leg;
        this.principal = principal;
    }

    void addShadow(Order o) {
        shadows.add(o);
        principal.addHedge(o);
        changes.firePropertyChange("shadowOrders", null, o);
    }

    public PrismStrategyLeg getLeg() { return leg; }

    public Order getPrincipalOrder() { return principal; }

    public List<Order> getShadowOrders() { return new ArrayList<Order>(shadows); }

    public OrderInfo getOrderInfo() { return principal.getOrderInfo(); }

    public BuySell getBuySell() { return principal.getBuySell(); }

    public OrderType getOrderType() { return principal.getOrderType(); }

    public Tradable getTradable() { return principal.getTradable(); }

    public Order getParentOrder() { return prismOrder; }

    public ListModel getFills() { return principal.getFills(); }

    public ListModel getOrderHistory() { return principal.getOrderHistory(); }

    public Date getTimeEntered() { return principal.getTimeEntered(); }

    public boolean isChecked() { return false; }

    public boolean isExternallyPlaced() { return false; }

    public char getApim() { return ' '; }

    public ExpiryStatus getExpiryStatus() { return principal.getExpiryStatus(); }

    public boolean isCompound() { return true; }

    public List<Order> getSubObjects() {
        List<Order> l = new ArrayList<Order>();
        l.add(principal);
        l.addAll(shadows);
        return l;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
        principal.addPropertyChangeListener(l);
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener l) {
        changes.addPropertyChangeListener(name, l);
        principal.addPropertyChangeListener(name, l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
        principal.removePropertyChangeListener(l);
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener l) {
        changes.removePropertyChangeListener(name, l);
        principal.removePropertyChangeListener(name, l);
    }

    public String toString() { return principal.toString(); }
}
