// Stand-in for the host's class com.peltalor.generalgui.ui.contracttable.model.AbstractTwoLineContractTableModel (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.contracttable.model;

import javax.swing.ListModel;

import com.peltalor.generalgui.ui.orders.TradeInitiator;

/**
 * A contract table model showing every tradable on two lines (prices on the first, volumes on the
 * second); see {@link AbstractContractTableModel}.
 */
public abstract class AbstractTwoLineContractTableModel extends AbstractContractTableModel {

    private static final long serialVersionUID = 1L;

    /** The name column. */
    public static final int TRADABLE_NAME = 0;

    public AbstractTwoLineContractTableModel(ListModel listModel, ColumnInfo<TradeInitiator>[] columnInfo) {
        super(listModel, columnInfo, true);
    }

    /** True on the first line of a tradable's pair of rows. */
    public boolean isFirstLine(int row) {
        TableRowEntry e = getTableRowEntry(row);
        return e != null && e.getLine() == 0;
    }
}
