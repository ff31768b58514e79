// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.trading;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;

/**
 * A text field holding one price of an order handler (index 0 or 1; other indexes are only
 * edited, not stored in the handler). Typed text is parsed with the tradable's price format when
 * Enter is pressed or the field loses focus; the up and down keys move the price by a tick.
 */
public class PriceTextField extends JTextField implements PropertyChangeListener {

    private final OrderHandler orderHandler;
    private final Component owner;
    private final int index;
    private final ActionListener commitListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            commit();
        }
    };

    public PriceTextField(OrderHandler orderHandler, Component owner, int index) {
        super(8);
        this.orderHandler = orderHandler;
        this.owner = owner;
        this.index = index;
        setHorizontalAlignment(JTextField.RIGHT);
        addActionListener(commitListener);
        addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                commit();
            }
        });
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_UP) {
                    step(1);
                    e.consume();
                } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    step(-1);
                    e.consume();
                }
            }
        });
        if (orderHandler != null) {
            orderHandler.addPropertyChangeListener("price" + index, this);
            if (index < 2) {
                updatePrice(orderHandler.getPrice(index));
            }
        }
    }

    public Component getOwner() {
        return owner;
    }

    public int getIndex() {
        return index;
    }

    /** The price the text stands for on the handler's tradable, or null. */
    public Price getPrice() {
        Tradable t = orderHandler == null ? null : orderHandler.getSelectedTradable();
        String text = getText();
        if (t == null || text == null || text.trim().length() == 0) {
            return null;
        }
        return t.getPriceFormat().getPriceFor(text.trim());
    }

    /** Shows the price (empty for null). */
    public void updatePrice(Price price) {
        String s = price == null ? "" : price.getStringValue();
        if (!s.equals(getText())) {
            setText(s);
        }
    }

    /** Text the program puts in the field (a ticket filling in a price) is the handler's price too. */
    public void setText(String t) {
        super.setText(t);
        commit();
    }

    private void commit() {
        if (orderHandler == null || index > 1) {
            return;
        }
        Price p = getPrice();
        Price old = orderHandler.getPrice(index);
        if (p == null ? old != null : old == null || p.compareTo(old) != 0) {
            orderHandler.setPrice(index, p);
        }
    }

    private void step(int ticks) {
        Price p = getPrice();
        if (p != null) {
            Price moved = p.addTicks(ticks);
            if (moved != null) {
                updatePrice(moved);
                commit();
            }
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Tickets also add the field to their own (window) listeners: only price values are shown.
        if (!hasFocus() && (evt.getNewValue() instanceof Price || ("price" + index).equals(evt.getPropertyName()))) {
            updatePrice((Price) evt.getNewValue());
        }
    }

    public void dispose() {
        if (orderHandler != null) {
            orderHandler.removePropertyChangeListener("price" + index, this);
        }
        removeActionListener(commitListener);
    }
}
