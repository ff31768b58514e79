// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

/** The go-to-market cell of an order grid: a centred ">>" for an order that is not completed. */
public class GotoMarketRenderer extends InsetCellRenderer {
	public GotoMarketRenderer() {
		alignment = javax.swing.SwingConstants.CENTER;
	}

	public void setValue(Object value) {
		if (value instanceof com.peltalor.api.Order) {
			setText(((com.peltalor.api.Order) value).getOrderInfo().isCompleted() ? "" : ">>");
		} else {
			setText(value == null || "".equals(value) || Boolean.FALSE.equals(value) ? "" : ">>");
		}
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
