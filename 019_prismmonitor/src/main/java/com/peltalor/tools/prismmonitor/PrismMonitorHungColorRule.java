/*
 * Colours cells of the hung-order table: each cell starts with black and orange in slots 0 and 1,
 * and cells holding a Price have these overridden by the price helper, using the row order's
 * tradable.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.rendering.PriceColorRuleHelper;
import com.peltalor.util.compound.AbstractCompoundObjectColorRule;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.Color;

import javax.swing.JTable;

public class PrismMonitorHungColorRule extends AbstractCompoundObjectColorRule
{
	/**
	 * Static and refilled on every call, so all instances share one array and each call returns
	 * that same array.
	 */
	private static final Color[] colors = new Color[2];
	
	private PriceColorRuleHelper priceColorHelper;
	
	public PrismMonitorHungColorRule()
	{
		priceColorHelper = new PriceColorRuleHelper();
	}
	
	public Color[] getCellColors(JTable tbl, Object value, int row, int column, boolean isSelected, boolean hasFocus) 
	{
		AbstractCompoundObjectTableModel.TableRowEntry entry = getTableRowEntry(tbl, row);
		
		// Reset on every call, because the helper may have overwritten entries for an earlier
		// Price cell.
		colors[1] = Color.ORANGE;
		colors[0] = Color.BLACK;
		
		Order order = (Order)entry.getObject();
		
		// If the cell holds a Price set the colours based on the Price colours.
		if(value instanceof Price)
		{
			priceColorHelper.overridePriceColors((Price)value, order.getTradable(), colors);
		}
		
		return colors;
	}
}
