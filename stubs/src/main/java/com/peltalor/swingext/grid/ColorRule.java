// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.grid;

import java.awt.Color;

import javax.swing.JTable;

/**
 * Colours a grid cell. The answer is {foreground, background}; a null entry keeps the grid's own
 * colour. row and column are view indices of the given table.
 */
public interface ColorRule {
    Color[] getCellColors(JTable tbl, Object value, int row, int column, boolean isSelected, boolean hasFocus);
}
