// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.editing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.swingext.table.MappedTableModel;

/**
 * Edits a price as text in the price format of the row's tradable; the value given back is a
 * Price (null for an empty cell). Text the format can't read is refused.
 */
public class PriceCellEditor extends DefaultCellEditor {

    private Tradable tradable;

    public PriceCellEditor() {
        super(new JTextField());
        ((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        TableModel m = table.getModel();
        int modelRow = table.convertRowIndexToModel(row);
        if (m instanceof MappedTableModel) {
            modelRow = ((MappedTableModel) m).mappedRowToRealRow(modelRow);
            m = ((MappedTableModel) m).getModel();
        }
        tradable = m instanceof AbstractTradableTableModel ? ((AbstractTradableTableModel) m).getTradable(modelRow) : null;
        JTextField f = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
        f.setText(value instanceof Price ? ((Price) value).getStringValue() : "");
        f.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        return f;
    }

    private boolean isEmpty() {
        return ((JTextField) getComponent()).getText().trim().length() == 0;
    }

    private Price parse() {
        if (tradable == null || isEmpty()) {
            return null;
        }
        try {
            return tradable.getPriceFor(((JTextField) getComponent()).getText().trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Object getCellEditorValue() {
        return parse();
    }

    public boolean stopCellEditing() {
        if (!isEmpty() && parse() == null) {
            ((JTextField) getComponent()).setBorder(BorderFactory.createLineBorder(Color.RED));
            return false;
        }
        return super.stopCellEditing();
    }
}
