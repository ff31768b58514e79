// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

import javax.swing.JTable;

import com.peltalor.api.Tradable;

/**
 * Renders a tradable by its short display name. When the cell value is not a tradable, the
 * tradable of the row (getTradable) is shown by its full display name.
 */
public class TradableNameRenderer extends InsetCellRenderer {
	private int currentRow = -1;

	protected void setAttributes(JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.setAttributes(tbl, value, isSelected, hasFocus, row, column);
		currentRow = row;
	}

	/** The tradable of a (view) row when the cell holds something else; null by default. */
	protected Tradable getTradable(JTable tbl, int row) {
		return null;
	}

	public void setValue(Object value) {
		Tradable t = value instanceof Tradable ? (Tradable) value : null;
		if (t == null && table != null && currentRow >= 0) t = getTradable(table, currentRow);
		if (t != null) {
			setText(value instanceof Tradable ? t.getShortDisplayName() : t.getFullDisplayName());
			setToolTipText(t.getFullDisplayName());
		} else {
			super.setValue(value);
		}
	}
}
