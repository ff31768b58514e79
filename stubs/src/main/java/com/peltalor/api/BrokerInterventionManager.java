// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * Broker intervention: an order of type 202 is held (state 13) until a broker either sends it as it is
 * (submit) or works it in parts (placePart, each part a child order). It stays pending while lots are
 * left to place.
 */
public class BrokerInterventionManager {
    private final OrderManager orderManager;
    private final DefaultListModel<Order> pending = new DefaultListModel<Order>();

    public BrokerInterventionManager(OrderManager orderManager) {
        this.orderManager = orderManager;
    }

    public BrokerInterventionManager(Session session) {
        this(session.getOrderManager());
    }

    void addPending(Order order) {
        if (!pending.contains(order)) {
            pending.addElement(order);
        }
    }

    void removePending(Order order) {
        pending.removeElement(order);
    }

    /** The orders waiting for a broker. */
    public ListModel<Order> getPendingIntervetionOrders() { return pending; }

    public boolean isPendingBrokerIntervention(Order order) { return pending.contains(order); }

    /** Lots of the order not yet given to parts. */
    public int getRemainingLots(Order order) {
        int placed = 0;
        for (Order part : order.getSubObjects()) {
            placed += part.getOrderInfo().getLots();
        }
        return order.getOrderInfo().getLots() - placed;
    }

    /** Places parts of a held order; they may not add up to more than its lots. */
    public void placePart(Order order, List<OrderSpecification> parts) throws OrderException {
        if (!(order instanceof EngineOrder) || !isPendingBrokerIntervention(order)) {
            throw new OrderException("Order " + order + " is not waiting for a broker");
        }
        int lots = 0;
        for (OrderSpecification s : parts) {
            lots += s.getLots();
        }
        if (lots > getRemainingLots(order)) {
            throw new OrderException("Parts come to " + lots + " lots, only " + getRemainingLots(order) + " are left");
        }
        for (OrderSpecification s : parts) {
            orderManager.placeChild(s, (EngineOrder) order);
        }
        if (getRemainingLots(order) <= 0) {
            removePending(order);
        }
    }

    /** Sends the held order to the market as it is. */
    public void submit(Order order) throws OrderException {
        if (!(order instanceof EngineOrder) || !isPendingBrokerIntervention(order)) {
            throw new OrderException("Order " + order + " is not waiting for a broker");
        }
        removePending(order);
        orderManager.release((EngineOrder) order);
    }
}
