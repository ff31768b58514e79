/*
 * Refills the pricing combo box at the start of every edit, then lets DefaultCellEditor set the
 * cell's value on it and return it. The combo must use a DefaultComboBoxModel, or the cast throws
 * ClassCastException.
 */
package com.peltalor.tools.prism.templatemanager.editors;

import com.peltalor.api.PricingValue;
import com.peltalor.tools.prism.templatemanager.PrismTemplate;
import com.peltalor.tools.prism.templatemanager.models.StrategyTableModel;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Edits a template's pricing: the combo box offers the pricing values the edited template's legs
 * allow (PrismTemplate.getPricingOptions), refilled on every edit.
 */
public class PricingCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = -1;

	public PricingCellEditor(JComboBox field) {
		super(field);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		JComboBox combo = (JComboBox) getComponent();
		DefaultComboBoxModel model = (DefaultComboBoxModel) combo.getModel();
		model.removeAllElements();
		// A table whose model is not a StrategyTableModel, or a row outside it, gets no template,
		// so the combo offers PricingValue's defaults.
		PrismTemplate pt = table.getModel() instanceof StrategyTableModel
				? ((StrategyTableModel) table.getModel()).getPrismTemplate(row) : null;
		List<PricingValue> options = pt == null ? PricingValue.getPricingValueDefaults() : pt.getPricingOptions();
		for (PricingValue pv : options) {
			// getIndexOf compares with equals, so a value listed twice appears once in the combo.
			if (model.getIndexOf(pv) < 0)
				model.addElement(pv);
		}
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}
}
