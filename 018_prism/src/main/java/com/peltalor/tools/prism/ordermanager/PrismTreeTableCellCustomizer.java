/*
 * Colours tree-table cells by order state. An unselected cell whose row holds a hung Prism order
 * gets an orange background, and other unselected cells get the table's background.
 */
package com.peltalor.tools.prism.ordermanager;

import com.peltalor.api.Order;
import com.peltalor.api.PrismOrder;
import com.peltalor.swingext.treetableII.JTreeTable;
import com.peltalor.swingext.treetableII.TreeTableCellCustomizer;
import com.peltalor.tools.prism.ordermanager.tree.PrismTreeNode;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

class PrismTreeTableCellCustomizer implements TreeTableCellCustomizer {

    /**
     * @see com.peltalor.swingext.treetableII.TreeTableCellCustomizer#updateTableCellRendererComponent(java.awt.Component, javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    public void updateTableCellRendererComponent(Component component, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Selected cells are left as the renderer set them, so the selection colour wins over the
        // hung highlight.
        if (!isSelected) {
            // cell is not selected, set base colours
            component.setBackground(table.getBackground());
            PrismTreeNode ptn = (PrismTreeNode)((JTreeTable)table).getNodeAtRow(row);
            if (needsHighlighting(ptn)) {
                component.setBackground(Color.ORANGE);
            }
        }
    }    
    
    private boolean needsHighlighting(PrismTreeNode ptn) {
        // Only PrismOrder instances can be hung. Any other order type, or a null order, fails the
        // instanceof check and is never highlighted.
        Order order = ptn.getOrder();
        return (order instanceof PrismOrder && ((PrismOrder)order).isPrismHung());
    }
}
