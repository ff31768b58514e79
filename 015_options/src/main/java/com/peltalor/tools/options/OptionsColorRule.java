/*
 * Chooses the foreground and background colours for each cell of an options table. It maps the
 * view row and column back to the OptionsTableModel and starts from colours picked by the row's
 * colour type. It then overrides them for model column 17 and darkens the background on the
 * at-the-money row. The price helper may override colours for Price cells drawn by a
 * PriceTableCellRenderer, and the object-status helper is applied to every cell last. The order
 * handler is only forwarded to the price helper.
 */
package com.peltalor.tools.options;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.generalgui.ui.rendering.PriceColorRuleHelper;
import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectColorRule;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.Color;

import javax.swing.JTable;

public class OptionsColorRule
	extends AbstractCompoundObjectColorRule
{
	/**
	 * This single static array is shared by all instances and returned from every call. Slot 0
	 * holds the foreground and slot 1 the background, and the next call overwrites both.
	 */
	private final static Color[] colors = new Color[2];

	private PriceColorRuleHelper helper = new PriceColorRuleHelper();
	private ObjectStatusColorRuleHelper objectStatusHelper = new ObjectStatusColorRuleHelper();


	private static final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();

	// option normal background / foreground setting ids
	final static Color BG = displaySettings.getColor(132);
	final static Color FG = displaySettings.getColor(133);

	// option strike background / foreground setting ids
	final static Color STRIKE_BG = GUISettings.getDisplaySettings().getColor(138);
	final static Color STRIKE_FG = GUISettings.getDisplaySettings().getColor(139);

	private static final double FACTOR = 0.93;

	public Color[] getCellColors(JTable tbl, Object value, int row, int column, boolean isSelected, boolean hasFocus) {

		AbstractCompoundObjectTableModel.TableRowEntry entry = getTableRowEntry(tbl, row);

		int modelIndex = tbl.convertColumnIndexToModel(column);

	 	MappedTableModel model = (MappedTableModel)tbl.getModel();
	 	// The view row is translated to the wrapped model's row before it is compared with the ATM
	 	// index or used to look up the tradable.
	 	int realRow = model.mappedRowToRealRow(row);
	 	int realColumn = tbl.convertColumnIndexToModel(column);

	 	OptionsTableModel realModel = (OptionsTableModel)model.getModel();

		// set up default colours.
		Color bgColor = null;
		Color fgColor = null;

		// Only colour types 0, 1 and 6 get the default option colours. Any other type leaves both
		// colours null unless a later step sets them.
		switch( entry.getColorType()){
			case 0	:
			case 1	:
			case 6	:
				bgColor = BG;
				fgColor = FG;
				break;
			default:
				break;

		}

		// The switch uses the model column, so reordering columns in the view does not move the
		// strike colouring.
		switch(modelIndex) {
			case 17 : // strike column
				bgColor = STRIKE_BG;
				fgColor = STRIKE_FG;
				break;
			default:
				break;
		}

		// The at-the-money row is darkened when it has a background colour at this point.
		if(realRow == realModel.getATMIndex() && bgColor != null) {
			// then shift down brightness...
			bgColor = darker(bgColor);
		}

		colors[1] = bgColor;
		colors[0] = fgColor;

		Tradable tradable = realModel.getTradable(realRow, realColumn);

		// now set the bid/offer and position colours + anything else
		if( (value instanceof Price)
			&& (tbl.getCellRenderer(row, column) instanceof PriceTableCellRenderer) ) {

			// The price override runs before the object-status helper, which is applied to every
			// cell whatever its value type.
			helper.overridePriceColors((Price)value, tradable, colors);
		}

		// this is the default, choose whatever you want here to be default cue for object status.
		objectStatusHelper.overrideColors(tradable, colors);

		return colors;
	}

	/**
	 * Scales each RGB channel by 0.93 and truncates, so (200, 100, 50) becomes (186, 93, 46). The
	 * result is always fully opaque.
	 */
	private Color darker(Color color) {
		return new Color(Math.max((int)(color.getRed() *FACTOR), 0),
						 Math.max((int)(color.getGreen()*FACTOR), 0),
						 Math.max((int)(color.getBlue() *FACTOR), 0));
	}
	
	public void setOrderHandler(OrderHandler orderHandler) {
		helper.setOrderHandler(orderHandler);
	}
}
