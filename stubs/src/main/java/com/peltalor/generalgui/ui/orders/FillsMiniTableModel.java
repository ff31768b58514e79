// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.Fill;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

/** The fills of one order (lots, price, time), following the order's fill list. */
public class FillsMiniTableModel extends AbstractTableModel implements ListDataListener {

    private static final String[] COLUMNS = {"Lots", "Price", "Time"};

    private ListModel fills;

    public FillsMiniTableModel(ListModel fills) {
        setFills(fills);
    }

    public void setFills(ListModel newFills) {
        if (fills != null) {
            fills.removeListDataListener(this);
        }
        fills = newFills;
        if (fills != null) {
            fills.addListDataListener(this);
        }
        fireTableDataChanged();
    }

    public Fill getFill(int row) {
        return fills == null || row < 0 || row >= fills.getSize() ? null : (Fill) fills.getElementAt(row);
    }

    public int getRowCount() {
        return fills == null ? 0 : fills.getSize();
    }

    public int getColumnCount() {
        return COLUMNS.length;
    }

    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    public Object getValueAt(int row, int column) {
        Fill f = getFill(row);
        if (f == null) {
            return null;
        }
        switch (column) {
            case 0:
                return Integer.valueOf(f.getLots());
            case 1:
                return f.getPrice();
            default:
                return f.getTimeFilled();
        }
    }

    public void intervalAdded(ListDataEvent e) {
        fireTableDataChanged();
    }

    public void intervalRemoved(ListDataEvent e) {
        fireTableDataChanged();
    }

    public void contentsChanged(ListDataEvent e) {
        fireTableDataChanged();
    }

    public void dispose() {
        if (fills != null) {
            fills.removeListDataListener(this);
            fills = null;
        }
    }
}
