// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.eetrader.ui.ticket;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import com.peltalor.api.AbstractTradable;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;

/**
 * The price part of a wholesale ticket: a price field for the ticket's tradable with tick up / down
 * buttons. Typing a price (Enter or leaving the field) or pressing a tick button sets the price;
 * every change of price or tradable tells the change listeners.
 */
public class TradePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    protected final ResourceBundle ticketBundle;
    protected final OrderHandler orderHandler;
    protected final boolean editable;
    protected Tradable tradable;
    private Price price;
    private final EventListenerList changeListeners = new EventListenerList();
    protected final PriceField priceField;
    protected final JPanel centre = new JPanel(new BorderLayout());

    public TradePanel(ResourceBundle ticketBundle, OrderHandler orderHandler, boolean editable) {
        super(new BorderLayout());
        this.ticketBundle = ticketBundle;
        this.orderHandler = orderHandler;
        this.editable = editable;
        this.tradable = orderHandler == null ? null : orderHandler.getSelectedTradable();
        priceField = new PriceField(text("Price", "Price"), new PriceField.Listener() {
            public void priceEntered(PriceField field, Price p) {
                setPrice(p);
            }
        });
        priceField.setTradable(tradable);
        priceField.setEditable(editable);
        centre.add(priceField, BorderLayout.NORTH);
        add(centre, BorderLayout.CENTER);
    }

    protected String text(String key, String fallback) {
        return ticketBundle != null && ticketBundle.containsKey(key) ? ticketBundle.getString(key) : fallback;
    }

    public Tradable getTradable() {
        return tradable;
    }

    /** Shows the tradable; the price is cleared (the ticket fills it from the market). */
    public void setTradable(Tradable tradable) {
        this.tradable = tradable;
        priceField.setTradable(tradable);
        price = null;
        priceField.showPrice(null);
        fireChange();
    }

    public Price getPrice() {
        return price;
    }

    public void setPrice(Price price) {
        this.price = price;
        priceField.showPrice(price);
        fireChange();
    }

    public void addChangeListener(ChangeListener l) {
        changeListeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        changeListeners.remove(ChangeListener.class, l);
    }

    protected void fireChange() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : changeListeners.getListeners(ChangeListener.class)) {
            l.stateChanged(e);
        }
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Component child : getComponents()) {
            setEnabled(child, enabled);
        }
    }

    private static void setEnabled(Component c, boolean enabled) {
        c.setEnabled(enabled);
        if (c instanceof java.awt.Container) {
            for (Component child : ((java.awt.Container) c).getComponents()) {
                setEnabled(child, enabled);
            }
        }
    }

    /** Drops the listeners; the panel is not used afterwards. */
    public void dispose() {
        for (ChangeListener l : changeListeners.getListeners(ChangeListener.class)) {
            changeListeners.remove(ChangeListener.class, l);
        }
    }

    /** A labelled price field with tick buttons, for one tradable. */
    protected static class PriceField extends JPanel {

        private static final long serialVersionUID = 1L;

        interface Listener {
            void priceEntered(PriceField field, Price price);
        }

        private final JTextField field = new JTextField(8);
        private final JButton up = new JButton("+");
        private final JButton down = new JButton("-");
        private final Listener listener;
        private Tradable tradable;
        private Price shown;

        PriceField(String label, Listener listener) {
            super(new FlowLayout(FlowLayout.LEFT, 4, 2));
            this.listener = listener;
            add(new JLabel(label));
            add(field);
            add(up);
            add(down);
            field.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    parse();
                }
            });
            field.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    parse();
                }
            });
            up.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    tick(1);
                }
            });
            down.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    tick(-1);
                }
            });
        }

        void setTradable(Tradable tradable) {
            this.tradable = tradable;
        }

        Tradable getTradable() {
            return tradable;
        }

        void setEditable(boolean editable) {
            field.setEditable(editable);
            up.setEnabled(editable);
            down.setEnabled(editable);
        }

        void showPrice(Price price) {
            shown = price;
            field.setText(price == null ? "" : price.getStringValue());
        }

        Price getShownPrice() {
            return shown;
        }

        private void parse() {
            String text = field.getText().trim();
            String current = shown == null ? "" : shown.getStringValue();
            if (text.equals(current)) {
                return;
            }
            Price p = null;
            if (text.length() > 0 && tradable != null) {
                try {
                    p = tradable.getPriceFor(text);
                } catch (RuntimeException e) {
                    p = null;
                }
                if (p == null) {
                    // not a price: show the previous one again
                    showPrice(shown);
                    return;
                }
            }
            listener.priceEntered(this, p);
        }

        private void tick(int ticks) {
            Price base = shown;
            if (base == null && tradable != null) {
                base = tradable.getPrice(AbstractTradable.LAST);
            }
            if (base != null) {
                listener.priceEntered(this, base.addTicks(ticks));
            }
        }
    }
}
