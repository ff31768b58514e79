/*
 * Registers a synthetic bracket conditional order type on an exchange and builds BracketOrder
 * instances for it. addToExchange scans the exchange's order type list and adds this type only
 * when both stop and limit support are found. createOrder then wraps an order specification and
 * the CoOrderManager into a new BracketOrder.
 */
package com.peltalor.tools.conditional.bracket;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.tools.conditional.orderManager.CoOrderManager;
import com.peltalor.tools.conditional.orderManager.CoOrderType;
import com.peltalor.tools.conditional.orderManager.ConditionalOrder;

import java.beans.PropertyChangeListener;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class BracketOrderType extends CoOrderType{

    public static final String COPYRIGHT = "Copyright (c) Sample Vendor 2000-2005";
    public static final String ORDER_NAME = "Bracket#";

    private static Logger logger = Logger.getLogger(BracketOrderType.class);

    public BracketOrderType() {
        // The price types passed here are limit and stop, the same two kinds addToExchange
        // requires the exchange to support.
        super(ORDER_NAME, "CO", 10010, new OrderPriceType[]{OrderPriceType.LIMIT_PRICE, OrderPriceType.STOP_PRICE}, 1);
    }

    public ConditionalOrder createOrder(OrderSpecification spec, CoOrderManager mgr) {
        logger.debug("created Bracket Order");
        return new BracketOrder(spec, mgr);
    }



    @Override
    public void addToExchange(Exchange exchange ) {
        boolean limitsSupported=false;
        boolean stopSupported=false;


        // A null list logs an error and leaves the type unregistered. An empty list skips the loop
        // and also leaves it unregistered.
        ListModel orderTypes = exchange.getOrderTypes();
        if (orderTypes==null) {
            logger.error( "### !no order type for exchange " + exchange );
            return;
        }

        for (int i = 0; i < orderTypes.getSize(); i++) {
            OrderType orderType = (OrderType) orderTypes.getElementAt(i);
            // Stop support comes from BracketOrder.getStopType for the whole exchange, not from
            // the current element, so a non-null result sets the flag on the first pass.
            if (BracketOrder. getStopType( exchange )!=null)
                stopSupported=true;
            // Limit support needs at least one order type whose id is 2.
            if (orderType.getOrderTypeId()==2)
                limitsSupported=true;
            // Once both flags are set, the rest of the list need not be scanned.
            if (stopSupported&&limitsSupported)
                break;
        }
        // ensure we have limit and stop orders available on the exchange
        if (stopSupported&&limitsSupported)
            exchange.addSyntheticOrderType(this);
    }

    public ExpiryStatus getExpiryStatus() {
        return null;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {

    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {

    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {

    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {

    }

    public boolean isInactiveSupported() {
        return false;
    }
}
