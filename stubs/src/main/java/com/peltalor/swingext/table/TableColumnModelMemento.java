// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.table;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The column order (model indices in view order) and widths of a table, to save and restore.
 */
public class TableColumnModelMemento {
    public final int[] columns;
    public final int[] widths;

    public TableColumnModelMemento(int[] columns, int[] widths) {
        this.columns = columns == null ? new int[0] : columns.clone();
        this.widths = widths == null ? new int[0] : widths.clone();
    }

    public static TableColumnModelMemento getMemento(JTable table) {
        TableColumnModel cm = table.getColumnModel();
        int n = cm.getColumnCount();
        int[] cols = new int[n];
        int[] widths = new int[n];
        for (int i = 0; i < n; i++) {
            cols[i] = cm.getColumn(i).getModelIndex();
            widths[i] = cm.getColumn(i).getWidth();
        }
        return new TableColumnModelMemento(cols, widths);
    }

    /** Puts the table's columns in the remembered order and widths (unknown indices are skipped). */
    public static void setMemento(JTable table, TableColumnModelMemento m) {
        if (m == null) {
            return;
        }
        TableColumnModel cm = table.getColumnModel();
        int target = 0;
        for (int i = 0; i < m.columns.length; i++) {
            int view = -1;
            for (int j = 0; j < cm.getColumnCount(); j++) {
                if (cm.getColumn(j).getModelIndex() == m.columns[i]) {
                    view = j;
                    break;
                }
            }
            if (view < 0) {
                continue;
            }
            if (view != target && target < cm.getColumnCount()) {
                cm.moveColumn(view, target);
            }
            TableColumn c = cm.getColumn(target);
            if (i < m.widths.length && m.widths[i] > 0) {
                c.setPreferredWidth(m.widths[i]);
                c.setWidth(m.widths[i]);
            }
            target++;
        }
    }
}
