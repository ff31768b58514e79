/*
 * Configures the position table's appearance. A static array of column definitions and one grid
 * definition are built once, when the class loads, and every grid instance shares them. Each new
 * grid hands them, with the caller's table model, to the ProMarkGrid superclass. Most columns take
 * their model column name from TraderPositionTableModel.COLUMN_NAMES by index, one column uses a
 * literal name, and several buying-power related entries take a session feature flag read at class
 * load in place of a fixed true. Fonts come from the global font settings.
 */
package com.peltalor.tools.position;

import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.tools.position.model.TraderPositionTableModel;
import com.peltalor.util.font.FontManager;

import java.awt.Color;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Grid displaying the trader's positions, one column per position attribute.
 * The buying power columns are only shown when the session supports that feature.
 */
public class PositionGrid extends ProMarkGrid {
    /**
     * Supplies each column's short and full header texts. ResourceBundle.getString throws
     * MissingResourceException for an absent key, and here that happens during class
     * initialisation, so every key used below must exist in the bundle.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * Width values handed to the column definitions. Prices and profit/loss columns get 8. The
     * narrower PCT_WIDTH of 6 is reused for the net, buys, sells, average-price, margin and equity
     * columns as well.
     */
    private static final int PRICE_WIDTH = 8;
    private static final int PNL_WIDTH = 8;
    private static final int PCT_WIDTH = 6;
    /**
     * Format pattern passed only to the commission, burn-rate, exposure, buying-power, margin and
     * equity entries; every other column passes null in that argument slot.
     */
    private static final String TWO_DECIMALS = "0.##";
    /**
     * The foreground of a freshly made JLabel, i.e. the look-and-feel label colour in effect when
     * this class is first loaded. A later look-and-feel change does not update it.
     */
    private static final Color TEXT_COLOR = (new JLabel()).getForeground();
    /**
     * Renderers and the colour rule are given as class-name strings rather than instances, so
     * renaming or moving those classes is not caught by the compiler.
     */
    private static final String NAME_RENDERER = "com.peltalor.tools.position.PositionTradableNameRenderer";
    private static final String PRICE_RENDERER = "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer";
    /**
     * Evaluated once during class initialisation. The session context must therefore already hold
     * a session when PositionGrid is first touched, and the column set does not follow any later
     * change in the run.
     */
    private static final boolean BUYING_POWER_FEATURE_SUPPORTED = SessionContext.getSessionContext().getSession().isFeatureSupported(1);
    /**
     * Entry order here is the grid's column order and differs from the model's index order. The
     * literal "Commission" entry sits between COLUMN_NAMES[11] and [12], and indices 16 and 18 to
     * 21 have no entry. The cash buying power entry passes the feature flag in two argument slots,
     * the other three flagged entries in one.
     */
    private static final ColumnDefinition COL_DEFS[] = {
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[0], bundle.getString("PositionContractName"), (bundle.getString("PositionContractFullName")), 20, JLabel.LEFT, JLabel.LEFT, null, null, null, null, NAME_RENDERER, null, null, null, true, false, false, true, true, true, false, null, false, false),
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[1], bundle.getString("PositionNetPositionName"), (bundle.getString("PositionNetPositionFullName")), PCT_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, null, null, null, null, true, false, false, true, false, true, false),
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[2], bundle.getString("PositionBuysName"), (bundle.getString("PositionBuysFullName")), PCT_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, null, null, null, null, true, false, false, true, false, true, false),
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[3], bundle.getString("PositionSellsName"), (bundle.getString("PositionSellsFullName")), PCT_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, null, null, null, null, true, false, false, true, false, true, false),
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[4], bundle.getString("PositionAverageName"), (bundle.getString("PositionAverageFullName")), PRICE_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, PRICE_RENDERER, null, null, null, true, false, false, true, false, true, false),
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[5], bundle.getString("PositionAveragePriceBuysName"), (bundle.getString("PositionAveragePriceBuysFullName")), PCT_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, PRICE_RENDERER, null, null, null, true, false, false, false, false, true, false),
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[6], bundle.getString("PositionAveragePriceSellsName"), (bundle.getString("PositionAveragePriceSellsFullName")), PCT_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, PRICE_RENDERER, null, null, null, true, false, false, false, false, true, false),
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[7], bundle.getString("PositionLastName"), (bundle.getString("PositionLastFullName")), PRICE_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, PRICE_RENDERER, null, null, null, true, false, false, true, false, true, false),
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[8], bundle.getString("PositionOpenPLName"), (bundle.getString("PositionOpenPLFullName")), PNL_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, null, null, null, null, true, false, false, true, false, true, false),
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[9], bundle.getString("PositionCumPLName"), (bundle.getString("PositionCumPLFullName")), PNL_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, null, null, null, null, true, false, false, true, false, true, false),
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[10], bundle.getString("PositionTotPLName"), (bundle.getString("PositionTotPLFullName")), PNL_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false),
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[11], bundle.getString("PositionCurrencyName"), (bundle.getString("PositionCurrencyFullName")), PNL_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false),
            new ColumnDefinition("Commission", bundle.getString("PositionCommissionName"), (bundle.getString("PositionCommissionFullName")), PNL_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, null, null, null, TWO_DECIMALS, true, false, false, false, false, true, false),
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[12], bundle.getString("PositionPLBurnRateName"), (bundle.getString("PositionPLBurnRateFullName")), PCT_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, null, null, null, TWO_DECIMALS, true, false, false, false, false, BUYING_POWER_FEATURE_SUPPORTED, false),
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[13], bundle.getString("PositionOpenPosExpName"), (bundle.getString("PositionOpenPosExpFullName")), PCT_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, null, null, null, TWO_DECIMALS, true, false, false, false, false, BUYING_POWER_FEATURE_SUPPORTED, false),
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[14], bundle.getString("PositionBuyingPowerRemainingName"), (bundle.getString("PositionBuyingPowerRemainingFullName")), PNL_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, null, null, null, TWO_DECIMALS, true, false, false, false, false, BUYING_POWER_FEATURE_SUPPORTED, false),
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[15], bundle.getString("PositionCashBuyingPowerRemainingName"), (bundle.getString("PositionCashBuyingPowerRemainingFullName")), PNL_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, null, null, null, TWO_DECIMALS, true, false, false, BUYING_POWER_FEATURE_SUPPORTED, false, BUYING_POWER_FEATURE_SUPPORTED, false),
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[17], bundle.getString("PositionNetOnDayPositionName"), (bundle.getString("PositionNetOnDayPositionFullName")), PCT_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false),
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[22], bundle.getString("MarginPerLotName"), (bundle.getString("MarginPerLotFullName")), PCT_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, null, null, null, TWO_DECIMALS, true, false, false, false, false, true, false),
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[23], bundle.getString("MarginPaidName"), (bundle.getString("MarginPaidFullName")), PCT_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, null, null, null, TWO_DECIMALS, true, false, false, false, false, true, false),
            new ColumnDefinition(TraderPositionTableModel.COLUMN_NAMES[24], bundle.getString("EquityName"), (bundle.getString("EquityFullName")), PCT_WIDTH, JLabel.RIGHT, JLabel.RIGHT, null, null, null, null, null, null, null, TWO_DECIMALS, true, false, false, false, false, true, false)
    };
    /**
     * COL_DEFS must be fully built before this line, because static fields initialise in textual
     * order.
     */
    private static final GridDefinition GRID_DEFINITION = new GridDefinition("PositionGrid", Color.white, Color.black, null, null, 0, null, null, false, false, false, false, true, false, 0, 0, 1, TEXT_COLOR, null, "com.peltalor.tools.position.PositionColorRule", COL_DEFS);

    static {
        // The static block runs after GRID_DEFINITION exists. Because the definition object is
        // shared, these settings apply to every PositionGrid.
        GRID_DEFINITION.setCellHeightResizingAllowed(true);
        GRID_DEFINITION.setFont(FontManager.getDefaultFont());
    }

    /**
     * Constructor.
     *
     * @param model table model to be associated with the grid.
     */
    public PositionGrid(TraderPositionTableModel model) {
        // Every instance passes the same shared definition; only the model differs per grid.
        super(GRID_DEFINITION, model);
        setName("PositionGrid");
        // Set after super, so it replaces whatever resize mode the superclass chose. With
        // AUTO_RESIZE_ALL_COLUMNS the table spreads width changes over all columns and tracks the
        // viewport width instead of scrolling horizontally.
        this.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    /**
     * Gets the "Default" font from the settings
     *
     * @return default font based on global settings
     */
    public Font getDefaultFont() {
        // Public wrapper exposing the superclass's settings-based font lookup.
        return super.getDefaultFontFromSettings();
    }
}
