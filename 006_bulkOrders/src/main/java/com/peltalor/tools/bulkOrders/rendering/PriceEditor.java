/*
 * Edits a price cell as text in a 20-column field and turns the text into a price through the
 * tradable of the row being edited. The tradable is captured in getTableCellEditorComponent and
 * used in getCellEditorValue, so a value read always comes from the row where editing last
 * started.
 */
package com.peltalor.tools.bulkOrders.rendering;

import com.peltalor.api.Tradable;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.tools.bulkOrders.model.BulkOrderModel;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class PriceEditor extends DefaultCellEditor {

    public final static String COPYRIGHT = "Copyright (c) Acme Trading Co 2000-2005";

    private Tradable tradable;

    public PriceEditor() {
        super(new JTextField(20));
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        MappedTableModel mmodel = (MappedTableModel)table.getModel();
        // The model must be a MappedTableModel wrapping a BulkOrderModel; the tradable is kept for
        // the later value conversion.
        tradable  = ((BulkOrderModel)mmodel.getModel()).getTradable(row);

        JTextField txt = (JTextField)getComponent();
        txt.selectAll();

        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    public Object getCellEditorValue() {
        JTextField txt = (JTextField)getComponent();
        // The same text can yield different prices on different rows, because the conversion
        // belongs to that row's tradable.
        return tradable.getPriceFor(txt.getText());
    }

}
