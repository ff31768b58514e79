/*
 * Builds readable audit lines for conditional order events (place, amend, cancel) and for raw
 * price events, and hands each finished line to AuditWriter. Each public audit method starts from
 * a header (stdHeader, plus the order id from getConditionalOrderInfo for conditional orders),
 * adds event text and delimiters, and then calls the private auditThis(String). The helpers
 * getBasicOrderInformation, getAdvancedOrderInformation and getFormattedOrderAmendmentString
 * render order fields, each preceded by getSpace() padding, with getDelimiters() markers between
 * sections. The class holds no mutable state.
 */
package com.peltalor.tools.conditional;

import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.tools.conditional.orderManager.ConditionalOrder;
import com.peltalor.util.audit.AuditWriter;

import java.util.Iterator;
import java.util.List;

public final class CoMAuditor {

    /**
     * Padding that getSpace() returns and that goes before every labelled field, so changing it
     * changes the layout of every audit line.
     */
    public static final String tabs = "     ";
    /**
     * Prefix for lines built by getConditionalOrderInfo, by the plain-order branch of auditPlace,
     * and by auditPriceEvent.
     */
    public static final String stdHeader = "[ConditionalOrderManager] ";
    public static final String trailingHeader = "[TrailingStop] ";
    public static final String protectionProfitHeader = "[Protection (Profit)] ";
    public static final String protectionLossHeader = "[Protection (Loss)] ";
    public static final String protectionHeader = "[Protection] ";

    /**
     * Event codes that choose the branch in auditThis(ConditionalOrder, String, int); any other
     * value writes the message unchanged.
     */
    public static final int PLACE = 1;
    public static final int AMEND = 2;
    public static final int CANCEL = 3;

    /**
     * A ConditionalOrder gets its header from getConditionalOrderInfo, which already ends in
     * "---". Any other order gets stdHeader plus " Order order id " and its PATS id. The direct
     * sub orders are then listed after the header.
     */
    public static void auditPlace(Order activeCo) {
        StringBuffer auditedElements;
        if (activeCo instanceof ConditionalOrder) {
            auditedElements = new StringBuffer(CoMAuditor.getConditionalOrderInfo((ConditionalOrder) activeCo));
        } else {
            auditedElements = new StringBuffer(CoMAuditor.stdHeader);
            auditedElements.append(" Order order id ").append(activeCo.getOrderInfo().getPATSId());
        }

        // show the direct sub orders of this order
        List subOrders = activeCo.getSubObjects();
        // The count comes from getSubObjectCount and not from the list size, and the list is only
        // walked when that count is above zero.
        int cntr = activeCo.getSubObjectCount();

        if (cntr > 0) {
            auditedElements.append(" has ").append(cntr).append(" sub orders");
            // cntr is reused as the running index of Order sub objects. Elements that are not
            // Orders are skipped and take no index, so a list [Order, String, Order] prints
            // subOrder[0] and subOrder[1].
            cntr = 0;
            for (Iterator iter = subOrders.iterator(); iter.hasNext(); ) {
                Object elem = iter.next();
                if (elem instanceof Order) {
                    Order subOrder = (Order) elem;
                    // Each entry is "--- subOrder[n] ID <id>", then the basic info, then "---" and
                    // padding to separate it from the next entry.
                    auditedElements.append("--- subOrder[").append(cntr).append("] ID ").append(subOrder.getOrderInfo
                            ().getPATSId());
                    auditedElements.append(getBasicOrderInformation(subOrder)).append(CoMAuditor.getDelimiters()).append(CoMAuditor
                            .getSpace());
                    cntr++;
                }
            }
        } else {
            // Makes the line say so explicitly when there is nothing to list.
            auditedElements.append(" currently no sub orders to audit");
        }

        auditThis(auditedElements.toString());
    }

    /**
     * Uses the order's own auditString() as the detail text.
     */
    public static void auditCancel(ConditionalOrder co) {
        CoMAuditor.auditCancel(co, co.auditString());
    }

    /**
     * Layout is header, " this order is being cancelled ", padding, then the audit text. Unlike
     * auditAmend, no extra delimiter follows the phrase.
     */
    public static void auditCancel(ConditionalOrder co, String audit) {
        StringBuffer auditedElements = new StringBuffer(CoMAuditor.getConditionalOrderInfo(co));
        auditedElements.append(" this order is being cancelled ");
        auditedElements.append(CoMAuditor.getSpace()).append(audit);

        auditThis(auditedElements.toString());
    }

    public static void auditAmend(ConditionalOrder co) {
        CoMAuditor.auditAmend(co, co.auditString());
    }

    public static void auditAmend(ConditionalOrder co, String audit) {
        StringBuffer auditedElements = new StringBuffer(CoMAuditor.getConditionalOrderInfo(co));
        auditedElements.append(" this order is being amended ").append(CoMAuditor.getDelimiters());
        auditedElements.append(CoMAuditor.getSpace()).append(audit);

        auditThis(auditedElements.toString());
    }

    /**
     * The single point where any audit line reaches AuditWriter.push.
     */
    private static void auditThis(String audit) {
        AuditWriter.push(audit);
    }

