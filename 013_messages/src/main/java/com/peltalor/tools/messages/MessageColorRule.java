/*
 * Supplies the colours for each cell of the messages grid: a selected cell gets a fixed two-colour
 * pair, and any other cell gets colours that MessageColorRuleHelper works out from that row's
 * message.
 */
package com.peltalor.tools.messages;

import com.peltalor.eetrader.ui.message.MessageColorRuleHelper;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.swingext.guigrid.FilterGrid;
import com.peltalor.util.Message;
import com.peltalor.util.compound.AbstractCompoundObjectColorRule;

import java.awt.Color;

import javax.swing.JTable;

public class MessageColorRule extends AbstractCompoundObjectColorRule
{
	private final static Color[] SELECTED_COLOR = new Color[]
		{
		Color.WHITE, Color.DARK_GRAY
		};
	
	public Color[] getCellColors(JTable tbl, Object value, int row, int column, boolean isSelected, boolean hasFocus)
	{
		// View coordinates are mapped to model coordinates first, because the grid can reorder or
		// hide rows and columns. The even-row flag is taken from the view row, so it follows the
		// displayed order.
		Grid grid = FilterGrid.getGrid(tbl);
		int modelColumn = grid.viewColumnToModelColumn(column);
		int modelRow = grid.viewRowToModelRow(row);
		MessageTableModel model = (MessageTableModel) grid.getModel();
		
		if(isSelected)
			return SELECTED_COLOR;
		
		Message message = model.getMessage(modelRow);
		return MessageColorRuleHelper.getColors(message, modelColumn == MessageTableModel.TEXT_COLUMN_INDEX, row % 2 == 0);
	}
}
