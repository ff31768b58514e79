// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/** Table helpers. */
public final class TableUtilities {
    private TableUtilities() {
    }

    /**
     * Sets each column's preferred width to fit its header and (with includeCells) its widest
     * cell.
     */
    public static void resizeColumns(JTable table, boolean includeCells) {
        for (int col = 0; col < table.getColumnCount(); col++) {
            TableColumn column = table.getColumnModel().getColumn(col);
            int width = 20;
            TableCellRenderer hr = column.getHeaderRenderer();
            if (hr == null && table.getTableHeader() != null) {
                hr = table.getTableHeader().getDefaultRenderer();
            }
            if (hr != null) {
                Component c = hr.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
                width = Math.max(width, c.getPreferredSize().width + 6);
            }
            if (includeCells) {
                for (int row = 0; row < table.getRowCount(); row++) {
                    Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
                    width = Math.max(width, c.getPreferredSize().width + table.getIntercellSpacing().width + 4);
                }
            }
            column.setPreferredWidth(width);
        }
        table.revalidate();
    }
}
