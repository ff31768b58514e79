/*
 * Defines the grid that shows a strategy's legs. A static table of column definitions maps each
 * model column name from StrategyLegTableModel.COLUMN_INFO to a header, width, alignment and a
 * renderer or editor class given by name. These definitions feed a grid definition that also names
 * StrategyColorRule as the color rule. The constructor passes that definition and the caller's
 * model to the base grid, then sets the order handler, name, focus-loss editing and minimum row
 * height. Loading and saving state are left to the base grid.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.AbstractTradableGrid;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;

import java.awt.Color;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * The <code>StrategyLegTable</code> implements the JTable displaying the strategy legs.
 *
 */
public class StrategyLegTable extends AbstractTradableGrid {

    /**
     * Keys are looked up while the class initializes, so a missing key makes
     * ResourceBundle.getString throw MissingResourceException and the class fails to initialize.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final Logger logger = Logger.getLogger(StrategyLegTable.class);

    /**
     * Listed in display order, which differs from model order: offer price (COLUMN_INFO[4]) comes
     * before offer volume ([3]). The color rule's model-column checks 2, 4 and 8 fall on bid
     * price, offer price and side. Strike and ratio also use PriceTableCellRenderer, so the rule's
     * price check can apply to them. Only side, ratio, price and delta carry an editor class, and
     * they are also the only entries whose last flag is true.
     */
    private static final ColumnDefinition[] COL_DEFS = {
        new ColumnDefinition(StrategyLegTableModel.COLUMN_INFO[0].name, bundle.getString("TradableHeaderName"), bundle.getString("TradableFullName"), 30, SwingConstants.LEFT, SwingConstants.LEFT,
        null, null, null, null, "com.peltalor.generalgui.ui.rendering.TradableNameRenderer", null, null, null, true, true, false, true, true, true, false),
        new ColumnDefinition(StrategyLegTableModel.COLUMN_INFO[1].name, bundle.getString("TradableBidVolName"), bundle.getString("TradableBidVolFullName"), 8, SwingConstants.RIGHT, SwingConstants.RIGHT,
            null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, true, true, false, true, false),
        new ColumnDefinition(StrategyLegTableModel.COLUMN_INFO[2].name, bundle.getString("TradableBidPriceName"), bundle.getString("TradableBidPriceFullName"), 8, SwingConstants.LEFT, SwingConstants.LEFT,
            null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, true, false, true, false),
        new ColumnDefinition(StrategyLegTableModel.COLUMN_INFO[4].name, bundle.getString("TradableOfferPriceName"), bundle.getString("TradableOfferPriceFullName"), 8, SwingConstants.RIGHT, SwingConstants.RIGHT,
            null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, true, false, true, false),
        new ColumnDefinition(StrategyLegTableModel.COLUMN_INFO[3].name, bundle.getString("TradableOfferVolName"), bundle.getString("TradableOfferVolFullName"), 8, SwingConstants.LEFT, SwingConstants.LEFT,
            null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, true, true, false, true, false),
        new ColumnDefinition(StrategyLegTableModel.COLUMN_INFO[5].name, bundle.getString("TradableLastTradedPriceName"), bundle.getString("TradableLastTradedPriceFullName"), 8, SwingConstants.RIGHT,
            SwingConstants.RIGHT, null, null, null, null,
            "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, true, false, true, false),
        new ColumnDefinition(StrategyLegTableModel.COLUMN_INFO[6].name, bundle.getString("TradableLastTradedVolName"), bundle.getString("TradableLastTradedVolFullName"), 8, SwingConstants.RIGHT,
            SwingConstants.LEFT, null, null, null, null,
            "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, true, true, false, true, false),
        new ColumnDefinition(StrategyLegTableModel.COLUMN_INFO[7].name, bundle.getString("TradableStrike"), bundle.getString("TradableStrike"), 8, SwingConstants.CENTER, SwingConstants.CENTER,
        null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, false, true, false, true, false),
        new ColumnDefinition(StrategyLegTableModel.COLUMN_INFO[8].name, bundle.getString("TradableSide"), bundle.getString("TradableSide"), 7, SwingConstants.RIGHT, SwingConstants.RIGHT,
            null, null, null, null, null, "com.peltalor.generalgui.ui.rendering.BuySellCellEditor", null, null,
            false, false, false, true, false, true, true),
        new ColumnDefinition(StrategyLegTableModel.COLUMN_INFO[9].name, bundle.getString("TradableRatioName"), bundle.getString("TradableRatioFullName"), 5, SwingConstants.CENTER, SwingConstants.CENTER,
        null, null, null, null,
            "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
            "com.peltalor.generalgui.ui.editing.PositiveIntegerCellEditor",
            null, null, false, false, false, true, false, true, true),
        new ColumnDefinition(StrategyLegTableModel.COLUMN_INFO[10].name, bundle.getString("TradablePriceName"), bundle.getString("TradablePriceFullName"), 8, SwingConstants.CENTER, SwingConstants.CENTER,
            null, null, null, null, null, "com.peltalor.generalgui.ui.editing.PriceCellEditor", null, null, false, false, false, true, false, true, true),
        new ColumnDefinition(StrategyLegTableModel.COLUMN_INFO[11].name, bundle.getString("TradableDeltaName"), bundle.getString("TradableDeltaFullName"), 5, SwingConstants.CENTER, SwingConstants.CENTER,
            null, null, null, null, null, "com.peltalor.generalgui.ui.editing.PositiveIntegerCellEditor", null, null, false, false, false, true, false, true, true)
    };

    /**
     * Names StrategyColorRule by class name, so cell colors come from that rule reading this
     * table's leg model. TEXT_COLOR is inherited, since it is neither declared nor imported here.
     */
    private static final GridDefinition GRID_DEFINITION = new GridDefinition("StrategyOutrightLegTable", Color.white, Color.black,
            null, null,
            0,
            null, null,
            true, false, true, false, true, false,
            0, 0,
            1,
            TEXT_COLOR, null,
            "com.peltalor.tools.strategy.StrategyColorRule", // color rule
            COL_DEFS); // columns

    /**
     * @param dataModel table model
     * @param orderHandler order handler
     *
     */
    public StrategyLegTable(AbstractTradableTableModel dataModel, OrderHandler orderHandler) {
        super(GRID_DEFINITION, dataModel);
        setOrderHandler(orderHandler);
        // The component name set here is separate from the grid definition's own name,
        // StrategyOutrightLegTable.
        setName("StrategyLegTable");
        setTerminateEditOnFocusLost(true); // end editing when the table loses focus
        setGridRowMinimumHeight(18);
    }

    /**
     * @param node preferences node
     */
    @Override
    public void loadState(Preferences node) throws BackingStoreException {
        // Delegates unchanged to the base grid, so this table reads from the node exactly what the
        // base grid reads.
        super.loadState(node);
    }

    /**
     * @param node preferences node
     */
    @Override
    public void saveState(Preferences node) throws BackingStoreException {
        // Mirrors loadState: it writes only what the base grid writes, which keeps saved and
        // loaded state in step.
        super.saveState(node);
    }
}
