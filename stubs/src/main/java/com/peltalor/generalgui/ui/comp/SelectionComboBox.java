// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListModel;

import com.peltalor.generalgui.ui.any.AnyChoiceUtil;
import com.peltalor.generalgui.ui.any.WithAnyChoiceWidgetI;

/**
 * Common base of the host's selection widgets: a titled combo box that can carry an extra
 * "any"/"empty" entry in front of its real items, shows each item by its display name and fires
 * a property change (selectionProperty) whenever the user's choice changes.
 */
abstract class SelectionComboBox extends JComboBox<Object> implements WithAnyChoiceWidgetI, AmendableComponent {
	private String title;
	private Object choiceEntry;
	private int tabOrder = -1;
	private boolean updating;
	private Object lastSelection;
	private String baseToolTip;
	private String selectionToolTip;

	SelectionComboBox(String title) {
		super(new DefaultComboBoxModel<Object>());
		this.title = title;
		setName(title);
		setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, displayName(value), index, isSelected, cellHasFocus);
			}
		});
		addActionListener(e -> selectionMaybeChanged());
	}

	/** Name of the property fired when the selection changes. */
	protected abstract String selectionProperty();

	/** Text shown for an item. */
	protected String displayName(Object value) {
		if (value == null) return "";
		if (value instanceof String) return (String) value;
		return DisplayNames.of(value);
	}

	/** Called after the user (or code) changed the selection. */
	protected void selectionChanged(Object oldValue, Object newValue) {
	}

	private void selectionMaybeChanged() {
		if (updating) return;
		Object now = getSelectedItem();
		if (now != lastSelection) {
			Object old = lastSelection;
			lastSelection = now;
			selectionChanged(old, now);
			firePropertyChange(selectionProperty(), old, now);
		}
	}

	/** Replaces the items, keeping the choice entry in front and the given selection if present. */
	protected void setItems(List<?> items, Object select) {
		updating = true;
		try {
			DefaultComboBoxModel<Object> m = (DefaultComboBoxModel<Object>) getModel();
			m.removeAllElements();
			if (choiceEntry != null) m.addElement(choiceEntry);
			for (Object o : items) m.addElement(o);
			if (select != null && m.getIndexOf(select) >= 0) {
				m.setSelectedItem(select);
			} else if (m.getSize() > 0) {
				m.setSelectedItem(m.getElementAt(0));
			}
		} finally {
			updating = false;
		}
		selectionMaybeChanged();
	}

	protected List<Object> getItems() {
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < getItemCount(); i++) {
			Object o = getItemAt(i);
			if (o != choiceEntry) l.add(o);
		}
		return l;
	}

	protected static List<Object> toList(ListModel<?> lm) {
		List<Object> l = new ArrayList<Object>();
		if (lm != null) {
			for (int i = 0; i < lm.getSize(); i++) l.add(lm.getElementAt(i));
		}
		return l;
	}

	/** Selects the item silently (no user event), then reports the change once. */
	protected void select(Object item) {
		if (item == null && choiceEntry != null) item = choiceEntry;
		if (item != null && ((DefaultComboBoxModel<Object>) getModel()).getIndexOf(item) < 0) {
			item = null;
		}
		updating = true;
		try {
			setSelectedItem(item);
		} finally {
			updating = false;
		}
		selectionMaybeChanged();
	}

	/** The selection as a real item: the choice placeholder when the extra entry is selected. */
	protected Object current() {
		return getSelectedItem();
	}

	protected abstract Class<?> itemKind();

	public void addChoice(Choice choice) {
		Object entry = AnyChoiceUtil.placeholderFor(itemKind(), choice);
		List<Object> items = getItems();
		Object sel = getSelectedItem();
		choiceEntry = entry;
		setItems(items, sel);
	}

	public boolean isChoiceSelected() {
		return isEnabled() && getSelectedItem() != null;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Component getFocusComponent() {
		return this;
	}

	public int getTabOrder() {
		return tabOrder;
	}

	public void setTabOrder(int tabOrder) {
		this.tabOrder = tabOrder;
	}

	/** A tool tip for the widget and one for its selection list. */
	public void setToolTipText(String text, String selectionText) {
		this.baseToolTip = text;
		this.selectionToolTip = selectionText;
		setToolTipText(text);
	}

	/** Opens (or closes) the selection list; the window and location only matter for a floating popup. */
	public void setPopupVisible(Object owner, Point location, boolean visible) {
		if (visible && !isShowing()) return;
		setPopupVisible(visible);
	}

	public void dispose() {
		setPopupVisible(false);
	}
}
