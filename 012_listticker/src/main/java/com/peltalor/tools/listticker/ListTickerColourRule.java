package com.peltalor.tools.listticker;

import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.generalgui.ui.settings.GUIContractSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.generalgui.ui.ticker.model.TickerModel;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectColorRule;

import java.awt.Color;

import javax.swing.JTable;

/**
 * <p>Title: ListTickerColourRule</p> <p>Description: Colours the cells in an {@link JTable}.</p>
 *
 */
public class ListTickerColourRule extends AbstractCompoundObjectColorRule
{
/** Copyright. */
public static final String COPYRIGHT = "Copyright (c) Acme Widgets Inc " + "2000-2005";
/** A helper class used to do the work for us */
private ObjectStatusColorRuleHelper objectStatusHelper = new ObjectStatusColorRuleHelper();
/**
 * Return the array of colors.
 * @param table The table to get the color for.
 * @param value The value of the table cell.
 * @param row The row of the table.
 * @param column The column of the table.
 * @param isSelected Is the row selected.
 * @param hasFocus Does the row have the focus.
 */
public Color[] getCellColors(JTable table, Object value,
                           int row, int column, boolean isSelected, boolean hasFocus)
{
    // Index 1 holds the background and index 0 the foreground; any slot still null at the end
    // falls back to white background and black foreground.
    Color[] colors = new Color[2];
    if (table.getModel() instanceof MappedTableModel)
    {
        MappedTableModel mtm = (MappedTableModel) table.getModel();
        GUIContractSettings settings = GUISettings.getContractSettings();

        // The cast assumes the mapped model wraps a TickerModel; any other inner model throws
        // ClassCastException.
        TickerModel ltm = (TickerModel) mtm.getModel();
        // Row is passed as given to the inner model, so it is treated as a model row index.
        TickerDisplayObject ltdo = ltm.getDisplayObject(row);

        // Special row types get their own colours, whatever the column
        if (ltdo != null)
        {
            // colour RFQs
            if (ltdo.type == 1)
            {
                colors[1] = ListTickerTool.RFQ_BG_COLOR.getColor();
                colors[0] = ListTickerTool.RFQ_FG_COLOR.getColor();
            }
            else if (ltdo.type == 3)
            {
                colors[1] = ListTickerTool.RFQT_BG_COLOR.getColor();
                colors[0] = ListTickerTool.RFQT_FG_COLOR.getColor();
            }
            else if (ltdo.type == 4)
            {
                colors[1] = ListTickerTool.RFQI_BUY_BG_COLOR.getColor();
                colors[0] = ListTickerTool.RFQI_BUY_FG_COLOR.getColor();
            }
            else if (ltdo.type == 5)
            {
                colors[1] = ListTickerTool.RFQI_SELL_BG_COLOR.getColor();
                colors[0] = ListTickerTool.RFQI_SELL_FG_COLOR.getColor();
            }
            else if (ltdo.type == 6)
            {
                colors[1] = ListTickerTool.RFQI_BOTH_BG_COLOR.getColor();
                colors[0] = ListTickerTool.RFQI_BOTH_FG_COLOR.getColor();
            }
            else if (ltdo.type == 2)
            {
                colors[1] = ListTickerTool.STRATCREATED_BG_COLOR.getColor();
                colors[0] = ListTickerTool.STRATCREATED_FG_COLOR.getColor();
            }
            // colour EFPs
            else if (ltdo.type == 8)
            {
                colors[1] = ListTickerTool.EFP_BG_COLOR.getColor();
                colors[0] = ListTickerTool.EFP_FG_COLOR.getColor();
            }
            // colour EFSs
            else if (ltdo.type == 7)
            {
                colors[1] = ListTickerTool.EFS_BG_COLOR.getColor();
                colors[0] = ListTickerTool.EFS_FG_COLOR.getColor();
            }
            // colour blocks
            else if (ltdo.type == 9)
            {
                colors[1] = ListTickerTool.BLOCK_BG_COLOR.getColor();
                colors[0] = ListTickerTool.BLOCK_FG_COLOR.getColor();
            }
            else // best guess only applies to ordinary trades
            {
            	// Columns can be reordered by the user, so the view index is converted to the
            	// model index before choosing which column gets special colours.
            	int convertedColumn = table.convertColumnIndexToModel(column);

                switch (convertedColumn)
                {
                    case 0:
                    {
                        // Column 0 takes the per-market colours from the contract settings, which
                        // may be null and then fall back to the defaults below.
                        colors[1] = settings.getBackground(ltdo.market);
                        colors[0] = settings.getForeground(ltdo.market);
                        break;
                    }

                    case 2:
                    {
                        // A bestGuess of 2 colours the cell as a probable buy and 1 as a probable
                        // sell; any other value leaves the defaults.
                        if (ltdo.bestGuess == 2)
                        {
                            colors[1] = ListTickerTool
                                .PROBABLY_BUY_BG_COLOR.getColor();
                            colors[0] = ListTickerTool
                                .PROBABLY_BUY_FG_COLOR.getColor();
                        }
                        else if (ltdo.bestGuess == 1)
                        {
                            colors[1] = ListTickerTool
                                .PROBABLY_SELL_BG_COLOR.getColor();
                            colors[0] = ListTickerTool
                                .PROBABLY_SELL_FG_COLOR.getColor();
                        }

                        break;
                    }
                }
            }
        }
        
        // Override colors according to the status of this market
        if (ltdo != null)
        {
            // This runs after the type and column colours, so the market status can override any
            // of them, including special row types.
            objectStatusHelper.overrideColors(ltdo.market,colors);
        }
    }

    // Defaults are applied last so the override step above can leave slots null without producing
    // a null colour.
    if (colors[1] == null)
    {
        colors[1] = Color.WHITE;
    }
    
    if (colors[0] == null)
    {
        colors[0] = Color.BLACK;
    }

    return colors;
}
}
