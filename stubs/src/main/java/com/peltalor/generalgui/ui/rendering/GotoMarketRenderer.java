// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

import javax.swing.SwingConstants;

/** Renders a go-to-market cell: "Market" where the cell holds an order that may go to market, else nothing. */
public class GotoMarketRenderer extends InsetCellRenderer {
	public GotoMarketRenderer() {
		alignment = SwingConstants.CENTER;
	}

	public void setValue(Object value) {
		setText(value == null ? "" : "Market");
	}
}
