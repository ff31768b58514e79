/*
 * Picks the text and background colours for each bulk-order grid row. A selected row gets the
 * table's selection colours. A row with no order, or whose order fails the validator, gets white
 * text on red. Any other row gets the buy or sell pair from the display settings. getCellColors
 * finds the row's order through getBulkOrder, which converts the displayed row to the inner
 * model's row, and then checks it with isValid. The chosen colours go into one static two-slot
 * array that every instance and call shares.
 */
package com.peltalor.tools.bulkOrders;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.tools.bulkOrders.model.BulkOrderModel;
import com.peltalor.tools.bulkOrders.model.BulkOrderModelUtil;
import com.peltalor.tools.bulkOrders.validator.BulkOrderValidator;
import com.peltalor.util.compound.AbstractCompoundObjectColorRule;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 *
 * This class is responsible for colouring the BulkOrderGrid. The background and
 * foreground colour are generated for each row in the method getCellColors.
 *
 */
public class BulkOrderColorRule extends AbstractCompoundObjectColorRule
{
    /**
     * Index 1 holds the background and index 0 the text colour. The same array is returned and
     * overwritten on every call, so a caller must use or copy the pair before the next call.
     */
    private static final Color[] colors = new Color[2];
	
    /**
     * return colour depending on buy/sell. Red if invalid row
     */
    @Override
	public Color[] getCellColors(JTable tbl, Object value, int row, int column, boolean isSelected,
                                 boolean hasFocus)
    {
        BulkOrder bulkOrder = getBulkOrder(tbl, row);
        // Selection is checked before validity and side, so a selected invalid row still shows the
        // selection colours.
        if (isSelected) {
            colors[1] = tbl.getSelectionBackground();
            colors[0] = tbl.getSelectionForeground();
        }
        else if (isValid(bulkOrder)) {

            // Any side that getBuySell does not map to BUY takes the sell colours.
            BuySell buySell = BulkOrderModelUtil.getBuySell(bulkOrder.getBuySell());
            if (buySell == BuySell.BUY) {
                colors[1] = BUY_BG;
                colors[0] = BUY_FG;
            }
            else {
                colors[1] = SELL_BG;
                colors[0] = SELL_FG;
            }

        }
        else {
            colors[1] = INVALID_BACKGROUND_COLOR;
            colors[0] = INVALID_FOREGROUND_COLOR;
        }
        return colors;
    }
    protected static final Color BUY_BG = GUISettings.getDisplaySettings().getColor(62);
    protected static final Color BUY_FG = GUISettings.getDisplaySettings().getColor(63);
    protected static final Color SELL_BG = GUISettings.getDisplaySettings().getColor(64);
    protected static final Color SELL_FG = GUISettings.getDisplaySettings().getColor(65);
	private static final Color INVALID_BACKGROUND_COLOR = Color.RED;
	private static final Color INVALID_FOREGROUND_COLOR = Color.WHITE;

    /**
     * Find the bulkorder in the model for the given table row.
     * return null if cannot be accessed.
     */
    private BulkOrder getBulkOrder(JTable tbl, int row)
    {
        TableModel model = tbl.getModel();
        // Only a MappedTableModel can supply an order, and its inner model must be a
        // BulkOrderModel or the cast fails. Any other table model yields null.
        if (model instanceof MappedTableModel) {
            MappedTableModel mappedModel = (MappedTableModel) model;
            model = mappedModel.getModel();
            // The displayed row index is translated to the inner model's index, so the colour
            // follows the order actually shown on that row.
            row = mappedModel.mappedRowToRealRow(row);
            return ((BulkOrderModel) model).getBulkOrder(row);
        }
        return null;
    }

    /**
     * Check if the bulkOrder is valid, returning false otherwise.
     */
    private boolean isValid(BulkOrder bulkOrder)
    {
        // A null order, as returned for a model that is not mapped, counts as invalid and is
        // painted white on red.
        if (bulkOrder == null) {
            return false;
        }
        return BulkOrderValidator.validate(bulkOrder, false);
    }

}
