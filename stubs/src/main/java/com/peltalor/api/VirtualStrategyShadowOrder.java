// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** A hedge order a prism order placed on a shadow leg after a principal fill. */
public class VirtualStrategyShadowOrder extends EngineOrder {
    VirtualStrategyShadowOrder(OrderSpecification spec, String id, String user, Order parent, long sequence) {
        super(spec, id, user, parent, sequence);
    }
}
