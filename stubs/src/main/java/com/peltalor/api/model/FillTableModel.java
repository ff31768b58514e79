// Stand-in for the trading server's class (the client API's table models are not in the repo).
package com.peltalor.api.model;

import java.util.Date;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

import com.peltalor.api.Fill;
import com.peltalor.api.PositionAdjustment;
import com.peltalor.api.Price;

/** A table of position adjustments (fills and others) of a list, one a row; follows the list. */
public class FillTableModel extends AbstractTableModel implements ListDataListener {

    /** Column keys: fill id, order id, bought lots, sold lots, price, received, filled, order route. */
    public static final String[] COLUMN_NAMES = { "FillID", "OrderID", "BoughtLots", "SoldLots", "Price",
        "Received", "Filled", "OrderRoute" };

    private static final Class[] COLUMN_CLASSES = { String.class, String.class, Integer.class, Integer.class,
        Price.class, Date.class, Date.class, String.class };

    private ListModel model;

    public FillTableModel(ListModel positionAdjustments) {
        setModel(positionAdjustments);
    }

    public void setModel(ListModel listModel) {
        if (model != null) {
            model.removeListDataListener(this);
        }
        model = listModel;
        if (model != null) {
            model.addListDataListener(this);
        }
        fireTableDataChanged();
    }

    public ListModel getModel() {
        return model;
    }

    public PositionAdjustment getPositionAdjustment(int row) {
        if (model == null || row < 0 || row >= model.getSize()) {
            return null;
        }
        Object o = model.getElementAt(row);
        return o instanceof PositionAdjustment ? (PositionAdjustment) o : null;
    }

    public int getRowCount() {
        return model == null ? 0 : model.getSize();
    }

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    @Override
    public Class getColumnClass(int column) {
        return COLUMN_CLASSES[column];
    }

    public Object getValueAt(int row, int column) {
        PositionAdjustment p = getPositionAdjustment(row);
        if (p == null) {
            return null;
        }
        switch (column) {
            case 0:
                return p.getId();
            case 1:
                return p.getOrder() == null ? null : p.getOrder().getOrderInfo().getPATSId();
            case 2:
                return Integer.valueOf(p.getBoughtLots());
            case 3:
                return Integer.valueOf(p.getSoldLots());
            case 4:
                return p.getPrice();
            case 5:
                return p.getTimeHostReceived();
            case 6:
                return p instanceof Fill ? ((Fill) p).getTimeFilled() : p.getTimestamp();
            case 7:
                return null;
            default:
                return null;
        }
    }

    private void changed() {
        if (SwingUtilities.isEventDispatchThread()) {
            fireTableDataChanged();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fireTableDataChanged();
                }
            });
        }
    }

    public void intervalAdded(ListDataEvent e) {
        changed();
    }

    public void intervalRemoved(ListDataEvent e) {
        changed();
    }

    public void contentsChanged(ListDataEvent e) {
        changed();
    }
}
