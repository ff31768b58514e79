// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util.compound;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import com.peltalor.swingext.grid.ColorRule;
import com.peltalor.swingext.table.MappedTableModel;

/** A colour rule for grids over an AbstractCompoundObjectTableModel: it finds a row's entry. */
public abstract class AbstractCompoundObjectColorRule implements ColorRule {

    /** The entry of the view row of the table (through sorting/filtering wrappers), or null. */
    protected AbstractCompoundObjectTableModel.TableRowEntry getTableRowEntry(JTable table, int viewRow) {
        if (table == null || viewRow < 0) {
            return null;
        }
        int row = viewRow;
        try {
            row = table.convertRowIndexToModel(viewRow);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        TableModel model = table.getModel();
        while (model instanceof MappedTableModel && row >= 0) {
            MappedTableModel mapped = (MappedTableModel) model;
            row = mapped.mappedRowToRealRow(row);
            model = mapped.getModel();
        }
        if (row < 0 || !(model instanceof AbstractCompoundObjectTableModel)) {
            return null;
        }
        return ((AbstractCompoundObjectTableModel<?>) model).getTableRowEntry(row);
    }
}
