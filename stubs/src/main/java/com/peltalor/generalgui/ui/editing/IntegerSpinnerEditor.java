// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.editing;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.TableCellEditor;

/** Cell editor spinning a whole number between a minimum and a maximum by a step. */
public class IntegerSpinnerEditor extends AbstractCellEditor implements TableCellEditor {
	private final SpinnerNumberModel model;
	private final JSpinner spinner;

	public IntegerSpinnerEditor(int min, int max, int step) {
		model = new SpinnerNumberModel(min, min, max, step);
		spinner = new JSpinner(model);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		int v = value instanceof Number ? ((Number) value).intValue() : ((Number) model.getMinimum()).intValue();
		v = Math.max(((Number) model.getMinimum()).intValue(), Math.min(((Number) model.getMaximum()).intValue(), v));
		model.setValue(Integer.valueOf(v));
		return spinner;
	}

	public Object getCellEditorValue() {
		return model.getValue();
	}

	public boolean stopCellEditing() {
		try {
			spinner.commitEdit();
		} catch (java.text.ParseException e) {
			// keep the last valid value
		}
		return super.stopCellEditing();
	}
}
