// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

import com.peltalor.api.Exchange;
import com.peltalor.generalgui.ui.context.SessionContext;

/** Combo box of the session's exchanges; fires "EXCHANGE_SELECTION_CHANGE" (new value: the exchange). */
public class ExchangeSelectionWidget extends SelectionComboBox {
	public static final String EXCHANGE_SELECTION_CHANGE = "EXCHANGE_SELECTION_CHANGE";

	private final boolean fxOnly;

	public ExchangeSelectionWidget(String title) {
		this(false, title);
	}

	/** @param tradingOnly kept for the caller; every exchange of the session can be traded here */
	public ExchangeSelectionWidget(String title, boolean tradingOnly) {
		this(false, title);
	}

	/** @param fxOnly list only the exchanges whose name marks them as foreign-exchange venues */
	public ExchangeSelectionWidget(boolean fxOnly, String title) {
		super(title);
		this.fxOnly = fxOnly;
		setExchangeList(sessionExchanges());
	}

	private static ListModel<?> sessionExchanges() {
		try {
			return SessionContext.getSessionContext().getSession().getRefDataManager().getExchanges();
		} catch (RuntimeException e) {
			return null;
		}
	}

	protected String selectionProperty() {
		return EXCHANGE_SELECTION_CHANGE;
	}

	protected Class<?> itemKind() {
		return Exchange.class;
	}

	/** Replaces the exchanges offered. */
	public void setExchangeList(ListModel<?> exchanges) {
		List<Object> items = new ArrayList<Object>();
		for (Object o : toList(exchanges)) {
			if (!fxOnly || DisplayNames.of(o).toUpperCase().contains("FX")) items.add(o);
		}
		setItems(items, getSelectedItem());
	}

	/** The chosen exchange (the any/empty placeholder when that entry is chosen). */
	public Exchange getExchange() {
		Object o = getSelectedItem();
		return (o instanceof Exchange) ? (Exchange) o : null;
	}

	public void setExchange(Exchange exchange) {
		select(exchange);
	}

	/** Selects the exchange with this name. */
	public void setExchange(String name) {
		for (Object o : getItems()) {
			if (name != null && name.equals(((Exchange) o).getName())) {
				select(o);
				return;
			}
		}
		select(null);
	}

	public void removePropertyListener(String property, PropertyChangeListener l) {
		removePropertyChangeListener(property, l);
	}
}
