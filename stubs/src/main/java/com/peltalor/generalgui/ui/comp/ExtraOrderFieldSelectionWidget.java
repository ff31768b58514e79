// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.util.ArrayList;
import java.util.List;

import com.peltalor.api.ExtraOrderField;

/** Combo box of the allowed values of one extra order field; starts on the field's current value. */
public class ExtraOrderFieldSelectionWidget extends SelectionComboBox {
	private final ExtraOrderField field;

	public ExtraOrderFieldSelectionWidget(ExtraOrderField field, String title) {
		super(title);
		this.field = field;
		List<Object> items = new ArrayList<Object>();
		if (field.getOptions() != null) items.addAll(field.getOptions());
		setItems(items, field.getValue());
	}

	public ExtraOrderField getField() {
		return field;
	}

	protected String selectionProperty() {
		return field == null ? "extraOrderField" : field.getName();
	}

	protected Class<?> itemKind() {
		return String.class;
	}

	/** The chosen value. */
	public String getValue() {
		Object o = getSelectedItem();
		return o == null ? null : o.toString();
	}
}
