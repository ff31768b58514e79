/*
 * Shows a list of StatusOrder entries as a two-column table: column 0 holds each entry's name and
 * column 1 its sort direction as a localized Ascending or Descending string. Rows are read by
 * index straight from the underlying list model. An edit in column 1 maps the chosen string back
 * onto the entry's ascending flag, then writes the entry back into the list model so that model's
 * listeners are told of the change.
 */
package com.peltalor.tools.status;

import com.peltalor.util.AbstractListTableModel;

import java.util.ResourceBundle;

import javax.swing.DefaultListModel;

/**
 *  The model for the table in the Orderbook.
 *
 *
 */
public class StatusListTableModel extends AbstractListTableModel {

    /**
     * These localized strings are shown in column 1 and compared in setValueAt, so an editor must
     * offer exactly these values for the direction to change as chosen.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources"); // NOTRANS
    private final static String ASCENDING_STRING = bundle.getString("Ascending");
    private final static String DESCENDING_STRING = bundle.getString("Descending");

    private final static String[] columnNames =
                                     {"Name", "Order"};
    private final static Class[] columnClasses =
                                         {String.class, String.class};


    public StatusListTableModel() {}

    public StatusListTableModel(DefaultListModel listModel) {
        super(listModel);
    }

    /**
     * Casts the list element at the row, so the list model must hold only StatusOrder objects.
     */
    public StatusOrder getStatusOrder(int rowIndex) {
        return (StatusOrder)getModel().getElementAt(rowIndex);
    } // end getStatusOrder()


    /////////////////////////////////////////////////////////////////////
    ////////////////  Implementation of TableModel  /////////////////////
    /////////////////////////////////////////////////////////////////////

    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the direction column is editable; names stay fixed.
        return (column == 1);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {

        StatusOrder statusOrder = (StatusOrder)getModel().getElementAt(rowIndex);

        switch(columnIndex) {
            case 0:
                return statusOrder.getName();
            case 1:
                // For example, an entry whose ascending flag is true shows ASCENDING_STRING.
                return statusOrder.getAscending() ? ASCENDING_STRING : DESCENDING_STRING;
            default:
                throw new IllegalArgumentException(
                "Illegal column index: " + columnIndex); // NOTRANS
        } // End switch
    } // End getValueAt()


    public void setValueAt(Object value, int row, int col) {

        String sValue = (String)value;
        // The cast requires the model to be a DefaultListModel, because setElementAt is needed to
        // write the entry back.
        DefaultListModel listModel = (DefaultListModel)getModel();
        StatusOrder statusOrder = (StatusOrder)listModel.getElementAt(row);

        switch (col) {
            case 1:
                // Any string other than the exact ascending text, the descending text included,
                // sets descending; a null value throws at the equals call.
                if (sValue.equals(ASCENDING_STRING)) {
                    statusOrder.setAscending(true);
                    listModel.setElementAt(statusOrder, row);
                } else {
                    statusOrder.setAscending(false);
                    listModel.setElementAt(statusOrder, row);
                }
        } // End switch

        // For columns other than 1 only this write runs; DefaultListModel.setElementAt fires a
        // contents-changed event for the row either way.
        listModel.setElementAt(statusOrder, row);
    } // End setValueAt()
} // End class StatusListTableModel
