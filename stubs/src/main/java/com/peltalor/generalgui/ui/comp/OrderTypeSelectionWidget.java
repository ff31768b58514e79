// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.generalgui.ui.orders.OrderHandler;

/**
 * Combo box of an exchange's order types, limited to the supported ticket types and order type
 * ids. A choice is fired as "orderType" and, when an order handler is given, written to it.
 */
public class OrderTypeSelectionWidget extends SelectionComboBox implements PropertyChangeListener {
	public static final String ORDERTYPE_SELECTION_ACTION = "ORDERTYPE_SELECTION_ACTION";

	private OrderHandler orderHandler;
	private Exchange exchange;
	private int[] ticketTypes;
	private int[] orderTypeIds;
	private final AbstractWidget.TradeTicketType ticketType;
	private final boolean oco;

	public OrderTypeSelectionWidget(OrderHandler orderHandler, Exchange exchange, OrderType orderType, String title,
			int[] ticketTypes, int[] orderTypeIds, AbstractWidget.TradeTicketType ticketType) {
		this(orderHandler, exchange, orderType, title, ticketTypes, orderTypeIds, ticketType, false);
	}

	public OrderTypeSelectionWidget(OrderHandler orderHandler, Exchange exchange, OrderType orderType, String title,
			int[] ticketTypes, int[] orderTypeIds, AbstractWidget.TradeTicketType ticketType, boolean oco) {
		super(title);
		this.orderHandler = orderHandler;
		this.ticketTypes = ticketTypes;
		this.orderTypeIds = orderTypeIds;
		this.ticketType = ticketType;
		this.oco = oco;
		setActionCommand(ORDERTYPE_SELECTION_ACTION);
		// Without an exchange the list takes the exchange of the handler's selected contract.
		if (exchange == null && orderHandler != null && orderHandler.getSelectedTradable() != null) {
			exchange = orderHandler.getSelectedTradable().getExchange();
		}
		setExchange(exchange);
		select(orderType);
		if (orderHandler != null) orderHandler.addPropertyChangeListener(this);
	}

	public AbstractWidget.TradeTicketType getTicketType() {
		return ticketType;
	}

	public boolean isOco() {
		return oco;
	}

	protected String selectionProperty() {
		return "orderType";
	}

	protected Class<?> itemKind() {
		return OrderType.class;
	}

	protected void selectionChanged(Object oldValue, Object newValue) {
		OrderType ot = getOrderType();
		if (orderHandler != null && ot != null && orderHandler.getOrderType() != ot) {
			orderHandler.setOrderType(ot);
		}
	}

	private static boolean contains(int[] ids, int id) {
		if (ids == null) return true;
		for (int i : ids) if (i == id) return true;
		return false;
	}

	private void reload() {
		List<Object> items = new ArrayList<Object>();
		if (exchange != null) {
			for (Object o : toList(exchange.getOrderTypes())) {
				OrderType ot = (OrderType) o;
				if (contains(ticketTypes, ot.getTicketTypeId()) && contains(orderTypeIds, ot.getOrderTypeId())) {
					items.add(ot);
				}
			}
		}
		setItems(items, getSelectedItem());
	}

	/** Lists the order types of this exchange (none for null). */
	public void setExchange(Exchange exchange) {
		this.exchange = exchange;
		reload();
	}

	/** Limits the list to these order type ids (null: every order type of the exchange). */
	public void setSupportedOrderTypes(int[] orderTypeIds) {
		this.orderTypeIds = orderTypeIds;
		reload();
	}

	public OrderType getOrderType() {
		Object o = getSelectedItem();
		return (o instanceof OrderType) ? (OrderType) o : null;
	}

	/** Selects the order type, adding it when the exchange list lacks it (a synthetic type). */
	public void setOrderType(OrderType orderType) {
		if (orderType != null && !getItems().contains(orderType)) {
			List<Object> items = getItems();
			items.add(orderType);
			setItems(items, orderType);
			return;
		}
		select(orderType);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if ("orderType".equals(evt.getPropertyName()) && orderHandler != null && evt.getSource() == orderHandler) {
			OrderType ot = orderHandler.getOrderType();
			if (ot != getOrderType()) setOrderType(ot);
		}
	}

	public void dispose() {
		super.dispose();
		if (orderHandler != null) {
			orderHandler.removePropertyChangeListener(this);
			orderHandler = null;
		}
	}
}
