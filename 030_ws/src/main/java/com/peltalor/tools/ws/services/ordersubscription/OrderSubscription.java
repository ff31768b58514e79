/*
 * Turns the session's working or completed order lists into per-subscription deltas. Each
 * subscribe query adds an OrderFilterListener, which watches one order list model and each listed
 * order's orderInfo property. The listener records orders into the shared newOrders, changedOrders
 * and removedOrders sets. getDeltaReply drains those sets into an OrderSubscribeUpdate and maps
 * each order to the client's temp order id. dispose detaches every listener, and each set is only
 * touched while synchronized on the set itself.
 */
package com.peltalor.tools.ws.services.ordersubscription;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Session;
import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.tools.ws.services.client.ProMarkSubscription;
import com.peltalor.tools.ws.services.dataobjects.OrderData;
import com.peltalor.tools.ws.services.dataobjects.RemovedOrderData;
import com.peltalor.tools.ws.services.update.UpdateData;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

public class OrderSubscription implements ProMarkSubscription {
	public static final String COPYRIGHT = "Copyright (c) Acme Vendor Co 2000-2005";
	private static Logger logger = Logger.getLogger(OrderSubscription.class);
    private String subscriptionId;
    private String sessionId;
	private Session session;
    private boolean listeningForWorkingOrders = false;
    
    /**
     * Sets collapse repeats, so an order that changes several times between two delta reads is
     * reported once as changed.
     */
    private HashSet<Order> newOrders = new HashSet<Order>();
    private HashSet<Order> changedOrders = new HashSet<Order>();  
    private HashSet<RemovedOrderData> removedOrders = new HashSet<RemovedOrderData>();
    

    /**
     * One listener per subscribe query, so the same filter sent twice gives two listeners feeding
     * the same sets.
     */
    private ArrayList<OrderFilterListener> filterListeners = new ArrayList<OrderFilterListener>();
    
	public OrderSubscription(Session session, String sessionId, String subscriptionId) {
		this.session = session;
		this.sessionId = sessionId;
		this.subscriptionId = subscriptionId;
	}

	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.services.client.ProMarkSubscription#getSubscriptionId()
	 */
	public String getSubscriptionId() {
		return subscriptionId;
	}

	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.services.client.ProMarkSubscription#dealWithQuery(com.peltalor.tools.ws.webserver.XQuery)
	 */
	public void dealWithQuery(XQuery query) {
    // Any other query type is ignored without error.
    if(query instanceof OrderSubscribeQuery) {
      OrderSubscribeQuery orderSubscription = (OrderSubscribeQuery)query;
      subscribe(orderSubscription.filter);
    }
  }

