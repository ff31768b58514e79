// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.BuySell;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Lots spinner with Buy and Sell buttons: Buy places a limit order at the best offer and Sell at
 * the best bid of the order handler's tradable, after confirmation.
 */
public class TradeButtonBar extends JPanel {

    private final OrderHandler orderHandler;
    private final MagnifyingLotsSpinner lotsSpinner;
    private final JButton buyButton = new JButton("Buy");
    private final JButton sellButton = new JButton("Sell");

    public TradeButtonBar(OrderHandler orderHandler) {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        this.orderHandler = orderHandler;
        this.lotsSpinner = new MagnifyingLotsSpinner(orderHandler);
        add(lotsSpinner);
        add(buyButton);
        add(sellButton);
        buyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                trade(BuySell.BUY);
            }
        });
        sellButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                trade(BuySell.SELL);
            }
        });
    }

    public MagnifyingLotsSpinner getLotsSpinner() {
        return lotsSpinner;
    }

    public JButton getBuyButton() {
        return buyButton;
    }

    public JButton getSellButton() {
        return sellButton;
    }

    /** Buys at the best offer or sells at the best bid (a market order when that side is empty). */
    void trade(BuySell side) {
        Tradable t = orderHandler.getSelectedTradable();
        if (t == null) {
            JOptionPane.showMessageDialog(this, "No contract selected");
            return;
        }
        orderHandler.checkDefaultTraderAccount();
        Price price = t.getPrice(side == BuySell.BUY ? 1 : 0, orderHandler.getImpliedPrices());
        OrderType type = t.getExchange().getOrderType(price == null ? 1 : 2);
        OrderSpecification spec = new OrderSpecification(side, t, orderHandler.getSelectedAccount(), type, price, null,
                                                          orderHandler.getLots(), false, orderHandler.getOpenClose(),
                                                          null, orderHandler.getReference());
        try {
            orderHandler.newOrder(spec, true, this);
        } catch (OrderException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Order error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
