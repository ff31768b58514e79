// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

import com.peltalor.api.BuySell;

/** Edits a side: a combo of Buy and Sell; the value given back is a BuySell. */
public class BuySellCellEditor extends DefaultCellEditor {

    public BuySellCellEditor() {
        super(new JComboBox<BuySell>(BuySell.values()));
    }

    /** Preselects the side the cell shows (a BuySell, or text such as "BUY", "Sell" or "S"). */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        String s = value == null ? "" : value.toString().trim().toUpperCase();
        ((JComboBox<?>) getComponent()).setSelectedItem(s.startsWith("S") ? BuySell.SELL : BuySell.BUY);
        return c;
    }

    public Object getCellEditorValue() {
        return ((JComboBox<?>) getComponent()).getSelectedItem();
    }
}
