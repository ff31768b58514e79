// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.util.Arrays;

import com.peltalor.api.SpeculativeHedgeType;
import com.peltalor.generalgui.ui.orders.OrderHandler;

/** Combo box choosing speculative or hedge; fires "SPECULATIVE_HEDGE_CHANGE" with the SpeculativeHedgeType. */
public class SpeculativeHedgeSelectionWidget extends SelectionComboBox {
	public static final String SPECULATIVE_HEDGE_CHANGE = "SPECULATIVE_HEDGE_CHANGE";

	private final OrderHandler orderHandler;

	public SpeculativeHedgeSelectionWidget(OrderHandler orderHandler, String initial, String title) {
		super(title);
		this.orderHandler = orderHandler;
		setItems(Arrays.asList(SpeculativeHedgeType.SPECULATIVE, SpeculativeHedgeType.HEDGE), null);
		setSpeculativeHedgeType(initial);
	}

	public OrderHandler getOrderHandler() {
		return orderHandler;
	}

	protected String selectionProperty() {
		return SPECULATIVE_HEDGE_CHANGE;
	}

	protected Class<?> itemKind() {
		return SpeculativeHedgeType.class;
	}

	protected String displayName(Object value) {
		return value == null ? "" : value.toString();
	}

	/** The chosen type's name. */
	public String getType() {
		Object o = getSelectedItem();
		return o == null ? null : o.toString();
	}

	/** Selects the type with this name. */
	public void setSpeculativeHedgeType(String name) {
		for (Object o : getItems()) {
			if (o.toString().equals(name)) {
				select(o);
				return;
			}
		}
	}
}
