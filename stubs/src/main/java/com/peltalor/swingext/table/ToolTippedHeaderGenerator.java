// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.table;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/** Gives a table a header whose tool tip is the text of the column under the mouse (the full name when the header is cut short). */
public final class ToolTippedHeaderGenerator {
    private ToolTippedHeaderGenerator() {
    }

    public static void execute(final JTable table) {
        JTableHeader header = new JTableHeader(table.getColumnModel()) {
            public String getToolTipText(MouseEvent e) {
                int col = columnAtPoint(e.getPoint());
                if (col < 0) {
                    return null;
                }
                TableColumn c = getColumnModel().getColumn(col);
                Object v = c.getHeaderValue();
                if (v == null) {
                    v = table.getModel().getColumnName(c.getModelIndex());
                }
                return v == null ? null : v.toString();
            }
        };
        header.setToolTipText("");
        header.setReorderingAllowed(table.getTableHeader() == null || table.getTableHeader().getReorderingAllowed());
        header.setResizingAllowed(table.getTableHeader() == null || table.getTableHeader().getResizingAllowed());
        table.setTableHeader(header);
    }
}
