// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** Told when orders or positions gain or lose protection. */
public interface ProtectionListener extends java.util.EventListener {
    void orderProtected(Order order, Order protection);

    void orderUnprotected(Order order);

    void positionProtected(TraderPosition position, Order protection);

    void positionUnprotected(TraderPosition position);
}
