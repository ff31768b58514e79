// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.treetableII;

import java.awt.Component;

import javax.swing.JTable;

/** Adjusts each cell renderer component of a tree table (colours, fonts) after it is prepared. */
public interface TreeTableCellCustomizer {
    void updateTableCellRendererComponent(Component component, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column);
}
