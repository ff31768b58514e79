/*
 * Shows a left-aligned row of two labels, one with the parent order's side, lots, tradable and
 * price and one with the remaining broker intervention volume. The panel hides itself unless the
 * model is in BROKER_INTERVENTION mode with an order loaded. It redraws on every model property
 * change, whatever the property, and dispose must be called to remove that listener from the
 * model.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.util.Disposable;

import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shown above the ticket header while the ticket splits a broker intervention order: the parent
 * order (side, lots, contract, price) and the volume not yet split into parts.
 */
public class BrokerInterventionHeaderPanel extends JPanel implements PropertyChangeListener, Disposable {

    private final TradeTicketModel model;
    private final JLabel orderLabel = new JLabel();
    private final JLabel remainingLabel = new JLabel();

    public BrokerInterventionHeaderPanel(TradeTicketModel model) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.model = model;
        add(orderLabel);
        add(remainingLabel);
        model.addPropertyChangeListener(this);
        update();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        update();
    }

    private void update() {
        Order order = model.getOrder();
        // Both conditions are needed because the labels read from the order, so the mode alone
        // with a null order would fail in setText.
        boolean shown = model.getTicketMode() == OrderHandler.TicketMode.BROKER_INTERVENTION && order != null;
        if (shown) {
            orderLabel.setText(order.getBuySell().getDisplayName() + " " + order.getOrderInfo().getLots() + " "
                    + order.getTradable() + " @ " + order.getOrderInfo().getPrice());
            remainingLabel.setText("Remaining: " + model.getRemainingBrokerInterventionVolume());
        }
        // While hidden the labels keep their last text; it is rewritten before the panel shows
        // again.
        setVisible(shown);
    }

    public void dispose() {
        model.removePropertyChangeListener(this);
    }
}
