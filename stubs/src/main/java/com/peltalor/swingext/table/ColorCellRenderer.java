// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows a Color cell as a swatch of that colour (with its RGB as tool tip). */
public class ColorCellRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
        if (value instanceof Color) {
            Color c = (Color) value;
            setBackground(c);
            setToolTipText(c.getRed() + ", " + c.getGreen() + ", " + c.getBlue());
        } else {
            setBackground(table.getBackground());
            setToolTipText(null);
        }
        setBorder(BorderFactory.createMatteBorder(2, 4, 2, 4, isSelected ? table.getSelectionBackground() : table.getBackground()));
        return this;
    }
}
