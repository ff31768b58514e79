// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import java.util.ArrayList;
import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/** An exchange: its order types and its commodities. */
public class Exchange implements com.peltalor.util.DisplayableObject {

    /** How the screens treat the exchange's market. */
    public enum ExchangeBehaviour { NORMAL, CME, LME, FX, IFX, MATBA, TDEXPLUS, CTP, BTEC }

    private final String name;
    private final String fullDisplayName;
    private final ExchangeBehaviour behaviour;
    private final boolean usesCommodities;
    private final DefaultListModel orderTypes = new DefaultListModel();
    private final DefaultListModel commodities = new DefaultListModel();
    private boolean subscribed = true;

    public Exchange(String name, String fullDisplayName, ExchangeBehaviour behaviour, boolean usesCommodities) {
        this.name = name;
        this.fullDisplayName = fullDisplayName;
        this.behaviour = behaviour == null ? ExchangeBehaviour.NORMAL : behaviour;
        this.usesCommodities = usesCommodities;
    }

    public String getName() {
        return name;
    }

    public String getShortDisplayName() {
        return name;
    }

    public String getFullDisplayName() {
        return fullDisplayName != null ? fullDisplayName : name;
    }

    public ExchangeBehaviour getExchangeBehaviour() {
        return behaviour;
    }

    /** True when the exchange's contracts are grouped by commodity in the screens. */
    public boolean usesCommodities() {
        return usesCommodities;
    }

    // ------------------------------------------------------------------ order types

    /** The order types the exchange takes (OrderType elements). */
    public ListModel getOrderTypes() {
        return orderTypes;
    }

    /** The order type with that id, or null when the exchange doesn't take it. */
    public OrderType getOrderType(int id) {
        for (int i = 0; i < orderTypes.size(); i++) {
            OrderType t = (OrderType) orderTypes.get(i);
            if (t.getOrderTypeId() == id) {
                return t;
            }
        }
        return null;
    }

    /** The order type with that name, or null. */
    public OrderType getOrderType(String typeName) {
        if (typeName == null) {
            return null;
        }
        for (int i = 0; i < orderTypes.size(); i++) {
            OrderType t = (OrderType) orderTypes.get(i);
            if (typeName.equals(t.getName())) {
                return t;
            }
        }
        return null;
    }

    public void addOrderType(OrderType type) {
        if (type != null && !orderTypes.contains(type)) {
            orderTypes.addElement(type);
        }
    }

    /** A synthetic order type a tool adds (bracket, protection, trailing stop ...). */
    public void addSyntheticOrderType(OrderType type) {
        if (type == null) {
            return;
        }
        OrderType old = getOrderType(type.getOrderTypeId());
        if (old != null && old != type) {
            orderTypes.removeElement(old);
        }
        addOrderType(type);
    }

    public void removeSyntheticOrderType(OrderType type) {
        orderTypes.removeElement(type);
    }

    // ------------------------------------------------------------------ commodities

    /** The exchange's commodities (Commodity elements). */
    public ListModel getCommodities() {
        return commodities;
    }

    /** The commodities; with onlyWithTradables, those that have at least one tradable. */
    public ListModel getCommodities(boolean onlyWithTradables) {
        if (!onlyWithTradables) {
            return commodities;
        }
        DefaultListModel l = new DefaultListModel();
        for (int i = 0; i < commodities.size(); i++) {
            Commodity c = (Commodity) commodities.get(i);
            if (c.getTradables().getSize() > 0) {
                l.addElement(c);
            }
        }
        return l;
    }

    public Commodity getCommodity(String commodityName) {
        for (int i = 0; i < commodities.size(); i++) {
            Commodity c = (Commodity) commodities.get(i);
            if (c.getName().equals(commodityName)) {
                return c;
            }
        }
        return null;
    }

    public List<Commodity> getCommoditiesForCode(String code) {
        List<Commodity> l = new ArrayList<Commodity>();
        for (int i = 0; i < commodities.size(); i++) {
            Commodity c = (Commodity) commodities.get(i);
            if (code != null && code.equals(c.getCommodityCode())) {
                l.add(c);
            }
        }
        return l;
    }

    public void addCommodity(Commodity c) {
        commodities.addElement(c);
    }

    private final List<ExtraOrderField> extraOrderFields = new ArrayList<ExtraOrderField>();

    /** The extra fields orders on this exchange may carry (none in the stand-in data). */
    public List<ExtraOrderField> getExtraOrderFields() {
        return extraOrderFields;
    }

    // ------------------------------------------------------------------ subscription

    /** Switches the exchange's price (and message) feed on or off. */
    public void subscribe(boolean on) {
        subscribed = on;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    @Override
    public String toString() {
        return name;
    }
}
