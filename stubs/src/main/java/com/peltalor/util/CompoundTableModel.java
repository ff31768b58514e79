// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * The rows of several table models one after another. Columns (names and classes) are those of
 * the first model; the others are expected to share its layout.
 */
public class CompoundTableModel extends AbstractTableModel implements TableModelListener, Disposable {

    private final TableModel[] models;

    public CompoundTableModel(TableModel... models) {
        this.models = models == null ? new TableModel[0] : models.clone();
        for (TableModel m : this.models) {
            m.addTableModelListener(this);
        }
    }

    public int getRowCount() {
        int rows = 0;
        for (TableModel m : models) {
            rows += m.getRowCount();
        }
        return rows;
    }

    public int getColumnCount() {
        return models.length == 0 ? 0 : models[0].getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return models.length == 0 ? super.getColumnName(column) : models[0].getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return models.length == 0 ? Object.class : models[0].getColumnClass(column);
    }

    /** The model holding this row, and the row inside it: {modelIndex, row}. */
    protected int[] locate(int row) {
        int r = row;
        for (int i = 0; i < models.length; i++) {
            int n = models[i].getRowCount();
            if (r < n) {
                return new int[] { i, r };
            }
            r -= n;
        }
        throw new IndexOutOfBoundsException("row " + row);
    }

    public Object getValueAt(int row, int column) {
        int[] at = locate(row);
        TableModel m = models[at[0]];
        return column < m.getColumnCount() ? m.getValueAt(at[1], column) : null;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        int[] at = locate(row);
        TableModel m = models[at[0]];
        return column < m.getColumnCount() && m.isCellEditable(at[1], column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        int[] at = locate(row);
        models[at[0]].setValueAt(value, at[1], column);
    }

    public void tableChanged(TableModelEvent e) {
        fireTableDataChanged();
    }

    public void dispose() {
        for (TableModel m : models) {
            m.removeTableModelListener(this);
            if (m instanceof Disposable) {
                ((Disposable) m).dispose();
            }
        }
    }
}
