// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.swingext.desktop.DesktopController;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * A price ticker popup over a price cell: the prices around the clicked one are listed and
 * choosing one trades at it with the cell's trade initiator.
 */
public class TradingPriceTicker {

    private static final Logger logger = Logger.getLogger(TradingPriceTicker.class);

    private final OrderHandler orderHandler;
    private PriceTicker ticker;
    private TradeInitiator initiator;

    public TradingPriceTicker(OrderHandler orderHandler) {
        this.orderHandler = orderHandler;
    }

    /**
     * Shows the ticker under rect. The left initiator trades the chosen price; the right one (may
     * be null) only decides the ticker's side when there is no left one.
     */
    public void displayTicker(JComponent parent, Rectangle rect, Tradable tradable, Price price,
                              TradeInitiator left, TradeInitiator right) {
        hide();
        initiator = left != null ? left : right;
        if (initiator == null || price == null) {
            return;
        }
        PriceTicker.TickerType type = initiator.getBuySell(orderHandler) == com.peltalor.api.BuySell.SELL
            ? PriceTicker.TickerType.SELL_TICKER : PriceTicker.TickerType.BUY_TICKER;
        ticker = PriceTicker.show(parent, rect, 0, PriceTicker.RANGE, price, tradable, type, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                trade(((PriceTicker) e.getSource()).getPrice());
            }
        });
    }

    private void trade(Price chosen) {
        if (chosen == null || initiator == null) {
            return;
        }
        try {
            TradeAction action = initiator.getTradeAction(orderHandler, chosen);
            action.activate(DesktopController.getInstance().getActiveDesktop());
        } catch (OrderException ex) {
            handleOrderException(ex);
        }
    }

    /** Reports a failed trade (logged here; subclasses show it). */
    protected void handleOrderException(OrderException ex) {
        logger.warn("ticker trade failed", ex);
    }

    public boolean isShowing() {
        return ticker != null && ticker.isVisible();
    }

    public void hide() {
        if (ticker != null) {
            ticker.setVisible(false);
        }
    }

    public void dispose() {
        if (ticker != null) {
            ticker.dispose();
            ticker = null;
        }
        initiator = null;
    }
}
