/*
 * Static helpers behind the trade-ticket margin display. getPriceForMarginCalculation picks a
 * price string from an order handler, and calculateMarginValues turns a tradable, account, side,
 * price and lot count into formatted total-margin and order-margin strings. The listener helpers
 * attach or detach one object as a position listener on a tradable and an account, and
 * setLabelPrefSize sizes value labels from font metrics. The class keeps no state besides its
 * logger and the two confirm constants, so its methods can be called in any order.
 */
package com.peltalor.tools.common;

import com.peltalor.api.AccountPositionChangeListener;
import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.TotalPositionListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPositionListener;
import com.peltalor.api.common.prices.DecimalPriceFormat;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.EventListener;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

public class MarginUtils
{
    private static final Logger logger = Logger.getLogger(MarginUtils.class);

    /**
     * Markers for a new order versus an amendment; calculateMarginValues compares them by
     * identity, which holds because its local type is always assigned one of these two objects.
     */
    public static final Integer CONFIRM_NEW = Integer.valueOf(0);
    public static final Integer CONFIRM_AMEND = Integer.valueOf(1);

    /**
     * Yields the handler's first price (index 0) as a string, or null when the handler has none.
     */
    private static String getPrice(OrderHandler orderHandler)
    {
        Price price = orderHandler.getPrice(0);
        return price != null ? price.getStringValue() : null;
    }

    /**
     * Returns an empty string when no tradable is selected. If the order type needs a price, the
     * price entered on the handler is used, and it may be null. Otherwise the tradable's price at
     * index 1 is formatted with its ticks per point and tick size, and a missing price leaves the
     * empty string.
     */
    public static String getPriceForMarginCalculation(final OrderHandler orderHandler)
    {
        String strPrice = "";

        final OrderType orderType = orderHandler.getOrderType();
        final Tradable tradable = orderHandler.getSelectedTradable();

        if (null != tradable)
        {

            if ((orderType != null) && (orderType.getNumPricesReqd() >= 1))
            {
                strPrice = getPrice(orderHandler);
            }
            else
            {
                Price offerPrice = tradable.getPrice(1);
                if (offerPrice != null)
                {
                    DecimalPriceFormat format = DecimalPriceFormat.getInstance(tradable.getTicksPerPoint(), tradable
                            .getTickSize());

                    strPrice = format.format(offerPrice);
                }
            }

        }

        return strPrice;
    }

    /**
     * Returns two strings: index 0 is the account's margin including this order, and index 1 is
     * the order's own margin. Both use the default locale with no grouping. A null account gives
     * zero for both, and an exception is logged and leaves whatever values were reached before it.
     */
    public static String[] calculateMarginValues(final Tradable tradable, final TraderAccount account,
            final Order order, final BuySell buySell, final String price,
            final int lots)
    {
        double totalMargin = 0;
        double orderMargin = 0;
        try
        {
            if (account != null)
            {
                Integer type = order == null ? CONFIRM_NEW : CONFIRM_AMEND;

                // For an amendment only unfilled lots count: 10 lots with 3 filled gives 7, and 10
                // or more filled gives 0.
                int tmpLots = lots;
                if (type == CONFIRM_AMEND)
                {
                    if (tmpLots > order.getOrderInfo().getFilledLots())
                    {
                        tmpLots = tmpLots - order.getOrderInfo().getFilledLots();
                    }
                    else
                    {
                        tmpLots = 0;
                    }
                }

                totalMargin = account.getMargin();

                Price tmpPrice = null;
                if (price != null)
                {
                    tmpPrice = tradable.getPriceFormat().getPriceFor(price);
                }

                // Sell quantities are passed negated, so selling 7 lots is passed as -7.
                orderMargin = tradable.getMarginForTrade(account, tmpPrice, buySell == BuySell.BUY ? tmpLots : -tmpLots);
                // When the amended order belongs to this same account, the margin of its remaining
                // lots at its current price is taken out before the new margin is added, so the
                // order is not counted twice. For example, an account margin of 500, an old order
                // margin of 80 and a new one of 120 give 540.
                if (type == CONFIRM_AMEND &&
                        order.getOrderInfo().getTraderAccount() != null &&
                        account.compareTo(order.getOrderInfo().getTraderAccount()) == 0)
                {

                    Price orderPrice = order.getOrderInfo().getPrice();
                    int lotSize = order.getOrderInfo().getLots() - order.getOrderInfo().getFilledLots();
                    double basicMargin = tradable.getMarginForTrade(account, orderPrice, buySell == BuySell.BUY ? lotSize : -lotSize);

                    totalMargin = totalMargin - basicMargin;
                    totalMargin += orderMargin;
                }
                else
                {
                    totalMargin += orderMargin;
                }
            }
        } catch (Exception ex)
        {
            logger.error(ex);
        }

        NumberFormat nf = DecimalFormat.getNumberInstance();
        nf.setGroupingUsed(false);

        String[] arrMarginValues = new String[2];
        arrMarginValues[0] = nf.format(totalMargin);
        arrMarginValues[1] = nf.format(orderMargin);

        return arrMarginValues;
    }

    public void addAccountPositionChangeListener()
    {
    }

    /**
     * Tradable listeners are removed before being added, so repeated calls leave one registration
     * per account; this happens only for a listener that implements both position interfaces. With
     * a non-null account, the listener is also cast to an account position change listener and
     * registered on the account.
     */
    public static void addPositionListener(Tradable tradable, EventListener listener, TraderAccount account)
    {
        if (tradable != null)
        {
            if (listener instanceof TraderPositionListener && listener instanceof TotalPositionListener)
            {
                tradable.removeTraderPositionListener(account, (TraderPositionListener) listener);
                tradable.addTraderPositionListener(account, (TraderPositionListener) listener);
                tradable.removeTotalPositionListener(account, (TotalPositionListener) listener);
                tradable.addTotalPositionListener(account, (TotalPositionListener) listener);
            }
        }
        if (account != null)
        {
            account.addAccountPositionChangeListener((AccountPositionChangeListener) listener);
        }
    }

    public static void removePositionListener(TraderAccount account, Tradable tradable, EventListener listener)
    {
        if (tradable != null && listener instanceof TraderPositionListener && listener instanceof TotalPositionListener)
        {
            tradable.removeTraderPositionListener(account, (TraderPositionListener) listener);
            tradable.removeTotalPositionListener(account, (TotalPositionListener) listener);
        }
        if (account != null)
        {
            account.removeAccountPositionChangeListener((AccountPositionChangeListener) listener);
        }
    }

    /**
     * The width is the width of 'X' times numberOfChars, for example 7 pixels times 6 gives 42,
     * and the height is one line of the component's font.
     */
    public static void setLabelPrefSize(Component component, int numberOfChars, JLabel label)
    {
        FontMetrics metrics = component.getToolkit().getFontMetrics(component.getFont());
        int width = metrics.charWidth('X') * numberOfChars;
        label.setPreferredSize(new Dimension(width, metrics.getHeight()));
    }
}
