// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

/** The tick-up cell of an order grid: a centred "+" where the order has a price to raise. */
public class IncrementTableCellRenderer extends InsetCellRenderer {
	public IncrementTableCellRenderer() {
		alignment = javax.swing.SwingConstants.CENTER;
	}

	public void setValue(Object value) {
		setText(value == null ? "" : "+");
	}
}
