// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

/** A commodity of an exchange: its delivery months, its tradables and its strategies. */
public class Commodity implements com.peltalor.util.DisplayableObject {

    private final Exchange exchange;
    private final String name;
    private final String code;
    private final String fullDisplayName;
    private final Currency currency;
    private final double tickSize;
    private final int ticksPerPoint;
    private final double onePoint;
    private final double marginPerLot;
    private final DefaultListModel deliveryMonths = new DefaultListModel();
    private final DefaultListModel tradables = new DefaultListModel();
    private final DefaultListModel relatedStrategies = new DefaultListModel();

    public Commodity(Exchange exchange, String name, String code, String fullDisplayName, Currency currency,
            double tickSize, int ticksPerPoint, double onePoint, double marginPerLot) {
        this.exchange = exchange;
        this.name = name;
        this.code = code;
        this.fullDisplayName = fullDisplayName;
        this.currency = currency;
        this.tickSize = tickSize;
        this.ticksPerPoint = ticksPerPoint;
        this.onePoint = onePoint;
        this.marginPerLot = marginPerLot;
    }

    public Exchange getExchange() {
        return exchange;
    }

    public String getName() {
        return name;
    }

    public String getCommodityCode() {
        return code;
    }

    public String getShortDisplayName() {
        return name;
    }

    public String getFullDisplayName() {
        return fullDisplayName != null ? fullDisplayName : name;
    }

    /** Units of the commodity's currency for one unit of the account currency. */
    public double getExchangeRate() {
        return currency == null ? 1.0 : currency.getExchangeRate();
    }

    /** The name of the commodity's currency (e.g. USD). */
    public String getCurrency() {
        return currency == null ? null : currency.getName();
    }

    public Currency getCurrencyObject() {
        return currency;
    }

    public String getCode() {
        return code;
    }

    /**
     * How far the tradables of a kind are loaded: 0 not loaded, 2 loaded. The stand-in loads
     * everything at login, so a kind is loaded once the commodity has any tradable of it, and
     * loadTradables only marks it loaded.
     */
    public int getLoadState(Tradable.Type type) {
        return loadedTypes.contains(type) || getTradables(type).getSize() > 0 ? 2 : 0;
    }

    public void loadTradables(Tradable.Type type) {
        loadedTypes.add(type);
    }

    private final java.util.Set<Tradable.Type> loadedTypes = java.util.EnumSet.noneOf(Tradable.Type.class);

    public double getTickSizeFutures() {
        return tickSize;
    }

    public int getTicksPerPointFutures() {
        return ticksPerPoint;
    }

    public double getOnePoint() {
        return onePoint;
    }

    public double getMarginPerLot() {
        return marginPerLot;
    }

    /** The delivery months (DeliveryMonth elements) in date order. */
    public ListModel getDeliveryMonths() {
        return deliveryMonths;
    }

    public DeliveryMonth getDeliveryMonth(int year, int month) {
        for (int i = 0; i < deliveryMonths.size(); i++) {
            DeliveryMonth dm = (DeliveryMonth) deliveryMonths.get(i);
            if (dm.getDeliveryYear() == year && dm.getDeliveryMonth() == month && !(dm instanceof DeliveryWeek)) {
                return dm;
            }
        }
        return null;
    }

    /** The delivery month, or with week >= 0 the delivery week, of that year and month (0 = January). */
    public DeliveryMonth getDeliveryMonth(int year, int month, int week) {
        if (week < 0) {
            return getDeliveryMonth(year, month);
        }
        for (int i = 0; i < deliveryMonths.size(); i++) {
            DeliveryMonth dm = (DeliveryMonth) deliveryMonths.get(i);
            if (dm instanceof DeliveryWeek && dm.getDeliveryYear() == year && dm.getDeliveryMonth() == month
                    && ((DeliveryWeek) dm).getDeliveryWeek() == week) {
                return dm;
            }
        }
        return null;
    }

    public void addDeliveryMonth(DeliveryMonth dm) {
        int i = 0;
        while (i < deliveryMonths.size() && ((DeliveryMonth) deliveryMonths.get(i)).compareTo(dm) <= 0) {
            i++;
        }
        deliveryMonths.add(i, dm);
    }

    /** All tradables of the commodity. */
    public ListModel getTradables() {
        return tradables;
    }

    /** The tradables of one kind, in the order they were added. */
    public ListModel getTradables(Tradable.Type type) {
        DefaultListModel l = new DefaultListModel();
        for (int i = 0; i < tradables.size(); i++) {
            Tradable t = (Tradable) tradables.get(i);
            if (t.getType() == type) {
                l.addElement(t);
            }
        }
        return l;
    }

    public void addTradable(Tradable t) {
        tradables.addElement(t);
        if (t instanceof Strategy) {
            relatedStrategies.addElement(t);
        }
    }

    /** The strategies on the commodity's contracts; grows when strategies are created. */
    public ListModel getRelatedStrategies() {
        return relatedStrategies;
    }

    public void addRelatedStrategyListener(ListDataListener l) {
        relatedStrategies.addListDataListener(l);
    }

    public void removeRelatedStrategyListener(ListDataListener l) {
        relatedStrategies.removeListDataListener(l);
    }

    @Override
    public String toString() {
        return name;
    }
}
