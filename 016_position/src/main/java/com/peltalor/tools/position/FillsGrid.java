/*
 * Builds the fills table from a fixed set of column definitions over a FillTableModel: fill and
 * order ids, bought and sold lots, price, filled and received times, and route, with headers read
 * from the resource bundle. The columns, colors and color rule are bundled into one static grid
 * definition that every FillsGrid instance shares. The constructor hands that definition and the
 * model to the base grid, then sets the component name and the resize mode. The filled-time column
 * (model index 6) is placed before the received-time column (index 5), so the displayed order
 * differs from the model's order.
 */
package com.peltalor.tools.position;

import com.peltalor.api.model.FillTableModel;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTable;

public class FillsGrid extends ProMarkGrid {

    /**
     * The bundle we use to get strings from
*/
private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Taken from a fresh JLabel's foreground when the class loads, so the grid text uses the
     * look-and-feel's default label color in effect at that moment.
     */
    private static final Color TEXT_COLOR = new JLabel().getForeground();

    /**
     *	This renderer is used for the price column
*/
private static final String PRICE_RENDERER = "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer";

    /**
     * This renderer is used for the date columns
*/
private static final String DATE_RENDERER = "com.peltalor.generalgui.ui.rendering.MediumDateTableCellRenderer";

    /**
     * Read once in a static initializer, so a later change to the session's global trading flag
     * does not affect grids built afterwards. It must stay declared above COL_DEFS, because the
     * route column definition reads it during that same static initialization and would otherwise
     * see false.
     */
    private static boolean globalTrading = SessionContext.getSessionContext().getSession().isGlobalTrading();
    
    /**
     * The column definitions with the default column ordering,widths and sort orders.
*
*/
static private final ColumnDefinition[] COL_DEFS = {

        new ColumnDefinition(FillTableModel.COLUMN_NAMES[0], bundle.getString("PositionFillIDName"), bundle.getString("PositionFillIDFullName"), 6, 2, 2, null, null, null, null, null, null, null, null, true, false, false, true, true, true, false),
        new ColumnDefinition(FillTableModel.COLUMN_NAMES[1], bundle.getString("PositionOrderIDName"), bundle.getString("PositionOrderIDFullName"), 6, 2, 2, null, null, null, null, null, null, null, null, true, false, false, true, false, true, false),			    
        new ColumnDefinition(FillTableModel.COLUMN_NAMES[2], bundle.getString("PositionBoughtLotsName"), bundle.getString("PositionBoughtLotsFullName"), 6, 4, 4, null, null, null, null, null, null, null, null, true, false, false, true, false, true, false),			    
        new ColumnDefinition(FillTableModel.COLUMN_NAMES[3], bundle.getString("PositionSoldLotsName"), bundle.getString("PositionSoldLotsFullName"), 6, 4, 4, null, null, null, null, null, null, null, null, true, false, false, true, false, true, false),			    
        new ColumnDefinition(FillTableModel.COLUMN_NAMES[4], bundle.getString("PositionPriceName"), bundle.getString("PositionPriceFullName"), 6, 4, 4, null, null, null, null, PRICE_RENDERER, null, null, null, true, false, false, true, false, true, false),			    
        new ColumnDefinition(FillTableModel.COLUMN_NAMES[6], bundle.getString("PositionFilledName"), bundle.getString("PositionFilledFullName"), 10, 2, 2, null, null, null, null, DATE_RENDERER, null, null, null, true, false, false, true, false, true, false),			    
        new ColumnDefinition(FillTableModel.COLUMN_NAMES[5], bundle.getString("PositionReceivedName"), bundle.getString("PositionReceivedFullName"), 10, 2, 2, null, null, null, null, DATE_RENDERER, null, null, null, true, false, false, true, false, true, false),			    
        new ColumnDefinition(FillTableModel.COLUMN_NAMES[7], bundle.getString("OrderRouteName"), bundle.getString("OrderRouteFullName"), 10, 2, 2, null, null, null, null, null, null, null, null, true, false, false, true, true, globalTrading, false),			    
	 			    
	};

/**
 * The color rule is named by its class name as a string, so renaming or moving FillsColorRule
 * still compiles but breaks cell coloring.
 */
static private final GridDefinition GRID_DEFINITION = new GridDefinition(
                                    "FillsGrid",
    						Color.white,
    						Color.black,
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
    						TEXT_COLOR,
    						null,
    						"com.peltalor.tools.position.FillsColorRule",
    						COL_DEFS
    						);

    /**
 * The default constructor, creates the grid over the fill model given through
 * the constructor parameter.
 */
public FillsGrid(FillTableModel model) {
        // FillsColorRule casts the table's model to a MappedTableModel and that model's inner
        // model to FillTableModel, so the model given here has to reach the table wrapped in that
        // way.
        super(GRID_DEFINITION, model);
        setName("FillsGrid");
        // With this mode, resizing the window spreads the width change across all columns rather
        // than adding a horizontal scroll.
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
} 	


}
