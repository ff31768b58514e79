// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.render;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

/**
 * Base renderer for grids over compound-object models (rows that may be parents with child rows):
 * aligns by getDefaultAlignment() and tells subclasses whether the row is a child (drilled-down)
 * row or an expanded parent.
 */
public abstract class AbstractCompoundObjectTableCellRenderer extends DefaultTableCellRenderer {
    protected boolean childRow;
    protected boolean compoundRow;
    protected boolean expandedRow;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setHorizontalAlignment(getDefaultAlignment());
        childRow = false;
        compoundRow = false;
        expandedRow = false;
        TableModel model = table == null ? null : table.getModel();
        int realRow = row;
        if (model instanceof MappedTableModel) {
            realRow = ((MappedTableModel) model).mappedRowToRealRow(row);
            model = ((MappedTableModel) model).getModel();
        }
        if (model instanceof AbstractCompoundObjectTableModel && realRow >= 0 && realRow < model.getRowCount()) {
            AbstractCompoundObjectTableModel<?> m = (AbstractCompoundObjectTableModel<?>) model;
            try {
                childRow = m.isDrilledDown(realRow);
                expandedRow = m.isExpanded(realRow);
            } catch (RuntimeException e) {
                childRow = false;
            }
        }
        compoundRow = value instanceof com.peltalor.util.compound.CompoundObject
            && ((com.peltalor.util.compound.CompoundObject) value).isCompound();
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    /** The horizontal alignment of the cell text. */
    protected int getDefaultAlignment() {
        return SwingConstants.LEADING;
    }

    public boolean isChildRow() {
        return childRow;
    }
}
