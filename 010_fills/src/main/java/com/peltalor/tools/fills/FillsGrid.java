/*
 * Declares the columns and overall layout of the fills grid and builds the grid around a fills
 * table model. The column definitions feed COL_DEFS, COL_DEFS feeds GRID_DEFINITION, and the
 * two-argument constructor uses GRID_DEFINITION, while the other constructor takes a definition
 * from its caller. The grid also keeps the list model behind the table, so clearGrid can empty it.
 * loadState keeps one selected row across a reload of saved state.
 */
package com.peltalor.tools.fills;

import com.peltalor.generalgui.ui.shared.AbstractCompoundObjectGrid;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.tools.fills.model.FillsTableModel;
import com.peltalor.util.font.FontManager;

import java.awt.Color;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;

/**
 * Grid of fills. The cancel column lets a single fill be removed; clearGrid removes all fills.
 *
 */
public class FillsGrid extends AbstractCompoundObjectGrid {

    public static final String COPYRIGHT = "Copyright (c) Example Trading Software Ltd 2000-2005";
	
	/**
	 * This must stay above the column definitions, which read their header texts from it while the
	 * class initialises.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	protected static final int VOLUME_WIDTH = 8;
    protected static final int PRICE_WIDTH = 8;
    
	protected static final String VOLUME_RENDERER = "com.peltalor.generalgui.ui.rendering.VolumeRenderer";
	protected static final String PRICE_RENDERER = "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer";
	protected static final String CANCEL_RENDERER = "com.peltalor.generalgui.ui.rendering.CancelRenderer";
	protected static final String TIME_RENDERER = "com.peltalor.generalgui.ui.rendering.MediumDateTableCellRenderer";
	protected static final String ACCOUNT_EDITOR = "com.peltalor.tools.status.AccountEditor";
	
	/**
	 * The cancel column has an icon as its header instead of a text label and draws its cells with
	 * CANCEL_RENDERER. Clicks on it are handled by the grid listener in FillsWindow.
	 */
	protected static ColumnDefinition cancelColumnDef = new ColumnDefinition(FillsTableModel.COL_NAMES[0],
																			ImageManager.getLocalizedImageIcon(bundle, "Cancel_image"),
																			 bundle.getString("FillsCancelFullName"),
																			 1, 0, 0, null, null, null, null, CANCEL_RENDERER
																			 , null, null, null, true, false, false, true, true, true, false);
	protected static ColumnDefinition orderIdColumnDef = new ColumnDefinition(FillsTableModel.COL_NAMES[2], bundle.getString("FillsOrderID"),
																	bundle.getString("FillsOrderIDFullName"), 10, 2,2,
																	null, null, null, null, null, null, null, null, true, false, false, true, false, true, false);
	/**
	 * This uses a longer constructor overload with three extra trailing arguments, and it draws
	 * the tradable name through a renderer given by class name.
	 */
	protected static ColumnDefinition contractColumnDef = new ColumnDefinition(FillsTableModel.COL_NAMES[1], bundle.getString("FillsContractName"),
																	bundle.getString("FillsContractFullName"), 25, 2,2,
																	null, null, null, null, "com.peltalor.generalgui.ui.rendering.TradableNameRenderer",
																	null, null, null, true, false, false, true, true, true, false, 
																	null, false, false);
	protected static ColumnDefinition buySellColumnDef = new ColumnDefinition(FillsTableModel.COL_NAMES[3], bundle.getString("FillsBuySellName"),
																			  bundle.getString("FillsBuySellFullName"), 7, 2,2,
																			  null, null, null, null, null, null, null, null, true, false, false, true, false, 
																			  true, false);
	protected static ColumnDefinition lotsColumnDef = new ColumnDefinition(FillsTableModel.COL_NAMES[4], bundle.getString("FillsLotsName"),
																		   bundle.getString("FillsLotsFullName"), 5, 4,4,
																		   null, null, null, null, null, null, null, null, true, false, false, true, false, true, false);  
	/**
	 * Price and order price share PRICE_WIDTH and PRICE_RENDERER.
	 */
	protected static ColumnDefinition priceColumnDef = new ColumnDefinition(FillsTableModel.COL_NAMES[5], bundle.getString("FillsPriceName"),
																			bundle.getString("FillsPriceFullName"), PRICE_WIDTH, 4,4,
																			null, null, null, null, PRICE_RENDERER, null, null, null, true, false, false, true, false, true, false);
	/**
	 * The account class name goes in the argument slot after the renderer slot the other columns
	 * use, so it is passed as an editor, not a renderer.
	 */
	protected static ColumnDefinition accountColumnDef = new ColumnDefinition(FillsTableModel.COL_NAMES[6], bundle.getString("FillsAccountName"),
																			bundle.getString("FillsAccountFullName"), 10, 2,2,
																			null, null, null, null, null, ACCOUNT_EDITOR, null, null, true, false, false, true, false, true, false);
	protected static ColumnDefinition orderPriceColumnDef = new ColumnDefinition(FillsTableModel.COL_NAMES[7], bundle.getString("FillsOrderPriceName"),
																			bundle.getString("FillsOrderPriceFullName"), PRICE_WIDTH, 4,4,
																			null, null, null, null, PRICE_RENDERER, null, null, null, true, false, false, true, false, true, false);
	protected static ColumnDefinition timeOfFillColumnDef = new ColumnDefinition(FillsTableModel.COL_NAMES[8], bundle.getString("TimeOfFill"),
																				 bundle.getString("TimeOfFillFullName"), 25, 4,4,
																				 null, null, null, null, TIME_RENDERER, null, null, null, 
																				 true, false, false, true, false, true, false);
	/**
	 * The five broker desk field columns differ from the other plain columns only in the fourth
	 * boolean flag, which is false here and true elsewhere.
	 */
	protected static ColumnDefinition brokerDeskFieldOneColumDef = new ColumnDefinition(FillsTableModel.COL_NAMES[9], bundle.getString("BrokerDeskFieldOne"),
			 																bundle.getString("BrokerDeskFieldOneFullName"), 8, 4,4,
			 																null, null, null, null, null, null, null, null, 	true, false, false, false, false, true, false);
	protected static ColumnDefinition brokerDeskFieldTwoColumDef = new ColumnDefinition(FillsTableModel.COL_NAMES[10], bundle.getString("BrokerDeskFieldTwo"),
																			bundle.getString("BrokerDeskFieldTwoFullName"), 8, 4,4,
																			null, null, null, null, null, null, null, null, 	true, false, false, false, false, true, false);
	protected static ColumnDefinition brokerDeskFieldThreeColumDef = new ColumnDefinition(FillsTableModel.COL_NAMES[11], bundle.getString("BrokerDeskFieldThree"),
																			bundle.getString("BrokerDeskFieldThreeFullName"), 8, 4,4,
																			null, null, null, null, null, null, null, null, 	true, false, false, false, false, true, false);
	protected static ColumnDefinition brokerDeskFieldFourColumDef = new ColumnDefinition(FillsTableModel.COL_NAMES[12], bundle.getString("BrokerDeskFieldFour"),
																			bundle.getString("BrokerDeskFieldFourFullName"), 8, 4,4,
																			null, null, null, null, null, null, null, null, 	true, false, false, false, false, true, false);
	protected static ColumnDefinition brokerDeskFieldFiveColumDef = new ColumnDefinition(FillsTableModel.COL_NAMES[13], bundle.getString("BrokerDeskFieldFive"),
																			bundle.getString("BrokerDeskFieldFiveFullName"), 8, 4,4,
																			null, null, null, null, null, null, null, null, 	true, false, false, false, false, true, false);
	/**
	 * FillsWindow passes this same list model to the table model, so clearGrid empties what the
	 * table model reads.
	 */
	private DefaultListModel fillsList;

		
	/**
	 * Builds the grid from a definition the caller supplies. Apart from that it sets the same
	 * name, expansion column and list as the other constructor.
	 */
	public FillsGrid(GridDefinition def, FillsTableModel model, DefaultListModel theModel) {
		super(def, model);
		setName("FillsGrid");
		setExpansionColumn(1);
		fillsList = theModel;
	}

