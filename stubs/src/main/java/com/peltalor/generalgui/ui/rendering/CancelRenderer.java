// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

/** The cancel cell of an order grid: a centred "X" where the row can be cancelled. */
public class CancelRenderer extends InsetCellRenderer {
	public CancelRenderer() {
		alignment = javax.swing.SwingConstants.CENTER;
	}

	public void setValue(Object value) {
		setText(value == null || "".equals(value) || Boolean.FALSE.equals(value) ? "" : "X");
	}
}
