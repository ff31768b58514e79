// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.grid;

import java.awt.Color;

import javax.swing.table.TableColumn;

/** A table column made from a ColumnDefinition; carries the definition, colour rule and header colours. */
public class ExtendedTableColumn extends TableColumn {
    private final ColumnDefinition columnDefinition;
    private ColorRule colorRule;
    private Color headerBackground;
    private Color headerForeground;
    private boolean shown;

    public ExtendedTableColumn(ColumnDefinition def, int modelIndex, int width) {
        super(modelIndex, width);
        this.columnDefinition = def;
        setIdentifier(def.getTableModelColumnName());
        setHeaderValue(def.getTableHeaderValue());
        setResizable(def.isResizable());
        headerBackground = def.getHeaderBackground();
        headerForeground = def.getHeaderForeground();
    }

    public ColumnDefinition getColumnDefinition() {
        return columnDefinition;
    }

    public ColorRule getColorRule() {
        return colorRule;
    }

    public void setColorRule(ColorRule colorRule) {
        this.colorRule = colorRule;
    }

    public Color getHeaderBackground() {
        return headerBackground;
    }

    public void setHeaderBackground(Color c) {
        headerBackground = c;
    }

    public Color getHeaderForeground() {
        return headerForeground;
    }

    public void setHeaderForeground(Color c) {
        headerForeground = c;
    }

    /** Whether the column is currently in the grid's column model. */
    public boolean isShown() {
        return shown;
    }

    void setShown(boolean b) {
        shown = b;
    }

    public String getToolTipText() {
        return columnDefinition.getFullColumnName();
    }
}
