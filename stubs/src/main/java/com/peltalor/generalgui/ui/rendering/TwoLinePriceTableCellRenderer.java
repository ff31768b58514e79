// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

/** The price renderer of the two-line grids. */
public class TwoLinePriceTableCellRenderer extends PriceTableCellRenderer {
	public TwoLinePriceTableCellRenderer() {
		super(true);
	}
}
