// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

import javax.swing.SwingConstants;

/** Renders a fraction as a percentage with two decimals (0.05 shows as 5.00%). */
public class PercentageTableCellRenderer extends InsetCellRenderer {
	public PercentageTableCellRenderer() {
		alignment = SwingConstants.TRAILING;
	}

	public void setValue(Object value) {
		if (value instanceof Number) {
			setText(String.format("%.2f%%", ((Number) value).doubleValue() * 100));
		} else {
			super.setValue(value);
		}
	}
}
