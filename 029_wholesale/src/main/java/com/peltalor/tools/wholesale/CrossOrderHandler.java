/*
 * Places orders, sending cross order specifications through a fat-finger check, confirmation and a
 * loop that tests the requested price against the selected tradable's bid and offer before the
 * order is placed. When a resting price blocks the cross, checkCross stores it in crossCheckPrice,
 * and CrossCheckDialog reads it back through getCheckCrossPrice to explain the refusal. The user
 * can retry the check, override it, cancel, or ask to be notified. Notify registers a listener
 * that re-runs the check on every price change of the tradable, fires crossReady once the cross
 * clears, and then unregisters itself.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.CrossOrderSpecification;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Session;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderConfirmation;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Component;
import java.awt.Frame;

import org.apache.log4j.Logger;

public class CrossOrderHandler  extends WholeSaleOrderHandler implements CrossCheckDialog.CrossPriceSource {

    public static final String CROSS_READY_PROPERTY = "crossReady";
    public static final String CROSS_NOTIFY_STATE_PROPERTY = "crossNotifyState";

    private static final Logger logger = Logger.getLogger(CrossOrderHandler.class);

    /**
     * Set only when checkCross refuses a cross because of a bid or offer with volume; a passing
     * check leaves the previous value in place.
     */
    private Price crossCheckPrice;
    /**
     * At most one pending notify listener is kept; a new Notify request disposes the old one
     * first.
     */
    private CrossPriceListener crossPriceListener;

    @Override
    public Order newOrder(OrderSpecification orderSpec, boolean confirm, Component comp) throws OrderException {
        // Any specification that is not a cross goes to the ordinary wholesale order path.
        if (orderSpec instanceof CrossOrderSpecification) {
            return newCrossTrade((CrossOrderSpecification)orderSpec, confirm, comp);
        } else {
            return super.newOrder(orderSpec, confirm, comp);
        }
    }

    public Order newCrossTrade(CrossOrderSpecification orderSpec, boolean confirm, Component comp) throws OrderException {
        OrderManager orderManager = SessionContext.getSessionContext().getSession().getOrderManager();
        // A failed limit check or a declined confirmation returns null, and no order is placed.
        if (!verifyFatFingerLimits(true, orderSpec, null, comp)) {
            return null;
        }

        // Both the requested side and its opposing side are shown for confirmation.
        OrderSpecification orderSpec2 = orderSpec.getOpposingOrderSpecification();
        if (!OrderConfirmation.confirmNewOrder(orderSpec, orderSpec2, comp,
            confirm)) {
            return null;
        }

        // Each pass checks the price against the currently selected tradable's latest bid and
        // offer, so a Retry sees fresh market prices.
        while (!checkCross(orderSpec.getPrice())) {

            // Stays null when there is no selected window or its top-level component is not a
            // Frame, and the dialog then opens without an owner.
            Frame owner = null;
            // get active window so we can determine the topmost frame for the
            // dialog..
            ManagedWindow win = DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
            if (win != null) {
                Component top = GuiUtils.getTopLevelComponent((Component)win);
                if (top instanceof Frame) {
                    owner = (Frame)top;
                }
            }
            // RETRY falls through to the next loop pass; any code other than the four known ones
            // returns null.
            int result = CrossCheckDialog.showCrossDialog(owner, this);
            if (result == CrossCheckDialog.OK) {
                break;
            }
            if (result == CrossCheckDialog.CANCEL) {
                return null;
            }
            if (result == CrossCheckDialog.NOTIFY) {
                // Disposing the old listener first keeps a single listener registered on a
                // tradable for this handler.
                if (crossPriceListener != null) {
                    crossPriceListener.dispose();
                }
                // Signals that a notification is pending; the listener later fires
                // CROSS_READY_PROPERTY, and no order is placed now.
                firePropertyChange(CROSS_NOTIFY_STATE_PROPERTY, false, true);
                crossPriceListener = new CrossPriceListener(orderSpec
                    .getTradable(), orderSpec.getPrice());
                return null;
            }
            if (result != CrossCheckDialog.RETRY) {
                return null;
            }
        }

        // Reached only when the check passes or the user overrides it.
        Order order = orderManager.placeOrder(orderSpec);

        // Reset the state...
        setSelectedTradable(getSelectedTradable());
        return order;
    }

    /**
     * True when the bid moved up by one tick equals the offer, so no price lies strictly between
     * the two sides; a missing side gives false.
     */
    public boolean isOneTickMarket(Tradable t) {
        Price bid = t.getPrice(0, true);
        Price offer = t.getPrice(1, true);
        return (bid != null && offer != null && ((Object)bid.addTicks(1)).equals(offer));
    }

    /**
     * Check if we have a cross situation.
     * The rules are when the requested price is at a price in the market where other orders are standing.
     *
     * @param price
     *        Requested price to trade at
     * @return true if the cross can be executed at the requested price
     */
    public boolean checkCross(Price price) {
        return checkCross(getSelectedTradable(), price);
    }

    /**
     * In a one-tick market the cross is allowed only exactly at the bid or offer price. Otherwise
     * a bid with volume at or above the requested price blocks it, and so does an offer with
     * volume at or below it. For example, with bid 99 and offer 102 a request at 100 passes both
     * tests and returns true, while a request at 99 is blocked by the bid.
     */
    private boolean checkCross(Tradable tradable, Price price) {

        if (tradable != null) {
            Price bidPrice = tradable.getPrice(0, true);
            Price offerPrice = tradable.getPrice(1, true);

            if ((bidPrice != null) && (offerPrice != null) &&
                    isOneTickMarket(tradable)) {
                return (((Object)bidPrice).equals(price) || ((Object)offerPrice).equals(price));
            }

            if ((bidPrice != null) && (bidPrice.getVolume() > 0) &&
                (bidPrice.getPrice() >= price.getPrice())) {
                // Kept so that CrossCheckDialog can show the blocking price and its volume.
                crossCheckPrice = bidPrice.getClone();
                if (logger.isDebugEnabled()) {
                    logger.debug("Better bid in market @ " +
                                 crossCheckPrice.getStringValue());
                }
                return false;
            }
            if ((offerPrice != null) && (offerPrice.getVolume() > 0) &&
                (offerPrice.getPrice() <= price.getPrice())) {
                crossCheckPrice = offerPrice.getClone();
                if (logger.isDebugEnabled()) {
                    logger.debug("Better offer in market @ " +
                                 crossCheckPrice.getStringValue());
                }
                return false;
            }
        }
        // With no tradable, or with no blocking side, the cross is allowed.
        return true;
    }

    public Price getCheckCrossPrice() {
        return crossCheckPrice;
    }

    /**
     * Also unregisters any pending notify listener, so that price updates no longer reach this
     * handler.
     */
    @Override
    public void dispose() {
         super.dispose();
         if(crossPriceListener!=null) {
             crossPriceListener.dispose();
         }
    }

    /**
     * Holds the tradable and price of the cross that was waiting when the user chose Notify.
     */
    private class CrossPriceListener
            implements PriceListener {

        private Tradable tradable;
        private Price price;

        public CrossPriceListener(Tradable tradable, Price price) {
            this.tradable = tradable;
            this.price = price;
            tradable.addPriceListener(this);
        }

        @Override
        public void priceChange(PriceEvent evt) {
            // Checks the captured tradable and price, not whichever tradable is selected at the
            // time of the update.
            if (checkCross(tradable, price)) {
                firePropertyChange(CROSS_READY_PROPERTY, false, true);
                // This is the listener's own dispose, so it unregisters after the first ready
                // notification.
                dispose();
            }
        }

        public void dispose() {
            tradable.removePriceListener(this);
        }
    }

    public Price calculateSpreadPriceFromLegPrices(final Price[] legPrices) {
        // Spread price calculation is not implemented; always returns null.
        Tradable tradable = getSelectedTradable();

        if(tradable!=null && tradable instanceof Strategy) {
            if(tradable.getSubObjectCount()!=legPrices.length){
                return null; // ERROR, array size does not match the number of legs
            }

            Session session = SessionContext.getSessionContext().getSession();
            session.getStrategyCreator();
        } else {
            return null; // ERROR: null selected tradable or selected tradable is not a strategy...
        }


        return null;
    }
}
