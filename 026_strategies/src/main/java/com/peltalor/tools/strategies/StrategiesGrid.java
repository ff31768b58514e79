/*
 * Shows strategies in a one-line grid. The column layout is fixed once per class from the branding
 * style, and the row model is a OneLineGridModel over the same tradable list model. The order
 * handler set here goes to the superclass, the color rule and the row model, so all three follow
 * the same account. The row model repaints a strategy's row when its position changes for the
 * selected account. The context menu is built on first use and holds a roll action plus a filter
 * item whose action comes from the owning panel.
 */
package com.peltalor.tools.strategies;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.contracttable.ContractTableGrid;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.swingext.desktop.DesktopUtils;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.tools.strategies.model.DefaultTradableTableModel;
import com.peltalor.util.MappedListModel;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * Grid for displaying strategies.
 */
public class StrategiesGrid extends ContractTableGrid {
	/**
	 * Created in the constructor and added to the popup on its first display; replacing it
	 * afterwards does not change a popup that already exists.
	 */
	private JMenuItem funnelFilterItem;
	private static final long serialVersionUID = 182789946164096915L;

	/**
	 * Runs once, when the class is initialised. Pro styling opens with four descriptive columns
	 * taken from COLUMN_INFO entries 0 to 3, and other styles open with a single strategy-name
	 * column. Both then append the same nine market columns, so the grid has 13 columns under pro
	 * styling and 10 otherwise, always ending with last traded price.
	 */
	private static ColumnDefinition[] buildColumnDefinitions() {
		List<ColumnDefinition> list = new ArrayList<ColumnDefinition>();
		// The branding check is read only here, during class initialisation, so changing it later
		// does not alter the columns.
		if (Branding.isTradingProStyleEnabled()) {
			// Pro
			list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[0].name, bundle
					.getString("TradableHeaderExchangeName"), bundle.getString("TradableHeaderExchangeName"), 10, 2, 2, null,
										  null, null, null, "com.peltalor.generalgui.ui.rendering.TradableNameRenderer", null,
										  null, null, true, true, false, true, true, true, false, null, true, true));

