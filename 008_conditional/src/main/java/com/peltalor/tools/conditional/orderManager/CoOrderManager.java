/*
 * Synthetic order manager for conditional orders, built against the current session's order
 * manager. The constructor registers the bracket type plus the order and position protection types
 * with that order manager, and adds the bracket type to each exchange from reference data. Place,
 * amend and cancel calls cast each order to ConditionalOrder, delegate to it and write an audit
 * record through CoMAuditor. Stop and activation requests are refused with an OrderException.
 * Protection listeners are held in a locked list and notified on the Swing event thread through
 * the fire methods.
 */
package com.peltalor.tools.conditional.orderManager;

import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.ProtectionListener;
import com.peltalor.api.ProtectionSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.SyntheticOrderManager;
import com.peltalor.api.TraderPosition;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.tools.conditional.CoMAuditor;
import com.peltalor.tools.conditional.bracket.BracketOrderType;
import com.peltalor.tools.conditional.protection.OrderProtectionOrderType;
import com.peltalor.tools.conditional.protection.PositionProtectionOrderType;
import com.peltalor.tools.conditional.protection.ProtectionOrder;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

public class CoOrderManager
        implements
            SyntheticOrderManager {
    
    /**
     * Only the bracket type goes in this list; the two protection types sit in their own fields
     * and are registered but not added to exchanges.
     */
    private ArrayList<CoOrderType> orderTypes = new ArrayList<CoOrderType>();
    private OrderManager orderManager;
    private OrderProtectionOrderType orderProtectionType;
    private PositionProtectionOrderType positionProtectionType;
    private Session session;
    
    /**
     * Needs a session in SessionContext before construction, since the order manager and the
     * reference data both come from it.
     */
    public CoOrderManager() {
        session = SessionContext.getSessionContext().getSession();
        orderManager = session.getOrderManager();
        loadOrderTypes();
    }
    
    private void loadOrderTypes(){
        orderTypes.add(new BracketOrderType());
        positionProtectionType = new PositionProtectionOrderType();
        orderProtectionType = new OrderProtectionOrderType();
        orderManager.registerSyntheticOrderManager(orderProtectionType,this);
        orderManager.registerSyntheticOrderManager(positionProtectionType,this);
        for (CoOrderType ot: orderTypes){
            orderManager.registerSyntheticOrderManager(ot,this);
            // Fetched inside the loop for each type; with no exchanges the type is registered but
            // added to none.
            ListModel exchanges = session.getRefDataManager().getExchanges();
            for (int i=0;i<exchanges.getSize();i++){
                Exchange e = (Exchange) exchanges.getElementAt(i);
                ot.addToExchange(e);
            }
        }
    }
    
    /**
     * Throws ClassCastException if the specification's type is not a CoOrderType. The audit runs
     * only after place returns, so an OrderException from place leaves no audit record.
     */
    public Order placeOrder(OrderSpecification orderSpecification) throws OrderException {
        CoOrderType orderType = (CoOrderType) orderSpecification.getOrderType();
        ConditionalOrder  order = orderType.createOrder(orderSpecification,this);
        order.place();
        CoMAuditor.auditPlace(order);
        return order;
    }
    
    /**
     * Places in list order; an exception stops the loop and propagates, leaving earlier orders
     * placed and discarding the partial result list. Null orders are skipped.
     */
    public List<Order> placeOrder(List<OrderSpecification> orderSpecifications) throws OrderException {
        ArrayList<Order> result = new ArrayList<Order>();
        for (OrderSpecification spec: orderSpecifications){
            Order order = placeOrder(spec);
            if (order != null)
                result.add(order);
        }
        return result;
    }
    
    
    /**
     * Audits after amending, so a failed amendment is not audited.
     */
    public void amend(Order order, OrderAmendment amendment) throws OrderException {
        ConditionalOrder co = (ConditionalOrder)order;
        co.amend(amendment);
        CoMAuditor.auditAmend(co);
    }
    
    public void amend(List<Order> orders, OrderAmendment amendment) throws OrderException {
        for (Order order: orders){
            amend(order,amendment);
        }
    }
    
    /**
     * Audits before cancelling, so the cancel is recorded even if co.cancel throws.
     */
    public void cancel(Order order) throws OrderException {
        ConditionalOrder co = (ConditionalOrder)order;
        CoMAuditor.auditCancel(co);
        co.cancel();
    }
    
    public void cancel(List<Order> orders) throws OrderException {
        for (Order order:orders){
            cancel(order);
        }
    }
    
    public void stop(Order order) throws OrderException {
        throw new OrderException("cannot stop this type of order");
    }

    public void stop(List<Order> list) throws OrderException {
        throw new OrderException("cannot stop those types of orders");
    }
    
    /**
     * The managed and amendableFields arguments are not used; the parent's own placeChildOrder
     * sets itself as the child's parent and places it.
     */
    public Order placeChildOrder(OrderSpecification orderSpecification, Order parent, boolean managed, int amendableFields) throws OrderException {
        ConditionalOrder co = (ConditionalOrder)parent;
        return co.placeChildOrder(orderSpecification);
    }
    
    public Order getProtectionOrder(Order order) {
        return orderProtectionType.getProtectionOrder(order);
    }
    
    public Order protect(TraderPosition position, ProtectionSpecification pSpec) throws OrderException {
        
        
        // The tradable and account come from the position and the order type is the position
        // protection type; the other arguments stay null or fixed.
        OrderSpecification spec = new OrderSpecification(null,position.getTradable(),position.getTraderAccount(),positionProtectionType,null,null,0,false,1,null,"position protection");
        
        ConditionalOrder protection = positionProtectionType.createOrder(spec,pSpec,this);
        
        
        protection.place();
        // Unlike placeOrder, this also adds the placed protection order to the session order
        // manager.
        orderManager.addSyntheticOrder(protection);
        CoMAuditor.auditPlace(protection);
        return protection;
    }
    
    public Order getProtectionOrder(TraderPosition pos) {
        return positionProtectionType.getProtectionOrder(pos);
    }
    
    /**
     * Returns null for any order that is not a ProtectionOrder, including null.
     */
    public ProtectionSpecification getProtectionSpecification(Order protectionOrder) {
        if (protectionOrder instanceof ProtectionOrder){
            return ((ProtectionOrder) protectionOrder).getProtectionSpecification();
        }
        return null;
    }
    
    /**
     * An order that is not a ProtectionOrder is ignored without an exception.
     */
    public void amendProtectionSpecification(Order protection, ProtectionSpecification spec) throws OrderException {
        if (protection instanceof ProtectionOrder){
            ((ProtectionOrder) protection).setProtectionSpecification(spec);
        }
    }
    
    /**
     * Guarded by its own lock in add, remove and each fire method, so registration from other
     * threads waits while a notification loop runs.
     */
    private final List<ProtectionListener> listeners = new ArrayList<ProtectionListener>();
    
    public void addProtectionListener(ProtectionListener listener) {
        synchronized (listeners){
            listeners.add(listener);
        }
    }
    
    public void removeProtectionListener(ProtectionListener listener) {
        synchronized(listeners){
            listeners.remove(listener);
        }
    }
    
    /**
     * Each fire method defers the callbacks with invokeLater, so listeners run on the Swing event
     * thread after the caller returns, using the position and orders captured at call time.
     */
    public void firePositionProtected(final TraderPosition position, final Order protection){
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                synchronized (listeners) {
                    for (ProtectionListener l: listeners){
                        l.positionProtected(position,protection);
                    }
                }
            }
        });
        
    }
    
    public void firePositionUnprotected(final TraderPosition position) {
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                synchronized (listeners) {
                    for (ProtectionListener l: listeners){
                        l.positionUnprotected(position);
                    }
                }
            }
        });
    }
    
    public void fireOrderProtected(final Order order, final Order protection) {
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                synchronized (listeners) {
                    for (ProtectionListener l: listeners){
                        l.orderProtected(order,protection);
                    }
                }
            }
        });
    }
    
    public void fireOrderUnprotected(final Order order) {
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                synchronized (listeners) {
                    for (ProtectionListener l: listeners){
                        l.orderUnprotected(order);
                    }
                }
            }
        });
    }

    
    public Order setOrderActive(Order order, boolean active) throws OrderException {
        throw new OrderException("Activation/Deactivation is not supported for this type of order");
    }
    
    
}