    /**
     * Adds only stdHeader, so price events share the manager's prefix but carry no order detail.
     */
    public static void auditPriceEvent(String inputLine) {
        inputLine = CoMAuditor.stdHeader + inputLine;
        CoMAuditor.auditThis(inputLine);
    }

    /**
     * For PLACE, msg is ignored and auditPlace builds the text from the order itself. The default
     * branch writes msg with no header.
     */
    public static void auditThis(ConditionalOrder order, String msg, int type) {
        switch (type) {
            case PLACE:
                CoMAuditor.auditPlace(order);
                break;
            case AMEND:
                CoMAuditor.auditAmend(order, msg);
                break;
            case CANCEL:
                CoMAuditor.auditCancel(order, msg);
                break;
            default:
                CoMAuditor.auditThis(msg);
                break;
        }
    }

    /**
     * A null order yields "", so callers can append the result without checking. The contract is
     * rendered as exchange\commodity\date: the Java literal "\\" is one backslash.
     */
    public static String getBasicOrderInformation(Order order) {
        if (order == null) {
            return "";
        }
        StringBuffer orderInfo = new StringBuffer();
        orderInfo.append(CoMAuditor.getSpace()).append("Contract: ").append(order.getTradable().getExchange().getName());
        orderInfo.append("\\").append(order.getTradable().getCommodity().getName());
        orderInfo.append("\\").append(order.getTradable().getDate());
        orderInfo.append(CoMAuditor.getSpace()).append("Exchange ID: ").append(order.getOrderInfo().getExchangeOrderId());
        orderInfo.append(CoMAuditor.getSpace()).append("PATS ID: ").append(order.getOrderInfo().getPATSId());
        orderInfo.append(CoMAuditor.getSpace()).append("Type: ").append(order.getOrderType().getOrderType());
        orderInfo.append(CoMAuditor.getSpace()).append("Price: ").append(order.getOrderInfo().getPrice());
        orderInfo.append(CoMAuditor.getSpace()).append("Lots: ").append(order.getOrderInfo().getLots());
        orderInfo.append(CoMAuditor.getSpace()).append("isCancelled: ").append(order.getOrderInfo().isCancelled());
        // isFilled is true whenever working lots are 0, whatever isCancelled says. For example, 0
        // working lots prints true even for a cancelled order.
        orderInfo.append(CoMAuditor.getSpace()).append("isFilled: ").append(order.getOrderInfo().getWorkingLots() == 0);
        return orderInfo.toString();
    }

    /**
     * Extends the basic info with fill and activity fields. For null, the basic helper already
     * gave "", so the early return yields "".
     */
    public static String getAdvancedOrderInformation(Order order) {
        StringBuffer orderInfo = new StringBuffer(getBasicOrderInformation(order));

        if (order == null) {
            return orderInfo.toString();
        }

        orderInfo.append(CoMAuditor.getSpace()).append("Filled Lots: ").append(order.getOrderInfo().getFilledLots());
        orderInfo.append(CoMAuditor.getSpace()).append("Working Lots: ").append(order.getOrderInfo().getWorkingLots());
        // IsActive is printed as the negation of isLocalInactive.
        orderInfo.append(CoMAuditor.getSpace()).append("IsActive: ").append(!order.getOrderInfo().isLocalInactive());
        return orderInfo.toString();
    }

    /*
     * return a string containing the relevant information about the order,
     * irrespective of the actual conditional order proper this is little more
     * than a simple wrapper function to allow us to provide consistency
     */
    public static String getConditionalOrderInfo(ConditionalOrder co) {
        StringBuffer ccc = new StringBuffer(CoMAuditor.stdHeader);
        // The header stdHeader ends with a space and this text starts with one, and the result
        // ends with "---". For id 42 it reads "[ConditionalOrderManager]  ConditionalOrder order
        // id 42---".
        ccc.append(" ConditionalOrder order id ").append(co.getOrderInfo().getPATSId()).append(CoMAuditor.getDelimiters());
        return ccc.toString();
    }

    public static String getSpace() {
        return CoMAuditor.tabs;
    }

    public static String getDelimiters() {
        return "---";
    }

    /**
     * The amendment fields sit between two "---" markers, each field with padding before it. om is
     * dereferenced directly, so a null amendment throws NullPointerException.
     */
    public static String getFormattedOrderAmendmentString(OrderAmendment om) {
        StringBuffer result = new StringBuffer(CoMAuditor.getDelimiters());
        result.append(CoMAuditor.getSpace()).append("Lots: ").append(om.getLots());
        result.append(CoMAuditor.getSpace()).append("Open/Close: ").append(om.getOpenClose());
        result.append(CoMAuditor.getSpace()).append("Price: ").append(om.getPrice());
        result.append(CoMAuditor.getSpace()).append("Price 2: ").append(om.getPrice2());
        result.append(CoMAuditor.getSpace()).append("Price 3: ").append(om.getPrice3());
        result.append(CoMAuditor.getSpace()).append("Reference: ").append(om.getReference());
        result.append(CoMAuditor.getSpace()).append("Start Time: ").append(om.getStartTime());
        result.append(CoMAuditor.getSpace()).append("Ticks off market: ").append(om.getTicksOffMarket());
        result.append(CoMAuditor.getSpace()).append("Trader Account: ").append(om.getTraderAccount());
        result.append(CoMAuditor.getDelimiters());
        return result.toString();
    }
}
