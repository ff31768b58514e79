/*
 * Chooses the foreground and background colours of each cell in the fills table. getCellColors
 * maps the view row and column to the model and looks up the Fill for that row. It colours the
 * buy/sell column by side from the display settings, then passes the fill and both colours to the
 * object-status helper, which may adjust them.
 */
package com.peltalor.tools.fills;

import com.peltalor.api.BuySell;
import com.peltalor.api.Fill;
import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.tools.fills.model.FillsTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectColorRule;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.Color;

import javax.swing.JTable;

/**
 * Gives a rule for fills table row and cell coloring.
 *
 */
public class FillsColorRule extends AbstractCompoundObjectColorRule {

	public static final String COPYRIGHT = "Copyright (c) Example Trading Software Ltd 2000-2005";
	// Index 0 is the foreground, index 1 the background
	private static final Color[] colors = new Color[2];
	
	protected static final Color BUY_BG = GUISettings.getDisplaySettings().getColor(62);
	protected static final Color BUY_FG = GUISettings.getDisplaySettings().getColor(63);
	protected static final Color SELL_BG = GUISettings.getDisplaySettings().getColor(64);
	protected static final Color SELL_FG = GUISettings.getDisplaySettings().getColor(65);
	
	private ObjectStatusColorRuleHelper objectStatusHelper = new ObjectStatusColorRuleHelper(); 
	

	public Color[] getCellColors(JTable theTable, Object theTableValue, int theRow, int theColumn, boolean isSelected, boolean hasFocus) {
		MappedTableModel mappedModel = (MappedTableModel) theTable.getModel();
		AbstractCompoundObjectTableModel tableModel = (AbstractCompoundObjectTableModel) mappedModel.getModel();
		// The view row is mapped to the real row first, so sorting or filtering does not pick the
		// wrong fill.
		Fill fill = (Fill) tableModel.getCompoundObject(mappedModel.mappedRowToRealRow(theRow));
		if (fill == null) {
			// A row with no fill gets a fresh black-on-white pair instead of the shared array.
			return new Color[]{Color.BLACK, Color.WHITE};
		} else {
			BuySell buySell = fill.getBuySell();
			int col = theTable.convertColumnIndexToModel(theColumn);
			// Both colours stay null for every column except buy/sell until the helper runs.
			Color bgColor = null;
			Color fgColor = null;
			switch(col) {
				// Buy/sell column
				case FillsTableModel.BUY_SELL: {
					// Any side other than BUY, null included, takes the sell colours.
					bgColor = buySell == BuySell.BUY ? BUY_BG : SELL_BG;
					fgColor = buySell == BuySell.BUY ? BUY_FG : SELL_FG;
					break;
				}
			}
			colors[1] = bgColor;
			colors[0] = fgColor;
			objectStatusHelper.overrideColors(fill, colors);
		}
		return colors;
	}
}
