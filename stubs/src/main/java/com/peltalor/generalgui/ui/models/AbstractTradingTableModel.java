// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.models;

import javax.swing.ListModel;

import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

/**
 * Table model of trading objects (orders, fills ...) whose columns may carry a trade initiator
 * for a left and a right click. Trading rows have no depth-of-market children.
 */
public abstract class AbstractTradingTableModel extends AbstractCompoundObjectTableModel<TradeInitiator> {
	/** A column with the trade initiators its left and right clicks start. */
	public static class TradeInitiatorColumnInfo extends AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator> {
		public TradeInitiatorColumnInfo(String name, Class clazz, TradeInitiator leftClick, TradeInitiator rightClick) {
			super(name, clazz, leftClick, rightClick);
		}
	}

	public AbstractTradingTableModel(ListModel listModel, ColumnInfo<TradeInitiator>[] columnInfos, boolean isTwoLine) {
		super(listModel, columnInfos, isTwoLine);
	}

	/** The trade initiator of a click on a column (right or left button); null when none. */
	public TradeInitiator getTradeInitiator(int column, boolean rightClick) {
		if (column < 0 || column >= columnInfos.length || columnInfos[column] == null) return null;
		return rightClick ? columnInfos[column].getRightClick() : columnInfos[column].getLeftClick();
	}

	protected int getDomChildCount() {
		return 0;
	}

	/** Listens to each order shown (once, on its first row), so its changes repaint and flash its rows. */
	protected void registerTableRowEntryListeners(TableRowEntry entry) {
		if (entry.getObject() instanceof com.peltalor.api.Order && entry.getLine() == 0 && entry.getParent() == null) {
			((com.peltalor.api.Order) entry.getObject()).removePropertyChangeListener(this);
			((com.peltalor.api.Order) entry.getObject()).addPropertyChangeListener(this);
		}
	}
}
