// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * What a tool is activated with: the order handler of the window it comes from, the selected
 * tradable (or a selection of tradables / commodities), the tabbed parent, whether the new window
 * floats, and the purpose (trade, amend, broker intervention).
 */
public class TradingContext {

    /** Why the tool is activated. */
    public enum Purpose { TRADE, AMEND, BROKER_INTERVENTION }

    private final TabbableComponent parentComponent;
    private final OrderHandler orderHandler;
    private final Tradable tradable;
    private final boolean floating;
    private final Purpose purpose;
    private ArrayList<Tradable> tradables;
    private ArrayList<Commodity> commodities;

    /** An empty context (nothing selected). */
    public TradingContext() {
        this(null, null, null, false, Purpose.TRADE);
    }

    /** The host's context for a selection of tradables and commodities (either may be null). */
    public TradingContext(List<Tradable> tradables, List<Commodity> commodities) {
        this(null, null, tradables != null && tradables.size() == 1 ? tradables.get(0) : null, false,
             Purpose.TRADE);
        setTradables(tradables);
        setCommodities(commodities);
    }

    public TradingContext(OrderHandler orderHandler, Tradable tradable, boolean floating) {
        this(null, orderHandler, tradable, floating, Purpose.TRADE);
    }

    public TradingContext(OrderHandler orderHandler, Tradable tradable, boolean floating, Purpose purpose) {
        this(null, orderHandler, tradable, floating, purpose);
    }

    public TradingContext(TabbableComponent parent, OrderHandler orderHandler, Tradable tradable, boolean floating) {
        this(parent, orderHandler, tradable, floating, Purpose.TRADE);
    }

    public TradingContext(TabbableComponent parent, OrderHandler orderHandler, Tradable tradable, boolean floating,
                          Purpose purpose) {
        this.parentComponent = parent;
        this.orderHandler = orderHandler;
        this.tradable = tradable;
        this.floating = floating;
        this.purpose = purpose == null ? Purpose.TRADE : purpose;
    }

    public OrderHandler getOrderHandler() {
        return orderHandler;
    }

    public Tradable getTradable() {
        return tradable;
    }

    /** The selected tradables, or null when the host gave none. */
    public ArrayList<Tradable> getTradables() {
        return tradables;
    }

    public void setTradables(List<Tradable> list) {
        tradables = list == null ? null : new ArrayList<Tradable>(list);
    }

    /** The selected commodities, or null when the host gave none. */
    public ArrayList<Commodity> getCommodities() {
        return commodities;
    }

    public void setCommodities(List<Commodity> list) {
        commodities = list == null ? null : new ArrayList<Commodity>(list);
    }

    public Purpose getPurpose() {
        return purpose;
    }

    public TabbableComponent getParentComponent() {
        return parentComponent;
    }

    public boolean isFloating() {
        return floating;
    }

    public String toString() {
        return "TradingContext[" + purpose + ", tradable=" + tradable + ", tradables=" + tradables
            + ", commodities=" + commodities + "]";
    }
}
