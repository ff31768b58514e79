// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.grid;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ListSelectionModel;

/**
 * Describes a grid: name, colours, fonts, behaviour flags, selection mode, the colour rule class
 * name and the column definitions (display order). The long constructor takes them in this order.
 */
public class GridDefinition {
    private String name;
    private Color background;
    private Color foreground;
    private Color selectionBackground;
    private Color selectionForeground;
    private int gridLines;
    private Font font;
    private Font headerFont;
    private boolean editable;
    private boolean selectionFollowsMouse;
    private boolean autoEditing;
    private boolean columnSelectionAllowed;
    private boolean showsColumnHeaders = true;
    private boolean sortable;
    private int rowMargin;
    private int rowHeight;
    private int selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
    private Color headerForeground;
    private Color gridColor;
    private String colorRule;
    private ColumnDefinition[] columnDefinitions = new ColumnDefinition[0];
    private int frozenColumns;
    private boolean cellHeightResizingAllowed;

    public GridDefinition() {
    }

    public GridDefinition(String name, Color background, Color foreground, Color selectionBackground,
                          Color selectionForeground, int gridLines, Font font, Font headerFont, boolean editable,
                          boolean selectionFollowsMouse, boolean autoEditing, boolean columnSelectionAllowed,
                          boolean showsColumnHeaders, boolean sortable, int rowMargin, int rowHeight, int selectionMode,
                          Color headerForeground, Color gridColor, String colorRule, ColumnDefinition[] columnDefinitions) {
        this.name = name;
        this.background = background;
        this.foreground = foreground;
        this.selectionBackground = selectionBackground;
        this.selectionForeground = selectionForeground;
        this.gridLines = gridLines;
        this.font = font;
        this.headerFont = headerFont;
        this.editable = editable;
        this.selectionFollowsMouse = selectionFollowsMouse;
        this.autoEditing = autoEditing;
        this.columnSelectionAllowed = columnSelectionAllowed;
        this.showsColumnHeaders = showsColumnHeaders;
        this.sortable = sortable;
        this.rowMargin = rowMargin;
        this.rowHeight = rowHeight;
        setSelectionMode(selectionMode);
        this.headerForeground = headerForeground;
        this.gridColor = gridColor;
        this.colorRule = colorRule;
        setColumnDefinitions(columnDefinitions);
    }

    public GridDefinition(String name, Color background, Color foreground, Color selectionBackground,
                          Color selectionForeground, int gridLines, Font font, Font headerFont, boolean editable,
                          boolean selectionFollowsMouse, boolean autoEditing, boolean columnSelectionAllowed,
                          boolean showsColumnHeaders, boolean sortable, int rowMargin, int rowHeight, int selectionMode,
                          Color headerForeground, Color gridColor, String colorRule, ColumnDefinition[] columnDefinitions,
                          int frozenColumns) {
        this(name, background, foreground, selectionBackground, selectionForeground, gridLines, font, headerFont,
             editable, selectionFollowsMouse, autoEditing, columnSelectionAllowed, showsColumnHeaders, sortable,
             rowMargin, rowHeight, selectionMode, headerForeground, gridColor, colorRule, columnDefinitions);
        this.frozenColumns = frozenColumns;
    }

    public String getName() { return name; }
    public GridDefinition setName(String s) { name = s; return this; }
    public Color getBackground() { return background; }
    public GridDefinition setBackground(Color c) { background = c; return this; }
    public Color getForeground() { return foreground; }
    public GridDefinition setForeground(Color c) { foreground = c; return this; }
    public Color getSelectionBackground() { return selectionBackground; }
    public GridDefinition setSelectionBackground(Color c) { selectionBackground = c; return this; }
    public Color getSelectionForeground() { return selectionForeground; }
    public GridDefinition setSelectionForeground(Color c) { selectionForeground = c; return this; }
    /** 0 horizontal lines, 1 vertical lines, 2 both. */
    public int getGridLines() { return gridLines; }
    public GridDefinition setGridLines(int i) { gridLines = i; return this; }
    public Font getFont() { return font; }
    public GridDefinition setFont(Font f) { font = f; return this; }
    public Font getHeaderFont() { return headerFont; }
    public GridDefinition setHeaderFont(Font f) { headerFont = f; return this; }
    public boolean isEditable() { return editable; }
    public GridDefinition setEditable(boolean b) { editable = b; return this; }
    public boolean isSelectionFollowsMouse() { return selectionFollowsMouse; }
    public GridDefinition setSelectionFollowsMouse(boolean b) { selectionFollowsMouse = b; return this; }
    public boolean isAutoEditing() { return autoEditing; }
    public GridDefinition setAutoEditing(boolean b) { autoEditing = b; return this; }
    public boolean isColumnSelectionAllowed() { return columnSelectionAllowed; }
    public GridDefinition setColumnSelectionAllowed(boolean b) { columnSelectionAllowed = b; return this; }
    public boolean isShowsColumnHeaders() { return showsColumnHeaders; }
    public GridDefinition setShowsColumnHeaders(boolean b) { showsColumnHeaders = b; return this; }
    public boolean isSortable() { return sortable; }
    public GridDefinition setSortable(boolean b) { sortable = b; return this; }
    public int getRowMargin() { return rowMargin; }
    public GridDefinition setRowMargin(int i) { rowMargin = i; return this; }
    public int getRowHeight() { return rowHeight; }
    public GridDefinition setRowHeight(int i) { rowHeight = i; return this; }
    public int getSelectionMode() { return selectionMode; }
    public GridDefinition setSelectionMode(int mode) {
        selectionMode = (mode >= ListSelectionModel.SINGLE_SELECTION && mode <= ListSelectionModel.MULTIPLE_INTERVAL_SELECTION)
            ? mode : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
        return this;
    }
    public Color getHeaderForeground() { return headerForeground; }
    public GridDefinition setHeaderForeground(Color c) { headerForeground = c; return this; }
    public Color getGridColor() { return gridColor; }
    public GridDefinition setGridColor(Color c) { gridColor = c; return this; }
    public String getColorRule() { return colorRule; }
    public GridDefinition setColorRule(String s) { colorRule = s; return this; }
    public ColumnDefinition[] getColumnDefinitions() { return columnDefinitions; }
    public GridDefinition setColumnDefinitions(ColumnDefinition[] defs) {
        columnDefinitions = defs == null ? new ColumnDefinition[0] : defs;
        return this;
    }
    public int getFrozenColumns() { return frozenColumns; }
    public GridDefinition setFrozenColumns(int i) { frozenColumns = i; return this; }
    public boolean isCellHeightResizingAllowed() { return cellHeightResizingAllowed; }
    public GridDefinition setCellHeightResizingAllowed(boolean b) { cellHeightResizingAllowed = b; return this; }

    /** The definition for the given model column name, or null. */
    public ColumnDefinition getColumnDefinition(String modelColumnName) {
        for (ColumnDefinition d : columnDefinitions) {
            if (d != null && d.getTableModelColumnName() != null && d.getTableModelColumnName().equals(modelColumnName)) {
                return d;
            }
        }
        return null;
    }
}
