/*
 * Table model for the legs of one strategy. Each row is a Tradable from the list model, and row i
 * is paired with leg i of the current StrategyTemplate. Market columns come from the tradable's
 * prices. Side, Ratio, Price and Delta read and write the matching StrategyLegSpec. When the
 * template's category is VOLATILITY, every FUTURE leg counts as covered: it is the only kind of
 * row whose Price and Delta can be edited, and its Ratio shows "-". Call setStrategyTemplate
 * whenever the template changes, so the covered flag is recomputed and the table repaints.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.BuySell;
import com.peltalor.api.Option;
import com.peltalor.api.Price;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.StrategyCreator;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.strategy.BuySellSide;
import com.peltalor.strategy.LegContract;
import com.peltalor.strategy.LegType;
import com.peltalor.strategy.StrategyCategory;
import com.peltalor.strategy.StrategyLegSpec;
import com.peltalor.strategy.StrategyTemplate;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * JTabble Model for a Strategy table
 * 
 * 
 */
public class StrategyLegTableModel extends AbstractTradableTableModel {
	private static Logger logger = Logger.getLogger(StrategyLegTableModel.class);
	private static final String CONTRACT = "ContractCode_";
	private static final String CONTRACT_COUNT = "ContractCount";
	public static final int NAME_COLUMN = 0;
	public static final int BID_VOLUME_COLUMN = 1;
	public static final int BID_PRICE_COLUMN = 2;
	public static final int OFFER_VOLUME_COLUMN = 3;
	public static final int OFFER_PRICE_COLUMN = 4;
	public static final int LAST_PRICE_COLUMN = 5;
	public static final int LAST_VOLUME_COLUMN = 6;
	public static final int STRIKE_COLUMN = 7;
	public static final int SIDE_COLUMN = 8;
	public static final int RATIO_COLUMN = 9;
	public static final int PRICE_COLUMN = 10;
	public static final int DELTA_COLUMN = 11;

	/**
	 * Click initiators sit on the four bid and offer columns only. StrategyTable finds these
	 * entries by name, so renaming one changes which grid column binds to it.
	 */
	static ColumnInfo[] COLUMN_INFO = { new ColumnInfo("Name", String.class, null, null),
	    new ColumnInfo("BidVol", Price.class, StrategyTemplateTradeInitiator.LCLICK_BID_VOL, null),
	    new ColumnInfo("BidPrice", Price.class, StrategyTemplateTradeInitiator.LCLICK_BID, null),
	    new ColumnInfo("OfferVol", Price.class, StrategyTemplateTradeInitiator.LCLICK_OFFER_VOL, null),
	    new ColumnInfo("OfferPrice", Price.class, StrategyTemplateTradeInitiator.LCLICK_OFFER, null),
	    new ColumnInfo("LastPrice", Price.class, null, null), new ColumnInfo("LastVol", Price.class, null, null),
	    new ColumnInfo("Strike", Price.class, null, null), new ColumnInfo("Side", String.class, null, null),
	    new ColumnInfo("Ratio", Integer.class, null, null),
	    new ColumnInfo("Price", String.class, null, null),
	    new ColumnInfo("Delta", String.class, null, null) };

	private OrderHandler orderHandler;
	private StrategyTemplate strategyTemplate;
	/**
	 * Cached result of setCoveredStrategy. It is refreshed in the constructor, in removeAll and in
	 * setStrategyTemplate, and is false whenever there is no template.
	 */
	private boolean coveredStrategy;

	/**
	 * Constructor.
	 * 
	 * @param listModel
	 *          Listmodel for this panel
	 * @param sTemplate
	 *          Strategy template
	 * @param oHandler
	 *          Order handler
	 */
	public StrategyLegTableModel(final ListModel listModel, StrategyTemplate sTemplate, OrderHandler oHandler) {
		super(listModel, COLUMN_INFO, false);
		this.strategyTemplate = sTemplate;
		this.orderHandler = oHandler;
		setCoveredStrategy();
	}

	/**
	 * Needs the list model to be a DefaultListModel, or the cast throws. It also drops the
	 * template, so every leg-based column falls back to "-" or null.
	 */
	public void removeAll() {
		((DefaultListModel) getListModel()).removeAllElements();
		strategyTemplate = null;
		setCoveredStrategy();
	}

