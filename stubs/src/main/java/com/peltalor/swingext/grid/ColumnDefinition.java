// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.grid;

import java.awt.Color;

/**
 * Describes one grid column: the model column it shows (by the model's column name), header
 * value, tool tip (full name), width in characters, alignments, colours, renderer / editor class
 * names, number format and flags. The long constructors take the arguments in this order.
 */
public class ColumnDefinition implements Cloneable {
    private String tableModelColumnName;
    private Object tableHeaderValue;
    private String fullColumnName;
    private int preferredWidth = 10;
    private int headerAlignment = javax.swing.SwingConstants.LEFT;
    private int alignment = javax.swing.SwingConstants.LEFT;
    private Color background;
    private Color foreground;
    private Color headerBackground;
    private Color headerForeground;
    private String customRenderer;
    private String customEditor;
    private Object comparator;
    private String format;
    private boolean fillsWhenSelected;
    private boolean fillsWhenFocused;
    private boolean fillsWhenActive;
    private boolean visible;
    private boolean alwaysVisible;
    private boolean shouldShowInSelectDialog = true;
    private boolean editable;
    private ColActionFilterFactory colActionFilterFactory;
    private boolean sortable = true;
    private boolean resizable = true;

    public ColumnDefinition() {
    }

    public ColumnDefinition(String name, Object header, String fullName, int width, int headerAlignment, int alignment) {
        this.tableModelColumnName = name;
        this.tableHeaderValue = header;
        this.fullColumnName = fullName;
        this.preferredWidth = width;
        this.headerAlignment = headerAlignment;
        this.alignment = alignment;
        this.visible = true; // this form names no visibility: the column is shown
    }

    public ColumnDefinition(String name, Object header, String fullName, int width, int headerAlignment, int alignment,
                            Color background, Color foreground, boolean visible) {
        this(name, header, fullName, width, headerAlignment, alignment);
        this.background = background;
        this.foreground = foreground;
        this.visible = visible;
    }

    public ColumnDefinition(String name, Object header, String fullName, int width, int headerAlignment, int alignment,
                            Color background, Color foreground, boolean visible, String customRenderer) {
        this(name, header, fullName, width, headerAlignment, alignment, background, foreground, visible);
        this.customRenderer = customRenderer;
    }

    public ColumnDefinition(String name, Object header, String fullName, int width, int headerAlignment, int alignment,
                            Color background, Color foreground, Color headerBackground, Color headerForeground,
                            String customRenderer, String customEditor, Object comparator, String format,
                            boolean fillsWhenSelected, boolean fillsWhenFocused, boolean fillsWhenActive,
                            boolean visible, boolean alwaysVisible, boolean shouldShowInSelectDialog, boolean editable) {
        this(name, header, fullName, width, headerAlignment, alignment);
        this.background = background;
        this.foreground = foreground;
        this.headerBackground = headerBackground;
        this.headerForeground = headerForeground;
        this.customRenderer = customRenderer;
        this.customEditor = customEditor;
        this.comparator = comparator;
        this.format = format;
        this.fillsWhenSelected = fillsWhenSelected;
        this.fillsWhenFocused = fillsWhenFocused;
        this.fillsWhenActive = fillsWhenActive;
        this.visible = visible;
        this.alwaysVisible = alwaysVisible;
        this.shouldShowInSelectDialog = shouldShowInSelectDialog;
        this.editable = editable;
    }

    public ColumnDefinition(String name, Object header, String fullName, int width, int headerAlignment, int alignment,
                            Color background, Color foreground, Color headerBackground, Color headerForeground,
                            String customRenderer, String customEditor, Object comparator, String format,
                            boolean fillsWhenSelected, boolean fillsWhenFocused, boolean fillsWhenActive,
                            boolean visible, boolean alwaysVisible, boolean shouldShowInSelectDialog, boolean editable,
                            ColActionFilterFactory filterFactory) {
        this(name, header, fullName, width, headerAlignment, alignment, background, foreground, headerBackground,
             headerForeground, customRenderer, customEditor, comparator, format, fillsWhenSelected, fillsWhenFocused,
             fillsWhenActive, visible, alwaysVisible, shouldShowInSelectDialog, editable);
        this.colActionFilterFactory = filterFactory;
    }

