package com.peltalor.tools.amendcounter;

import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.tools.amendcounter.model.AmendCounterModel;

import java.awt.Color;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The AmendCounter is a display of the following totals:-
 * 
 * <ul>
 *   <li>Orders placed</li>
 *   <li>Order amendments received</li>
 *   <li>Orders cancelled</li>
 *   <li>Orders filled</li>
 * </ul>
 * 
 * The totals are shown for each exchange.
 * 
 */
public class AmendCounterGrid extends ProMarkGrid
{
    /**
     * A missing key in the resource bundle throws MissingResourceException during class
     * initialisation, so the grid class itself fails to load.
     */
    public static final String COPYRIGHT = "Copyright (c) Peltalor UK Limited 2000-" + ("2005");
    /** The instance of our logger to use for all instance operations in this class. */
    private static Logger logger = Logger.getLogger(AmendCounterGrid.class);

    /** A resource bundle for the column titles */
    protected static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Each column's key comes from AmendCounterModel.COL_NAMES by the model's own column index, so
     * grid columns and model columns stay matched by name rather than by position alone.
     */
    protected static ColumnDefinition exchangeColumnDef = new ColumnDefinition(AmendCounterModel.COL_NAMES[AmendCounterModel.EXCHANGE_COLUMN],
        bundle.getString("AmendCounterExchange"), bundle.getString("AmendCounterExchange"), 10, 2, 2);

    protected static ColumnDefinition placeColumnDef = new ColumnDefinition(AmendCounterModel.COL_NAMES[AmendCounterModel.PLACE_COLUMN],
        bundle.getString("AmendCounterPlace"), bundle.getString("AmendCounterPlace"), 10, 2, 2);

    protected static ColumnDefinition amendColumnDef = new ColumnDefinition(AmendCounterModel.COL_NAMES[AmendCounterModel.AMEND_COLUMN],
        bundle.getString("AmendCounterAmend"), bundle.getString("AmendCounterAmend"), 10, 2, 2);

    protected static ColumnDefinition cancelColumnDef = new ColumnDefinition(AmendCounterModel.COL_NAMES[AmendCounterModel.CANCEL_COLUMN],
        bundle.getString("AmendCounterCancel"), bundle.getString("AmendCounterCancel"), 10, 2, 2);

    protected static ColumnDefinition fillColumnDef = new ColumnDefinition(AmendCounterModel.COL_NAMES[AmendCounterModel.FILL_COLUMN],
        bundle.getString("AmendCounterFill"), bundle.getString("AmendCounterFill"), 10, 2, 2);
 
    /**
     * Order here matches the model's column indices 0 to 4; reordering this array without changing
     * the model would put headings over the wrong values.
     */
    private static final ColumnDefinition[] COL_DEFS =
    {
        exchangeColumnDef, placeColumnDef, amendColumnDef, cancelColumnDef, fillColumnDef
    };

    /**
     * Built once and shared by every grid instance, since all its inputs are static and the column
     * definitions are fixed at class load.
     */
    private static final GridDefinition GRID_DEFINITION =
        new GridDefinition("AmendCounter", Color.white, Color.black, null, null, 0,
                           null, null, false, false, false, false, true, false, 0, 0,
                           1, Color.black, null, null, COL_DEFS);

    /**
     * Creates a new AmendCounterGrid.
     * 
     * @param model the model on which this grid is built.
     */
    public AmendCounterGrid(AmendCounterModel model)
    {
        // The model supplies the rows and the definition supplies the columns; both must be ready
        // before the superclass builds the table.
        super(GRID_DEFINITION, model);
        // A fixed component name, so every instance of this grid carries the same name.
        setName("AmendCounterGrid");
    }
}
