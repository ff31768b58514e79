/*
 * Defines the column layout and grid settings for a two-line strategies table and binds them to a
 * two-line tradable table model. The columns are built once when the class loads. With trading-pro
 * branding on, four identification columns (exchange, instrument, type, maturity) come first;
 * otherwise a single strategy-name column comes first. In both cases bid, offer and last-traded
 * price columns follow. All instances share one GridDefinition, and the protected column accessors
 * report positions as TwoLineTradableTableModel indexes.
 */
package com.peltalor.tools.strategies;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.contracttable.ContractTablePanel;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.contracttable.TwoLineContractTableGrid;
import com.peltalor.generalgui.ui.contracttable.model.AbstractTwoLineContractTableModel;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.tools.strategies.model.DefaultTradableTableModel;
import com.peltalor.tools.strategies.model.TwoLineTradableTableModel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

public class TwoLineStrategiesGrid extends TwoLineContractTableGrid
{
    /**
     * Called only from the COL_DEFS initializer, so Branding.isTradingProStyleEnabled is read once
     * at class load, and a later branding change does not alter the columns. Each ColumnDefinition
     * takes a column name from a model's column info and a header and full name from the resource
     * bundle, followed by positional layout and rendering arguments.
     */
    private static ColumnDefinition[] buildColumnDefinitions()
    {
        List<ColumnDefinition> list = new ArrayList<ColumnDefinition>();

        if (Branding.isTradingProStyleEnabled()) {
            // The four pro-style identification columns take their names from
            // DefaultTradableTableModel.COLUMN_INFO at indexes 0 to 3, while the price columns
            // below use TwoLineTradableTableModel. The exchange column shares the name renderer
            // with the non-pro name column, and the other three use the instrument renderer.
            list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.EXCHANGE].name,
                                          bundle.getString("TradableHeaderExchangeName"),
                                          bundle.getString("TradableHeaderExchangeName"),
                                          10, 2, 2, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLineTradableNameRenderer", null, null, null, true, true, false, true, true, true, false, null, true, true));
            list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.INSTRUMENT].name,
                                          bundle.getString("TradableHeaderInstrumentName"),
                                          bundle.getString("TradableHeaderInstrumentName"),
                                          15, 2, 2, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer", null, null, null, true, true, false, true, true, true, false, null, true, true));
            list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.INSTRUMENT_TYPE].name,
                                          bundle.getString("TradableHeaderTypeName"),
                                          bundle.getString("TradableHeaderTypeName"),
                                          10, 2, 2, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer", null, null, null, true, true, false, true, true, true, false, null, true, true));
            list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.MATURITY].name,
                                          bundle.getString("TradableHeaderMaturityName"),
                                          bundle.getString("TradableHeaderMaturityName"),
                                          15, 2, 2, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer", null, null, null, true, true, false, true, true, true, false, null, true, true));
        } else {
            list.add(new ColumnDefinition(TwoLineTradableTableModel.COLUMN_INFOS[TwoLineTradableTableModel.TRADABLE_NAME].name,
                                          bundle.getString("StrategyHeaderName"),
                                          bundle.getString("StrategyFullName"),
                                          30, 2, 2, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLineTradableNameRenderer", null, null, null, true, true, false, true, true, true, false, null, true, false));            
        }
        
        // These three price columns are added in both branches, so the grid has seven columns with
        // pro style and four without.
        list.add(new ColumnDefinition(TwoLineTradableTableModel.COLUMN_INFOS[TwoLineTradableTableModel.BID].name,
                                      bundle.getString("TradableBidPriceName"),
                                      bundle.getString("TwoLineBidFullName"),
                                      8, 4, 4, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLinePriceTableCellRenderer", null, null, null, false, false, true, true, false, true, false));
        list.add(new ColumnDefinition(TwoLineTradableTableModel.COLUMN_INFOS[TwoLineTradableTableModel.OFFER].name,
                                      bundle.getString("TradableOfferPriceName"),
                                      bundle.getString("TwoLineOfferFullName"),
                                      8, 4, 4, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLinePriceTableCellRenderer", null, null, null, false, false, true, true, false, true, false));
        list.add(new ColumnDefinition(TwoLineTradableTableModel.COLUMN_INFOS[TwoLineTradableTableModel.LAST].name,
                                      bundle.getString("TradableLastTradedPriceName"),
                                      bundle.getString("TwoLineLastTradedFullName"),
                                      8, 4, 4, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLinePriceTableCellRenderer", null, null, null, false, false, true, true, false, true, false));
        
        return list.toArray(new ColumnDefinition[list.size()]);
    }

    /**
     * Must stay above GRID_DEFINITION. Static fields initialize in source order, so moving it
     * below would pass null column definitions to the GridDefinition constructor.
     */
    private final static ColumnDefinition[] COL_DEFS =  buildColumnDefinitions();
    
    private final static GridDefinition GRID_DEFINITION = new GridDefinition("TwoLineHotQuotesGrid", Color.white,
                                                                     Color.black, null,
                                                                     null, 0,
                                                                     null, null, false,
                                                                     false, true, false,
                                                                     true, false,
                                                                     0, 0, 1,
                                                                     TEXT_COLOR, null,
                                                                     "com.peltalor.generalgui.ui.contracttable.ContractTableColorRule",
                                                                     COL_DEFS);

    static {
        // Runs once at class load on the shared definition, so cell-height resizing is enabled for
        // every grid of this class.
        GRID_DEFINITION.setCellHeightResizingAllowed(true);
    }

    
    public TwoLineStrategiesGrid(AbstractTwoLineContractTableModel model)
    {
        // Wraps a model the caller has already built. The second constructor instead creates a
        // TwoLineTradableTableModel over the tradables list itself.
        super(GRID_DEFINITION, model, "TwoLineStr");
    }

    public TwoLineStrategiesGrid(ListModel tradables, ContractTablePanel hotQuotesPanel, ContractTableTool tool)
    {
        // The same tradables ListModel is handed both to the base grid and to the new
        // TwoLineTradableTableModel.
        super(GRID_DEFINITION, tradables, hotQuotesPanel, tool, "TwoLineStr", new TwoLineTradableTableModel(tradables));
    }

    @Override
    public String getName()
    {
        return "TwoLineStrategiesGrid";
    }
    
    /**
     * These three accessors read their indexes from TwoLineTradableTableModel constants, the same
     * ones used for the price columns above. They therefore follow that model if it renumbers its
     * columns.
     */
    protected int getBidColumn()
    {
        return TwoLineTradableTableModel.BID;
    }
    
    protected int getOfferColumn()
    {
        return TwoLineTradableTableModel.OFFER;
    }
    
    protected boolean isLastColumn(int columnModelIndex)
    {
        return columnModelIndex == TwoLineTradableTableModel.LAST;
    }
}
