/*
 * Picks foreground and background colours for each cell of the working-orders grid and returns
 * them with foreground at index 0 and background at index 1. It starts from a row colour chosen by
 * the entry's colour type and row parity. Overrides then apply in a fixed order: inactive order,
 * order state 25, buy/sell colouring for model columns 4 to 8, hung Prism order, the base class's
 * error colour, and finally the object-status helper. Each later step replaces what earlier ones
 * set.
 */
package com.peltalor.tools.status;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.PrismOrder;
import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.generalgui.ui.rendering.PriceColorRuleHelper;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.types.Pair;

import java.awt.Color;

import javax.swing.JTable;

public class WorkingStatusColorRule extends AbstractStatusColorRule {
    public static final String COPYRIGHT = "Copyright (c) Sample Trading Corp 2000-2006";

    /**
     * One array is shared by every call. Each call overwrites both slots before returning it, so a
     * caller must read the colours before the next call.
     */
    private static final Color colors[] = new Color[2];

    private static final GUIColor WORKING_ALT_BG = StatusTool.COLOR_STATUS_WORKING_ALT_BG;
    private static final GUIColor WORKING_BG = StatusTool.COLOR_STATUS_WORKING_BG;
    private static final GUIColor WORKING_FG = StatusTool.COLOR_STATUS_WORKING_FG;
    private static final GUIColor FLASH = StatusTool.COLOR_STATUS_FLASH;

    private ObjectStatusColorRuleHelper objectStatusHelper = new ObjectStatusColorRuleHelper();

    private PriceColorRuleHelper priceColorHelper = new PriceColorRuleHelper();

    public Color[] getCellColors(JTable tbl, Object value, int row, int column, boolean isSelected, boolean hasFocus) {
        AbstractCompoundObjectTableModel.TableRowEntry entry = getTableRowEntry(tbl, row);
        // With no row entry both colours are null.
        if (entry == null) {
            colors[1] = null;
            colors[0] = null;
            return colors;
        }
        Order order = (Order) entry.getObject();

        BuySell buySell = null;

        if (order != null) {
            buySell = order.getBuySell();
        }

        // The column checks below use the model index, so they still hold after the user reorders
        // columns.
        int modelIndex = tbl.convertColumnIndexToModel(column);
        Color bgColor = null, fgColor = null;
        // Even view rows get the alternate background: row 0 gives 2 % 2 = 0, so it is true; row 1
        // gives 3 % 2 = 1, so it is false.
        boolean overrideIdWithRow = (row + 2) % 2 == 0;

        // Types 0 and 1 share the working colours and 2 and 3 the MEL colours. Types 4 and 5 use
        // the leg colours without alternation, and 7 uses the flash background. Any other type
        // leaves both colours null.
        switch (entry.getColorType()) {
            case 0:
                bgColor = overrideIdWithRow ? WORKING_ALT_BG.getColor() : WORKING_BG.getColor();
                fgColor = WORKING_FG.getColor();
                break;

            case 1:
                bgColor = overrideIdWithRow ? WORKING_ALT_BG.getColor() : WORKING_BG.getColor();
                fgColor = WORKING_FG.getColor();
                break;

            case 2:
                bgColor = overrideIdWithRow ? MEL_ALT_BG.getColor() : MEL_BG.getColor();
                fgColor = MEL_FG.getColor();
                break;

            case 3:
                bgColor = overrideIdWithRow ? MEL_ALT_BG.getColor() : MEL_BG.getColor();
                fgColor = MEL_FG.getColor();
                break;

            case 4:
                bgColor = MEL_LEG_ALT_BG.getColor();
                fgColor = MEL_LEG_FG.getColor();
                break;

            case 5:
                bgColor = MEL_LEG_BG.getColor();
                fgColor = MEL_LEG_FG.getColor();
                break;

            case 7:
                bgColor = FLASH.getColor();
                fgColor = WORKING_FG.getColor();
                break;
            default:
                break;
        }

        // Both inactive checks replace the row colours, but the buy/sell step after them still
        // recolours model columns 4 to 8.
        if (order != null && order.getOrderInfo().isLocalInactive()) {
            bgColor = INACTIVE_BG.getColor();
            fgColor = INACTIVE_FG.getColor();
        }
        if (order != null && order.getOrderInfo().getOrderState() == 25) {
            bgColor = INACTIVE_BG.getColor();
            fgColor = INACTIVE_FG.getColor();
        }
        // buySell is non-null only when order is non-null, so order can be dereferenced inside.
        if (buySell != null) {
            switch (modelIndex) {
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:

                    // Stop orders get the stop colours. Any side other than BUY takes the sell
                    // colours.
                    if (order.getOrderType() != null && order.getOrderType().isStop()) {
                        bgColor = buySell == BuySell.BUY ? STOP_BUY_BG.getColor() : STOP_SELL_BG.getColor();
                        fgColor = buySell == BuySell.BUY ? STOP_BUY_FG.getColor() : STOP_SELL_FG.getColor();
                    } else {
                        bgColor = buySell == BuySell.BUY ? BUY_BG.getColor() : SELL_BG.getColor();
                        fgColor = buySell == BuySell.BUY ? BUY_FG.getColor() : SELL_FG.getColor();
                    }
                    break;

                default:
                    break;
            }
        }

        // The error colour is fetched before the hung check but applied after it, so it wins over
        // the hung colours. Its first element is foreground and its second background.
        Pair<Color, Color> errorOverride = super.getErrorColor(order);
        if (order instanceof PrismOrder) {
            if (((PrismOrder) order).isPrismHung()) {
                fgColor = HUNG_FG.getColor();
                bgColor = HUNG_BG.getColor();
            }
        }
        if (errorOverride != null) {
            fgColor = errorOverride.getFirst();
            bgColor = errorOverride.getSecond();
        }

        colors[1] = bgColor;
        colors[0] = fgColor;
        // The helper receives the array after every local rule, so any change it makes has the
        // last word.
        objectStatusHelper.overrideColors(order, colors);

        return colors;
    }
}
