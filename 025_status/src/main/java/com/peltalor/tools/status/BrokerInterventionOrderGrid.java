package com.peltalor.tools.status;

import com.peltalor.generalgui.ui.comp.LotsTicker;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Disposable;

import java.awt.Color;

/**
 * <code>BrokerInterventionOrderGrid</code>
 */
public class BrokerInterventionOrderGrid extends AbstractStatusOrderGrid implements Disposable
{
    /**
     * Not final, but getStatusColumnDefinition returns this same reference that COL_DEFS holds.
     */
    private static ColumnDefinition STATUS_COLUMN_DEFINITION = StatusGrid.wStatusColumnDef;

    /**
     * getPriceTickerType and getLotsTickerType pick columns by model index, so reordering or
     * inserting entries here changes which columns get tickers.
     */
    private static final ColumnDefinition[] COL_DEFS =
                                             new ColumnDefinition[]
    {   
        StatusGrid.cancelColumnDef,
        StatusGrid.shortOrderIDColumnDef,
        StatusGrid.brokerInterventionSubmitColumnDef,
        STATUS_COLUMN_DEFINITION,
        StatusGrid.exchangeColumnDef,
        StatusGrid.commodityColumnDef,
        StatusGrid.dateColumnDef,
        StatusGrid.buySellColumnDef,
        TYPE_COLUMN_DEFINITION,
        StatusGrid.lotsColumnDef,
        StatusGrid.priceColumnDef,
        StatusGrid.brokerInterventionBtnColumnDef,
        StatusGrid.price2ColumnDef,
        StatusGrid.lastTradedColumnDef,
        StatusGrid.accountColumnDef,
        StatusGrid.userIDColumnDef,
        StatusGrid.referenceColumDef,
        StatusGrid.accountRefOneColumnDef,
        StatusGrid.accountRefTwoColumnDef,
        StatusGrid.timeEnteredColumnDef,
        StatusGrid.externallyPlacedColumnDef,
        StatusGrid.filledValueColumnDef,
    } ;

    /**
     * The WorkingStatusColorRule is named by its class name.
     */
    private static final GridDefinition GRID_DEFINITION = new GridDefinition
    (
        "BrokerIntervention",
        Color.white,                // background color
        Color.black,                // grid color
        null,                       // default tooltip (unnecessary)
        null,                       // cell class (not used)
        0,                          // cell height padding (not used here)
        null,                       // group columns (not used here)
        null,                       // grid subclass
        false,                      // grouped (not used here)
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
        "com.peltalor.tools.status.WorkingStatusColorRule", // color rule class name
        COL_DEFS                    // column definitions set
    );

    /**
     * Constructs a new <code>BrokerInterventionOrderGrid</code>.
     * @param model the order table model
     */
    public BrokerInterventionOrderGrid( DefaultOrderTableModel model ) 
    {
        super( GRID_DEFINITION, model );
        setName( "BIOrders" );
        // The expansion column index is 25, but this grid defines 22 columns.
        setExpansionColumn(25);
    }
    
    // ---------------------------------------------------------------- //
    // -- Methods implementing AbstractStatusOrderGrid abstract methods

    protected PriceTicker.TickerType getPriceTickerType(
        int modelRow, 
        int modelColumn )
    {
        // Model columns 10, 11, 29 and 30 use the amend price ticker; every other column gets no
        // price ticker.
        switch( modelColumn )
        {
            case 10 : 
            case 11 : 
            case 29 : 
            case 30 : return PriceTicker.TickerType.AMEND_TICKER;
        }
        return null;
    }    

    protected LotsTicker.TickerType getLotsTickerType(
        int modelRow, 
        int modelColumn )
    {
        switch( modelColumn )
        {
            // Model column 9 is lotsColumnDef in COL_DEFS.
            case 9 : return LotsTicker.TickerType.AMEND_TICKER; // lots
        }
        return null;
    }
    
    // -- Methods implementing AbstractStatusOrderGrid abstract methods 
    // ---------------------------------------------------------------- //

    /**
     * Public accessor for STATUS_COLUMN_DEFINITION....
     */
    public ColumnDefinition getStatusColumnDefinition()
    {
        return STATUS_COLUMN_DEFINITION;
    }
}
