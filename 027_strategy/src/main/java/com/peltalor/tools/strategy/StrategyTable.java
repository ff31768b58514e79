/*
 * Editable trading grid for strategy tables. Its column definitions bind to model columns by the
 * names in StrategyLegTableModel.COLUMN_INFO. StrategyTableModel uses the same seven names, so
 * either model can back this grid. Each definition chooses the renderer, header text, width and
 * alignment, and whether the column is offered in the column-selection dialog. The grid definition
 * also enables auto-editing and names a colour rule class, which is loaded by name.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.AbstractTradableGrid;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;

import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Strategy table
 * 
 * 
 */
public class StrategyTable extends AbstractTradableGrid {
	private static Logger logger = Logger.getLogger(StrategyTable.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Only the seven market-data columns get definitions here. Their order in this array differs
	 * from the model's column indices; for example, offer price comes before offer volume.
	 */
	private static final ColumnDefinition[] COL_DEFS = {
	    // Name
	    new ColumnDefinition().setTableModelColumnName(StrategyLegTableModel.COLUMN_INFO[StrategyLegTableModel.NAME_COLUMN].name)
	        .setTableHeaderValue(bundle.getString("TradableHeaderName"))
	        .setFullColumnName(bundle.getString("TradableFullName")).setPreferredWidth(50).setAlignment(SwingConstants.LEFT)
	        .setHeaderAlignment(SwingConstants.LEFT)
	        .setCustomRenderer("com.peltalor.generalgui.ui.rendering.NoExpansionTradableNameRenderer").setFillsWhenSelected(true)
	        .setFillsWhenFocused(true).setVisible(true).setAlwaysVisible(true),
	    // Bid volume
	    new ColumnDefinition().setTableModelColumnName(StrategyLegTableModel.COLUMN_INFO[StrategyLegTableModel.BID_VOLUME_COLUMN].name)
	        .setTableHeaderValue(bundle.getString("TradableBidVolName"))
	        .setFullColumnName(bundle.getString("TradableBidVolFullName")).setPreferredWidth(8).setAlignment(SwingConstants.RIGHT)
	        .setHeaderAlignment(SwingConstants.RIGHT).setCustomRenderer("com.peltalor.generalgui.ui.rendering.VolumeRenderer")
	        .setFillsWhenActive(true).setVisible(true).setShouldShowInSelectDialog(true),
	    // Bid price
	    new ColumnDefinition().setTableModelColumnName(StrategyLegTableModel.COLUMN_INFO[StrategyLegTableModel.BID_PRICE_COLUMN].name)
	        .setTableHeaderValue(bundle.getString("TradableBidPriceName"))
	        .setFullColumnName(bundle.getString("TradableBidPriceFullName")).setPreferredWidth(8).setAlignment(SwingConstants.LEFT)
	        .setHeaderAlignment(SwingConstants.LEFT)
	        .setCustomRenderer("com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer").setFillsWhenActive(true)
	        .setVisible(true).setShouldShowInSelectDialog(true),
	    // Offer price
	    new ColumnDefinition().setTableModelColumnName(
	        StrategyLegTableModel.COLUMN_INFO[StrategyLegTableModel.OFFER_PRICE_COLUMN].name)
	        .setTableHeaderValue(bundle.getString("TradableOfferPriceName"))
	        .setFullColumnName(bundle.getString("TradableOfferPriceFullName")).setPreferredWidth(8).setAlignment(SwingConstants.RIGHT)
	        .setHeaderAlignment(SwingConstants.RIGHT)
	        .setCustomRenderer("com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer").setFillsWhenActive(true)
	        .setVisible(true).setShouldShowInSelectDialog(true),
	    // Offer volume
	    new ColumnDefinition().setTableModelColumnName(
	        StrategyLegTableModel.COLUMN_INFO[StrategyLegTableModel.OFFER_VOLUME_COLUMN].name)
	        .setTableHeaderValue(bundle.getString("TradableOfferVolName"))
	        .setFullColumnName(bundle.getString("TradableOfferVolFullName")).setPreferredWidth(8).setAlignment(SwingConstants.LEFT)
	        .setHeaderAlignment(SwingConstants.LEFT).setCustomRenderer("com.peltalor.generalgui.ui.rendering.VolumeRenderer")
	        .setFillsWhenActive(true).setVisible(true).setShouldShowInSelectDialog(true),
	    // Last Price
	    new ColumnDefinition().setTableModelColumnName(
	        StrategyLegTableModel.COLUMN_INFO[StrategyLegTableModel.LAST_PRICE_COLUMN].name)
	        .setTableHeaderValue(bundle.getString("TradableLastTradedPriceName"))
	        .setFullColumnName(bundle.getString("TradableLastTradedPriceFullName")).setPreferredWidth(8)
	        .setAlignment(SwingConstants.RIGHT).setHeaderAlignment(SwingConstants.RIGHT)
	        .setCustomRenderer("com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer").setFillsWhenActive(true)
	        .setVisible(true),
	    // Last Volume
	    new ColumnDefinition().setTableModelColumnName(
	        StrategyLegTableModel.COLUMN_INFO[StrategyLegTableModel.LAST_VOLUME_COLUMN].name)
	        .setTableHeaderValue(bundle.getString("TradableLastTradedVolName"))
	        .setFullColumnName(bundle.getString("TradableLastTradedVolFullName")).setPreferredWidth(8)
	        .setAlignment(SwingConstants.LEFT).setHeaderAlignment(SwingConstants.LEFT)
	        .setCustomRenderer("com.peltalor.generalgui.ui.rendering.VolumeRenderer").setVisible(true) };

	/**
	 * setEditable and setAutoEditing let the grid pass cell edits through the model's
	 * isCellEditable, which matters only when the backing model allows edits.
	 */
	private static final GridDefinition GRID_DEFINITION = new GridDefinition().setName("StrategyTable").setEditable(true)
	    .setSelectionFollowsMouse(true).setAutoEditing(true).setShowsColumnHeaders(true).setHeaderForeground(TEXT_COLOR)
	    .setColorRule("com.peltalor.tools.strategy.StrategyColorRule").setColumnDefinitions(COL_DEFS);

	/**
	 * The order handler passed here is the grid's; the table model keeps its own reference for
	 * implied-price lookups.
	 */
	public StrategyTable(AbstractTradableTableModel model, OrderHandler orderHandler) {
		super(GRID_DEFINITION, model);
		setName("StrategyTable");
		setOrderHandler(orderHandler);
		setGridRowMinimumHeight(18);
	}

	public void loadState(final Preferences node) throws BackingStoreException {
		super.loadState(node);
	}

	public void saveState(final Preferences node) throws BackingStoreException {
		super.saveState(node);
	}
}
