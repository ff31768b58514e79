// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * One account's position in one tradable, built from its adjustments (start-of-day lines and fills).
 * P&L uses average cost: realised (cumulative) P&L on matched lots, open P&L on the net lots against
 * the last traded price; money = price difference x lots x the tradable's value of one point.
 */
public class TraderPosition {
    private final TraderAccount traderAccount;
    private final Tradable tradable;
    private final DefaultListModel adjustments = new DefaultListModel();
    private final List<Order> workingOrders = new ArrayList<Order>();
    private final List<TraderPositionListener> listeners = new CopyOnWriteArrayList<TraderPositionListener>();
    private final long createdAt = System.currentTimeMillis();

    /** Running totals: index 0 start of day, 1 intraday. */
    private final int[] bought = new int[2];
    private final int[] sold = new int[2];
    private final double[] buyValue = new double[2];
    private final double[] sellValue = new double[2];

    public TraderPosition(TraderAccount traderAccount, Tradable tradable) {
        this.traderAccount = traderAccount;
        this.tradable = tradable;
    }

    public TraderAccount getTraderAccount() { return traderAccount; }

    public Tradable getTradable() { return tradable; }

    /** The position kept for the account group; the stand-in has one level, so itself. */
    public TraderPosition getTAGPosition() { return this; }

    // --- changes ----------------------------------------------------------------------------

    /** Adds a fill or adjustment; start-of-day adjustments are those that are not fills and come with isSod. */
    void addAdjustment(PositionAdjustment adj, boolean startOfDay) {
        int k = startOfDay ? 0 : 1;
        double p = adj.getPrice() == null ? 0.0 : adj.getPrice().getPrice();
        bought[k] += adj.getBoughtLots();
        sold[k] += adj.getSoldLots();
        buyValue[k] += adj.getBoughtLots() * p;
        sellValue[k] += adj.getSoldLots() * p;
        adjustments.addElement(adj);
    }

    /** Keeps the working orders of this account in this tradable (for the order entries). */
    void orderChanged(Order order) {
        boolean working = !order.getOrderInfo().isCompleted() && order.getOrderInfo().getTraderAccount() == traderAccount;
        if (working && !workingOrders.contains(order)) {
            workingOrders.add(order);
        } else if (!working) {
            workingOrders.remove(order);
        }
    }

    void firePositionChanged() {
        TraderPositionEvent e = new TraderPositionEvent(this);
        for (TraderPositionListener l : listeners) {
            l.positionChanged(e);
        }
    }

