/*
 * Keeps the set of tradables a client subscribed to, listens to their prices, and collects the
 * ones that changed since the last poll. Queries add tradables by code, and price events mark
 * tradables as changed. getDeltaReply hands over and clears the changed set, while
 * getSnapshotReply clears it and returns every subscribed tradable. The full set is locked on its
 * own monitor and the changed set on this object's monitor.
 */
package com.peltalor.tools.ws.services.pricesubscription;

import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.tools.ws.services.client.ProMarkSubscription;
import com.peltalor.tools.ws.services.dataobjects.PriceData;
import com.peltalor.tools.ws.services.update.UpdateData;
import com.peltalor.tools.ws.webserver.XQuery;

import java.util.HashSet;

import org.apache.log4j.Logger;

public class PriceSubscription implements PriceListener, ProMarkSubscription {
	private static Logger logger = Logger.getLogger(PriceSubscription.class);
	
	String subscriptionId;
	HashSet<Tradable> tradables = new HashSet<Tradable>();
	/**
	 * Tradables changed since the last delta or snapshot; null rather than empty when nothing is
	 * pending.
	 */
	HashSet<Tradable> deltaTradables;
		
	Session session;
	
	public PriceSubscription( Session session, String subscriptionId){
		this.session = session;
		this.subscriptionId = subscriptionId;
	}
	
	/**
	 * The list holds tradable codes separated by commas.
	 */
	public void addTradables( String tradableList) {
		// Splits on commas and drops whitespace around them, so "A , B" yields "A" and "B", but a
		// space before the first code is kept; a null list throws a NullPointerException here.
		String[] tradableCodes = tradableList.split("\\s*,\\s*");
		
		for(String tradableCode: tradableCodes) {
			Tradable t = session.getRefDataManager().getTradableFromCode( tradableCode);
			
			if (t == null) {
				logger.warn("No contract found for " + tradableCode + ". Drag and drop contract to ensure contract name is correct.");
			}
			
			if (t != null) {
				boolean added;
				synchronized (tradables) {
					added = tradables.add(t);
				}
				
				// The listener is added only when the tradable is new to the set, so a repeated
				// code never registers this object twice.
				if (added) {
					t.addPriceListener( this);
				}		
				// Added to the delta even when already subscribed, so the next delta reports its
				// current price.
				addTradableToDelta( t);
			} 
		}
	}
	
	private synchronized void addTradableToDelta( Tradable t) {
		if (deltaTradables == null) {
			deltaTradables = new HashSet<Tradable>();
		}
		deltaTradables.add( t);
	}
		
	/** inherited from PriceListener - called by a Tradable
	 *  when its price changes */
	public void priceChange(PriceEvent evt) {
		addTradableToDelta( evt.getTradable());
	}
	
	public String getSubscriptionId() {
		return this.subscriptionId;
	}

	public void dealWithQuery(XQuery query) {
		
		if (query instanceof PriceSubscribeQuery) {
			PriceSubscribeQuery pq = (PriceSubscribeQuery) query;
			addTradables(pq.tradableIDs);	
		} 		
	}
	
	public UpdateData getSnapshotReply() {
		synchronized(this) {
			// Clearing pending changes before copying means a change arriving after this point
			// also shows up in the next delta.
			deltaTradables = null;
		}		
		HashSet<Tradable> snapshot;
		synchronized (tradables) {
			snapshot = new HashSet<Tradable>(tradables);
		}
		return getReplyFromHashSet( snapshot);
	}
	
	private PriceSubscribeUpdate getReplyFromHashSet(HashSet<Tradable> tradables) {
		// No tradables gives null rather than an empty update.
		if ( tradables == null || tradables.size() == 0 ) {
			return null;
		}
		
		PriceSubscribeUpdate pvr= new PriceSubscribeUpdate();

		pvr.priceUpdates = new PriceData[tradables.size()];
		
		int i = 0;
		for ( Tradable t : tradables) {
			if (t != null) {
				// Null entries are skipped, leaving the unused slots at the end of the array null.
				pvr.priceUpdates[i++] = new PriceData(t);
			}			
		}
		
		return pvr;
	}

	public UpdateData getDeltaReply() {
		
		HashSet<Tradable> deltas;
		
		// reset list of deltas
		synchronized (this) {
			// Taking and clearing the set in one locked step sends events that arrive while the
			// reply is built into a fresh set.
			deltas = deltaTradables;
		    deltaTradables = null;
		}
		
		return getReplyFromHashSet( deltas);
	}

	public void dispose() {
		// Unregisters from every subscribed tradable so no further price events reach this object.
		for ( Tradable t : tradables) {
			t.removePriceListener( this);
		}
	}
}
