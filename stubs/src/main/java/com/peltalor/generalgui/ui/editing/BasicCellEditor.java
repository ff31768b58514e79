// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.editing;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/** Base of cell editors that edit through one component (a widget, a text field ...). */
public abstract class BasicCellEditor extends AbstractCellEditor implements TableCellEditor {
	private JComponent component;

	protected BasicCellEditor() {
	}

	protected BasicCellEditor(JComponent component) {
		this.component = component;
	}

	public JComponent getComponent() {
		return component;
	}

	public void setComponent(JComponent component) {
		this.component = component;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		return getComponent();
	}
}
