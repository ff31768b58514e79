// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/** A trader account: its positions in each tradable, margin, loss limit and P&L. */
public class TraderAccount implements Comparable<TraderAccount> {
    private final String name;
    private final String fullDisplayName;
    private final String backOfficeId;
    private final double lossLimit;
    private final double marginPerLot;
    private boolean tradable = true;
    private final List<String> brokerOrderRoutes = new ArrayList<String>();
    private String selectedBrokerOrderRoute;

    private final Map<Tradable, TraderPosition> positions = new LinkedHashMap<Tradable, TraderPosition>();
    private final DefaultListModel tradablesWithFills = new DefaultListModel();
    private final Map<Tradable, List<TotalPositionListener>> totalListeners = new HashMap<Tradable, List<TotalPositionListener>>();
    private final List<AccountPositionChangeListener> changeListeners = new CopyOnWriteArrayList<AccountPositionChangeListener>();
    private final List<AccountTotalPositionListener> totalPositionListeners = new CopyOnWriteArrayList<AccountTotalPositionListener>();

    public TraderAccount(String name, String fullDisplayName, String backOfficeId, double lossLimit, double marginPerLot) {
        this.name = name;
        this.fullDisplayName = fullDisplayName == null ? name : fullDisplayName;
        this.backOfficeId = backOfficeId;
        this.lossLimit = lossLimit;
        this.marginPerLot = marginPerLot;
    }

    public TraderAccount(String name, String fullDisplayName, String backOfficeId, double lossLimit, double marginPerLot,
            boolean tradable) {
        this(name, fullDisplayName, backOfficeId, lossLimit, marginPerLot);
        this.tradable = tradable;
    }

    public String getName() { return name; }

    public String getFullDisplayName() { return fullDisplayName; }

    public String getShortDisplayName() { return name; }

    public int compareTo(TraderAccount o) { return name.compareToIgnoreCase(o.name); }

    public String getBackOfficeID() { return backOfficeId; }

    public boolean isTradable() { return tradable; }

    public void setTradable(boolean tradable) { this.tradable = tradable; }

    public double getLossLimit() { return lossLimit; }

    /** Margin asked for one lot of the tradable. */
    public double getMarginPerLot(Tradable t) {
        return marginPerLot > 0 || t == null ? marginPerLot : t.getMarginPerLot();
    }

    /** Margin committed by all open positions. */
    public synchronized double getMargin() {
        double total = 0.0;
        for (TraderPosition p : positions.values()) {
            total += p.getTotalMarginPaid();
        }
        return total;
    }

    /** Total P&L over all positions. */
    public synchronized double getPnL() {
        double total = 0.0;
        for (TraderPosition p : positions.values()) {
            total += p.getTotalPL();
        }
        return total;
    }

    /** Buying power: the loss limit plus P&L, less the margin in use. */
    public BuyingPower getBuyingPower() {
        double exposure = 0.0;
        synchronized (this) {
            for (TraderPosition p : positions.values()) {
                exposure += p.getOpenExposure();
            }
        }
        return new BuyingPower(exposure, lossLimit + getPnL() - getMargin());
    }

    // --- broker order routes ---------------------------------------------------------------

    public void addBrokerOrderRoute(String route) {
        brokerOrderRoutes.add(route);
        if (selectedBrokerOrderRoute == null) {
            selectedBrokerOrderRoute = route;
        }
    }

    public List<String> getBrokerOrderRoutesList() { return Collections.unmodifiableList(brokerOrderRoutes); }

    public boolean hasBorkerOrderRoutes() { return !brokerOrderRoutes.isEmpty(); }

    public String getSelectedBrokerOrderRoute() { return selectedBrokerOrderRoute; }

    public void setSelectedBrokerOrderRoute(String route) { this.selectedBrokerOrderRoute = route; }

    // --- positions -------------------------------------------------------------------------

    /** The position in a tradable (created empty on first request). */
    public synchronized TraderPosition getTraderPosition(Tradable t) {
        TraderPosition p = positions.get(t);
        if (p == null) {
            p = new TraderPosition(this, t);
            positions.put(t, p);
        }
        return p;
    }

    public synchronized List<TraderPosition> getTraderPositions() { return new ArrayList<TraderPosition>(positions.values()); }

    /** Tradables this account has fills or adjustments in. */
    public ListModel getTradablesWithFills() { return tradablesWithFills; }

    /** Books a fill: updates the position and tells every listener. */
    public void addFill(Fill fill) {
        addAdjustment(fill, false);
    }

    /** Books an adjustment; start-of-day adjustments count as the position carried in. */
    public void addAdjustment(PositionAdjustment adj) {
        addAdjustment(adj, adj instanceof com.peltalor.api.common.StartOfDayPositionAdjustment);
    }

    /** Books a start-of-day line or other adjustment. */
    public void addAdjustment(PositionAdjustment adj, boolean startOfDay) {
        Tradable t = adj.getTradable();
        TraderPosition p = getTraderPosition(t);
        boolean first;
        synchronized (this) {
            p.addAdjustment(adj, startOfDay);
            first = !tradablesWithFills.contains(t);
        }
        if (first) {
            tradablesWithFills.addElement(t);
            AccountTotalPositionEvent e = new AccountTotalPositionEvent(this, t);
            for (AccountTotalPositionListener l : totalPositionListeners) {
                l.accountTotalPositionChanged(e);
            }
        }
        p.firePositionChanged();
        for (TotalPositionListener l : totalListenersFor(t)) {
            l.positionChanged();
            if (adj instanceof Fill) {
                l.newFill((Fill) adj);
            }
        }
        AccountPositionChangeEvent ce = new AccountPositionChangeEvent(this, t);
        for (AccountPositionChangeListener l : changeListeners) {
            l.accountPositionChanged(ce);
        }
    }

    /** Keeps the working order lists of the positions current. */
    void orderChanged(Order order) {
        TraderPosition p = getTraderPosition(order.getTradable());
        synchronized (this) {
            p.orderChanged(order);
        }
        p.firePositionChanged();
        // As from a real server, the total position listeners hear of order changes afterwards on
        // the event thread, not from inside the placeOrder/amend call that caused them.
        final List<TotalPositionListener> listeners = totalListenersFor(order.getTradable());
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                for (TotalPositionListener l : listeners) {
                    l.positionChanged();
                }
            }
        });
    }

    private synchronized List<TotalPositionListener> totalListenersFor(Tradable t) {
        List<TotalPositionListener> list = totalListeners.get(t);
        return list == null ? Collections.<TotalPositionListener>emptyList() : new ArrayList<TotalPositionListener>(list);
    }

    public synchronized void addTotalPositionListener(Tradable t, TotalPositionListener l) {
        List<TotalPositionListener> list = totalListeners.get(t);
        if (list == null) {
            list = new ArrayList<TotalPositionListener>();
            totalListeners.put(t, list);
        }
        if (!list.contains(l)) {
            list.add(l);
        }
    }

    public synchronized void removeTotalPositionListener(Tradable t, TotalPositionListener l) {
        List<TotalPositionListener> list = totalListeners.get(t);
        if (list != null) {
            list.remove(l);
        }
    }

    public void addAccountPositionChangeListener(AccountPositionChangeListener l) { changeListeners.add(l); }

    public void removeAccountPositionChangeListener(AccountPositionChangeListener l) { changeListeners.remove(l); }

    public void addAccountTotalPositionListener(AccountTotalPositionListener l) { totalPositionListeners.add(l); }

    public void removeAccountTotalPositionListener(AccountTotalPositionListener l) { totalPositionListeners.remove(l); }

    public String toString() { return name; }
}
