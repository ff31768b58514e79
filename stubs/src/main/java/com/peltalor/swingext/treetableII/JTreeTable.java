// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.treetableII;

import java.awt.Component;

import javax.swing.table.TableCellRenderer;

import com.peltalor.swingext.treetable.TreeTableModel;

/**
 * A tree table (see the treetable package) whose cells are passed through a
 * TreeTableCellCustomizer after rendering.
 */
public class JTreeTable extends com.peltalor.swingext.treetable.JTreeTable {
    private TreeTableCellCustomizer customizer;

    public JTreeTable(TreeTableModel model) {
        this(model, null);
    }

    public JTreeTable(TreeTableModel model, TreeTableCellCustomizer customizer) {
        super(model);
        this.customizer = customizer;
    }

    public TreeTableCellCustomizer getCellCustomizer() {
        return customizer;
    }

    public void setCellCustomizer(TreeTableCellCustomizer customizer) {
        this.customizer = customizer;
        repaint();
    }

    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (customizer != null && c != null) {
            customizer.updateTableCellRendererComponent(c, this, getValueAt(row, column), isCellSelected(row, column),
                hasFocus() && getSelectionModel().getLeadSelectionIndex() == row, row, column);
        }
        return c;
    }
}
