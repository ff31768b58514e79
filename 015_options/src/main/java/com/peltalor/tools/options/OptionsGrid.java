/*
 * Shows an options table model as a configurable Swing grid and routes user actions on its cells.
 * A static column and grid definition is built once from the resource bundle and shared by every
 * instance; it fixes the column set in the model's column order. The constructor then binds each
 * grid to an order handler, a model and a window pane, and installs a color rule. Left clicks are
 * resolved through the model's trade initiators, while right clicks select the clicked tradable on
 * the order handler and post it on the bus from a new thread. syncGrid copies column order and
 * widths from another grid, and dispose releases the model and detaches the pane.
 */
package com.peltalor.tools.options;

import com.peltalor.api.Tradable;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.shared.AbstractTradableGrid;
import com.peltalor.strategy.StrategyTemplate;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.FontManager;
import com.peltalor.util.interconnect.Bus;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

public class OptionsGrid extends AbstractTradableGrid implements Disposable {
	private static final Logger logger = Logger.getLogger(OptionsGrid.class);
	/**
	 * Loaded when the class is first initialised; every header and full name below is read from it
	 * at that moment, so a missing key throws MissingResourceException then and the class fails to
	 * load.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Entry i is built from OptionsTableModel.COLUMN_INFOS[i].name, so this array must list the
	 * model's columns in the same order, index for index; adding, removing or reordering a model
	 * column needs the matching change here. Price columns use PriceTableCellRenderer, size and
	 * volume columns use VolumeRenderer, and the last group of each side passes null for the
	 * renderer. The entry at index 17 is the only one whose first trailing flag is true.
	 */
	private static final ColumnDefinition[] COL_DEFS = new ColumnDefinition[] {
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[0].name, bundle.getString("CallBidSizeHeaderName"), bundle.getString("CallBidSizeFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, true, true, true, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[1].name, bundle.getString("CallBidPriceHeaderName"), bundle.getString("CallBidPriceFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, true, true, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[2].name, bundle.getString("CallOfferPriceHeaderName"), bundle.getString("CallOfferPriceFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, true, true, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[3].name, bundle.getString("CallOfferSizeHeaderName"), bundle.getString("CallOfferSizeFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, true, true, true, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[4].name, bundle.getString("CallIndicativeBidPriceHeaderName"), bundle.getString("CallIndicativeBidPriceFullName"), 8, 0, 0,
				null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[5].name, bundle.getString("CallIndicativeBidSizeHeaderName"), bundle.getString("CallIndicativeBidSizeFullName"), 8, 0, 0,
				null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[6].name, bundle.getString("CallIndicativeOfferPriceHeaderName"), bundle.getString("CallIndicativeOfferPriceFullName"), 8, 0, 0,
				null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[7].name, bundle.getString("CallIndicativeOfferSizeHeaderName"), bundle.getString("CallIndicativeOfferSizeFullName"), 8, 0, 0,
				null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[8].name, bundle.getString("CallLastPriceHeaderName"), bundle.getString("CallLastPriceFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[9].name, bundle.getString("CallLastSizeHeaderName"), bundle.getString("CallLastSizeFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, true, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[10].name, bundle.getString("CallTotalSizeHeaderName"), bundle.getString("CallTotalSizeFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, true, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[11].name, bundle.getString("CallHighPriceHeaderName"), bundle.getString("CallHighPriceFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[12].name, bundle.getString("CallLowPriceHeaderName"), bundle.getString("CallLowPriceFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[13].name, bundle.getString("CallOpenHeaderName"), bundle.getString("CallOpenSizeFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[14].name, bundle.getString("CallSettlementPriceHeaderName"), bundle.getString("CallSettlementPriceFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[15].name, bundle.getString("CallYDSPHeaderName"), bundle.getString("CallYDSPFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[16].name, bundle.getString("CallNetPositionHeaderName"), bundle.getString("CallNetPositionFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[17].name, bundle.getString("StrikePriceHeaderName"), bundle.getString("StrikePriceFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, true, false, false, true, true, false, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[18].name, bundle.getString("CallRFQIBidVolumeHeaderName"), bundle.getString("CallRFQIBidVolumeFullName"), 8, 0, 0,
			null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[19].name, bundle.getString("CallRFQIOfferVolumeHeaderName"), bundle.getString("CallRFQIOfferVolumeFullName"), 8, 0, 0,
			null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[20].name, bundle.getString("CallRFQI2SidesVolumeHeaderName"), bundle.getString("CallRFQI2SidesVolumeFullName"), 8, 0, 0,
			null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[21].name, bundle.getString("CallRFQTBidVolumeHeaderName"), bundle.getString("CallRFQTBidVolumeFullName"), 8, 0, 0,
			null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[22].name, bundle.getString("CallRFQTOfferVolumeHeaderName"), bundle.getString("CallRFQTOfferVolumeFullName"), 8, 0, 0,
			null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[23].name, bundle.getString("CallRFQT2SidesVolumeHeaderName"), bundle.getString("CallRFQT2SidesVolumeFullName"), 8, 0, 0,
			null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[24].name, bundle.getString("CallRFQTCrossVolumeHeaderName"), bundle.getString("CallRFQTCrossVolumeFullName"), 8, 0, 0,
			null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[25].name, bundle.getString("PutBidSizeHeaderName"), bundle.getString("PutBidSizeFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, true, true, true, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[26].name, bundle.getString("PutBidPriceHeaderName"), bundle.getString("PutBidPriceFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, true, true, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[27].name, bundle.getString("PutOfferPriceHeaderName"), bundle.getString("PutOfferPriceFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, true, true, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[28].name, bundle.getString("PutOfferSizeHeaderName"), bundle.getString("PutOfferSizeFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, true, true, true, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[29].name, bundle.getString("PutIndicativeBidPriceHeaderName"), bundle.getString("PutIndicativeBidPriceFullName"), 8, 0, 0,
				null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[30].name, bundle.getString("PutIndicativeBidSizeHeaderName"), bundle.getString("PutIndicativeBidSizeFullName"), 8, 0, 0,
				null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[31].name, bundle.getString("PutIndicativeOfferPriceHeaderName"), bundle.getString("PutIndicativeOfferPriceFullName"), 8, 0, 0,
				null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[32].name, bundle.getString("PutIndicativeOfferSizeHeaderName"), bundle.getString("PutIndicativeOfferSizeFullName"), 8, 0, 0,
				null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[33].name, bundle.getString("PutLastPriceHeaderName"), bundle.getString("PutLastPriceFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[34].name, bundle.getString("PutLastSizeHeaderName"), bundle.getString("PutLastSizeFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, true, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[35].name, bundle.getString("PutTotalSizeHeaderName"), bundle.getString("PutTotalSizeFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, true, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[36].name, bundle.getString("PutHighPriceHeaderName"), bundle.getString("PutHighPriceFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[37].name, bundle.getString("PutLowPriceHeaderName"), bundle.getString("PutLowPriceFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[38].name, bundle.getString("PutOpenHeaderName"), bundle.getString("PutOpenSizeFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[39].name, bundle.getString("PutSettlementPriceHeaderName"), bundle.getString("PutSettlementPriceFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[40].name, bundle.getString("PutYDSPHeaderName"), bundle.getString("PutYDSPFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[41].name, bundle.getString("PutNetPositionHeaderName"), bundle.getString("PutNetPositionFullName"), 8, 0, 0,
			null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[42].name, bundle.getString("PutRFQIBidVolumeHeaderName"), bundle.getString("PutRFQIBidVolumeFullName"), 8, 0, 0,
			null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[43].name, bundle.getString("PutRFQIOfferVolumeHeaderName"), bundle.getString("PutRFQIOfferVolumeFullName"), 8, 0, 0,
			null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[44].name, bundle.getString("PutRFQI2SidesVolumeHeaderName"), bundle.getString("PutRFQI2SidesVolumeFullName"), 8, 0, 0,
			null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[45].name, bundle.getString("PutRFQTBidVolumeHeaderName"), bundle.getString("PutRFQTBidVolumeFullName"), 8, 0, 0,
			null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[46].name, bundle.getString("PutRFQTOfferVolumeHeaderName"), bundle.getString("PutRFQTOfferVolumeFullName"), 8, 0, 0,
			null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[47].name, bundle.getString("PutRFQT2SidesVolumeHeaderName"), bundle.getString("PutRFQT2SidesVolumeFullName"), 8, 0, 0,
			null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
		new ColumnDefinition(OptionsTableModel.COLUMN_INFOS[48].name, bundle.getString("PutRFQTCrossVolumeHeaderName"), bundle.getString("PutRFQTCrossVolumeFullName"), 8, 0, 0,
			null, null, null, null, null, null, null, null, false, false, false, false, false, true, false)
		};

	/**
	 * Combines the column definitions with grid-wide colors, the inherited TEXT_COLOR and the
	 * color rule class name; being static, this one object is shared by all OptionsGrid instances.
	 */
	private static final GridDefinition GRID_DEFINITION = new GridDefinition("OptionsGrid",
		Color.white, Color.black,
		null, null, 0,
		null, null, false, false, true, false, true, false, 0, 0, 2,
		TEXT_COLOR, null, "com.peltalor.tools.options.OptionsColorRule",
		COL_DEFS);
	
	static {
		// Runs once at class initialisation, so the resizing flag and default font apply to every
		// grid built from this shared definition, not to one instance.
		GRID_DEFINITION.setCellHeightResizingAllowed(true);
		GRID_DEFINITION.setFont(FontManager.getDefaultFont());
	}

	/**
	 * Receives the tradable picked by a right click and is also handed to the color rule in the
	 * constructor.
	 */
	private OrderHandler orderHandler;
	/**
	 * Off by default, so getTickerType yields no ticker until enablePriceTicker(true) is called.
	 */
	private boolean priceTickerEnabled = false;

	/**
	 * Target for status messages; set to null in dispose, after which message falls back to the
	 * superclass.
	 */
	private JWTWindowPane optionsFrame;

	/**
	 * The model is typed as AbstractTradableTableModel, but several methods cast getModel() to
	 * OptionsTableModel, so passing any other subtype only fails later, with a ClassCastException
	 * on left click, dispose or setUnderlying.
	 */
	public OptionsGrid(OrderHandler orderHandler, AbstractTradableTableModel model,
			JWTWindowPane optionsFrame) {
        super(GRID_DEFINITION, model);
        this.orderHandler = orderHandler;
        this.optionsFrame = optionsFrame;
        
        setReorderingAllowed(true);
        setName("oneLineOptions");
        // Columns are resized together to fit the width, which interacts with the preferred,
        // minimum and maximum widths that syncGrid copies across.
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // An instance is installed here, in addition to the class name in GRID_DEFINITION, so that
        // this rule carries this grid's order handler.
        OptionsColorRule colorRule = new OptionsColorRule();
        colorRule.setOrderHandler(orderHandler);
        setColorRule(colorRule);
    }

	/**
	 * Returns no initiator for right clicks; handleGridClick sends right clicks down the strategy
	 * path instead of through this hook.
	 */
	protected TradeInitiator getRightClickTradeInitiator(int modelRow, int modelColumn) {
		return null;
	}

	public void enablePriceTicker(boolean trueFalse) {
		this.priceTickerEnabled  = trueFalse;
	}
	/**
	 * The cast requires the model to be an OptionsTableModel; the model decides from the row and
	 * column which trade, if any, a left click starts.
	 */
	protected TradeInitiator getLeftClickTradeInitiator(int modelRow, int modelColumn) {
		//delegate to model
		OptionsTableModel model = (OptionsTableModel) getModel();
		return model.getLeftClickTradeInitiator(modelRow, modelColumn);
	}

	/**
	 * Returns null while the ticker is disabled, and the superclass's choice otherwise.
	 */
	protected PriceTicker.TickerType getTickerType(int row, int column) {
		if ( ! priceTickerEnabled) return null;
		return super.getTickerType(row, column);
	}

	protected void handleGridRowSelectionChange(GridEvent evt) {
	}

	/**
	 * The superclass is disposed first, and the model is disposed only if one is still attached.
	 */
	public void dispose() {
		super.dispose();
		
		if (logger.isDebugEnabled()) logger.debug("Disposing OptionsGrid");
        // The qualified OptionsGrid.this is the same object as this here; the cast has the same
        // OptionsTableModel requirement as elsewhere.
        OptionsTableModel model = (OptionsTableModel) OptionsGrid.this.getModel();
        
	    if (model != null) {
	    	model.dispose();
	    }
		// Dropping the pane reference makes any later message call use the superclass path instead
		// of writing to a disposed pane.
		optionsFrame = null;
	}

	/**
	 * Syncs the grid to the given grid
	 * @param gridToSync the grid with the desired column order and sizes
	 */
	public void syncGrid(OptionsGrid gridToSync) {
		// Syncing a grid with itself would only move each column onto its own position, so it
		// returns at once.
		if (this == gridToSync) return;
		TableColumnModel model = this.getColumnModel();
		TableColumnModel modelToSync = gridToSync.getColumnModel();
		// Walks the source grid's view positions from left to right; after step i, positions 0..i
		// of this grid hold the same model columns as the source. For example, if the source shows
		// model columns [3,0,5] and this grid shows [0,3,4,5], step 0 moves 3 from position 1 to 0
		// giving [3,0,4,5], step 1 already matches, step 2 moves 5 from position 3 to 2 giving
		// [3,0,5,4], and the trailing 4 is removed after the loop.
		for (int i = 0; i < modelToSync.getColumnCount(); i++) {
			// Loop over the model to sync and adjust the column positions of this model
			// so that models are in the same order
			TableColumn column = null;
			TableColumn columnToSync = modelToSync.getColumn(i);
			// This grid may have fewer visible columns than the source, so position i may not
			// exist yet; column then stays null and the column is found or added below.
			if (i < model.getColumnCount()) {
				column = model.getColumn(i);
			}
			// A column is moved only when the model index at this position differs, so grids
			// already in order skip the search.
			if (column == null || column.getModelIndex() != columnToSync.getModelIndex()) {
				// The search covers the whole column model, so the match may lie left of i only if
				// it was placed there in an earlier step; since earlier positions already match
				// the source, the match is always at or right of i.
				int columnIndex = giveColumnIndex(columnToSync);
				if (columnIndex < 0) {
					//does not exist... add it
					column = (TableColumn) this.getColumns().get(columnToSync.getModelIndex());
					model.addColumn(column);
					// move this column to the desired position
					model.moveColumn(model.getColumnCount() - 1, i);
				} else {
					model.moveColumn(columnIndex, i);
					// Re-reads the column after the move because the moved column now sits at
					// position i.
					column = model.getColumn(i);
				}
			}
			// Readjust column widths
			if (column != null) {
				// Widths are copied for every position, moved or not, so the two grids end up the
				// same size column for column.
				column.setPreferredWidth(columnToSync.getPreferredWidth());
				column.setMinWidth(columnToSync.getMinWidth());
				column.setMaxWidth(columnToSync.getMaxWidth());
			}
		}
		// Remove columns that should not be there --> remove from right to left
		if (modelToSync.getColumnCount() < model.getColumnCount()) {
			// Removes from the rightmost position down, so earlier positions keep their indices
			// while later ones are dropped; after the loop both grids show the same number of
			// columns.
			for (int i = model.getColumnCount() - 1; i >= modelToSync.getColumnCount(); i--) {
				model.removeColumn(model.getColumn(i));
			}
		}
	}

	public Dimension getPreferredSize() {
		// Keeps the width computed by the superclass and replaces only the height, which comes
		// from getGridHeight.
		Dimension dim = super.getPreferredSize();
		dim.height = getGridHeight();
		return dim;
	}

	protected boolean isMenuAvailable(int viewRow, int viewCol) {
		
		int modelCol = viewColumnToModelColumn(viewCol);
		// Model columns 1, 2, 26 and 27 are the entries built from the CallBidPrice,
		// CallOfferPrice, PutBidPrice and PutOfferPrice keys; these cells show no menu, and every
		// other cell does.
		if (modelCol == 1 || modelCol == 2 || modelCol == 26 || modelCol == 27) return false;
		return true;
	}
	/**
	 * A right click selects the tradable and sends it to the strategy manager;
	 * other clicks are handled by the superclass.
	 */
	protected void handleGridClick(int modelRow, int modelColumn, boolean right) {
		if (right) {
			// send to strategymanager and set selected tradable.
			AbstractTradableTableModel model = (AbstractTradableTableModel) getModel();
			// The tradable is looked up by both row and column, so the same row can yield a
			// different tradable on each side of the grid.
			Tradable tradable = model.getTradable(modelRow, modelColumn);
			// The selection is set on the calling thread before the bus post starts, so it is in
			// place before the post runs.
			orderHandler.setSelectedTradable(tradable);
			sendToStrategyManager(tradable);
		} else {
			// Non-right clicks keep the superclass behaviour, which reaches
			// getLeftClickTradeInitiator.
			super.handleGridClick(modelRow, modelColumn, right);
		}
	}

	/**
	 * Delegates to the model, which must be an OptionsTableModel, to switch the options chain
	 * being shown.
	 */
	public void setUnderlying(Tradable underlying) {
		((OptionsTableModel) getModel()).setUnderlying(underlying);
	}

	private void sendToStrategyManager(final Tradable tradable) {
		// Each right click starts a new thread, so the bus post does not run on the thread that
		// handled the click; several fast clicks may post in any order.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Posts the tradable under the StrategyTemplate type key; the tradable is captured
				// as a final local, so the thread uses the value from the click.
				Bus.getTypedAccessor().post(StrategyTemplate.class, tradable);
			}
		});
		thread.start();
	}

	/**
	 * Linear search by model index over the visible columns; returns the first matching view
	 * position, or -1 when the column is not shown in this grid.
	 */
	private int giveColumnIndex(TableColumn column) {
		TableColumnModel model = getColumnModel();
		int index = -1;
		for(int i=0; i < model.getColumnCount(); i++) {
			if (model.getColumn(i).getModelIndex() == column.getModelIndex()) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Messages go to the window pane when one is attached, passing 2 as its second argument; once
	 * the pane is null, they go to the superclass.
	 */
	protected void message(String message) {
		if (optionsFrame != null) {
			optionsFrame.setText(message, 2);
		} else {
			super.message(message);
		}
	}

	/**
	 * Returns the font read from the settings by the superclass.
	 */
	public Font getDefaultFont() {
		return super.getDefaultFontFromSettings();
	}
}
