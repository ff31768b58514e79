package com.peltalor.tools.ws.services.positionsubscription;

import com.peltalor.api.Fill;
import com.peltalor.api.Session;
import com.peltalor.api.TotalPositionListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.api.TraderPositionEvent;
import com.peltalor.api.TraderPositionListener;
import com.peltalor.tools.ws.WsUtil;
import com.peltalor.tools.ws.services.client.ProMarkSubscription;
import com.peltalor.tools.ws.services.dataobjects.PositionData;
import com.peltalor.tools.ws.services.update.UpdateData;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.util.Disposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

/**
 * The subscription for all positions 
 * 
 *
 */
public class PositionSubscription implements ProMarkSubscription {
    private static Logger logger = Logger.getLogger(PositionSubscription.class);
    /**
     * Session subscribed to
     */
    private Session session;
    /**
     * Our subscription ID
     */
    private String subscriptionId;
    /**
     * <trader account name, AccountPositionListener> map so 
     * we don't have to readd the subscription listeners
     */
    private ConcurrentHashMap<String,AccountPositionListener> accountListeners;
    /**
     * Our changed positions 
     */
    private HashSet<PositionData> updatedPos = new HashSet<PositionData>();
    /**
     * Our new positions
     */
    private HashSet<PositionData> newPos = new HashSet<PositionData>();
    
    public PositionSubscription(Session session, String subscriptionId) {
        this.session = session;
        this.subscriptionId = subscriptionId;
    }
    
    @Override
    public String getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * Only accepts PositionSubscribeQuestions to add a subscription
     * 
     */
    @Override
    public void dealWithQuery(XQuery query) {
        if(query instanceof PositionSubscribeQuery) {
            PositionSubscribeQuery positionQuery = (PositionSubscribeQuery)query;
            addTraderAccount(positionQuery.traderAccount);
        }
    }
    
    /**
     * Adds the TraderAccount to our list if needed
     * @param traderAccount Name of traderAccount which we looking to add
     */
    private synchronized void addTraderAccount(String traderAccount) {
        // An unknown account name is logged, and processing continues with the null account.
        TraderAccount account = WsUtil.getTraderAccount(traderAccount);
        if(account == null) {
            logger.warn("Account not found " + traderAccount);
        }
        if(accountListeners == null)
            accountListeners = new ConcurrentHashMap<String, AccountPositionListener>();
        // There is one listener per trader account name. A repeated request for the same name
        // leaves the existing listener and its positions untouched.
        boolean needsInserted = accountListeners.get(traderAccount) == null;
        if(needsInserted) {
            accountListeners.put(traderAccount, new AccountPositionListener(account));
        }
    }
    
    
    @Override
    public UpdateData getSnapshotReply() {
        // Not needed so I am ignoring it
        return null;
    }
    

    /**
     * Gets all our new positions and updated positions ans sends them off
     */
    @Override
    public UpdateData getDeltaReply() {
        // Each call drains both sets, so a change is reported once and the next call sees only
        // later changes. The sets are locked one at a time, so a change arriving between the two
        // blocks may land in this delta or the next. When nothing changed, an update with both
        // arrays null is still returned.
        PositionSubscribeUpdate result = new PositionSubscribeUpdate();
        synchronized (newPos) {
            if(newPos.size() > 0) {
                result.newPositions = new PositionData[newPos.size()];
                result.newPositions = newPos.toArray(result.newPositions);
                newPos.clear();
            }
        }
        synchronized (updatedPos) {
            if(updatedPos.size() > 0) {
                result.changedPositions = new PositionData[updatedPos.size()];
                result.changedPositions = updatedPos.toArray(result.changedPositions);
                updatedPos.clear();
            }
        }
        // TODO:: Would be nice to return null if both were 0
        return result;
    }

    @Override
    public synchronized void dispose() {
        // Each account listener detaches its list listener and every per-position listener it
        // created.
        for(AccountPositionListener l : accountListeners.values()) {
            l.dispose();
        }
    }

