package com.peltalor.tools.pricealarms;

import com.peltalor.swingext.grid.ColorRule;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.tools.pricealarms.model.PriceAlarmModel;
import com.peltalor.tools.pricealarms.model.PriceAlarmRow;

import java.awt.Color;

import javax.swing.JTable;

public class PriceAlarmColorRule implements ColorRule
{
	public static final String	COPYRIGHT		= "Copyright (c) Sample Trading Co 2000-2005";

	private static final Color[]	DEFAULT			= new Color[]{Color.BLACK,Color.WHITE};
	
	
	public Color[] getCellColors(JTable tbl, Object value, int row, int column, boolean isSelected, boolean hasFocus)
	{
		MappedTableModel mmodel		= (MappedTableModel)tbl.getModel();
		PriceAlarmModel model		= (PriceAlarmModel)mmodel.getModel();
		PriceAlarmRow priceAlarmRow	= model.getPriceAlarmRow(mmodel.mappedRowToRealRow(row));
		// The grid passes a view column, so it is converted to the model index before being
		// compared with the model's columns below.
		column						= tbl.convertColumnIndexToModel(column);

		// price type 1 is the upper limit, 2 the lower limit; volume type 3 is the volume limit
		if (priceAlarmRow.getPriceType()==1 && priceAlarmRow.isActive() && (column==PriceAlarmModel.PRICE_COLUMN || column==PriceAlarmModel.UPPER_LIMIT_COLUMN || column==PriceAlarmModel.UPPER_LIMIT_SET_COLUMN))
		{
			return new Color[]{PriceAlarmTool.HIGH_FG_COLOR.getColor(),PriceAlarmTool.HIGH_BG_COLOR.getColor()};
		}
		else if (priceAlarmRow.getPriceType()==2 && priceAlarmRow.isActive() && (column==PriceAlarmModel.PRICE_COLUMN || column==PriceAlarmModel.LOWER_LIMIT_COLUMN || column==PriceAlarmModel.LOWER_LIMIT_SET_COLUMN))
		{
			return new Color[]{PriceAlarmTool.LOW_FG_COLOR.getColor(),PriceAlarmTool.LOW_BG_COLOR.getColor()};
		}
		else if (priceAlarmRow.getVolumeType()==3 && priceAlarmRow.isActive() && (column==PriceAlarmModel.VOLUME_COLUMN))
		{
			return new Color[]{PriceAlarmTool.VOLUME_FG_COLOR.getColor(),PriceAlarmTool.VOLUME_BG_COLOR.getColor()};
		}
		
		// Rows with no active matching limit, and cells outside the limit columns, share one
		// static black-on-white pair.
		return DEFAULT;
	}
}
