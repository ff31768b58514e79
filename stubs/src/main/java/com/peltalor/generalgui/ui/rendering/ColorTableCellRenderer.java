// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows a Color cell as a swatch of that colour. */
public class ColorTableCellRenderer extends DefaultTableCellRenderer {
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		if (value instanceof Color) {
			Color c = (Color) value;
			setBackground(c);
			setToolTipText("RGB " + c.getRed() + ", " + c.getGreen() + ", " + c.getBlue());
		} else {
			setBackground(table.getBackground());
			setToolTipText(null);
		}
		setBorder(BorderFactory.createLineBorder(isSelected ? table.getSelectionBackground() : table.getBackground(), 2));
		return this;
	}
}
