// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.editing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/** Cell editor for whole numbers between a minimum and a maximum; other input is refused. */
public class IntegerTextEditor extends DefaultCellEditor {
	private final int min;
	private final int max;

	public IntegerTextEditor(int min, int max) {
		super(new JTextField());
		this.min = min;
		this.max = max;
		((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		JTextField f = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
		f.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		return f;
	}

	private Integer parse() {
		try {
			int v = Integer.parseInt(((JTextField) getComponent()).getText().trim());
			return v < min || v > max ? null : Integer.valueOf(v);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public Object getCellEditorValue() {
		return parse();
	}

	public boolean stopCellEditing() {
		if (parse() == null) {
			((JTextField) getComponent()).setBorder(BorderFactory.createLineBorder(Color.RED));
			return false;
		}
		return super.stopCellEditing();
	}
}
