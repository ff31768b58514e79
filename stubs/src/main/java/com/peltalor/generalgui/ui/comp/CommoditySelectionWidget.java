// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;

/**
 * Combo box of the commodities of one exchange (of every exchange when none is given). Follows
 * "EXCHANGE_SELECTION_CHANGE" events and fires "COMMODITYCHANGED" (new value: the commodity).
 */
public class CommoditySelectionWidget extends SelectionComboBox implements PropertyChangeListener {
	public static final String COMMODITY_CHANGED = "COMMODITYCHANGED";

	private final OrderHandler orderHandler;
	private Exchange exchange;

	public CommoditySelectionWidget(OrderHandler orderHandler, Exchange exchange, String title) {
		super(title);
		this.orderHandler = orderHandler;
		setExchange(exchange);
	}

	public OrderHandler getOrderHandler() {
		return orderHandler;
	}

	protected String selectionProperty() {
		return COMMODITY_CHANGED;
	}

	protected Class<?> itemKind() {
		return Commodity.class;
	}

	/** Lists the commodities of the exchange (all exchanges for null or a placeholder). */
	public void setExchange(Exchange exchange) {
		this.exchange = exchange;
		List<Object> items = new ArrayList<Object>();
		if (exchange != null && !com.peltalor.generalgui.ui.any.AnyChoiceUtil.isPlaceholder(exchange)) {
			items.addAll(toList(exchange.getCommodities()));
		} else {
			try {
				ListModel<?> exchanges = SessionContext.getSessionContext().getSession().getRefDataManager().getExchanges();
				for (Object e : toList(exchanges)) items.addAll(toList(((Exchange) e).getCommodities()));
			} catch (RuntimeException e) {
				// no session: no commodities
			}
		}
		setItems(items, getSelectedItem());
	}

	public Exchange getExchange() {
		return exchange;
	}

	public Commodity getCommodity() {
		Object o = getSelectedItem();
		return (o instanceof Commodity) ? (Commodity) o : null;
	}

	public void setCommodity(Commodity commodity) {
		if (commodity != null && !getItems().contains(commodity) && commodity.getExchange() != null) {
			setExchange(commodity.getExchange());
		}
		select(commodity);
	}

	/** Selects the commodity with this name. */
	public void setCommodity(String name) {
		for (Object o : getItems()) {
			if (name != null && name.equals(((Commodity) o).getName())) {
				select(o);
				return;
			}
		}
		select(null);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (ExchangeSelectionWidget.EXCHANGE_SELECTION_CHANGE.equals(evt.getPropertyName())) {
			setExchange((Exchange) evt.getNewValue());
		}
	}

	public void removePropertyListener(String property, PropertyChangeListener l) {
		removePropertyChangeListener(property, l);
	}
}
