package com.peltalor.tools.ws.services.client;

import com.peltalor.api.Order;
import com.peltalor.tools.ws.services.update.UpdateData;
import com.peltalor.tools.ws.services.update.UpdateReply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/** Class that maintains a client's ProMarkSubscriptions and the orders placed through it. */
public class ProMarkClient {

    public static final String COPYRIGHT = "Copyright (c) Acme Trading Co 2000-2005";

    /**
     * Orders is static, so every client shares one map keyed by temp order id; a temp id reused by
     * another session overwrites the earlier order.
     */
    private static Logger logger = Logger.getLogger(ProMarkClient.class);

    private long timeStamp;
    private ConcurrentHashMap<String, ProMarkSubscription> subscriptions = new ConcurrentHashMap<String, ProMarkSubscription>();
    /**
     * HashMap is not synchronized and this map is shared by all clients, so each use locks it.
     */
    private static HashMap<String, Order> orders = new HashMap<String, Order>();
    private String sessionId;

    public ProMarkClient( final String sessionId ) {
	this.sessionId = sessionId;
	timeStamp = System.currentTimeMillis();
    }

    /**
     * Milliseconds since construction or the last updateTimestamp call.
     */
    public long idleFor() {
	return System.currentTimeMillis() - timeStamp;
    }

    public String getSessionId() {
		return sessionId;
	}

    /**
     * Disposes subscriptions but leaves them in the map and leaves the shared orders untouched.
     */
    public void dispose() {
        for( final ProMarkSubscription sub : subscriptions.values() ) {
            sub.dispose();
        }
    }

    public void updateTimestamp() {
	timeStamp = System.currentTimeMillis();
    }

    public ProMarkSubscription getSubscription( final String subscriptionId ) {
        return this.subscriptions.get(subscriptionId);
    }

    public void addSubscription(final ProMarkSubscription sub) {
        this.subscriptions.put(sub.getSubscriptionId(),sub);
    }

    /** Removes the given subscription and disposes it. */
    public void removeSubscription(final ProMarkSubscription sub) {
        if(this.subscriptions != null) {
            final ProMarkSubscription result = this.subscriptions.remove(sub.getSubscriptionId());

            if( result != null ) {
                result.dispose();
            }
        }
    }

    /** Collects the delta of every subscription that has changes to report, tagged with its
     *  subscription id, into a single UpdateReply. The reply is never null.
     */
    public UpdateReply getDeltaUpdate() {
        // Each subscription's getDeltaReply resets its change tracking, so calling this consumes
        // the pending deltas.
        final ArrayList<UpdateData> deltas = new ArrayList<UpdateData>();

        for(final ProMarkSubscription subscription : this.subscriptions.values()) {
            final UpdateData delta = subscription.getDeltaReply();                        

            if( delta != null ) {
                deltas.add(delta);
                // The tag is set after adding, which works because the list holds the same object.
                delta.subscriptionId = subscription.getSubscriptionId();
            }
        }

        final UpdateReply result = new UpdateReply();

        result.update = deltas.toArray(new UpdateData[deltas.size()]);

	return result;
    }

    public void addOrder(final String tempOrderId, final Order order) {
    	synchronized (orders) {
    	    orders.put(tempOrderId,order);
    	}
    }

    public Order getOrder(final String tempOrderId) {
    	synchronized (orders) {
    	    return orders.get(tempOrderId);
    	}
    }

    /**
     * Returns the live shared map, so caller changes affect every client; callers lock it while
     * they use it.
     */
    public HashMap<String, Order> getOrderMap() {
    	return orders;
    }

    public void removeOrder(final String tempOrderId) {
    	synchronized (orders) {
    	    orders.remove(tempOrderId);
    	}
    }
}
