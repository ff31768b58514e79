/*
 * Aggregates the orders at one price on one side, gathered from one or more OrderPositionEntry
 * objects. After entries are added, calculateValues must run to refresh the derived state. That
 * state covers this side's lot totals, the per-account totals, a colour taken from a PRISM or BEP
 * strategy, a hung flag, and whether order kinds are mixed, which calls for a dashed line. The
 * getters return only the values from the last calculation. RflrModel supplies the side-wide
 * locks, the order handler used for cancelling and the limit-of-stop-limit test.
 */
package com.peltalor.tools.reflector.model;

import com.peltalor.api.BEPStrategy;
import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderPositionEntry;
import com.peltalor.api.Price;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismStrategy;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ListModel;

public class OrderStateHolder {

    public static final String COPYRIGHT = "Copyright (c) Peltalor UK Limited 2000-2005";

    /**
     * A set, so adding the same entry twice counts its lots only once.
     */
    HashSet<OrderPositionEntry> entries = new HashSet<OrderPositionEntry>();
    boolean isBuy;
    String priceString;
    Price price;
    Color color = null;
    boolean isHung = false;
    boolean needADashedLine = false;
    int workingLots = 0;
    int stopLots = 0;
    int partFilledLots = 0;
    RflrModel model;
    /**
     * This holder's own lock, which isLocked consults before the model's side-wide lock.
     */
    private boolean isLocked;

    private int accountWorkingBuys = 0, accountWorkingSells = 0;
    private int accountStopBuys = 0, accountStopSells = 0;
    private int accountPartFilledBuys = 0, accountPartFilledSells = 0;

    public OrderStateHolder(Price price, String priceString, boolean isBuy, OrderPositionEntry p, RflrModel model) {
        this.model = model;
        this.price = price;
        if (p != null) {
            entries.add (p);
        }
        this.isBuy = isBuy;
        this.priceString = priceString;

    }

    /**
     * Clears every derived field first, so repeated calls never accumulate. The first pass walks
     * each order up to its root parent to classify it, and the second pass sums the lots per
     * entry.
     */
    public void calculateValues() {
        isHung = false;
        boolean weHaveAPrism = false;
        boolean weHaveANonPrism = false;
        boolean weHaveABEP = false;
        Vector prismIDs = new Vector(); //A list of all the Tradable IDs for Prisms. These should all be different
        Vector bepIDs = new Vector(); //A list of all the Tradable IDs for BEPs. These should all be different
        color = null;
        needADashedLine = false;
        partFilledLots = 0;
        stopLots = 0;
        workingLots = 0;
        accountWorkingBuys = 0;
        accountWorkingSells = 0;
        accountStopBuys = 0;
        accountStopSells = 0;
        accountPartFilledBuys = 0;
        accountPartFilledSells = 0;
        for (OrderPositionEntry p : entries) {
            ListModel lm = p.getOrders();
            for (int i = 0; i < lm.getSize(); i++) {
                Order order = (Order) lm.getElementAt(i);
                //We run up to the oldest parent order so we can compare names and order types
                Order parentOrder = order;
                while (parentOrder.getParentOrder() != null) {
                    parentOrder = parentOrder.getParentOrder();
                }

                // This branch counts only orders on this holder's side and tests working lots on
                // the order itself. A PRISM order with no working lots falls through to the tests
                // below.
                if (parentOrder instanceof PrismOrder && order.getOrderInfo().getWorkingLots() > 0) {
                    if (isBuy == (order.getBuySell() == BuySell.BUY)) {
                        if ( ( (PrismOrder) parentOrder).isPrismHung()) {
                            isHung = true;
                        }
                        //a second, different PRISM counts as another order type
                        if (weHaveAPrism) {
                            if (!prismIDs.contains(parentOrder.getTradable().getCode())) {
                                prismIDs.add(parentOrder.getTradable().getCode());
                                weHaveANonPrism = true; //Means we have at least two different order types
                            }
                        }
                        else {
                            prismIDs.add (parentOrder.getTradable().getCode());
                            weHaveAPrism = true;
                        }

                        // Each qualifying PRISM overwrites the colour, so the last one wins. A BEP
                        // below sets the colour only when none is set yet.
                        color = ( (PrismStrategy) parentOrder.getTradable()).getColour();
                    }
                }
                //BEP orders (type id 10013) are tracked the same way
                else if ( parentOrder.getOrderType().getOrderTypeId() == 10013 && parentOrder.getOrderInfo().getWorkingLots() > 0) {
                    // Unlike the PRISM branch, this branch does not check the side, and it reads
                    // working lots from the root parent.
                    if (weHaveABEP) {
                        if (!bepIDs.contains(parentOrder.getTradable().getCode())) {
                            bepIDs.add(parentOrder.getTradable().getCode());
                            weHaveANonPrism = true; //means we have two different order types
                        }
                    }
                    else {
                        bepIDs.add(parentOrder.getTradable().getCode());
                        weHaveABEP = true;
                    }
                    if (color == null) {
                        color = ( (BEPStrategy) parentOrder.getTradable()).getSpec().getColor();
                    }
                }
                else if (!order.getOrderInfo().isCompleted()) {
                    // Any other uncompleted order counts as a plain order kind.
                    weHaveANonPrism = true;
                }
            }

        }

        // Example: one working PRISM plus one uncompleted plain order sets weHaveAPrism and
        // weHaveANonPrism, so a dashed line is needed. Two orders under the same PRISM tradable
        // code add nothing, and it stays false.
        if (weHaveAPrism && weHaveANonPrism || weHaveABEP && weHaveANonPrism || weHaveAPrism&&weHaveABEP) {
            needADashedLine = true;
        }

        for (OrderPositionEntry p : entries) {

            // These totals cover this side only. calcAccountWorkingLots adds both sides, and the
            // getOwn getters pick one side later.
            stopLots += isBuy ? p.getStopBuys() : p.getStopSells();
            workingLots += isBuy ? p.getWorkingBuys() : p.getWorkingSells();
            partFilledLots += isBuy ? p.getPartFilledBuys() : p.getPartFilledSells();

            calcAccountWorkingLots(p, isBuy);

        }
    }

