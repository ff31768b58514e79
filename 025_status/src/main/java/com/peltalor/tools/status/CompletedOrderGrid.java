/*
 * Defines a grid for completed orders: a fixed column list and a grid definition built once at
 * class load and shared by every instance, then passed to the status-grid superclass together with
 * the order model. Both ticker hooks return null for every cell, so no price or lots ticker is
 * ever offered in this grid. The status column comes from StatusGrid's completed-status definition
 * and is published through getStatusColumnDefinition.
 */
package com.peltalor.tools.status;

import com.peltalor.generalgui.ui.comp.LotsTicker;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Disposable;

import java.awt.Color;

/**
 * <code>CompletedOrderGrid</code>
 */
public class CompletedOrderGrid extends AbstractStatusOrderGrid implements Disposable
{
    /**
     * Not final, so it could be reassigned, but COL_DEFS copies its value once during class
     * initialisation; a later reassignment changes only what getStatusColumnDefinition returns,
     * not the grid's columns.
     */
    protected static ColumnDefinition STATUS_COLUMN_DEFINITION = StatusGrid.cStatusColumnDef;

    /**
     * Built after STATUS_COLUMN_DEFINITION in textual order, which is why that field already holds
     * StatusGrid's value here. The array order is the order handed to GridDefinition.
     */
    private static final ColumnDefinition[] COL_DEFS =
                                             new ColumnDefinition[]
    {   
        StatusGrid.shortOrderIDColumnDef,
        StatusGrid.exchangeOrderIDColumnDef,
        STATUS_COLUMN_DEFINITION,
        StatusGrid.checkedColumnDef,
        StatusGrid.exportedColumnDef,
        StatusGrid.exchangeColumnDef,
        StatusGrid.commodityColumnDef,
        StatusGrid.dateColumnDef,
        StatusGrid.buySellColumnDef,
        StatusGrid.typeColumnDef_Completed,
        StatusGrid.lotsColumnDef,
        StatusGrid.priceColumnDef,
        StatusGrid.price2ColumnDef,
        StatusGrid.filledLotsColumnDef,
        StatusGrid.avgPriceColumnDef,
        StatusGrid.accountColumnDef,
        StatusGrid.userIDColumnDef,
        StatusGrid.gtdColumnDef,
        StatusGrid.referenceColumDef,
        StatusGrid.accountRefOneColumnDef,
        StatusGrid.accountRefTwoColumnDef,
        StatusGrid.timeEnteredColumnDef,
        StatusGrid.brokerDeskFieldOneColumDef,
        StatusGrid.brokerDeskFieldTwoColumDef,
        StatusGrid.brokerDeskFieldThreeColumDef,
        StatusGrid.brokerDeskFieldFourColumDef,
        StatusGrid.brokerDeskFieldFiveColumDef,
        StatusGrid.syomsPriorityColumnDef,
        StatusGrid.syomsTriggerDateColumnDef,
        StatusGrid.syomsTriggerTimeColumnDef,
        StatusGrid.reasonColumnDef,
        StatusGrid.filledTimeColumnDef,
        StatusGrid.openCloseColumnDef,
        StatusGrid.externallyPlacedColumnDef,
        StatusGrid.filledValueColumnDef,
        StatusGrid.orderRouteColumnDef,
        StatusGrid.startTimeColumnDef,
        StatusGrid.endTimeColumnDef,
        StatusGrid.pegOffsetColumnDef,
        StatusGrid.thresholdTypeColumnDef,
        StatusGrid.thresholdValueColumnDef,
        StatusGrid.sliceToMarketOptionColumnDef,  
        StatusGrid.sliceTimeToMarketColumnDef,
        StatusGrid.specHedgeColumnDef,
        StatusGrid.executionIDColumnDef,
        StatusGrid.goodTillDateColumnDef,
        StatusGrid.amountColumnDef,
        StatusGrid.esaRefColumnDef,
		StatusGrid.apimCodeColumnDef,
		StatusGrid.bigRefColumnDef,
    } ;

    /**
     * Unlike a flat grid, this one is both grouped and checkable. The color rule is named by its
     * fully qualified class name as a string, so renaming or moving CompletedStatusColorRule is
     * not caught by the compiler.
     */
    private static final GridDefinition GRID_DEFINITION = new GridDefinition
    (
        "CompletedGrid",
        Color.white,                // background color
        Color.black,                // grid color
        null,                       // default tooltip (unnecessary)
        null,                       // cell class (not used)
        0,                          // cell height padding (not used here)
        null,                       // group columns (not used here)
        null,                       // grid subclass
        true,                       // grouped
        true,                       // checkable
        false,                      // focusable
        false,                      // multirow selection
        true,                       // showColumnHeaders
        true,                       // showGroupHeaders
        0,                          // rightCompensation (not used here)
        0,                          // bottomCompensation (not used here)
        1,                          // gridPrecision
        TEXT_COLOR,                 // default color for all cell fonts
        null,                       // default font (choose default, no need to change)
        "com.peltalor.tools.status.CompletedStatusColorRule", // color rule class name
        COL_DEFS                    // column definitions set
    );

    /**
     * Constructs a new <code>CompletedOrderGrid</code>.
     * @param model the order table model
     */
    public CompletedOrderGrid( DefaultOrderTableModel model ) 
    {
        // The superclass receives the shared static definition and this instance's model.
        super( GRID_DEFINITION, model );
        // Sets the component name used to identify this grid.
        setName( "CompletedOrders" );
        setExpansionColumn(25);
    }

    // ---------------------------------------------------------------- //
    // -- Methods implementing AbstractStatusOrderGrid abstract methods

    protected PriceTicker.TickerType getPriceTickerType(
        int modelRow, 
        int modelColumn )
    {
        // Null for every row and column, so no cell in this grid gets a price ticker.
        return null;
    }    

    /**
     * Always returns null, so no lots ticker is used for any cell.
     */
    protected LotsTicker.TickerType getLotsTickerType(
        int modelRow, 
        int modelColumn )
    {
        return null;
    }
    
    // -- Methods implementing AbstractStatusOrderGrid abstract methods 
    // ---------------------------------------------------------------- //

    /**
     * Public accessor for STATUS_COLUMN_DEFINITION....
     */
    public ColumnDefinition getStatusColumnDefinition()
    {
        // Returns the field's current value, which equals the column placed in COL_DEFS unless the
        // field has been reassigned.
        return STATUS_COLUMN_DEFINITION;
    }
}