    public void addTraderPositionListener(TraderPositionListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeTraderPositionListener(TraderPositionListener l) { listeners.remove(l); }

    public void addTotalPositionListener(TotalPositionListener l) { traderAccount.addTotalPositionListener(tradable, l); }

    public void removeTotalPositionListener(TotalPositionListener l) { traderAccount.removeTotalPositionListener(tradable, l); }

    /** Fills and adjustments, oldest first. */
    public ListModel getPositionAdjustments() { return adjustments; }

    // --- lots -------------------------------------------------------------------------------

    public int getBoughtLots() { return bought[0] + bought[1]; }

    public int getSoldLots() { return sold[0] + sold[1]; }

    public int getSODBoughtLots() { return bought[0]; }

    public int getSODSoldLots() { return sold[0]; }

    public int getIntraDayBoughtLots() { return bought[1]; }

    public int getIntraDaySoldLots() { return sold[1]; }

    public int getNetPosition() { return getBoughtLots() - getSoldLots(); }

    public int getNetChangeOnDay() { return bought[1] - sold[1]; }

    // --- average prices ---------------------------------------------------------------------

    private static double avg(double value, int lots) { return lots == 0 ? 0.0 : value / lots; }

    public double getAveragePriceBuys() { return avg(buyValue[0] + buyValue[1], getBoughtLots()); }

    public double getAveragePriceSells() { return avg(sellValue[0] + sellValue[1], getSoldLots()); }

    public double getIntraDayAveragePriceBuys() { return avg(buyValue[1], bought[1]); }

    public double getIntraDayAveragePriceSells() { return avg(sellValue[1], sold[1]); }

    public double getSodAveragePriceBuys() { return avg(buyValue[0], bought[0]); }

    public double getSodAveragePriceSells() { return avg(sellValue[0], sold[0]); }

    private static double openAverage(int b, int s, double bv, double sv) {
        int net = b - s;
        return net > 0 ? avg(bv, b) : net < 0 ? avg(sv, s) : 0.0;
    }

    /** Average price of the open (net) lots; 0 when flat. */
    public double getAveragePrice() {
        return openAverage(getBoughtLots(), getSoldLots(), buyValue[0] + buyValue[1], sellValue[0] + sellValue[1]);
    }

    public double getIntraDayAveragePrice() { return openAverage(bought[1], sold[1], buyValue[1], sellValue[1]); }

    public double getSodAveragePrice() { return openAverage(bought[0], sold[0], buyValue[0], sellValue[0]); }

    // --- P&L --------------------------------------------------------------------------------

    private double onePoint() {
        double v = tradable == null ? 1.0 : tradable.getOnePoint();
        return v == 0.0 ? 1.0 : v;
    }

    /** Last traded price, or NaN when the tradable has none. */
    private double lastPrice() {
        Price p = tradable == null ? null : tradable.getPrice(AbstractTradable.LAST);
        return p == null || p.getPrice() == 0.0 ? Double.NaN : p.getPrice();
    }

    private double cumulative(int b, int s, double bv, double sv) {
        int matched = Math.min(b, s);
        return matched * (avg(sv, s) - avg(bv, b)) * onePoint();
    }

    private double open(int b, int s, double bv, double sv) {
        int net = b - s;
        double last = lastPrice();
        if (net == 0 || Double.isNaN(last)) {
            return 0.0;
        }
        return net * (last - openAverage(b, s, bv, sv)) * onePoint();
    }

    public double getCumulativePL() {
        return cumulative(getBoughtLots(), getSoldLots(), buyValue[0] + buyValue[1], sellValue[0] + sellValue[1]);
    }

    public double getOpenPL() { return open(getBoughtLots(), getSoldLots(), buyValue[0] + buyValue[1], sellValue[0] + sellValue[1]); }

    public double getTotalPL() { return getCumulativePL() + getOpenPL(); }

    public double getIntraDayCumulativePL() { return cumulative(bought[1], sold[1], buyValue[1], sellValue[1]); }

    public double getIntraDayOpenPL() { return open(bought[1], sold[1], buyValue[1], sellValue[1]); }

    public double getIntraDayTotalPL() { return getIntraDayCumulativePL() + getIntraDayOpenPL(); }

    public double getSodCumulativePL() { return cumulative(bought[0], sold[0], buyValue[0], sellValue[0]); }

    public double getSodOpenPL() { return open(bought[0], sold[0], buyValue[0], sellValue[0]); }

    public double getSodTotalPL() { return getSodCumulativePL() + getSodOpenPL(); }

    /** Total P&L per hour since the position was opened. */
    public double getPLBurnRate() {
        double hours = Math.max(1.0, (System.currentTimeMillis() - createdAt) / 3600000.0);
        return getTotalPL() / hours;
    }

    /** Value of the open lots at the last price (or at their average when nothing traded). */
    public double getOpenExposure() {
        double last = lastPrice();
        double p = Double.isNaN(last) ? getAveragePrice() : last;
        return Math.abs(getNetPosition()) * p * onePoint();
    }

    public double getTotalMarginPaid() { return Math.abs(getNetPosition()) * traderAccount.getMarginPerLot(tradable); }

    // --- working orders ---------------------------------------------------------------------

    private int working(BuySell side) {
        int total = 0;
        for (Order o : workingOrders) {
            if (o.getBuySell() == side) {
                total += o.getOrderInfo().getWorkingLots();
            }
        }
        return total;
    }

    public int getWorkingBuys() { return working(BuySell.BUY); }

    public int getWorkingSells() { return working(BuySell.SELL); }

    private Map<Double, OrderPositionEntry> entries() {
        Map<Double, OrderPositionEntry> map = new LinkedHashMap<Double, OrderPositionEntry>();
        Map<OrderPositionEntry, List<Order>> orders = new java.util.HashMap<OrderPositionEntry, List<Order>>();
        for (Order o : workingOrders) {
            Price p = o.getOrderInfo().getPrice();
            if (p == null) {
                continue;
            }
            Double key = Double.valueOf(Math.round(p.getPrice() * 1e8) / 1e8);
            OrderPositionEntry e = map.get(key);
            if (e == null) {
                e = entryFor(key, p);
                map.put(key, e);
                orders.put(e, new java.util.ArrayList<Order>());
            }
            orders.get(e).add(o);
        }
        syncEntries(orders);
        return map;
    }

    /** One entry for each price the account has working orders at. */
    public Iterator<OrderPositionEntry> getOrderPositionEntries() { return entries().values().iterator(); }

    /** The entry at a price, or null. */
    public OrderPositionEntry getOrderPositionEntry(Price price) {
        if (price == null) {
            return null;
        }
        return entries().get(Double.valueOf(Math.round(price.getPrice() * 1e8) / 1e8));
    }

    public String toString() {
        return traderAccount + " " + tradable + " net " + getNetPosition();
    }

    /** Like the host, one entry object a price: the same entry comes back each time, refilled. */
    private final Map<Double, OrderPositionEntry> entryCache = new java.util.HashMap<Double, OrderPositionEntry>();

    /** Refills each kept entry with its working orders (an entry whose orders are unchanged is left alone). */
    private synchronized void syncEntries(Map<OrderPositionEntry, List<Order>> orders) {
        for (OrderPositionEntry c : entryCache.values()) {
            List<Order> l = orders.get(c);
            c.setOrders(l == null ? java.util.Collections.<Order>emptyList() : l);
        }
    }

    private synchronized OrderPositionEntry entryFor(Double key, Price p) {
        OrderPositionEntry e = entryCache.get(key);
        if (e == null) {
            e = new OrderPositionEntry(p);
            entryCache.put(key, e);
        }
        return e;
    }
}
