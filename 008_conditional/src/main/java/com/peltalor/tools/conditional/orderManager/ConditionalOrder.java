/*
 * Base class for conditional orders. Each order keeps a history of CoOrderInfo entries with the
 * newest at index 0. A state or id change clones the newest entry, stamps it with the largest
 * sequence number the subclass offers, pushes it to the front and fires property change events.
 * Fills of child orders passed to listenForFills are copied into this order's own fill list until
 * the child completes. Subclasses supply place, amend, cancel, the audit text and the candidate
 * sequence numbers.
 */
package com.peltalor.tools.conditional.orderManager;

import com.peltalor.api.BuySell;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.generalgui.ui.context.SessionContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public abstract class ConditionalOrder
        implements
            Order,
            ExpiryDelegate {
    
    public static enum ActionState {
        NOT_PENDING, QUEUED, SENT
    };
    

    /**
     * Created on first use by getPropertyChangeSupport; always go through that getter, since this
     * field may still be null.
     */
    private PropertyChangeSupport propertyChangeSupport;
    
    
    
    protected OrderSpecification spec;    
    
    /**
     * Newest entry at index 0; the constructor seeds one entry, so getOrderInfo has an element
     * from the start.
     */
    private DefaultListModel history = new DefaultListModel();
    /**
     * Only grows: ChildFillListener appends each fill added to a watched child and ignores
     * removals.
     */
    protected DefaultListModel fills = new DefaultListModel();
    protected OrderManager orderManager;
    private ChildFillListener childFillListener = new ChildFillListener();
    private Date timeEntered = null;

    private ExpiryStatus expiryStatus = ExpiryStatus.VALID;
    

    
    public ExpiryDelegate.Zombie zombie;
    /**
     * Starts at -1; within this class it is only raised, by setTheLargestSequenceNumber.
     */
    protected long sequenceNumber = -1;
    
    /**
     * Keeps the maximum of the current value and the array. Example: current 4 and {2, 9, 7} give
     * 9; current 10 with the same array keeps 10; an empty array changes nothing.
     */
    private void setTheLargestSequenceNumber (long[] seqNo){
        long temp = sequenceNumber;
        for (long checkNo : seqNo){
            if (checkNo > temp )
                temp = checkNo;
        }
        sequenceNumber = temp;
    }

    protected CoOrderManager manager;
    
    private Order parent;

    /**
     * The initial CoOrderInfo is built from spec and orderId first, so history is not empty when
     * getOrderInfo is first called.
     */
    public ConditionalOrder(OrderSpecification spec, String orderId, CoOrderManager manager, int amendableFields) {
        this.spec = spec;
        
        this.history.addElement(new CoOrderInfo(spec, orderId, amendableFields));
        
        orderManager = SessionContext.getSessionContext().getSession().getOrderManager();
        
        this.manager = manager;
    }
    
    /**
     * Reads the previous entry before inserting, so the orderInfo event carries both the old and
     * the new entry. timeEntered comes from the first added entry with a non-null time and is not
     * changed after that; the seed entry from the constructor does not count.
     */
    protected void addOrderInfo(CoOrderInfo orderInfo) {
        
        OrderInfo old = getOrderInfo();
        
        history.add(0, orderInfo);
        
        if (timeEntered == null && orderInfo.getTime() != null) {
            timeEntered = orderInfo.getTime();
        }
        
        this.getPropertyChangeSupport().firePropertyChange("orderInfo", old, orderInfo);
    }
    
    public OrderType getOrderType() {
        return spec.getOrderType();
    }
    
    public Tradable getTradable() {
        return spec.getTradable();
    }
    
    public Order getParentOrder() {
        return this.parent;
    }
    
    public OrderInfo getOrderInfo() {
        return (OrderInfo) history.getElementAt(0);
    }
    
    public BuySell getBuySell() {
        return spec.getBuySell();
    }
    
    public ListModel getOrderHistory() {
        return history;
    }
    
    public ListModel getFills() {
        return fills;
    }
    
    public boolean isChecked() {
        return false;
    }
    
    public boolean isManaged() {
        return true;
    }
    
    public boolean isHidden() {
        return false;
    }
    
    
    /**
     * Nothing happens when the state is unchanged, even if lots or filledLots differ. Otherwise
     * the sequence is refreshed first so the clone can be stamped with it, and the orderInfo event
     * fires before the state event.
     */
    protected void setOrderState(int orderState,int lots, int filledLots) {
        int old = getOrderInfo().getOrderState();
        if (old != orderState) {
            setTheLargestSequenceNumber (getAllSequenceNumbersThatCouldBeUsed());           
            CoOrderInfo orderInfo = (CoOrderInfo) getOrderInfo();
            orderInfo = orderInfo.clone();
            orderInfo.setOrderState(orderState);
            orderInfo.setLots(lots);
            orderInfo.setFilledLots(filledLots);
            orderInfo.setSequence(sequenceNumber);
            addOrderInfo(orderInfo);
            getPropertyChangeSupport().firePropertyChange("state", old, orderState);
        }
    }
   

    protected void setOrderState(int orderState) {
        int old = getOrderInfo().getOrderState();
        if (old != orderState) {
            setTheLargestSequenceNumber (getAllSequenceNumbersThatCouldBeUsed());           
            CoOrderInfo orderInfo = (CoOrderInfo) getOrderInfo();
            orderInfo = orderInfo.clone();
            orderInfo.setOrderState(orderState);
            orderInfo.setSequence(sequenceNumber);
            addOrderInfo(orderInfo);
            getPropertyChangeSupport().firePropertyChange("state", old, orderState);        
        }
    }
    
    /**
     * The current id must not be null, since equals is called on it. Only patsId changes on the
     * new entry, and the event name is patsID.
     */
    protected void setOrderId(String orderId) {
        String old = getOrderInfo().getPATSId();
        if (!old.equals(orderId)) {
            setTheLargestSequenceNumber (getAllSequenceNumbersThatCouldBeUsed());           
            CoOrderInfo orderInfo = (CoOrderInfo) getOrderInfo();
            orderInfo = orderInfo.clone();
            orderInfo.setOrderId(orderId);
            orderInfo.setSequence(sequenceNumber);
            addOrderInfo(orderInfo);
            getPropertyChangeSupport().firePropertyChange("patsID", old, orderId);        
        }
    }
    
    /**
     * Null counts as not waiting; states 1 and 2 count as waiting.
     */
    protected boolean isWaitingFor(Order order){
        if (order==null)
            return false;
        return order.getOrderInfo().getOrderState() == 2 || order.getOrderInfo().getOrderState() == 1;
    }
    
    
    public abstract void place() throws OrderException;
    
    public abstract void amend(OrderAmendment amendment) throws OrderException;
    
    public abstract void cancel() throws OrderException;
    
    public boolean isDrillable() {
        return false;
    }
    
    public void addPropertyChangeListener(PropertyChangeListener l) {
        getPropertyChangeSupport().addPropertyChangeListener(l);
    }
    
    
    public void addPropertyChangeListener(String name, PropertyChangeListener l) {
        getPropertyChangeSupport().addPropertyChangeListener(name, l);
    }
    

    
    public void removePropertyChangeListener(PropertyChangeListener l) {
        getPropertyChangeSupport().removePropertyChangeListener(l);
    }
    

    
    public void removePropertyChangeListener(String name, PropertyChangeListener l) {
        getPropertyChangeSupport().removePropertyChangeListener(name, l);
    }
    
    protected PropertyChangeSupport getPropertyChangeSupport() {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        return propertyChangeSupport;
    }
    
    
    /**
     * Candidates merged into sequenceNumber before each new history entry; returning an empty
     * array keeps the current value.
     */
    protected abstract long[] getAllSequenceNumbersThatCouldBeUsed ();
    
    /**
     * The parent link is set before place, so the child can see its parent while placing. The
     * child's fills are not copied unless the subclass also calls listenForFills.
     */
    public ConditionalOrder  placeChildOrder(OrderSpecification spec) throws OrderException {
        CoOrderType orderType = (CoOrderType) spec.getOrderType();
        ConditionalOrder  child = orderType.createOrder(spec,this.manager);
        child.parent = this;
        child.place();
        return child;
    }
    
    protected void listenForFills(Order order){
        childFillListener.listenToOrder(order);
    }
    
    
    /**
     * One instance serves all watched children; it listens to each child's fills and to its state
     * property.
     */
    private class ChildFillListener implements ListDataListener , PropertyChangeListener {

        
        public void intervalAdded(ListDataEvent e) {
            ListModel m = (ListModel) e.getSource();
            // Index0 and index1 are inclusive: an event for rows 3 to 4 copies two fills, in list
            // order.
            for (int i = e.getIndex0(); i <= e.getIndex1(); i++){
                Fill f = (Fill) m.getElementAt(i);
                fills.addElement(f);
            }
        }
        
        public void intervalRemoved(ListDataEvent e) {
        } 
        
        public void contentsChanged(ListDataEvent e) {
        };

        /**
         * Registered only for the state property; once the child reports completed, both listeners
         * are removed and no later fills are copied.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            Order order = (Order)evt.getSource();
            if (order.getOrderInfo().isCompleted()){
                order.removePropertyChangeListener(this);
                order.getFills().removeListDataListener(this);
            }
        }
        
        public void listenToOrder(Order order){
            // An already completed order is not watched, and fills present before this call are
            // not copied; only later additions are.
            if (!order.getOrderInfo().isCompleted()){
                order.getFills().addListDataListener(this);
                order.addPropertyChangeListener("state", this);
            }
        }
    }
    
    public Date getTimeEntered(){
        return timeEntered;
    }
    
    
    public abstract String auditString();
    
    public boolean isExternallyPlaced(){
        return false;
    }



    public char getApim() {
        return 0;
    }



    public boolean isPrincipalLegOrder() {
        return false;
    }
    
    public ExpiryStatus getExpiryStatus() {
        return expiryStatus;
    }
    
    /**
     * Ignores null and unchanged statuses, and once the status is PURGED it stays fixed. Moving to
     * EXPIRED registers the order with the session before the ExpiryStatus event fires.
     */
    public void setExpiryStatus(ExpiryStatus expStatus) {
        if (expStatus != null && expStatus != expiryStatus && 
        		expiryStatus != ExpiryStatus.PURGED) {            
            ExpiryStatus oldStatus = expiryStatus;
            expiryStatus = expStatus;
            if (expStatus == ExpiryStatus.EXPIRED) {
                SessionContext.getSessionContext().getSession().registerExpired(this);
            }
            getPropertyChangeSupport().firePropertyChange("ExpiryStatus", oldStatus, expiryStatus);
        } 
    }
    
    public void setZombie(ExpiryDelegate.Zombie z) {
        zombie = z;        
    }
    
    /**
     * Removes this order from the session order manager fetched in the constructor.
     */
    public void removeExpired() {
        this.orderManager.removeOrder(this);
    }
    
    public String toString() {
        OrderInfo oi = getOrderInfo();
        return oi != null ? oi.getPATSId() : "Conditional Order - No order info";        
    }



}
