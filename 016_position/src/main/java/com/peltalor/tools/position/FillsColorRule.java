package com.peltalor.tools.position;

import com.peltalor.api.PositionAdjustment;
import com.peltalor.api.model.FillTableModel;
import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.swingext.grid.ColorRule;
import com.peltalor.swingext.table.MappedTableModel;

import java.awt.Color;

import javax.swing.JTable;

/**
 * This is a simple color rule to set the table cell colors for the fill grid depending on the 
 * status of each individual fill.
 */ 
public class FillsColorRule implements ColorRule {

    public static final String COPYRIGHT = "Copyright (c) Example Trading Software 2000-2005";

    /**
     * A reusable array containing the forground and background colors for each cell of the table.
     */
    private static final Color[] colors = new Color[2];
    
    
    private ObjectStatusColorRuleHelper objectStatusHelper = new ObjectStatusColorRuleHelper();
        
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
	public Color[] getCellColors(JTable tbl, Object value, int row, int column, boolean isSelected, boolean hasFocus) {
        
        // determine the row color
        if ((row & 1) == 0) 
        { 
	       colors[1] = PositionTool.COLOR_POSITION_FILL_BG.getColor();
        }
        else
        {
	       colors[1] = PositionTool.COLOR_POSITION_FILL_ALT_BG.getColor();
 		}

        // determine the text color
	    colors[0] = PositionTool.COLOR_POSITION_FILL_FG.getColor();

        // This assumes the table model is a MappedTableModel wrapping a FillTableModel. Any other
        // model throws ClassCastException.
        MappedTableModel mm = (MappedTableModel) tbl.getModel();
        FillTableModel model = (FillTableModel) mm.getModel();
        PositionAdjustment pad = model.getPositionAdjustment(mm.mappedRowToRealRow(row));
        // The status of the fill can override the default colours set above.
        objectStatusHelper.overrideColors(pad, colors);
        return colors;
		
	}

}
