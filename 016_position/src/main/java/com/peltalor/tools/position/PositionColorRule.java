package com.peltalor.tools.position;

import com.peltalor.api.Tradable;
import com.peltalor.api.TraderPosition;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.swingext.grid.ColorRule;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.tools.position.model.TraderPositionTableModel;

import java.awt.Color;

import javax.swing.JTable;

/**
 This is a simple color rule to set the table cell colors for the position grid, alternating the row
 colors, highlighting the total rows and applying the status colors of the tradable on each row.
*/
public class PositionColorRule implements ColorRule 
{
	public static final String COPYRIGHT = "Copyright (c) Example Trading Software 2000-2005";
	
    /**
     * A reusable array containing the forground and background colors for each cell of the table.
    */
    private static final Color[] colors = new Color[2];
   
    private ObjectStatusColorRuleHelper objectStatusHelper = new ObjectStatusColorRuleHelper();
    private PositionTool tool;    
    
    public PositionColorRule()
    {
        super();
        tool = (PositionTool) ToolBarModel.getInstance().getTool("Position");
    }    
        
	/**
     * Called by the table when re-rendering a cell, this colorrule can change the brush being used to paint the cell.
	 * @param tbl The table - note that this might be wrapped in a mapped table model 
	 * @param value The current contents of the cell
	 * @param row The row index of the cell
	 * @param column The column index of the cell
	 * @param isSelected boolean value indicating whether the cell is selected
	 * @param hasFocus boolean value indicating whether the cell has focus
	 * @return the new colors for the table cell.
    */
	public Color[] getCellColors(JTable tbl, Object value, int row, int column, boolean isSelected, boolean hasFocus)
	{

        boolean localCurrencyTotalShowing = tool.isLocalCurrencyEnabled();
        int extraRows = localCurrencyTotalShowing ? 2 : 1;
        // Covers the last one or two rows, to match the totals rows in ExtendedPositionTableModel.
        boolean lastRow = row >= tbl.getRowCount() - extraRows;

        if(lastRow)
        {
   	         colors[1] = PositionTool.COLOR_POSITION_TOTAL_BG.getColor();
             colors[0] = PositionTool.COLOR_POSITION_FG.getColor();
        }
        else
        {            
            // determine the row color
            if ((row & 1) == 0) 
            { 
    	       colors[1] = PositionTool.COLOR_POSITION_BG.getColor();
            }
            else
            {
    	       colors[1] = PositionTool.COLOR_POSITION_ALT_BG.getColor();
     		}

            // determine the text color
       	    colors[0] = PositionTool.COLOR_POSITION_FG.getColor();

            // The two models are looked up once and cached. This assumes each instance always
            // renders the same table.
            if(mmodel == null || model == null)
                buildDetails(tbl);

            // The view row is mapped to the model row before the position is looked up. For a row
            // with no position, tradable stays null.
            TraderPosition pos = model.getTraderPosition(mmodel.mappedRowToRealRow(row));
            Tradable tradable = null;
            if(pos!=null) 
                tradable = pos.getTradable();

            if(column!=0) 
            {
                objectStatusHelper.overrideColors(tradable, colors);
                return colors;
            }

            objectStatusHelper.overrideColors(tradable, colors);
        }
        return colors;
    }
    
    
    private TraderPositionTableModel model = null;
    private MappedTableModel mmodel = null;
    
    private void buildDetails(JTable tbl)
    {
        if(mmodel == null)
            mmodel = (MappedTableModel) tbl.getModel();

        if(model == null)
            model = (TraderPositionTableModel) mmodel.getModel();
    }
}
