// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;

/**
 * The live bid, offer and last of the order handler's selected tradable. Clicking a price fires
 * "priceSelected" with it; the tracking choice fires "trackerSelected" with the TrackingPrice.
 */
public class LivePricePanel extends JPanel implements PriceListener, PropertyChangeListener {
	public static final int BID = 0;
	public static final int OFFER = 1;
	public static final int LAST = 5;

	private final PriceLabel bid = new PriceLabel();
	private final PriceLabel offer = new PriceLabel();
	private final PriceLabel last = new PriceLabel();
	private final JComboBox<TrackingPrice> tracking = new JComboBox<TrackingPrice>(TrackingPrice.values());
	private final boolean impliedsEnabled;
	private boolean impliedPrices;
	private OrderHandler orderHandler;
	private Tradable tradable;
	private PriceLabel selected;

	public LivePricePanel() {
		this(true, false, TrackingPrice.NONE);
	}

	public LivePricePanel(boolean impliedsEnabled, boolean trackingEnabled, TrackingPrice trackingPrice) {
		super(new GridLayout(0, 2, 2, 2));
		this.impliedsEnabled = impliedsEnabled;
		addRow("Bid", bid);
		addRow("Offer", offer);
		addRow("Last", last);
		if (trackingEnabled) {
			add(new JLabel("Track"));
			tracking.setSelectedItem(trackingPrice == null ? TrackingPrice.NONE : trackingPrice);
			// each choice shows the UI bundle's text, key "TrackingPrice_" + its name
			final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
			tracking.setRenderer(new DefaultListCellRenderer() {
				public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					return super.getListCellRendererComponent(list, value == null ? "" : bundle.getString("TrackingPrice_" + value), index, isSelected, cellHasFocus);
				}
			});
			tracking.addActionListener(e -> firePropertyChange("trackerSelected", null, tracking.getSelectedItem()));
			add(tracking);
		}
	}

	private void addRow(String name, final PriceLabel label) {
		add(new JLabel(name));
		label.setOpaque(true);
		label.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
		label.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (!isEnabled()) return;
				select(label);
				firePropertyChange("priceSelected", null, label.getPrice());
			}
		});
		add(label);
	}

	private void select(PriceLabel label) {
		if (selected != null) selected.setBackground(null);
		selected = label;
		if (label != null) label.setBackground(new Color(200, 220, 255));
		repaint();
	}

	public void clearSelection() {
		select(null);
	}

	public boolean isImpliedPrices() {
		return impliedPrices;
	}

	public void setImpliedPrices(boolean implied) {
		impliedPrices = implied && impliedsEnabled;
		refresh();
	}

	public void setImpliedPrices(Boolean implied) {
		setImpliedPrices(implied != null && implied.booleanValue());
	}

	public void setOrderHandler(OrderHandler handler) {
		if (orderHandler != null) orderHandler.removePropertyChangeListener(this);
		orderHandler = handler;
		if (handler != null) handler.addPropertyChangeListener(this);
		setTradable(handler == null ? null : handler.getSelectedTradable());
	}

	private void setTradable(Tradable t) {
		if (tradable == t) return;
		if (tradable != null) tradable.removePriceListener(this);
		tradable = t;
		if (t != null) t.addPriceListener(this);
		refresh();
	}

	private void refresh() {
		Tradable t = tradable;
		bid.setPrice(t == null ? null : t.getPrice(BID, impliedPrices), 0);
		offer.setPrice(t == null ? null : t.getPrice(OFFER, impliedPrices), 0);
		last.setPrice(t == null ? null : t.getPrice(LAST, false), 0);
	}

	public void priceChange(PriceEvent evt) {
		SwingUtilities.invokeLater(this::refresh);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if ("selectedTradable".equals(evt.getPropertyName()) && orderHandler != null) {
			setTradable(orderHandler.getSelectedTradable());
		}
	}

	public void setForeground(Color c) {
		super.setForeground(c);
		if (bid != null) {
			bid.setForeground(c);
			offer.setForeground(c);
			last.setForeground(c);
		}
	}

	public void dispose() {
		setTradable(null);
		if (orderHandler != null) orderHandler.removePropertyChangeListener(this);
		orderHandler = null;
	}
}
