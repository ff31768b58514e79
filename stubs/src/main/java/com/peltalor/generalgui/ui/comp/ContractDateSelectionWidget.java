// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.any.AnyChoiceUtil;
import com.peltalor.generalgui.ui.orders.OrderHandler;

/**
 * Combo box of the contracts (contract dates) of one commodity. A choice is handed to the order
 * handler as its selected tradable and fired as "selectedTradable"; "COMMODITYCHANGED" events
 * reload the list.
 */
public class ContractDateSelectionWidget extends SelectionComboBox implements PropertyChangeListener {
	private final OrderHandler orderHandler;
	private Commodity commodity;

	public ContractDateSelectionWidget(OrderHandler orderHandler, Commodity commodity, Tradable tradable, String title) {
		super(title);
		this.orderHandler = orderHandler;
		setCommodity(commodity, false);
		if (tradable != null) setSelectedTradable(tradable);
	}

	protected String selectionProperty() {
		return "selectedTradable";
	}

	protected Class<?> itemKind() {
		return Tradable.class;
	}

	protected void selectionChanged(Object oldValue, Object newValue) {
		Tradable t = getSelectedTradable();
		if (orderHandler != null && t != null && !AnyChoiceUtil.isPlaceholder(t) && orderHandler.getSelectedTradable() != t) {
			orderHandler.setSelectedTradable(t);
		}
	}

	/** Lists the commodity's tradables; keepSelection keeps the chosen contract when it is still listed. */
	public void setCommodity(Commodity commodity, boolean keepSelection) {
		this.commodity = commodity;
		List<Object> items = new ArrayList<Object>();
		if (commodity != null && !AnyChoiceUtil.isPlaceholder(commodity)) {
			items.addAll(toList(commodity.getTradables()));
		}
		setItems(items, keepSelection ? getSelectedItem() : null);
	}

	public Commodity getCommodity() {
		return commodity;
	}

	public Tradable getSelectedTradable() {
		Object o = getSelectedItem();
		return (o instanceof Tradable) ? (Tradable) o : null;
	}

	public void setSelectedTradable(Tradable tradable) {
		if (tradable != null && !AnyChoiceUtil.isPlaceholder(tradable) && !getItems().contains(tradable)) {
			setCommodity(tradable.getCommodity(), false);
		}
		select(tradable);
	}

	/** The listed contract whose name (or short display name) is the given text. */
	public Tradable getContractDateForSelection(String text) {
		if (text == null) return null;
		for (Object o : getItems()) {
			Tradable t = (Tradable) o;
			if (text.equals(t.getName()) || text.equals(DisplayNames.of(t))) return t;
		}
		return null;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (CommoditySelectionWidget.COMMODITY_CHANGED.equals(evt.getPropertyName())) {
			setCommodity((Commodity) evt.getNewValue(), false);
		}
	}
}
