// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.ArrayList;
import java.util.List;

/** The working order a prism order keeps on one principal leg. */
public class VirtualStrategyPrincipalOrder extends EngineOrder {
    private final List<Order> hedges = new ArrayList<Order>();

    VirtualStrategyPrincipalOrder(OrderSpecification spec, String id, String user, Order parent, long sequence) {
        super(spec, id, user, parent, sequence);
    }

    void addHedge(Order o) {
        hedges.add(o);
        fire("subObjects", hedges.size() - 1, hedges.size());
    }

    /** The shadow orders its fills caused. */
    public List<Order> getSubObjects() { return new ArrayList<Order>(hedges); }

    public int getSubObjectCount() { return hedges.size(); }

    public boolean isCompound() { return !hedges.isEmpty(); }

    public boolean isPrincipalLegOrder() { return true; }
}
