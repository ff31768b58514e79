/*
 * Mutable OrderInfo snapshot for conditional orders, built either by copying another OrderInfo or
 * from an OrderSpecification plus an id when an order is created. ConditionalOrder keeps a history
 * of these entries. To record a change it clones the newest entry, applies setters such as
 * setOrderState, setLots or setSequence, and pushes the clone to the front of the history. The
 * setters write the inherited fields directly, and setSequence only ever raises the sequence.
 */
package com.peltalor.tools.conditional.orderManager;

import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.InactiveType;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.context.SessionContext;

import java.util.Calendar;

import org.apache.log4j.Logger;

public class CoOrderInfo
        extends
            OrderInfo {
    
    private static final Logger logger = Logger.getLogger(CoOrderInfo.class);
    
    
    
    /**
     * Copies the listed fields from orderInfo and takes amendableFields from the argument; fields
     * not named here, such as reference, orderType, sequence and reason, are not taken from the
     * source.
     */
    public CoOrderInfo(OrderInfo orderInfo, int amendableFields) {
        startTime = orderInfo.getStartTime();
        orderState = orderInfo.getOrderState();
        lots = orderInfo.getLots();
        patsId = orderInfo.getPATSId();
        user = orderInfo.getUser();
        price = orderInfo.getPrice();
        traderAccount = orderInfo.getTraderAccount();
        filledLots = orderInfo.getFilledLots();
        timeExchangeAck = orderInfo.getTimeExchangeAck();
        timeHostReceived = orderInfo.getTimeHostReceived();
        timeExchangeReceived = orderInfo.getTimeExchangeReceived();
        openClose = orderInfo.getOpenClose();
        gtd = orderInfo.getGTD();
        exchangeOrderId = orderInfo.getExchangeOrderId();
        price2 = orderInfo.getPrice2();
        extraOrderFields = orderInfo.getExtraOrderFields();
        
        super.amendableFields = amendableFields;
    }
    
    /**
     * Builds the first history entry for a new order: the session supplies the user name, the
     * clock supplies the start time, and the specification supplies lots, prices, account and
     * type.
     */
    CoOrderInfo(OrderSpecification spec, String id, int amendableFields) {
        Session session = SessionContext.getSessionContext().getSession();
        
        Calendar cal = Calendar.getInstance();
        
        super.amendableFields = amendableFields;
        
        startTime = cal.getTime();
        // State 1 is one of the two states that ConditionalOrder.isWaitingFor treats as still
        // waiting.
        orderState = 1;
        lots = spec.getLots();
        patsId = id;
        user = session.getUserName();
        // The exchange order id starts out equal to the given id; setOrderId later changes only
        // patsId, not this field.
        exchangeOrderId = patsId;
        filledLots = 0;
        gtd = null;
        openClose = spec.getOpenClose();
        reference = spec.getReference();
        traderAccount = spec.getTraderAccount();
        price = spec.getPrice();
        price2 = spec.getPrice2();
        extraOrderFields = spec.getExtraOrderFields();
        orderType = spec.getOrderType();
    }
    
    public void setOrderState(int orderState) {
    	this.orderState = orderState;
    }
    
    public void setPrice(Price limitPrice) {
        price = limitPrice;
    }

    public void setPrice2(Price lossPrice) {
        price2 = lossPrice;
    }

    public void setLots(int lots) {
        this.lots = lots;
    }
    
    public void setFilledLots(int filledLots) {
        this.filledLots = filledLots;
    }
    
    public void setRef(String reference) {
        this.reference = reference;
    }
    
    public void setOpenClose(int openClose) {
        this.openClose = openClose;
    }
    
    /**
     * Example: with sequence 5, setSequence(3) leaves 5 and setSequence(7) stores 7, so entries
     * stamped by ConditionalOrder do not move backwards.
     */
    public void setSequence(long sequence) {
        if (sequence > this.sequence) {
            // modify sequence only if new sequence is greater than the previous
            this.sequence = sequence;
        }
    }
    
    /**
     * ConditionalOrder.setOrderState and setOrderId call this and mutate the result before adding
     * it to the history as a new entry.
     */
    public CoOrderInfo clone() {
        CoOrderInfo clone = (CoOrderInfo) super.clone();
        // the reason is not carried over to the clone
        clone.reason = null;
        return clone;
    }
    
    
    
    public void setTraderAccount(TraderAccount traderAccount) {
        this.traderAccount = traderAccount;
    }
    
    
    /* (non-Javadoc)
     * @see com.peltalor.api.OrderInfo#getIcebergAttributes()
     */
    public IcebergAttributes getIcebergAttributes() {
        //not supported
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.peltalor.api.OrderInfo#canDeactivate(com.peltalor.api.InactiveType)
     */
    public boolean canDeactivate(InactiveType type) {
        //not supported
        return false;
    }

    public void setOrderId(String orderId) {
        this.patsId = orderId;        
    }

    public void setReason(String s) {
        this.reason = s;        
        
    }

}
