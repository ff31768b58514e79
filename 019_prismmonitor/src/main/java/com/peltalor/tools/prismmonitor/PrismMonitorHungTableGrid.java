/*
 * Defines the hung-orders table as seven columns, each keyed by a column name from
 * PrismMonitorHungTableModel, with header texts from the resource bundle, widths, two alignments
 * and optional custom renderers. The grid definition names PrismMonitorHungColorRule as its colour
 * rule by class name. Cell clicks are forwarded to the model's action method, so the model decides
 * what a click on a given row and column does.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.generalgui.ui.shared.AbstractCompoundObjectGrid;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.util.font.FontManager;

import java.util.ResourceBundle;

import javax.swing.SwingConstants;

/**
 * This is a table grid detailing all currently hung orders for the given prism monitor panel.
 */

public class PrismMonitorHungTableGrid extends AbstractCompoundObjectGrid 
{
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	/**
	 * The renderer for the go to market link.
	 */
	protected static final String GOTOMARKET_RENDERER = 
		"com.peltalor.generalgui.ui.rendering.GotoMarketRenderer";
	
	/**
	 * Arguments are the model column name, short header, full name, width 8 and two SwingConstants
	 * alignments; the column is visible and always visible.
	 */
	private static final ColumnDefinition ORDER_ID_COLUMN = new ColumnDefinition(
			PrismMonitorHungTableModel.ORDER_ID_COLUMN.getName(), 
			bundle.getString("OrderShortOrderIDName"),
			bundle.getString("OrderShortOrderIDFullName"),
			8, SwingConstants.LEFT, SwingConstants.LEFT).setVisible(true).setAlwaysVisible(true);

	private static final ColumnDefinition TRADABLE_NAME_COLUMN = new ColumnDefinition(
			PrismMonitorHungTableModel.TRADABLE_NAME_COLUMN.getName(), 
			bundle.getString("TradableHeaderName"),
			bundle.getString("TradableFullName"),
			20, SwingConstants.LEFT, SwingConstants.LEFT).setVisible(true).setAlwaysVisible(true);

	/**
	 * Unlike the other flagged columns, this one sets alwaysVisible to false.
	 */
	private static ColumnDefinition BUY_SELL_COLUMN = new ColumnDefinition(
			PrismMonitorHungTableModel.BUY_SELL_COLUMN.getName(), 
			bundle.getString("OrderBuySellName"),
			bundle.getString("OrderBuySellFullName"),
			8, SwingConstants.LEFT, SwingConstants.LEFT).setVisible(true).setAlwaysVisible(false);
		
	/**
	 * Lots use RIGHT as the second alignment, whereas the other text columns use LEFT.
	 */
	private static final ColumnDefinition HUNG_LOTS_COLUMN = new ColumnDefinition(
			PrismMonitorHungTableModel.HUNG_LOTS_COLUMN.getName(), 
			bundle.getString("HungLotsShortName"),
			bundle.getString("HungLotsFullName"),
			10, SwingConstants.LEFT, SwingConstants.RIGHT).setVisible(true).setAlwaysVisible(true);

	/**
	 * The renderer is named by class string; the best-price column below uses the same one.
	 */
	private static final ColumnDefinition HUNG_PRICE_COLUMN = new ColumnDefinition(
			PrismMonitorHungTableModel.HUNG_PRICE_COLUMN.getName(), 
			bundle.getString("HungPriceShortName"),
			bundle.getString("HungPriceFullName"),
			8, SwingConstants.LEFT, SwingConstants.LEFT)
				.setCustomRenderer("com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer")
				.setVisible(true).setAlwaysVisible(true);

	private static final ColumnDefinition BEST_PRICE_COLUMN = new ColumnDefinition(
			PrismMonitorHungTableModel.BEST_PRICE_COLUMN.getName(), 
			bundle.getString("BestPriceShortName"),
			bundle.getString("BestPriceFullName"),
			10, SwingConstants.LEFT, SwingConstants.LEFT)
				.setCustomRenderer("com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer")
				.setVisible(true).setAlwaysVisible(true);

	/**
	 * Centred, width 6, and drawn by the go-to-market renderer. Neither visibility flag is set
	 * here.
	 */
	private static final ColumnDefinition GOTO_MARKET_COLUMN = new ColumnDefinition(
			PrismMonitorHungTableModel.GOTO_MARKET_COLMN.getName(), 
			bundle.getString("SendToMarketShortName"),
			bundle.getString("SendToMarketFullName"),
			6, SwingConstants.CENTER, SwingConstants.CENTER)
				.setCustomRenderer(GOTOMARKET_RENDERER);

	/**
	 * The array order sets the default left-to-right column order.
	 */
	private static final ColumnDefinition[] COLUMN_DEFINITIONS = { ORDER_ID_COLUMN,
	        															   TRADABLE_NAME_COLUMN,
	        															   BUY_SELL_COLUMN,
	        															   HUNG_LOTS_COLUMN,
	        															   HUNG_PRICE_COLUMN,
	        															   BEST_PRICE_COLUMN,
	        															   GOTO_MARKET_COLUMN };

	private static final GridDefinition GRID_DEFINITION = new GridDefinition()
		.setName("PrismMonitorHungTableGrid")
		.setColumnDefinitions(COLUMN_DEFINITIONS)
		.setShowsColumnHeaders(true)
		.setColorRule("com.peltalor.tools.prismmonitor.PrismMonitorHungColorRule");
	
	static{
		// Runs after the definition is built and applies the default font available when the class
		// loads.
		GRID_DEFINITION.setFont(FontManager.getDefaultFont());
	}
	
	public PrismMonitorHungTableGrid(PrismMonitorHungTableModel model)
	{
		// Create the super class with the grid definition and the given model.
		super(GRID_DEFINITION, model);
		
		setName("PrismMonitorHungTableGrid");
		
		setRowSelectionAllowed(true);
		
		//Turn off grid lines
		setGridLinesPainted(false, false);
	}

	/**
	 * When a cell in the grid is clicked, the model performs the action
	 * for the clicked row and column.
	 */
	@Override
    protected void handleCellClick(GridEvent evt)
    {
		// Base handling runs first. The model then receives model row and column indices, so the
		// action reaches the underlying row even when the view order differs.
		super.handleCellClick(evt);
		
	    PrismMonitorHungTableModel model = (PrismMonitorHungTableModel)getModel();
	    model.action(evt.getModelRow(), evt.getModelColumn(), evt.getType(), this);
    } 
}
