// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.List;

/** Handles the orders of synthetic order types a tool registered with OrderManager. */
public interface SyntheticOrderManager {
    Order placeOrder(OrderSpecification spec) throws OrderException;

    List<Order> placeOrder(List<OrderSpecification> specs) throws OrderException;

    void amend(Order order, OrderAmendment amendment) throws OrderException;

    void amend(List<Order> orders, OrderAmendment amendment) throws OrderException;

    void cancel(Order order) throws OrderException;

    void cancel(List<Order> orders) throws OrderException;

    void stop(Order order) throws OrderException;

    void stop(List<Order> orders) throws OrderException;

    Order placeChildOrder(OrderSpecification spec, Order parent, boolean managed, int amendableFields) throws OrderException;

    Order setOrderActive(Order order, boolean active) throws OrderException;

    Order getProtectionOrder(Order order);

    Order getProtectionOrder(TraderPosition position);

    Order protect(TraderPosition position, ProtectionSpecification spec) throws OrderException;

    ProtectionSpecification getProtectionSpecification(Order protectionOrder);

    void amendProtectionSpecification(Order protection, ProtectionSpecification spec) throws OrderException;

    void addProtectionListener(ProtectionListener l);

    void removeProtectionListener(ProtectionListener l);
}
