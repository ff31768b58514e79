/*
 * Defines the column layout and grid settings for the two-line hot quotes grid and binds them to a
 * TwoLineContractTableGrid. The column list is built once, when the class loads. A branding switch
 * chooses either four columns (exchange, instrument, type, maturity) or one tradable-name column,
 * followed by nine fixed columns: hit, accumulated bid volume, bid, offer, accumulated offer
 * volume, take, last, and indicative bid and offer. Each column names its model column, its
 * headers from the resource bundle, its width, alignment and renderer class. Both constructors
 * share the one static GridDefinition, and the column-index overrides report which model columns
 * hold bid, offer and last prices.
 */
package com.peltalor.tools.hotquotes;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.contracttable.ContractTablePanel;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.contracttable.TwoLineContractTableGrid;
import com.peltalor.generalgui.ui.contracttable.model.AbstractTwoLineContractTableModel;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.tools.hotquotes.model.DefaultTradableTableModel;
import com.peltalor.tools.hotquotes.model.TwoLineTradableTableModel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.SwingConstants;

public class TwoLineHotQuotesGrid extends TwoLineContractTableGrid
{
    /**
     * Branding.isTradingProStyleEnabled is read only here, so a later change in branding does not
     * alter the columns of an already loaded class. The trading-pro columns take their model names
     * from the first four entries of DefaultTradableTableModel.COLUMN_INFO, while every other
     * column indexes TwoLineTradableTableModel.COLUMN_INFOS by its constant.
     */
    private static ColumnDefinition[] buildColumnDefinitions()
    {
        List<ColumnDefinition> list = new ArrayList<ColumnDefinition>();
        
        if(Branding.isTradingProStyleEnabled())
        {
            // In this style the exchange column keeps the two-line name renderer, while the
            // instrument, type and maturity columns share TradableInstrumentRenderer. These calls
            // pass three more trailing arguments than the market-data columns below.
            list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[0].name, bundle.getString("TradableHeaderExchangeName"), bundle.getString("TradableHeaderExchangeName"), 10, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLineTradableNameRenderer", null, null, null, true, true, false, true, true, true, false, null, true, true));
            list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[1].name, bundle.getString("TradableHeaderInstrumentName"), bundle.getString("TradableHeaderInstrumentName"), 15, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer", null, null, null, true, true, false, true, true, true, false, null, true, true));
            list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[2].name, bundle.getString("TradableHeaderTypeName"), bundle.getString("TradableHeaderTypeName"), 10, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer", null, null, null, true, true, false, true, true, true, false, null, true, true));
            list.add(new ColumnDefinition(DefaultTradableTableModel.COLUMN_INFO[3].name, bundle.getString("TradableHeaderMaturityName"), bundle.getString("TradableHeaderMaturityName"), 15, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer", null, null, null, true, true, false, true, true, true, false, null, true, true));
        }
        else
        {
            // Without the trading-pro style, one 30-wide name column replaces the four, with a
            // short header and a separate full-name header.
            list.add(new ColumnDefinition(TwoLineTradableTableModel.COLUMN_INFOS[AbstractTwoLineContractTableModel.TRADABLE_NAME].name, bundle.getString("TradableHeaderName"), bundle.getString("TradableFullName"), 30, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLineTradableNameRenderer", null, null, null, true, true, false, true, true, true, false, null, true, false));
        }
        
        // Hit and take are centred, volumes and prices right-aligned; all five price columns share
        // TwoLinePriceTableCellRenderer and both volume columns TwoLineAccumVolumeRenderer.
        list.add(new ColumnDefinition(TwoLineTradableTableModel.COLUMN_INFOS[TwoLineTradableTableModel.HIT].name, bundle.getString("HitColumnName"), bundle.getString("HitColumnFullName"), 8, SwingConstants.CENTER, SwingConstants.CENTER, null, null, null, null, "com.peltalor.generalgui.ui.contracttable.rendering.TwoLineHitColumnRenderer", null, null, null, false, false, true, false, false, true, false));
        list.add(new ColumnDefinition(TwoLineTradableTableModel.COLUMN_INFOS[TwoLineTradableTableModel.ACCUM_BID_VOLUME].name, bundle.getString("TradableBidAccumVolName"), bundle.getString("TradableBidAccumVolFullName"), 12, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLineAccumVolumeRenderer", null, null, null, false, false, true, false, false, true, false));
        list.add(new ColumnDefinition(TwoLineTradableTableModel.COLUMN_INFOS[TwoLineTradableTableModel.BID].name, bundle.getString("TradableBidPriceName"), bundle.getString("TwoLineBidFullName"), 8, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLinePriceTableCellRenderer", null, null, null, false, false, true, true, false, true, false));
        list.add(new ColumnDefinition(TwoLineTradableTableModel.COLUMN_INFOS[TwoLineTradableTableModel.OFFER].name, bundle.getString("TradableOfferPriceName"), bundle.getString("TwoLineOfferFullName"), 8, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLinePriceTableCellRenderer", null, null, null, false, false, true, true, false, true, false));
        list.add(new ColumnDefinition(TwoLineTradableTableModel.COLUMN_INFOS[TwoLineTradableTableModel.ACCUM_OFFER_VOLUME].name, bundle.getString("TradableOfferAccumVolName"), bundle.getString("TradableOfferAccumVolFullName"), 12, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLineAccumVolumeRenderer", null, null, null, false, false, true, false, false, true, false));
        list.add(new ColumnDefinition(TwoLineTradableTableModel.COLUMN_INFOS[TwoLineTradableTableModel.TAKE].name, bundle.getString("TakeColumnName"), bundle.getString("TakeColumnFullName"), 8, SwingConstants.CENTER, SwingConstants.CENTER, null, null, null, null, "com.peltalor.generalgui.ui.contracttable.rendering.TwoLineTakeColumnRenderer", null, null, null, false, false, true, false, false, true, false));
        list.add(new ColumnDefinition(TwoLineTradableTableModel.COLUMN_INFOS[TwoLineTradableTableModel.LAST].name, bundle.getString("TradableLastTradedPriceName"), bundle.getString("TwoLineLastTradedFullName"), 8, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLinePriceTableCellRenderer", null, null, null, false, false, true, true, false, true, false));
        list.add(new ColumnDefinition(TwoLineTradableTableModel.COLUMN_INFOS[TwoLineTradableTableModel.INDICATIVE_BID].name, bundle.getString("TradableIndicativeBidPriceName"), bundle.getString("TwoLineIndicativeBidFullName"), 8, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLinePriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false));
        list.add(new ColumnDefinition(TwoLineTradableTableModel.COLUMN_INFOS[TwoLineTradableTableModel.INDICATIVE_OFFER].name, bundle.getString("TradableIndicativeOfferPriceName"), bundle.getString("TwoLineIndicativeOfferFullName"), 8, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLinePriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false));
        // The result holds 13 columns in the trading-pro style and 10 otherwise, in the order
        // added.
        return list.toArray(new ColumnDefinition[list.size()]);
    }

    
    /**
     * Must be declared before GRID_DEFINITION: static fields initialize in textual order, and the
     * grid definition would otherwise receive null columns.
     */
    private static final ColumnDefinition[] COL_DEFS = buildColumnDefinitions();
    
    /**
     * A single definition, named like getName's result, is shared by every instance. It uses white
     * and black colors, horizontal orientation, the inherited TEXT_COLOR and
     * ContractTableColorRule for cell coloring.
     */
    private static final GridDefinition GRID_DEFINITION = 
        new GridDefinition(
        "TwoLineHotQuotesGrid", 
        Color.white, Color.black, null, null, SwingConstants.HORIZONTAL, null, 
        null, false, false, true, false, true, false, 0, 0, 1, 
        TEXT_COLOR, null,
        "com.peltalor.generalgui.ui.contracttable.ContractTableColorRule",
        COL_DEFS);
    /**
     * Runs after GRID_DEFINITION is built, since static blocks and field initializers run in
     * textual order, and allows cell height resizing on the shared definition.
     */
    static
    {
        GRID_DEFINITION.setCellHeightResizingAllowed(true);
    }

    /**
     * Wraps a model the caller has already built.
     */
    public TwoLineHotQuotesGrid(AbstractTwoLineContractTableModel model)
    {
        super(GRID_DEFINITION, model, "TwoLineHQ");
    }

    /**
     * Builds its own TwoLineTradableTableModel over the tradables list, which is also passed to
     * the superclass.
     */
    public TwoLineHotQuotesGrid(ListModel tradables, ContractTablePanel hotQuotesPanel, ContractTableTool tool)
    {
        super(GRID_DEFINITION, tradables, hotQuotesPanel, tool, "TwoLineHQ", new TwoLineTradableTableModel(tradables));
    }

    public String getName()
    {
        return "TwoLineHotQuotesGrid";
    }

    /**
     * These indices are constants of TwoLineTradableTableModel and are returned whichever model
     * the grid wraps.
     */
    protected int getBidColumn()
    {
        return TwoLineTradableTableModel.BID;
    }

    protected int getOfferColumn()
    {
        return TwoLineTradableTableModel.OFFER;
    }

    /**
     * True only for the model column holding the last traded price.
     */
    protected boolean isLastColumn(int modelColumn)
    {
        return modelColumn == TwoLineTradableTableModel.LAST;
    }
}
