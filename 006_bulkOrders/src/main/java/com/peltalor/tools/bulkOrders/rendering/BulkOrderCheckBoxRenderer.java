package com.peltalor.tools.bulkOrders.rendering;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a bulk order grid's Boolean cell (the check column and the valid-to-send column) as a
 * centred check box. A row the filter hides has no value and shows an empty, disabled box. The
 * grid's colour rule paints the box in the row's side (or invalid) colours.
 */
public class BulkOrderCheckBoxRenderer extends JCheckBox implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    public BulkOrderCheckBoxRenderer() {
        // Opaque is needed for the cell background to be painted. The border is left off so the
        // box looks like a plain cell.
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorderPainted(false);
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // Only Boolean.TRUE is checked; FALSE and null both show unchecked.
        setSelected(Boolean.TRUE.equals(value));
        setEnabled(value != null);
        // One component draws every cell, so each call sets every property again.
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return this;
    }
}
