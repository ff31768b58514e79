/*
 * Read-only table model for strategy tradables, with one row per list-model entry and seven
 * market-data columns. Bid and offer cells carry left-click trade initiators. The grid takes these
 * from getLeftClickTradeInitiator, and right clicks do nothing. Each cell value is read live from
 * the tradable's prices at index 0 (bid), 1 (offer) or 5 (last). Whether implied prices are
 * included follows the order handler's current setting.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * JTabble Model for a Strategy table
 * 
 * 
 */
public class StrategyTableModel extends AbstractTradableTableModel {
	private static final String CONTRACT = "contract_code";
	private static final String CONTRACT_COUNT = "contract_count";
	public static final int NAME_COLUMN = 0;
	public static final int BID_VOLUME_COLUMN = 1;
	public static final int BID_PRICE_COLUMN = 2;
	public static final int OFFER_VOLUME_COLUMN = 3;
	public static final int OFFER_PRICE_COLUMN = 4;
	public static final int LAST_VOLUME_COLUMN = 5;
	public static final int LAST_PRICE_COLUMN = 6;
	private static Logger logger = Logger.getLogger(StrategyTableModel.class);

	/**
	 * Column names match StrategyLegTableModel so StrategyTable can bind to either model. Here
	 * LastVol is index 5 and LastPrice index 6, the reverse of the leg model.
	 */
	static ColumnInfo[] COLUMN_INFO = { new ColumnInfo("Name").setClass(String.class),
	    new ColumnInfo("BidVol").setClass(Price.class)
	        .setLeftClick(StrategyTemplateTradeInitiator.LCLICK_BID_VOL),
	    new ColumnInfo("BidPrice").setClass(Price.class).setLeftClick(StrategyTemplateTradeInitiator.LCLICK_BID),
	    new ColumnInfo("OfferVol").setClass(Price.class)
	        .setLeftClick(StrategyTemplateTradeInitiator.LCLICK_OFFER_VOL),
	    new ColumnInfo("OfferPrice").setClass(Price.class).setLeftClick(StrategyTemplateTradeInitiator.LCLICK_OFFER),
	    new ColumnInfo("LastVol").setClass(Price.class),
	    new ColumnInfo("LastPrice").setClass(Price.class) };

	private OrderHandler orderHandler;

	/**
	 * Constructor.
	 * 
	 * @param listModel
	 *          Listmodel for these instruments.
	 * @param orderHandler
	 *          Order Handler.
	 */
	public StrategyTableModel(final ListModel listModel, final OrderHandler orderHandler) {
		super(listModel, COLUMN_INFO, false);
		this.orderHandler = orderHandler;
	}

	@Override
	public String getUniqueName(final Object object) {
		return null;
	}

	@Override
	public TradeInitiator getLeftClickTradeInitiator(final int row, final int col) {

		// Only columns 1 to 4 have a left-click initiator; the others give null.
		return (TradeInitiator) getColumnInfo(col).leftClick;
	}

	@Override
	public TradeInitiator getRightClickTradeInitiator(final int rowIndex, final int columnIndex) {
		return null;
	}

	@Override
	protected int drillDown(final int tableRowIndex) {
		return 0;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		Tradable t = getTradable(rowIndex);

		// Price and volume columns for one side share one Price object. The renderer chooses which
		// part to show.
		switch (columnIndex) {
		case NAME_COLUMN: {
			return t.getFullDisplayName();
		}
		case BID_PRICE_COLUMN:
		case BID_VOLUME_COLUMN: {
			return t.getPrice(0, orderHandler.getImpliedPrices());
		}
		case OFFER_PRICE_COLUMN:
		case OFFER_VOLUME_COLUMN: {
			return t.getPrice(1, orderHandler
			    .getImpliedPrices());
		}
		case LAST_PRICE_COLUMN:
		case LAST_VOLUME_COLUMN: {
			return t.getPrice(5, orderHandler
 .getImpliedPrices());
		}
		default: {
		}
		}

		return null;
	}

	@Override
	public boolean isCellVisible(final int rowIndex, final int columnIndex) {
		return true;
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// Every cell is read-only, even though the grid enables editing.
		return false;
	}
}
