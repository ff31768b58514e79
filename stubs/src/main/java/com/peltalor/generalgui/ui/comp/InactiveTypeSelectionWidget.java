// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.util.Arrays;
import java.util.ResourceBundle;

import com.peltalor.api.InactiveType;
import com.peltalor.generalgui.ui.orders.OrderHandler;

/** Combo box choosing local or remote inactive orders; fires "INACTIVE_TYPE_CHANGE" with the InactiveType. */
public class InactiveTypeSelectionWidget extends SelectionComboBox {
	public static final String INACTIVE_TYPE_CHANGE = "INACTIVE_TYPE_CHANGE";

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private final OrderHandler orderHandler;

	public InactiveTypeSelectionWidget(OrderHandler orderHandler, String initial, String title) {
		super(title);
		this.orderHandler = orderHandler;
		setItems(Arrays.asList((Object[]) InactiveType.values()), null);
		setInactiveType(initial);
	}

	public OrderHandler getOrderHandler() {
		return orderHandler;
	}

	protected String selectionProperty() {
		return INACTIVE_TYPE_CHANGE;
	}

	protected Class<?> itemKind() {
		return InactiveType.class;
	}

	/** The UI bundle's text (key "InactiveType_" + the type's name) for a type. */
	protected String displayName(Object value) {
		return value instanceof InactiveType ? BUNDLE.getString("InactiveType_" + value) : super.displayName(value);
	}

	public InactiveType getInactiveType() {
		return (InactiveType) getSelectedItem();
	}

	/** Selects the type with this name. */
	public void setInactiveType(String name) {
		for (Object o : getItems()) {
			if (o.toString().equals(name)) {
				select(o);
				return;
			}
		}
	}
}