	/**
	 * Remembers the selection before super.loadState, then selects only the first row that was
	 * selected before. A multi-row selection therefore shrinks to one row, and with nothing
	 * selected the selection is left as the load set it.
	 */
	public void loadState(Preferences prefs) throws BackingStoreException {
		// Get the selected rows
		int[] rows = getSelectedRows();
		super.loadState(prefs);
		if ( (rows != null) && (rows.length > 0) )
		{
			setSelectedRows(rows[0], rows[0]);
		}
	}

	/**
	 * The order follows COL_NAMES indexes 0 to 13, so the contract definition comes before the
	 * order id definition even though it is declared after it. This array must be declared after
	 * all the definitions: static fields initialise in text order, and an earlier position would
	 * store nulls.
	 */
	private final static ColumnDefinition[] COL_DEFS = {
		cancelColumnDef, contractColumnDef, orderIdColumnDef,buySellColumnDef,lotsColumnDef
		,priceColumnDef,accountColumnDef,orderPriceColumnDef,timeOfFillColumnDef
		,brokerDeskFieldOneColumDef,brokerDeskFieldTwoColumDef
		,brokerDeskFieldThreeColumDef,brokerDeskFieldFourColumDef,brokerDeskFieldFiveColumDef
	};
	
	/**
	 * FillsColorRule is named here by its full class name as a string, so moving or renaming that
	 * class means changing this string too. The renderer and editor constants work the same way.
	 */
	private static final GridDefinition GRID_DEFINITION = new GridDefinition( 
		"FillsGrid",
		Color.WHITE,
		Color.BLACK,
		null,
		null,
		0,
		null,
		null,
		false,
		false,
		false,
		false,
		true,
		false,
		0,
		0,
		1,
		Color.BLACK,
		null,
		"com.peltalor.tools.fills.FillsColorRule", // color rule name
		COL_DEFS
	);
	
	static {
		// These settings are applied once, when the class loads, to the shared definition used by
		// every grid built with the two-argument constructor.
		GRID_DEFINITION.setCellHeightResizingAllowed(true);
		GRID_DEFINITION.setFont(FontManager.getDefaultFont());
	}
	
	public FillsGrid(FillsTableModel model, DefaultListModel theModel) {
		super(GRID_DEFINITION, model);
		setName("FillsGrid");
		setExpansionColumn(1);
		fillsList = theModel;
	}	

	/**
	 * Removes every fill from the shared list model. FillsWindow removes single fills through the
	 * cancel column instead.
	 */
	public void clearGrid() {
		fillsList.removeAllElements();
	}
}