			list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[1].name, bundle
					.getString("TradableHeaderInstrumentName"), bundle.getString("TradableHeaderInstrumentName"), 15, 2, 2, null,
										  null, null, null, "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer",
										  null, null, null, true, true, false, true, true, true, false, null, true, true));

			list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[2].name, bundle
					.getString("TradableHeaderTypeName"), bundle.getString("TradableHeaderTypeName"), 10, 2, 2, null, null,
										  null, null, "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer", null,
										  null, null, true, true, false, true, false, true, false, null, true, true));

			list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[3].name, bundle
					.getString("TradableHeaderMaturityName"), bundle.getString("TradableHeaderMaturityName"), 15, 2, 2, null,
										  null, null, null, "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer",
										  null, null, null, true, true, false, true, true, true, false, null, true, true));

		} else {
			// Everyone else
			list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.TRADABLE_NAME].name, bundle
					.getString("StrategyHeaderName"), bundle.getString("StrategyFullName"), 30, 2, 2, null, null, null, null,
										  "com.peltalor.generalgui.ui.rendering.TradableNameRenderer", null, null, null, true,
										  true, false, true, true, true, false, null, true, true));
		}

		// Each market column takes its key from COLUMN_INFO through the model's column constants
		// and its short and full header texts from the resource bundle.
		list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.BID_VOLUME].name, bundle
				.getString("TradableBidVolName"), bundle.getString("TradableBidVolFullName"), 8, 4, 4, null, null, null, null,
									  "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false,
									  true, true, false, true, false));

		list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.BID_PRICE].name, bundle
				.getString("TradableBidPriceName"), bundle.getString("TradableBidPriceFullName"), 8, 2, 2, null, null, null,
									  null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null,
									  false, false, true, true, false, true, false));

		list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.OFFER_PRICE].name, bundle
				.getString("TradableOfferPriceName"), bundle.getString("TradableOfferPriceFullName"), 8, 4, 4, null, null, null,
									  null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null,
									  false, false, true, true, false, true, false));

		list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.OFFER_VOLUME].name, bundle
				.getString("TradableOfferVolName"), bundle.getString("TradableOfferVolFullName"), 8, 2, 2, null, null, null, null,
									  "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false,
									  true, true, false, true, false));

		list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.TOTAL_TRADED_VOLUME].name, bundle
				.getString("TradableTotalVolName"), bundle.getString("TradableTotalVolFullName"), 8, 4, 4, null, null, null, null,
									  "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false,
									  false, false, false, true, false));

		list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.HIGH_PRICE].name, bundle
				.getString("TradableHighPriceName"), bundle.getString("TradableHighPriceFullName"), 8, 4, 4, null, null, null,
									  null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null,
									  false, false, false, false, false, true, false));

		list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.LOW_PRICE].name, bundle
				.getString("TradableLowPriceName"), bundle.getString("TradableLowPriceFullName"), 8, 4, 4, null, null, null, null,
									  "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false,
									  false, false, false, false, true, false));

		list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.CLOSING_PRICE].name, bundle
				.getString("TradableClosingPriceName"), bundle.getString("TradableClosingPriceFullName"), 8, 4, 4, null, null,
									  null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null,
									  null, false, false, false, false, false, true, false));

		list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.LAST_TRADED_PRICE].name, bundle
				.getString("TradableLastTradedPriceName"), bundle.getString("TradableLastTradedPriceFullName"), 8, 4, 4, null,
									  null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null,
									  null, null, false, false, true, true, false, true, false));

		return list.toArray(new ColumnDefinition[list.size()]);
	}

	/**
	 * Must stay declared before GRID_DEFINITION: static initialisers run in source order, and
	 * moving it below would pass null columns to the grid definition.
	 */
	private static final ColumnDefinition[] COL_DEFS = buildColumnDefinitions();

	/**
	 * One definition is shared by every strategies grid instance, so edits to it affect all of
	 * them.
	 */
	private static final GridDefinition GRID_DEFINITION = new GridDefinition("StrategiesGrid", Color.white, Color.black, null,
			null, 0, null, null, false, false, true, false, true, false, 0, 0,
			1, TEXT_COLOR, null, "com.peltalor.generalgui.ui.contracttable.ContractTableColorRule",
			COL_DEFS);

	static {
		// Applied after construction to the shared definition, so it holds for every grid.
		GRID_DEFINITION.setCellHeightResizingAllowed(true);
	}

	/**
	 * Constructor taking in list of strategies and order handler as well as a limited set of columns.
	 *
	 * @param tradables
	 * @param tool
	 * @param strategiesPanel
	 * @param orderHandler
	 * @param filterSelectAction
	 */
	public StrategiesGrid(MappedListModel tradables, ContractTableTool tool, StrategiesPanel strategiesPanel,
						  OrderHandler orderHandler, Action filterSelectAction) {
		// The row model is built over the same tradables as the grid. The filter item has to be
		// created here because the popup adds it without a null check.
		super(tradables, tool, strategiesPanel, orderHandler, GRID_DEFINITION, "oneLineStr", new OneLineGridModel(tradables));
		initFunnelFilterMenuItem(filterSelectAction);
	}

	/**
	 * Returns the name of the grid.
	 */
	public String getName() {
		// Same fixed name as the one given to the grid definition.
		return "StrategiesGrid";
	}

	/**
	 * Passing the handler down lets the color rule and row model use its selected account. The row
	 * model then listens for account changes and moves its position listeners to the new account.
	 */
	public void setOrderHandler(OrderHandler orderHandler) {
		super.setOrderHandler(orderHandler);
		colorRule.setOrderHandler(orderHandler);
		((OneLineGridModel) getModel()).setOrderHandler(orderHandler);
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * Popup menu for the grid.
	 */
	public void raisePopupMenu(MouseEvent e) {
		// Built lazily, once per grid; later calls reuse the same menu, so items are added only on
		// the first right-click.
		if (popupMenu == null) {
			ManagedWindow parent = DesktopUtils.getParentManagedWindow(this);
			popupMenu = new TradableContextMenu(getOrderHandler(), parent, true);
			popupMenu.add(new RollAction(this));
			popupMenu.add(funnelFilterItem);
		}

		super.raisePopupMenu(e);
	}

	// Overrides
	protected int getBidPriceColumn() {
		// Reports the model's column constants so the superclass can locate bid, offer and volume
		// cells in this layout.
		return DefaultTradableTableModel.BID_PRICE;
	}

	protected int getOfferPriceColumn() {
		return DefaultTradableTableModel.OFFER_PRICE;
	}

	protected int getBidVolumeColumn() {
		return DefaultTradableTableModel.BID_VOLUME;
	}

	protected int getOfferVolumeColumn() {
		return DefaultTradableTableModel.OFFER_VOLUME;
	}

	/**
	 * Public, but the item it builds reaches the menu only if this is called before the popup is
	 * first raised.
	 */
	public void initFunnelFilterMenuItem(Action action) {
		funnelFilterItem = new JMenuItem(bundle.getString("StrategiesFilter"));
		funnelFilterItem.addActionListener(action);
	}

	/**
	 * Compares model column indexes; LAST_TRADED_PRICE is the final column in both branded layouts
	 * built above.
	 */
	protected boolean isLastColumn(int modelColumn) {
		// The last traded price column is the grid's last column
		return modelColumn == DefaultTradableTableModel.LAST_TRADED_PRICE;
	}

}
