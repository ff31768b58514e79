/*
 * Holds a strategies view with two grids, a one-line StrategiesGrid and a two-line grid, both
 * built over the panel's shared tradable list model before initialise() runs. The panel disables
 * hit and take actions and transfers strategy lists with the strategies data flavour.
 */
package com.peltalor.tools.strategies;

import com.peltalor.generalgui.ui.contracttable.ContractTablePanel;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;

import java.awt.datatransfer.DataFlavor;

/**
 * Panel showing strategies in one line and two line grids.<br>
 */
public class StrategiesPanel extends ContractTablePanel {

	public StrategiesPanel(OrderHandler orderHandler, ContractTableTool tool) {
		super(orderHandler, tool, SelectorTreeModel.SelectorType.STRATEGIES);

		// The filter button's action becomes the one-line grid's popup filter item.
		oneLineGrid = new StrategiesGrid(tradableMappedListModel, tool, this, orderHandler, getFilterButtonFilterAction()
				.getAction());
		twoLineGrid = new TwoLineStrategiesGrid(tradableMappedListModel, this, tool);

		// Called last, once both grids exist.
		initialise();
	}

	public String getHelpId() {
		return StrategiesFrame.HELP_ID;
	}

	protected DataFlavor getDataFlavor() {
		return TradableListTransferable.PATS_STRATEGIES_FLAVOUR;
	}

	public boolean isHitActionSupported() {
		return false;
	}

	protected SelectorTreeModel.SelectorType getSelectorType() {
		return SelectorTreeModel.SelectorType.STRATEGIES;
	}

	public boolean isTakeActionSupported() {
		return false;
	}

	public void dispose() {
		super.dispose();
	}

}