    public ColumnDefinition(String name, Object header, String fullName, int width, int headerAlignment, int alignment,
                            Color background, Color foreground, Color headerBackground, Color headerForeground,
                            String customRenderer, String customEditor, Object comparator, String format,
                            boolean fillsWhenSelected, boolean fillsWhenFocused, boolean fillsWhenActive,
                            boolean visible, boolean alwaysVisible, boolean shouldShowInSelectDialog, boolean editable,
                            ColActionFilterFactory filterFactory, boolean sortable, boolean resizable) {
        this(name, header, fullName, width, headerAlignment, alignment, background, foreground, headerBackground,
             headerForeground, customRenderer, customEditor, comparator, format, fillsWhenSelected, fillsWhenFocused,
             fillsWhenActive, visible, alwaysVisible, shouldShowInSelectDialog, editable, filterFactory);
        this.sortable = sortable;
        this.resizable = resizable;
    }

    public String getTableModelColumnName() { return tableModelColumnName; }
    public ColumnDefinition setTableModelColumnName(String s) { tableModelColumnName = s; return this; }
    public Object getTableHeaderValue() { return tableHeaderValue; }
    public ColumnDefinition setTableHeaderValue(Object o) { tableHeaderValue = o; return this; }
    public String getFullColumnName() { return fullColumnName; }
    public ColumnDefinition setFullColumnName(String s) { fullColumnName = s; return this; }
    public int getPreferredWidth() { return preferredWidth; }
    public ColumnDefinition setPreferredWidth(int w) { preferredWidth = w; return this; }
    public int getAlignment() { return alignment; }
    public ColumnDefinition setAlignment(int a) { alignment = a; return this; }
    public int getHeaderAlignment() { return headerAlignment; }
    public ColumnDefinition setHeaderAlignment(int a) { headerAlignment = a; return this; }
    public Color getBackground() { return background; }
    public ColumnDefinition setBackground(Color c) { background = c; return this; }
    public Color getForeground() { return foreground; }
    public ColumnDefinition setForeground(Color c) { foreground = c; return this; }
    public Color getHeaderBackground() { return headerBackground; }
    public ColumnDefinition setHeaderBackground(Color c) { headerBackground = c; return this; }
    public Color getHeaderForeground() { return headerForeground; }
    public ColumnDefinition setHeaderForeground(Color c) { headerForeground = c; return this; }
    public String getCustomRenderer() { return customRenderer; }
    public ColumnDefinition setCustomRenderer(String s) { customRenderer = s; return this; }
    public String getCustomEditor() { return customEditor; }
    public ColumnDefinition setCustomEditor(String s) { customEditor = s; return this; }
    public Object getComparator() { return comparator; }
    public ColumnDefinition setComparator(Object c) { comparator = c; return this; }
    public String getFormat() { return format; }
    public ColumnDefinition setFormat(String s) { format = s; return this; }
    public boolean isFillsWhenSelected() { return fillsWhenSelected; }
    public ColumnDefinition setFillsWhenSelected(boolean b) { fillsWhenSelected = b; return this; }
    public boolean isFillsWhenFocused() { return fillsWhenFocused; }
    public ColumnDefinition setFillsWhenFocused(boolean b) { fillsWhenFocused = b; return this; }
    public boolean isFillsWhenActive() { return fillsWhenActive; }
    public ColumnDefinition setFillsWhenActive(boolean b) { fillsWhenActive = b; return this; }
    public boolean isVisible() { return visible; }
    public ColumnDefinition setVisible(boolean b) { visible = b; return this; }
    public boolean isAlwaysVisible() { return alwaysVisible; }
    public ColumnDefinition setAlwaysVisible(boolean b) { alwaysVisible = b; return this; }
    public boolean isShouldShowInSelectDialog() { return shouldShowInSelectDialog; }
    public boolean shouldShowInSelectDialog() { return shouldShowInSelectDialog; }
    public ColumnDefinition setShouldShowInSelectDialog(boolean b) { shouldShowInSelectDialog = b; return this; }
    public boolean isEditable() { return editable; }
    public ColumnDefinition setEditable(boolean b) { editable = b; return this; }
    public ColActionFilterFactory getColActionFilterFactory() { return colActionFilterFactory; }
    public ColumnDefinition setColActionFilterFactory(ColActionFilterFactory f) { colActionFilterFactory = f; return this; }
    public boolean isSortable() { return sortable; }
    public ColumnDefinition setSortable(boolean b) { sortable = b; return this; }
    public boolean isResizable() { return resizable; }
    public ColumnDefinition setResizable(boolean b) { resizable = b; return this; }

    /** The column starts shown when it is visible or may never be hidden. */
    public boolean isInitiallyShown() {
        return visible || alwaysVisible;
    }

    public String toString() {
        return "ColumnDefinition[" + tableModelColumnName + "]";
    }
}
