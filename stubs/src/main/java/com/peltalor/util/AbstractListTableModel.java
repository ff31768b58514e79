// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

/**
 * A table model whose rows are the elements of a list model. Changes of the list are passed on
 * to the table's listeners as row inserts, deletes and updates.
 */
public abstract class AbstractListTableModel extends AbstractTableModel implements ListDataListener, Disposable {

    private ListModel model;

    public AbstractListTableModel() {
    }

    public AbstractListTableModel(ListModel model) {
        setModel(model);
    }

    public ListModel getModel() {
        return model;
    }

    public void setModel(ListModel listModel) {
        if (model == listModel) {
            return;
        }
        if (model != null) {
            model.removeListDataListener(this);
        }
        model = listModel;
        if (model != null) {
            model.addListDataListener(this);
        }
        fireTableDataChanged();
    }

    public int getRowCount() {
        return model == null ? 0 : model.getSize();
    }

    public void intervalAdded(ListDataEvent e) {
        if (e.getIndex0() < 0) {
            fireTableDataChanged();
        } else {
            fireTableRowsInserted(Math.min(e.getIndex0(), e.getIndex1()), Math.max(e.getIndex0(), e.getIndex1()));
        }
    }

    public void intervalRemoved(ListDataEvent e) {
        if (e.getIndex0() < 0) {
            fireTableDataChanged();
        } else {
            fireTableRowsDeleted(Math.min(e.getIndex0(), e.getIndex1()), Math.max(e.getIndex0(), e.getIndex1()));
        }
    }

    public void contentsChanged(ListDataEvent e) {
        if (e.getIndex0() < 0 || e.getIndex1() < 0) {
            fireTableDataChanged();
        } else {
            fireTableRowsUpdated(Math.min(e.getIndex0(), e.getIndex1()), Math.max(e.getIndex0(), e.getIndex1()));
        }
    }

    public void dispose() {
        if (model != null) {
            model.removeListDataListener(this);
        }
    }
}
