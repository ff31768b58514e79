// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.orders.OrderHandler;

/**
 * Combo box of the broker order routes of the order handler's selected account. A choice becomes
 * the account's selected route; an account change (action event) reloads the list.
 */
public class OrderRouteSelectionWidget extends SelectionComboBox implements ActionListener {
	private final OrderHandler orderHandler;
	private boolean amend;

	public OrderRouteSelectionWidget(String title, OrderHandler orderHandler) {
		super(title);
		this.orderHandler = orderHandler;
		updateModel();
	}

	protected String selectionProperty() {
		return "orderRoute";
	}

	protected Class<?> itemKind() {
		return String.class;
	}

	private TraderAccount account() {
		return orderHandler == null ? null : orderHandler.getSelectedAccount();
	}

	protected void selectionChanged(Object oldValue, Object newValue) {
		TraderAccount a = account();
		if (a != null && newValue instanceof String) a.setSelectedBrokerOrderRoute((String) newValue);
	}

	/** Reloads the routes of the current account; the widget shows only when the account has routes. */
	public void updateModel() {
		TraderAccount a = account();
		List<Object> items = new ArrayList<Object>();
		if (a != null && a.hasBorkerOrderRoutes() && a.getBrokerOrderRoutesList() != null) {
			items.addAll(a.getBrokerOrderRoutesList());
		}
		setItems(items, a == null ? null : a.getSelectedBrokerOrderRoute());
		setEnabled(!amend && !items.isEmpty());
	}

	/** In amend mode the route of the order cannot change. */
	public void setIsAmend(boolean amend) {
		this.amend = amend;
		setEnabled(!amend && getItemCount() > 0);
	}

	public String getOrderRoute() {
		return (String) getSelectedItem();
	}

	public void actionPerformed(ActionEvent e) {
		updateModel();
	}
}
