/*
 * Picks foreground and background colors for cells of the strategy and strategy-leg tables.
 * getCellColors first sets contract colors for the first view column from the row's object. Then,
 * depending on which model the mapped table model wraps, it hands off to a per-table method that
 * layers column display colors, price colors and object-status colors onto the same array. Slot 0
 * holds the foreground and slot 1 the background throughout. The array is a single static
 * instance, so each call overwrites what the previous call returned.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.generalgui.ui.rendering.PriceColorRuleHelper;
import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectColorRule;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.Color;

import javax.swing.JTable;

/**
 * The <code>StrategyColorRule</code> <code>AbstractCompoundObjectColorRule</code> type colors strategy records
 */
public class StrategyColorRule extends AbstractCompoundObjectColorRule {

    private PriceColorRuleHelper helper = new PriceColorRuleHelper();
    private ObjectStatusColorRuleHelper objectStatusHelper = new ObjectStatusColorRuleHelper();
    /**
     * Shared by every instance and every call, so a caller must use the returned colors before
     * asking for another cell. Slots that a call does not write keep earlier values, for example
     * when the row entry is null.
     */
    private static final Color[] colors = new Color[2];

    @Override
    public Color[] getCellColors(JTable tbl, Object value, int row, int column, boolean isSelected, boolean hasFocus) {
        MappedTableModel mm = (MappedTableModel) tbl.getModel();
        AbstractCompoundObjectTableModel.TableRowEntry entry = getTableRowEntry(tbl, row);
        // The view column is converted for the per-table column checks, while the contract-color
        // checks below test the view column itself.
        int modelColumn = tbl.convertColumnIndexToModel(column);

        if (entry != null) {
            colors[1] = (column == 0 ? GUISettings.getContractSettings().getBackground(entry.getObject()) : null); // contract color override
        }
        if (entry != null) {
            colors[0] = (column == 0 ? GUISettings.getContractSettings().getForeground(entry.getObject()) : null);
        }

        if (mm.getModel() instanceof StrategyTableModel) {
            StrategyTableModel strategyTableModel = (StrategyTableModel) mm.getModel();

            Tradable tradable = strategyTableModel.getTradable(row);
            // A cell counts as a price only if its value is a Price and the table renders it with
            // PriceTableCellRenderer; this guards the Price cast in the helper call.
            boolean isPrice = ((value instanceof Price) && (tbl.getCellRenderer(row, column) instanceof PriceTableCellRenderer));

            return getStrategyColors(strategyTableModel, modelColumn, tradable, value, isPrice);

        } else if (mm.getModel() instanceof StrategyLegTableModel) {
            StrategyLegTableModel strategyLegTableModel = (StrategyLegTableModel) mm.getModel();

            Tradable tradable = strategyLegTableModel.getTradable(row);
            boolean isPrice = ((value instanceof Price) && (tbl.getCellRenderer(row, column) instanceof PriceTableCellRenderer));

            return getStrategyLegColors(strategyLegTableModel, modelColumn, tradable, value, isPrice);
        }

        // Reached when the wrapped model is neither strategy model, so only the contract colors
        // (or earlier values) are returned.
        return colors;
    }

    /**
     * Forwards to the price helper, the only collaborator here that takes an order handler.
     */
    public void setOrderHandler(OrderHandler orderHandler) {
        helper.setOrderHandler(orderHandler);
    }

    private Color[] getStrategyLegColors(StrategyLegTableModel strategyLegTableModel, int modelColumn, Tradable tradable, Object value, boolean isPrice) {
        if (modelColumn == 2 && value != null) {
            colors[0] = GUISettings.getDisplaySettings().getColor(0);
            colors[1] = GUISettings.getDisplaySettings().getColor(1);
        }
        if (modelColumn == 4 && value != null) {
            colors[0] = GUISettings.getDisplaySettings().getColor(12);
            colors[1] = GUISettings.getDisplaySettings().getColor(13);
        }

        // Model column 8 holds the side as a String. A null value returns at once, so the price
        // and status overrides below are skipped for that cell.
        if (modelColumn == 8) {
            if (value == null) {
                return colors;
            }
            // side column: buy values start with "B"
            String stringValue = (String) value;
            if (stringValue.startsWith("B")) {
                colors[0] = GUISettings.getDisplaySettings().getColor(32);
                colors[1] = GUISettings.getDisplaySettings().getColor(31);
            } else {
                colors[0] = GUISettings.getDisplaySettings().getColor(34);
                colors[1] = GUISettings.getDisplaySettings().getColor(33);
            }
        }

        if (isPrice) {
            helper.overridePriceColors((Price) value, tradable, colors);
        }

        // Runs last, so whatever it writes into the array takes precedence over the column and
        // price colors.
        objectStatusHelper.overrideColors(tradable, colors);

        return colors;
    }

    /**
     * Same layering as the leg table but without the side column: price columns 2 and 4 first,
     * then the price override, then the status override.
     */
    private Color[] getStrategyColors(StrategyTableModel strategyTableModel, int modelColumn, Tradable tradable, Object value, boolean isPrice) {

        if (modelColumn == 2 && value != null) {
            colors[0] = GUISettings.getDisplaySettings().getColor(0);
            colors[1] = GUISettings.getDisplaySettings().getColor(1);
        } else if (modelColumn == 4 && value != null) {
            colors[0] = GUISettings.getDisplaySettings().getColor(12);
            colors[1] = GUISettings.getDisplaySettings().getColor(13);
        }
        if (isPrice) {
            helper.overridePriceColors((Price) value, tradable, colors);
        }
        objectStatusHelper.overrideColors(tradable, colors);
        return colors;
    }
}
