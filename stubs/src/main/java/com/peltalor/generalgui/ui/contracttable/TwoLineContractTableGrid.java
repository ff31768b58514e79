// Stand-in for the host's class com.peltalor.generalgui.ui.contracttable.TwoLineContractTableGrid (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.contracttable;

import javax.swing.ListModel;

import com.peltalor.generalgui.ui.contracttable.model.AbstractTwoLineContractTableModel;
import com.peltalor.swingext.grid.GridDefinition;

/**
 * The two-line grid of a contract table: every tradable on a pair of rows (prices, then volumes).
 * Clicks trade like the one-line grid; the subclasses name the bid and offer columns.
 */
public abstract class TwoLineContractTableGrid extends ContractTableGrid {

    private static final long serialVersionUID = 1L;

    public TwoLineContractTableGrid(GridDefinition definition, AbstractTwoLineContractTableModel model, String name) {
        super(definition, model, null, null, null, null, name);
    }

    public TwoLineContractTableGrid(GridDefinition definition, ListModel tradables, ContractTablePanel panel,
            ContractTableTool tool, String name, AbstractTwoLineContractTableModel model) {
        super(definition, model, tradables, panel, tool, panel == null ? null : panel.getOrderHandler(), name);
    }

    /** The model column of the bid (price line / volume line). */
    protected int getBidColumn() {
        return -1;
    }

    protected int getOfferColumn() {
        return -1;
    }

    @Override
    protected int getBidPriceColumn() {
        return getBidColumn();
    }

    @Override
    protected int getOfferPriceColumn() {
        return getOfferColumn();
    }
}