    /**
     * Listens to updates about all postions in a single account 
     *
     */
    private class AccountPositionListener implements ListDataListener,Disposable {
        /**
         * All our postion listeners so we can remove them
         */
        ArrayList<SinglePositionListener> posListeners = new ArrayList<SinglePositionListener>();
        /**
         * Our positions for this account
         */
        ListModel positions;
        /**
         * The account we are subscribed to postons for
         */
        TraderAccount account;
        /**
         * Constructor
         * @param account TraderAccount to subscribe positions for
         */
        AccountPositionListener(TraderAccount account) {
            // Registers for list changes first, then queues every existing position as new and
            // listens to each one. Positions added later arrive through intervalAdded. Both paths
            // lock newPos, which getDeltaReply also locks while draining.
            this.account = account;
            this.positions = session.getOrderManager().getTradablesWithFilledOrders(account);
            positions.addListDataListener(this);
            synchronized (newPos) {
                for(int i=0; i < positions.getSize();i++) {
                    Tradable t = (Tradable)positions.getElementAt(i);
                    TraderPosition pos = t.getTraderPosition(account);
                    newPos.add(new PositionData(pos));
                    posListeners.add(new SinglePositionListener(pos));
                }
            }
        }
        
        /**
         * When new positions are added
         */
        @Override
        public void intervalAdded(ListDataEvent e) {
            synchronized (newPos) {
                // ListDataEvent indexes are inclusive at both ends, hence the <= bound.
                for(int i=e.getIndex0(); i <= e.getIndex1();i++) {
                    Tradable t = (Tradable)positions.getElementAt(i);
                    TraderPosition pos = t.getTraderPosition(account);
                    newPos.add(new PositionData(pos));
                    posListeners.add(new SinglePositionListener(pos));
                }
            }
        }

        /**
         * When positions close, we don't really do much here
         */
        @Override
        public void intervalRemoved(ListDataEvent e) {}
        
        /**
         * When positions are changed, we are not too concerned with this
         */
        @Override
        public void contentsChanged(ListDataEvent e) {}
        
        /**
         * Clean up everything we know
         */
        @Override
        public void dispose() {
            // Detaches from the position list, then from every tradable listener added for this
            // account.
            positions.removeListDataListener(this);
            for(SinglePositionListener l : posListeners) {
                l.dispose();
            }
        }
    }
    
    /**
     * Listens to updates and fill for a single TraderPosition
     *
     */
    private class SinglePositionListener implements TotalPositionListener,TraderPositionListener,Disposable {
        /**
         * Postion we are listening for changes to
         */
        TraderPosition position;
        /**
         * Constructor
         * @param pos TraderPosition we want to subscribe to
         */
        SinglePositionListener(TraderPosition pos) {
            position = pos;
            // Registers for both total and trader position changes on the tradable, scoped to this
            // position's trader account. dispose must remove both registrations.
            pos.getTradable().addTotalPositionListener(position.getTraderAccount(), this);
            pos.getTradable().addTraderPositionListener(position.getTraderAccount(), this);
        }
        /**
         * When the total position changes
         */
        @Override
        public void positionChanged() {
            synchronized (updatedPos) {
                // HashSet.add keeps an existing equal element, so removing first makes the newest
                // snapshot replace any earlier one that compares equal.
                updatedPos.remove(new PositionData(position));
                updatedPos.add(new PositionData(position));
            }
        }
        /**
         * When a fill comes in we don't need to fire out a sep update since the position data is changing
         */
        @Override
        public void newFill(Fill fill) {}
        
        /**
         * When the trader position is changed
         */
        @Override
        public void positionChanged(TraderPositionEvent evt) {
            synchronized (updatedPos) {
                // This is the same replace-with-latest step as the total position callback.
                updatedPos.remove(new PositionData(position));
                updatedPos.add(new PositionData(position));
            }
        }
        
        /**
         * Removes the listeners from the tradable
         */
        @Override
        public void dispose() {
            position.getTradable().removeTotalPositionListener(position.getTraderAccount(), this);
            position.getTradable().removeTraderPositionListener(position.getTraderAccount(), this);
        }
    }
}
