// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JComboBox;

import com.peltalor.generalgui.ui.orders.OrderHandler;

/**
 * Choice of the positions shown: all, intraday only, or start-of-day only. The choice is written
 * to the order handler's selected position filter (its "selectedPositionFilter" event).
 */
public class PositionFilteringComponent extends JComboBox<String> implements PropertyChangeListener {
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	public static final String ALL = BUNDLE.getString("PositionAllParentheses");
	public static final String INTRADAY = BUNDLE.getString("PositionIntraday");
	public static final String SOD = BUNDLE.getString("PositionSOD");

	private final String title;
	private OrderHandler orderHandler;
	private boolean updating;

	public PositionFilteringComponent(String title, OrderHandler orderHandler) {
		super(new String[] { ALL, INTRADAY, SOD });
		this.title = title;
		this.orderHandler = orderHandler;
		setName(title);
		addActionListener(e -> {
			if (!updating && this.orderHandler != null) this.orderHandler.setSelectedPositionFilter((String) getSelectedItem());
		});
	}

	public String getTitle() {
		return title;
	}

	public boolean isIntraday() {
		return INTRADAY.equals(getSelectedItem());
	}

	public boolean isSODPosition() {
		return SOD.equals(getSelectedItem());
	}

	/** Selects the filter with this name (all when unknown). */
	public void setSelectedFilter(String name) {
		updating = true;
		try {
			setSelectedItem(INTRADAY.equals(name) || SOD.equals(name) ? name : ALL);
		} finally {
			updating = false;
		}
	}

	/** Back to showing all positions, also in the order handler. */
	public void setAllAsSelectedFilter() {
		setSelectedItem(ALL);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if ("DeactivatedSelectedOrders".equals(evt.getPropertyName())) setAllAsSelectedFilter();
	}
}
