// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.editing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/** Cell editor for decimal numbers between a minimum and a maximum; empty input gives the default. */
public class DoubleTextEditor extends DefaultCellEditor {
	private final double min;
	private final double max;
	private final double defaultValue;

	public DoubleTextEditor(double min, double max, double defaultValue) {
		super(new JTextField());
		this.min = min;
		this.max = max;
		this.defaultValue = defaultValue;
		((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		JTextField f = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
		f.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		return f;
	}

	private Double parse() {
		String t = ((JTextField) getComponent()).getText().trim();
		if (t.length() == 0) return Double.valueOf(defaultValue);
		try {
			double v = Double.parseDouble(t);
			return v < min || v > max ? null : Double.valueOf(v);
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