  /**
   * The new listener at once queues every order currently in its list as new, so the next delta
   * carries the initial contents.
   */
  private void subscribe(String filter) {
    OrderFilterListener ofl = new OrderFilterListener(filter);
    filterListeners.add(ofl);
  }


	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.services.client.ProMarkSubscription#getSnapshotReply()
	 */
	public UpdateData getSnapshotReply() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.services.client.ProMarkSubscription#getDeltaReply()
	 */
	public UpdateData getDeltaReply() {
		OrderSubscribeUpdate result = new OrderSubscribeUpdate();
		result.subscriptionId = subscriptionId;
		// The size check skips the lock when a set is empty; an empty category leaves its array
		// null rather than zero-length, so a quiet delta carries only the subscription id.
		if(newOrders.size() > 0) {
    	synchronized(newOrders) {
    		result.newOrders = new OrderData[newOrders.size()];
    		int i = 0;
    		for(Order order : newOrders) {
    			// The temp id is null when no order of the client shares this order's PATS id.
    			result.newOrders[i++] = new OrderData(getTempOrderId(order), order);
    		}
    		// Clearing inside the same lock as the copy means an order added by a listener lands
    		// either in this delta or in the next one, never lost between them.
    		newOrders.clear();
    	}
		}
		if(changedOrders.size() > 0) {
			synchronized(changedOrders) {
	    		result.changedOrders = new OrderData[changedOrders.size()];
	    		int i = 0;
	    		for(Order order : changedOrders) {
	    			result.changedOrders[i++] = new OrderData(getTempOrderId(order), order);
	    		}
	    		changedOrders.clear();
    		}
		}
		if(removedOrders.size() > 0) {
			synchronized(removedOrders) {
				result.removedOrders = new RemovedOrderData[removedOrders.size()];
	    		int i = 0;
	    		for(RemovedOrderData order : removedOrders) {
	    			result.removedOrders[i++] = order;
	    		}    			
				removedOrders.clear();
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.services.client.ProMarkSubscription#dispose()
	 */
	public void dispose() {
		for(OrderFilterListener ofl : filterListeners) {
			ofl.dispose();
		}
	}
	
	/**
	 * Linear scan of a copy of the client's order map matching on PATS id; first match wins.
	 */
	private String getTempOrderId(Order order) {
		String tempOrderId = null;
		// With no client for this session the result is null.
		ProMarkClient pmc = ProMarkServer.getInstance().getClient(sessionId);
		if(pmc != null) {
			HashMap<String, Order> orders;
			synchronized(pmc.getOrderMap()) {
				// Copying under the client's map lock lets the scan run without holding that lock.
				orders = new HashMap<String, Order>(pmc.getOrderMap());
			}
			if(orders != null && orders.size() > 0) {
				Iterator<Map.Entry<String, Order>> oit = orders.entrySet().iterator();
				while(oit.hasNext() && tempOrderId == null) {
					Map.Entry<String, Order> item = oit.next();
					if(order.getOrderInfo().getPATSId().equals(item.getValue().getOrderInfo().getPATSId())) {
						tempOrderId = item.getKey();
					}
				}
			}
		}
		return tempOrderId;
	}
	
	/**
	 * Bridges one order list model to the enclosing subscription's sets, remembering which orders
	 * it attached a property listener to so it can detach them.
	 */
	private class OrderFilterListener implements ListDataListener, Disposable, PropertyChangeListener {
		private String filter;
		private ListModel orders;
		private HashSet<Order> subscribedOrders = new HashSet<Order>();

    public OrderFilterListener(String filter) {
			this.filter = filter;
			// A filter starting with "working" selects working orders, and everything else selects
			// completed orders; a null filter throws NullPointerException.
			if(filter.startsWith("working")) {
				orders = session.getOrderManager().getWorkingOrders();
			} else {
				orders = session.getOrderManager().getCompletedOrders();
			}
			subscribe();
		}
		
		private void subscribe() {
			// The list listener is attached before the scan, so orders added during it are caught;
			// any caught twice collapse in the sets.
			orders.addListDataListener(this);
			int i=0;
			while(i<orders.getSize()) {
				Order order = (Order)orders.getElementAt(i);
				subscribe(order);
				synchronized(newOrders) {
					newOrders.add(order);
					i++;
				}
			}
		}
		
		/**
		 * Only changes to the orderInfo property are listened for.
		 */
		private void subscribe(Order order) {
			synchronized(subscribedOrders) {
				subscribedOrders.add(order);
			}
			order.addPropertyChangeListener("orderInfo", this);
		}
		
		/**
		 * Orders still in the list lose their property listener here; orders that have left the
		 * list lost it in intervalRemoved.
		 */
		private void unsubscribe() {
			// The list listener is removed first so no add or remove event arrives while the
			// remaining orders are being detached.
			orders.removeListDataListener(this);
			for(int i=0; i<orders.getSize(); i++) {
				Order order = (Order)orders.getElementAt(i);
				unsubscribe(order);
			}
		}
		
		private void unsubscribe(Order order) {
			synchronized(subscribedOrders) {
				subscribedOrders.remove(order);
			}
			order.removePropertyChangeListener("orderInfo", this);
		}

		/* (non-Javadoc)
		 * @see javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.ListDataEvent)
		 */
		public void intervalAdded(ListDataEvent e) {
			// Indices are inclusive: index0 2 and index1 4 read three orders from the model, which
			// already holds them when the event fires.
			int i = e.getIndex0();
			while(i<=e.getIndex1()) {
				Order order = (Order)orders.getElementAt(i);
				subscribe(order);
				synchronized(newOrders) {
					newOrders.add(order);
					i++;
				}
			}
		}

		/* (non-Javadoc)
		 * @see javax.swing.event.ListDataListener#intervalRemoved(javax.swing.event.ListDataEvent)
		 */
		public void intervalRemoved(ListDataEvent e) {
			// After a removal the event's indices no longer reach the removed orders, so the
			// current list is compared with subscribedOrders instead. Orders that left are only
			// detached here; they are not queued as removed.
			HashSet<Order> present = new HashSet<Order>();
			for(int i=0; i<orders.getSize(); i++) {
				present.add((Order)orders.getElementAt(i));
			}
			ArrayList<Order> subscribed;
			synchronized(subscribedOrders) {
				// The copy lets unsubscribe take the lock and shrink subscribedOrders while this
				// loop runs.
				subscribed = new ArrayList<Order>(subscribedOrders);
			}
			for(Order order : subscribed) {
				if(!present.contains(order)) {
					unsubscribe(order);
				}
			}
		}

		/* (non-Javadoc)
		 * @see javax.swing.event.ListDataListener#contentsChanged(javax.swing.event.ListDataEvent)
		 */
		public void contentsChanged(ListDataEvent e) {
		}

		/* (non-Javadoc)
		 * @see com.peltalor.util.Disposable#dispose()
		 */
		public void dispose() {
			unsubscribe();
		}

		/* (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			// Both old and new values are expected to be non-null OrderInfo objects.
			if(evt.getPropertyName().equals("orderInfo")) {
				OrderInfo old = (OrderInfo)evt.getOldValue();
				OrderInfo oi = (OrderInfo)evt.getNewValue();
				// Equal PATS ids mean the same order was updated in place.
				if(old.getPATSId().equals(oi.getPATSId())) {
					//same order: report it as changed, or as removed once a working order has completed
					Order order = (Order)evt.getSource();
					// Only a filter equal to "working", ignoring case, reports a now-completed
					// order as removed; a filter that merely starts with "working" records it as
					// changed.
					if(filter.equalsIgnoreCase("working")) {
						if(order.getOrderInfo().isCompleted()) {
							synchronized(removedOrders) {
								removedOrders.add(new RemovedOrderData(order, filter));
							}
						} else {
							synchronized(changedOrders) {
								changedOrders.add((Order)evt.getSource());
							}
						}
					} else {
						synchronized(changedOrders) {
							changedOrders.add((Order)evt.getSource());
						}
					}
				} else {
					//the order id changed: remove the old version and add the new one
					synchronized(removedOrders) {
						// The removal is built from the old orderInfo, and the order under its new
						// id is queued as new, so the client sees a remove followed by an add.
						removedOrders.add(new RemovedOrderData(old, filter));
					}
					synchronized(newOrders) {
						newOrders.add((Order)evt.getSource());
					}
				}
			}
		}
	}
}