	@Override
	public TradeInitiator getLeftClickTradeInitiator(final int rowIndex, final int columnIndex) {
		return (TradeInitiator) getColumnInfo(columnIndex).leftClick;
	}

	@Override
	public TradeInitiator getRightClickTradeInitiator(final int rowIndex, final int columnIndex) {
		return (TradeInitiator) getColumnInfo(columnIndex).rightClick;
	}

	@Override
	protected int drillDown(final int tableRowIndex) {
		return 0;
	}

	@Override
	public Object getValueAt(final int row, final int col) {
		// A row with no matching leg (no template, or the template has fewer legs than the list
		// has rows) leaves slSpec null. Only the Side, Ratio, Price and Delta columns cope with
		// that.
		Tradable t = getTradable(row);
		StrategyLegSpec slSpec = null;

		if (strategyTemplate != null) {
			List<StrategyLegSpec> slsList = strategyTemplate.getLegs();
			if (!slsList.isEmpty() && row < slsList.size()) {
				slSpec = slsList.get(row);
			}
		}

		switch (col) {
			case NAME_COLUMN: {
				return t.getFullDisplayName();
			}
			// Bid price and bid volume return the same Price object from index 0. The grid's
			// renderer (price or volume) decides which part is shown.
			case BID_PRICE_COLUMN:
			case BID_VOLUME_COLUMN: {
				return t.getPrice(0, orderHandler.getImpliedPrices());
			}
			case OFFER_PRICE_COLUMN:
			case OFFER_VOLUME_COLUMN: {
				return t.getPrice(1, orderHandler.getImpliedPrices());
			}
			case LAST_PRICE_COLUMN:
			case LAST_VOLUME_COLUMN: {
				return t.getPrice(5, orderHandler.getImpliedPrices());
			}
			case STRIKE_COLUMN: {
				if (!(t instanceof Option)) {
					return "-";
				}
				return ((Option) t).getStrikePrice();
			}
			case SIDE_COLUMN: {
				String bsSide = null;
				if (slSpec != null && slSpec.getSide() != null) {
					bsSide = slSpec.getSide().toString();
				}
				return bsSide;
			}
			case RATIO_COLUMN: {
				// For example, a non-covered leg with ratio 2 shows 2, while a covered FUTURE leg
				// shows "-" because its quantity is not set by ratio.
				if (slSpec != null && !isCoveredLeg(slSpec)) { return slSpec.getVolumeRatio(); }
				return "-";
			}
			case PRICE_COLUMN: {
				// isCoveredLeg is false for a null spec, so slSpec is non-null once inside. The
				// stored price string is turned into a display value through the tradable's own
				// price format.
				if (isCoveredLeg(slSpec)) { return getTradable(row).getPriceFormat().getPriceFor(slSpec.getPrice()); }
				return "-";
			}
			case DELTA_COLUMN: {
				if (isCoveredLeg(slSpec)) {
					// A negative stored delta is shown as an empty cell (null), not as a number.
					if (slSpec.getDelta() >= 0) {
						return slSpec.getDelta();
					} else {
						return null;
					}
				}
				return "-";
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
		StrategyLegSpec slSpec = null;

		if (strategyTemplate != null) {
			List<StrategyLegSpec> slsList = strategyTemplate.getLegs();
			if (slsList != null && !slsList.isEmpty() && rowIndex < slsList.size()) {
				slSpec = slsList.get(rowIndex);
			}
		}

		// Editing is decided per leg. A row with no leg spec is read-only in every column.
		if (slSpec != null) {
			switch (columnIndex) {
				case SIDE_COLUMN: {
					return slSpec.isSideModifiable();
				}
				case RATIO_COLUMN: {
					return slSpec.isVolumeModifiable();
				}
				case PRICE_COLUMN:
					return isCoveredLeg(slSpec);
				case DELTA_COLUMN: {
					return isCoveredLeg(slSpec);
				}
				default: {
					return false;
				}
			}
		}

		return false;
	}

	@Override
	public void loadState(final Preferences node) throws BackingStoreException {
		super.loadState(node);

		DefaultListModel dfm = (DefaultListModel) getListModel();
		if (dfm != null) {
			RefDataManager rdm = SessionContext.getSessionContext().getSession().getRefDataManager();
			// Keys run ContractCode_0 up to ContractCode_{count-1}. Codes that are empty or that
			// the reference data cannot resolve are skipped, so a saved count of 3 with one
			// unknown code gives 2 rows.
			for (int i = 0; i < node.getInt(CONTRACT_COUNT, 0); i++) {
				String contractCode = node.get(CONTRACT + i, "");
				if (contractCode != null && !contractCode.isEmpty()) {
					Tradable tr = rdm.getTradableFromCode(contractCode);
					if (tr != null) {
						dfm.addElement(tr);
					}
				}
			}
		}
	}

	@Override
	public void saveState(final Preferences node) throws BackingStoreException {
		super.saveState(node);

		node.putInt(CONTRACT_COUNT, getRowCount());
		// Writes one code per row, in row order, which is the order loadState reads them back in.
		for (int i = 0; i < getRowCount(); i++) {
			node.put(CONTRACT + i, getTradable(i).getCode());
		}
	}

	public StrategyTemplate getStrategyTemplate() {
		return strategyTemplate;
	}

	public void setStrategyTemplate(StrategyTemplate st) {
		this.strategyTemplate = st;
		setCoveredStrategy();
		fireTableDataChanged();
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (strategyTemplate != null) {
			List<StrategyLegSpec> slsList = strategyTemplate.getLegs();
			if (slsList != null && !slsList.isEmpty()) {
				// Assumes rowIndex is within the legs list; the row is not range-checked here.
				StrategyLegSpec slSpec = slsList.get(rowIndex);
				if (slSpec != null) {
					if (columnIndex == SIDE_COLUMN) {
						BuySell sValue = (BuySell) aValue;
						// Any value other than SELL, including null, sets the leg to BUY.
						if (sValue != null && sValue == BuySell.SELL) {
							slSpec.setSide(BuySellSide.SELL);
						} else {
							slSpec.setSide(BuySellSide.BUY);
						}
					} else if (columnIndex == RATIO_COLUMN) {
						slSpec.setVolumeRatio((Integer) aValue);
					} else if (columnIndex == PRICE_COLUMN) {
						if (aValue == null) {
							slSpec.setPrice(null);
						} else {
							// The price is kept as an English-locale string, so the decimal
							// separator does not depend on the user's locale. getValueAt reformats
							// it for display.
							slSpec.setPrice(((Price) aValue).getStringValue(Locale.ENGLISH));
						}
					} else if (columnIndex == DELTA_COLUMN) {
						// Non-Integer values are ignored, so the leg keeps its old delta.
						if (aValue instanceof Integer) {
							slSpec.setDelta(((Integer) aValue).intValue());
						}
					}
				}
			}
		}
	}

	/**
	 * Builds one LegContract per list row, in row order, through the session's StrategyCreator. It
	 * does not depend on the template.
	 */
	public List<LegContract> getContracts() {
		final ListModel model = getListModel();
		final StrategyCreator sc = SessionContext.getSessionContext().getSession().getStrategyCreator();
		List<LegContract> contracts = new ArrayList<LegContract>();
		for (int i = 0; i < model.getSize(); i++) {
			Tradable tradable = (Tradable) model.getElementAt(i);
			contracts.add(sc.convertTradableToLegContract(tradable));
		}
		return contracts;
	}

	private void setCoveredStrategy() {
		this.coveredStrategy = strategyTemplate != null ? strategyTemplate.getStrategyCategory() == StrategyCategory.VOLATILITY
		    : false;
	}

	private boolean isCoveredStrategy() {
		return coveredStrategy;
	}

	private boolean isCoveredLeg(StrategyLegSpec slSpec) {
		boolean value = false;
		// A leg is covered only when the whole strategy is covered and the leg is a FUTURE.
		if (slSpec != null && isCoveredStrategy()) {
			value = slSpec.getLegType() == LegType.FUTURE;
		}
		return value;
	}
}
