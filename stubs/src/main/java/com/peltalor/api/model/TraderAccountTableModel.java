// Stand-in for the trading server's class (the client API's table models are not in the repo).
package com.peltalor.api.model;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

import com.peltalor.api.Session;
import com.peltalor.api.TraderAccount;

/** The session's trader accounts, one a row: name, full name, back office id, loss limit. */
public class TraderAccountTableModel extends AbstractTableModel implements ListDataListener {

    private static final String[] COLUMN_NAMES = { "Name", "FullName", "BackOfficeID", "LossLimit" };

    private final ListModel accounts;

    public TraderAccountTableModel(Session session) {
        this.accounts = session.getRefDataManager().getTraderAccounts();
        accounts.addListDataListener(this);
    }

    public TraderAccount getTraderAccount(int row) {
        if (row < 0 || row >= accounts.getSize()) {
            return null;
        }
        return (TraderAccount) accounts.getElementAt(row);
    }

    public int getRowCount() {
        return accounts.getSize();
    }

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    public Object getValueAt(int row, int column) {
        TraderAccount a = getTraderAccount(row);
        if (a == null) {
            return null;
        }
        switch (column) {
            case 0:
                return a.getName();
            case 1:
                return a.getFullDisplayName();
            case 2:
                return a.getBackOfficeID();
            case 3:
                return Double.valueOf(a.getLossLimit());
            default:
                return null;
        }
    }

    public void intervalAdded(ListDataEvent e) {
        fireTableRowsInserted(e.getIndex0(), e.getIndex1());
    }

    public void intervalRemoved(ListDataEvent e) {
        fireTableRowsDeleted(e.getIndex0(), e.getIndex1());
    }

    public void contentsChanged(ListDataEvent e) {
        fireTableDataChanged();
    }
}