    /**
     * Adds the entry's lots to the per-account totals, which calculateValues clears before its
     * loop, so they sum every entry.
     */
    private void calcAccountWorkingLots(OrderPositionEntry p, boolean isBuy) {
        model.getOrderHandler().getSelectedAccount().getShortDisplayName();

        if (p != null) {
            accountStopBuys += p.getStopBuys();
            accountStopSells += p.getStopSells();
            accountPartFilledBuys += p.getPartFilledBuys();
            accountPartFilledSells += p.getPartFilledSells();

            accountWorkingBuys += p.getWorkingOrderQuantity(true);
            accountWorkingSells += p.getWorkingOrderQuantity(false);
        }
    }

    private boolean isSameTradedAccount(String selectedAccount, OrderInfo o) {
        return selectedAccount.equalsIgnoreCase(o.getTraderAccount().getShortDisplayName());
    }

    public void add(OrderPositionEntry p) {
        // Null is ignored. Derived values stay unchanged until calculateValues runs again.
        if ((p == null) == false) {
            entries.add(p);
        }
    }

    public boolean needToDrawADashedLine() {
        return needADashedLine;
    }

    public boolean isLocked() {

        // An empty holder is always unlocked. Otherwise its own flag decides first, then the
        // model's lock for this side.
        if (entries.size() == 0)
            return false; //Since non selected are always unlocked

        if (isLocked)
            return true;

        if (isBuy)
            return model.isBidOrderStateLocked();
        else
            return model.isOfferOrderStateLocked();

    }

    public boolean isHung() {
        return isHung;
    }

    public Color getColor() {
        return color;
    }

    public void setLocked (boolean locked) {
        this.isLocked = locked;
    }

    public Price getPrice() {
        return price;
    }

    public String getPriceString() {
        return priceString;
    }

    public int getWorkingLots() {
        return workingLots;
    }

    public int getStopLots() {
        return stopLots;
    }

    public int getPartFilledLots() {
        return partFilledLots;
    }

    /**
     * The getOwn getters return the per-account totals for this holder's side.
     */
    public int getOwnWorkingLots() {
        return isBuy ? accountWorkingBuys: accountWorkingSells;
    }

    public int getOwnStopLots() {
        return isBuy ? accountStopBuys: accountStopSells;
    }

    public int getOwnPartFilledLots() {
        return isBuy ? accountPartFilledBuys: accountPartFilledSells;
    }

    public BuySell getSide() {
        return isBuy ? BuySell.BUY: BuySell.SELL;
    }

    public ArrayList<Order> getOrders () {
        ArrayList<Order> result = new ArrayList<Order>();
        // Returns null when there are no entries. With entries it returns a fresh list of this
        // side's uncompleted orders, which may be empty.
        if (entries.size() == 0)
            return null; //We don't have any entries

            for (OrderPositionEntry entry : entries) {
                ListModel orders = entry.getOrders();
                for(int i=0; i<orders.getSize(); i++) {
                    Order order = (Order)orders.getElementAt(i);
                    boolean side = order.getBuySell() == getSide();
                    if (side && !order.getOrderInfo().isCompleted())
                        result.add(order);
                }
            }
        return result;
    }

    public void setPriceString(String price) {
        this.priceString = price;
    }

    public boolean isLimitOfStopLimit() {
        return model.isLimitOfStopLimit(price, isBuy);
    }

    /**
     * Issues one cancel per entry price for this side, using the model's tradable and the selected
     * account. An OrderException stops the loop, and later entries are left uncancelled.
     */
    public void cancelOrders(Component component) throws OrderException {
        BuySell b = BuySell.SELL;
        if(isBuy) b= BuySell.BUY;

        for (OrderPositionEntry entry : entries) {
            model.getOrderHandler().cancelOrders(b, model.getTradable(), entry.getPrice(), model.getOrderHandler().getSelectedAccount(),component);
        }
    }

    public OrderStateHolder clone() {
        // The copy shares the same entry objects and starts with its own lock flag cleared. It
        // recalculates at once, so its getters are ready to use.
        OrderStateHolder result = new OrderStateHolder(price, priceString, isBuy, null, model);
        for (OrderPositionEntry entry : entries) {
            result.add (entry);
        }
        result.calculateValues();
        return result;
    }
}
