// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.grid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.fontchooser.FontChooser;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.swingext.table.TableFilter;

/**
 * A grid: a panel holding a JTable (in a scroll pane) that shows the columns its GridDefinition
 * names. The table's model is a MappedTableModel over the caller's model (rows can be filtered and
 * sorted); getModel() gives the caller's model. Renderer, editor and colour-rule classes named as
 * strings in the definitions are loaded by name. Mouse clicks, selection and active-cell changes
 * are reported to GridListeners as GridEvents (see GridEvent for the types).
 */
public class Grid extends JPanel implements MouseListener, MouseMotionListener {
    private static final Logger logger = Logger.getLogger(Grid.class);

    /** The label foreground of the look and feel, the usual grid text colour. */
    public static final Color TEXT_COLOR = UIManager.getColor("Label.foreground") != null
        ? UIManager.getColor("Label.foreground") : Color.BLACK;
    public static final Icon FONT_ACTION_ICON = ImageManager.getImageIcon(Grid.class, "/com/peltalor/swingext/images/font.gif");
    public static final String SET_FONT_ACTION = "SetFontAction";
    public static final String SELECT_COLUMNS_ACTION = "SelectColumnsAction";
    /** setAutoResizeMode value: columns keep their widths, the expansion column takes what is left. */
    public static final int AUTO_RESIZE_EXPANSION = 32767;

    protected GridDefinition gridDefinition;
    protected TableModel model;
    protected MappedTableModel mappedModel;
    protected final GridTable table;
    protected final JScrollPane scrollPane;
    protected ColorRule colorRule;
    protected final Map<String, BasicAction> actions = new LinkedHashMap<String, BasicAction>();

    private final List<ExtendedTableColumn> allColumns = new ArrayList<ExtendedTableColumn>();
    private final List<GridListener> gridListeners = new ArrayList<GridListener>();
    private int expansionColumn = -1;
    private int minimumRowHeight = 0;
    private int minimumFontSize = 8;
    private int maximumFontSize = 24;
    private int lastLeadRow = -1;
    private int lastLeadColumn = -1;
    private int hoverRow = -1;
    private int hoverColumn = -1;
    private int[] selectedModelRowsCache = new int[0];
    private boolean restoringSelection;

    public Grid(GridDefinition definition, TableModel model) {
        super(new BorderLayout());
        this.gridDefinition = definition == null ? new GridDefinition() : definition;
        this.model = model;
        this.mappedModel = createMappedTableModel();
        if (mappedModel == null) {
            mappedModel = new MappedTableModel(null);
        }
        mappedModel.setModel(model);
        this.table = new GridTable(mappedModel);
        if (gridDefinition.getName() != null) {
            setName(gridDefinition.getName());
        }
        this.colorRule = loadColorRule(gridDefinition.getColorRule());
        applyDefinition();
        buildColumns();
        scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(table.getBackground());
        if (!gridDefinition.isShowsColumnHeaders()) {
            scrollPane.setColumnHeaderView(null);
        }
        add(scrollPane, BorderLayout.CENTER);
        table.addMouseListener(this);
        table.addMouseMotionListener(this);
        table.getTableHeader().addMouseListener(this);
        table.getTableHeader().addMouseListener(new HeaderMouseHandler());
        ListSelectionListener selection = new SelectionHandler();
        table.getSelectionModel().addListSelectionListener(selection);
        table.getColumnModel().getSelectionModel().addListSelectionListener(selection);
        actions.put(SET_FONT_ACTION, new SetFontAction());
        actions.put(SELECT_COLUMNS_ACTION, new SelectColumnsAction());
    }

    /** The MappedTableModel the inner table shows; subclasses may supply their own. */
    protected MappedTableModel createMappedTableModel() {
        return new MappedTableModel(null);
    }

    /** The inner JTable. */
    public JTable getTable() {
        return table;
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    public GridDefinition getGridDefinition() {
        return gridDefinition;
    }

    /** The caller's table model. */
    public TableModel getModel() {
        return model;
    }

    public MappedTableModel getMappedTableModel() {
        return mappedModel;
    }

    /** Replaces the caller's model; the columns are kept (they name model columns). */
    public void setModel(TableModel newModel) {
        this.model = newModel;
        mappedModel.setModel(newModel);
        for (ExtendedTableColumn c : allColumns) {
            int index = findModelColumn(c.getColumnDefinition().getTableModelColumnName());
            if (index >= 0) {
                c.setModelIndex(index);
            }
        }
        table.repaint();
    }

    // ------------------------------------------------------------------ building

    private void applyDefinition() {
        GridDefinition d = gridDefinition;
        table.setAutoCreateColumnsFromModel(false);
        TableColumnModel cm = table.getColumnModel();
        while (cm.getColumnCount() > 0) {
            cm.removeColumn(cm.getColumn(0));
        }
        if (d.getBackground() != null) {
            table.setBackground(d.getBackground());
        }
        if (d.getForeground() != null) {
            table.setForeground(d.getForeground());
        }
        if (d.getSelectionBackground() != null) {
            table.setSelectionBackground(d.getSelectionBackground());
        }
        if (d.getSelectionForeground() != null) {
            table.setSelectionForeground(d.getSelectionForeground());
        }
        if (d.getFont() != null) {
            table.setFont(d.getFont());
        }
        if (d.getHeaderFont() != null) {
            table.getTableHeader().setFont(d.getHeaderFont());
        }
        if (d.getHeaderForeground() != null) {
            table.getTableHeader().setForeground(d.getHeaderForeground());
        }
        if (d.getGridColor() != null) {
            table.setGridColor(d.getGridColor());
        }
        switch (d.getGridLines()) {
            case 1:
                table.setShowHorizontalLines(false);
                table.setShowVerticalLines(true);
                break;
            case 2:
                table.setShowGrid(true);
                break;
            default:
                table.setShowHorizontalLines(true);
                table.setShowVerticalLines(false);
                break;
        }
        table.setSelectionMode(d.getSelectionMode());
        table.setColumnSelectionAllowed(d.isColumnSelectionAllowed());
        table.setRowSelectionAllowed(true);
        if (d.getRowHeight() > 0) {
            table.setRowHeight(d.getRowHeight());
        } else {
            fitRowHeight();
        }
        table.getTableHeader().setReorderingAllowed(true);
        table.setFillsViewportHeight(true);
    }

    private ColorRule loadColorRule(String className) {
        if (className == null || className.trim().length() == 0) {
            return null;
        }
        Object o = instantiate(className);
        if (o instanceof ColorRule) {
            return (ColorRule) o;
        }
        if (o != null) {
            logger.warn("colour rule " + className + " is not a ColorRule");
        }
        return null;
    }

    /** Creates an object of the named class with its no-argument constructor, or null. */
    protected static Object instantiate(String className) {
        if (className == null) {
            return null;
        }
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            Class<?> c = cl != null ? Class.forName(className, true, cl) : Class.forName(className);
            return c.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            try {
                return Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Exception e2) {
                logger.warn("cannot load grid class " + className + ": " + e2);
            }
        } catch (Exception e) {
            logger.warn("cannot create grid class " + className + ": " + e);
        } catch (LinkageError e) {
            logger.warn("cannot create grid class " + className + ": " + e);
        }
        return null;
    }

    /** Index of the model column with the given name, -1 when there is none. */
    protected int findModelColumn(String name) {
        if (model == null || name == null) {
            return -1;
        }
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (name.equals(model.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    private int charWidth() {
        FontMetrics fm = table.getFontMetrics(table.getFont());
        return Math.max(6, fm.charWidth('0'));
    }

    private void buildColumns() {
        ColumnDefinition[] defs = gridDefinition.getColumnDefinitions();
        int cw = charWidth();
        for (int i = 0; i < defs.length; i++) {
            ColumnDefinition def = defs[i];
            if (def == null) {
                continue;
            }
            int modelIndex = findModelColumn(def.getTableModelColumnName());
            if (modelIndex < 0) {
                if (model != null && model.getColumnCount() == defs.length) {
                    modelIndex = i;
                } else {
                    logger.debug("grid " + getName() + ": no model column named " + def.getTableModelColumnName());
                    continue;
                }
            }
            ExtendedTableColumn column = new ExtendedTableColumn(def, modelIndex, Math.max(1, def.getPreferredWidth()) * cw + 6);
            column.setColorRule(colorRule);
            column.setCellRenderer(createRenderer(def));
            column.setHeaderRenderer(new HeaderRenderer());
            TableCellEditor editor = createEditor(def);
            if (editor != null) {
                column.setCellEditor(editor);
            }
            allColumns.add(column);
            if (def.isInitiallyShown()) {
                table.addColumn(column);
                column.setShown(true);
            }
        }
    }

    private TableCellRenderer createRenderer(ColumnDefinition def) {
        if (def.getCustomRenderer() != null) {
            Object o = instantiate(def.getCustomRenderer());
            if (o instanceof TableCellRenderer) {
                if (o instanceof JLabel && !(o instanceof DefaultGridCellRenderer)) {
                    ((JLabel) o).setHorizontalAlignment(def.getAlignment());
                }
                return (TableCellRenderer) o;
            }
        }
        return new DefaultGridCellRenderer(def);
    }

    private TableCellEditor createEditor(ColumnDefinition def) {
        if (def.getCustomEditor() != null) {
            Object o = instantiate(def.getCustomEditor());
            if (o instanceof TableCellEditor) {
                return (TableCellEditor) o;
            }
        }
        return null;
    }

    private void fitRowHeight() {
        FontMetrics fm = table.getFontMetrics(table.getFont());
        int h = Math.max(Math.max(minimumRowHeight, gridDefinition.getRowHeight()), fm.getHeight() + 3);
        if (h > 0) {
            table.setRowHeight(h);
        }
    }

    // ------------------------------------------------------------------ columns

    /** Every column the definition made, shown or not, in definition order. */
    public List<ExtendedTableColumn> getColumns() {
        return new ArrayList<ExtendedTableColumn>(allColumns);
    }

    /** The shown columns in view order. */
    public List<ExtendedTableColumn> getVisibleColumns() {
        List<ExtendedTableColumn> list = new ArrayList<ExtendedTableColumn>();
        TableColumnModel cm = table.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            TableColumn c = cm.getColumn(i);
            if (c instanceof ExtendedTableColumn) {
                list.add((ExtendedTableColumn) c);
            }
        }
        return list;
    }

    /** The column for an identifier (model column name) or the column itself. */
    private TableColumn resolveColumn(Object o) {
        if (o instanceof TableColumn) {
            return (TableColumn) o;
        }
        for (ExtendedTableColumn c : allColumns) {
            if (o != null && (o.equals(c.getIdentifier()) || o.equals(c.getColumnDefinition().getTableModelColumnName()))) {
                return c;
            }
            if (o instanceof Integer && ((Integer) o).intValue() == c.getModelIndex()) {
                return c;
            }
        }
        return null;
    }

    /**
     * Shows exactly the given columns (columns or their identifiers), in the given order; with
     * loadStdColumns the always-visible columns are kept as well.
     */
    @SuppressWarnings("rawtypes")
    protected void setVisibleColumns(List columns, boolean loadStdColumns) {
        TableColumnModel cm = table.getColumnModel();
        List<TableColumn> wanted = new ArrayList<TableColumn>();
        for (Object o : columns) {
            TableColumn c = resolveColumn(o);
            if (c != null && !wanted.contains(c)) {
                wanted.add(c);
            }
        }
        for (ExtendedTableColumn c : allColumns) {
            if (loadStdColumns && c.getColumnDefinition().isAlwaysVisible() && !wanted.contains(c)) {
                wanted.add(allColumns.indexOf(c) <= wanted.size() ? allColumns.indexOf(c) : wanted.size(), c);
            }
        }
        for (int i = cm.getColumnCount() - 1; i >= 0; i--) {
            TableColumn c = cm.getColumn(i);
            if (!wanted.contains(c)) {
                cm.removeColumn(c);
                if (c instanceof ExtendedTableColumn) {
                    ((ExtendedTableColumn) c).setShown(false);
                }
            }
        }
        for (TableColumn c : wanted) {
            boolean present = false;
            for (int i = 0; i < cm.getColumnCount(); i++) {
                if (cm.getColumn(i) == c) {
                    present = true;
                    break;
                }
            }
            if (!present) {
                cm.addColumn(c);
                if (c instanceof ExtendedTableColumn) {
                    ((ExtendedTableColumn) c).setShown(true);
                }
            }
        }
        for (int target = 0; target < wanted.size(); target++) {
            TableColumn c = wanted.get(target);
            for (int i = 0; i < cm.getColumnCount(); i++) {
                if (cm.getColumn(i) == c && i != target && target < cm.getColumnCount()) {
                    cm.moveColumn(i, target);
                    break;
                }
            }
        }
        refreshHeader();
        table.revalidate();
        table.repaint();
    }

    /** The shown columns after the frozen ones (the definition's frozen column count). */
    public ArrayList<TableColumn> getScrollableColumns() {
        ArrayList<TableColumn> list = new ArrayList<TableColumn>();
        List<ExtendedTableColumn> shown = getVisibleColumns();
        for (int i = Math.min(gridDefinition.getFrozenColumns(), shown.size()); i < shown.size(); i++) {
            list.add(shown.get(i));
        }
        return list;
    }

    /** Shows the given columns after the frozen ones. */
    @SuppressWarnings("rawtypes")
    public void setScrollableColumns(ArrayList columns) {
        List<Object> list = new ArrayList<Object>();
        List<ExtendedTableColumn> shown = getVisibleColumns();
        for (int i = 0; i < Math.min(gridDefinition.getFrozenColumns(), shown.size()); i++) {
            list.add(shown.get(i));
        }
        list.addAll(columns);
        setVisibleColumns(list, true);
    }

    /** Shows or hides one column (by model index). */
    public void setColumnVisible(int modelColumn, boolean visible) {
        List<ExtendedTableColumn> list = getVisibleColumns();
        for (ExtendedTableColumn c : allColumns) {
            if (c.getModelIndex() == modelColumn) {
                if (visible && !list.contains(c)) {
                    list.add(c);
                } else if (!visible && !c.getColumnDefinition().isAlwaysVisible()) {
                    list.remove(c);
                }
            }
        }
        setVisibleColumns(list, true);
    }

    /** The shown column at a view index (null for an index no column is shown at, e.g. -1 for a hidden column). */
    public TableColumn getTableColumn(int viewColumn) {
        if (viewColumn < 0 || viewColumn >= table.getColumnModel().getColumnCount()) {
            return null;
        }
        return table.getColumnModel().getColumn(viewColumn);
    }

    public TableColumnModel getColumnModel() {
        return table.getColumnModel();
    }

    public void addTableColumnListener(TableColumnModelListener l) {
        table.getColumnModel().addColumnModelListener(l);
    }

    public void removeTableColumnListener(TableColumnModelListener l) {
        table.getColumnModel().removeColumnModelListener(l);
    }

    public void refreshHeader() {
        JTableHeader h = table.getTableHeader();
        if (h != null) {
            h.repaint();
        }
    }

    /** The model column that takes the spare width (-1 none). */
    public void setExpansionColumn(int modelColumn) {
        this.expansionColumn = modelColumn;
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.revalidate();
    }

    public int getExpansionColumn() {
        return expansionColumn;
    }

    public void setAutoResizeMode(int mode) {
        setAutoResizeMode(mode, true);
    }

    public void setAutoResizeMode(int mode, boolean keepExpansion) {
        if (mode >= JTable.AUTO_RESIZE_OFF && mode <= JTable.AUTO_RESIZE_ALL_COLUMNS) {
            table.setAutoResizeMode(mode);
            if (!keepExpansion) {
                expansionColumn = -1;
            }
        } else {
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }
        table.revalidate();
    }

    public int getAutoResizeMode() {
        return table.getAutoResizeMode();
    }

    // ------------------------------------------------------------------ rows, filter, sorting

    public TableFilter getFilter() {
        return mappedModel.getFilter();
    }

    public void setFilter(TableFilter filter) {
        mappedModel.setFilter(filter);
    }

    /** Filters and sorts the rows again. */
    public void applyMappings() {
        int[] selected = getSelectedModelRows();
        mappedModel.applyMappings();
        restoreSelection(selected);
    }

    private int[] getSelectedModelRows() {
        int[] rows = table.getSelectedRows();
        int[] result = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            result[i] = mappedModel.mappedRowToRealRow(rows[i]);
        }
        return result;
    }

    private void restoreSelection(int[] modelRows) {
        table.clearSelection();
        for (int r : modelRows) {
            int v = mappedModel.realRowToMappedRow(r);
            if (v >= 0) {
                table.addRowSelectionInterval(v, v);
            }
        }
    }

    /** Sorts by a model column (ascending or descending); -1 removes the sorting. */
    public void sortByColumn(int modelColumn, boolean ascending) {
        int[] selected = getSelectedModelRows();
        mappedModel.setSortColumn(modelColumn, ascending);
        restoreSelection(selected);
        refreshHeader();
    }

    public void removeSorting() {
        if (model instanceof SortingGridModel) {
            ((SortingGridModel) model).resetSorting();
        }
        sortByColumn(-1, true);
    }

    public int viewRowToModelRow(int viewRow) {
        return mappedModel.mappedRowToRealRow(viewRow);
    }

    public int modelRowToViewRow(int modelRow) {
        return mappedModel.realRowToMappedRow(modelRow);
    }

    public int viewColumnToModelColumn(int viewColumn) {
        if (viewColumn < 0 || viewColumn >= table.getColumnCount()) {
            return -1;
        }
        return table.convertColumnIndexToModel(viewColumn);
    }

    public int modelColumnToViewColumn(int modelColumn) {
        return table.convertColumnIndexToView(modelColumn);
    }

    public int getRowCount() {
        return table.getRowCount();
    }

    public int[] getSelectedRows() {
        return table.getSelectedRows();
    }

    public int getSelectedRow() {
        return table.getSelectedRow();
    }

    public int getSelectedRowCount() {
        return table.getSelectedRowCount();
    }

    public int getSelectedColumn() {
        return table.getSelectedColumn();
    }

    public void setSelectedRow(int viewRow) {
        if (viewRow >= 0 && viewRow < table.getRowCount()) {
            table.setRowSelectionInterval(viewRow, viewRow);
            scrollToRow(viewRow);
        } else {
            table.clearSelection();
        }
    }

    public void setSelectedRows(int firstViewRow, int lastViewRow) {
        int n = table.getRowCount();
        if (n == 0 || firstViewRow < 0) {
            table.clearSelection();
            return;
        }
        table.setRowSelectionInterval(Math.min(firstViewRow, n - 1), Math.min(Math.max(firstViewRow, lastViewRow), n - 1));
    }

    public void clearRowSelection() {
        table.clearSelection();
    }

    public void scrollToRow(int viewRow) {
        if (viewRow >= 0 && viewRow < table.getRowCount()) {
            table.scrollRectToVisible(table.getCellRect(viewRow, 0, true));
        }
    }

    public ListSelectionModel getSelectionModel() {
        return table.getSelectionModel();
    }

    public void setSelectionModel(ListSelectionModel m) {
        table.setSelectionModel(m);
        m.addListSelectionListener(new SelectionHandler());
    }

    public void setSelectionMode(int mode) {
        table.setSelectionMode(mode);
    }

    public void setRowSelectionAllowed(boolean b) {
        table.setRowSelectionAllowed(b);
    }

    public void setColumnSelectionAllowed(boolean b) {
        table.setColumnSelectionAllowed(b);
    }

    public void setCellSelectionEnabled(boolean b) {
        table.setCellSelectionEnabled(b);
    }

    public void setReorderingAllowed(boolean b) {
        table.getTableHeader().setReorderingAllowed(b);
    }

    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        return table.getCellRect(row, column, includeSpacing);
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        return table.getCellRenderer(row, column);
    }

    public int rowAtPoint(Point p) {
        return table.rowAtPoint(p);
    }

    public int columnAtPoint(Point p) {
        return table.columnAtPoint(p);
    }

    public int getEditingRow() {
        return table.getEditingRow();
    }

    public void setEditingRow(int row) {
        table.setEditingRow(row);
    }

    public boolean isEditing() {
        return table.isEditing();
    }

    public void setTerminateEditOnFocusLost(boolean b) {
        table.putClientProperty("terminateEditOnFocusLost", Boolean.valueOf(b));
    }

    public void setGridLinesPainted(boolean horizontal, boolean vertical) {
        table.setShowHorizontalLines(horizontal);
        table.setShowVerticalLines(vertical);
        if (!horizontal && !vertical) {
            table.setIntercellSpacing(new Dimension(0, 0));
        }
    }

    public void setGridRowMinimumHeight(int height) {
        minimumRowHeight = height;
        if (table.getRowHeight() < height) {
            table.setRowHeight(height);
        }
    }

    /** Height of the header plus every row. */
    public int getGridHeight() {
        int h = table.getRowCount() * table.getRowHeight();
        if (gridDefinition.isShowsColumnHeaders() && table.getTableHeader() != null) {
            h += table.getTableHeader().getPreferredSize().height;
        }
        return h + 4;
    }

    public DragGestureRecognizer getDragGestureRecogniser(DragSource source, int actions, DragGestureListener listener) {
        return source.createDefaultDragGestureRecognizer(table, actions, listener);
    }

    // ------------------------------------------------------------------ colours, fonts, actions

    public ColorRule getColorRule() {
        return colorRule;
    }

    public void setColorRule(ColorRule rule) {
        this.colorRule = rule;
        for (ExtendedTableColumn c : allColumns) {
            c.setColorRule(rule);
        }
        table.repaint();
    }

    public void setFont(Font font) {
        if (table != null && font != null) {
            table.setFont(font);
            table.getTableHeader().setFont(font);
            fitRowHeight();
            table.revalidate();
            table.repaint();
        }
        super.setFont(font); // fires "font" once getFont() gives the new font
    }

    /** Sets the font; with resizeColumns the column widths follow the new character width. */
    public void setFont(Font font, boolean resizeColumns) {
        int oldWidth = charWidth();
        setFont(font);
        if (resizeColumns && font != null) {
            int cw = charWidth();
            for (ExtendedTableColumn c : allColumns) {
                c.setPreferredWidth(Math.max(1, c.getColumnDefinition().getPreferredWidth()) * cw + 6);
                if (oldWidth != cw) {
                    c.setWidth(c.getPreferredWidth());
                }
            }
        }
    }

    public Font getFont() {
        return table != null ? table.getFont() : super.getFont();
    }

    public void setBackground(Color c) {
        super.setBackground(c);
        if (table != null) {
            table.setBackground(c);
        }
        if (scrollPane != null) {
            scrollPane.getViewport().setBackground(c);
        }
    }

    public void setForeground(Color c) {
        super.setForeground(c);
        if (table != null) {
            table.setForeground(c);
        }
    }

    /** Takes the family and style of f and keeps the grid's current size. */
    public void setFontNameAndStyle(Font f) {
        if (f == null) {
            return;
        }
        Font current = getFont();
        int size = current == null ? f.getSize() : current.getSize();
        setFont(new Font(f.getName(), f.getStyle(), size), true);
    }

    /** Sets the size range; the grid's font size is brought into it. */
    public void setFontSizes(int minimum, int maximum) {
        minimumFontSize = minimum;
        maximumFontSize = maximum;
        Font f = getFont();
        if (f != null && (f.getSize() < minimum || f.getSize() > maximum)) {
            setFont(f.deriveFont((float) Math.max(minimum, Math.min(maximum, f.getSize()))), true);
        }
    }

    public int getMinimumFontSize() {
        return minimumFontSize;
    }

    public int getMaximumFontSize() {
        return maximumFontSize;
    }

    /** A grid action by name ("SetFontAction", "SelectColumnsAction", or what subclasses add). */
    public BasicAction getAction(String name) {
        return actions.get(name);
    }

    public void putAction(String name, BasicAction action) {
        actions.put(name, action);
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        if (table != null) {
            table.setEnabled(b);
        }
    }

    public void setFocusable(boolean b) {
        super.setFocusable(b);
        if (table != null) {
            table.setFocusable(b);
        }
    }

    public boolean requestFocusInWindow() {
        return table.requestFocusInWindow();
    }

    public void requestFocus() {
        table.requestFocus();
    }

    public boolean hasFocus() {
        return table.hasFocus();
    }

    public synchronized void addKeyListener(KeyListener l) {
        super.addKeyListener(l);
        if (table != null) {
            table.addKeyListener(l);
        }
    }

    public synchronized void removeKeyListener(KeyListener l) {
        super.removeKeyListener(l);
        if (table != null) {
            table.removeKeyListener(l);
        }
    }

    public synchronized void addFocusListener(FocusListener l) {
        super.addFocusListener(l);
        if (table != null) {
            table.addFocusListener(l);
        }
    }

    public synchronized void removeFocusListener(FocusListener l) {
        super.removeFocusListener(l);
        if (table != null) {
            table.removeFocusListener(l);
        }
    }

    /** A drop target given to the grid goes on its table, so drop locations are table coordinates. */
    public synchronized void setDropTarget(DropTarget dt) {
        if (dt == null || table == null) {
            super.setDropTarget(dt);
            return;
        }
        table.setDropTarget(dt);
    }

    public void setComponentPopupMenu(JPopupMenu popup) {
        super.setComponentPopupMenu(popup);
        if (table != null) {
            table.setComponentPopupMenu(popup);
        }
    }

    // ------------------------------------------------------------------ state

    /** Saves shown columns (order, widths) and the font size. */
    public void saveState(Preferences prefs) throws BackingStoreException {
        StringBuilder sb = new StringBuilder();
        for (ExtendedTableColumn c : getVisibleColumns()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(c.getColumnDefinition().getTableModelColumnName()).append('=').append(c.getWidth());
        }
        prefs.put("gridColumns", sb.toString());
        Font f = getFont();
        if (f != null) {
            prefs.put("gridFontName", f.getName());
            prefs.putInt("gridFontStyle", f.getStyle());
            prefs.putInt("gridFontSize", f.getSize());
        }
    }

    /** Restores what saveState stored; unknown column names are skipped. */
    public void loadState(Preferences prefs) throws BackingStoreException {
        String fontName = prefs.get("gridFontName", null);
        if (fontName != null) {
            setFont(new Font(fontName, prefs.getInt("gridFontStyle", Font.PLAIN), prefs.getInt("gridFontSize", 12)));
        }
        String cols = prefs.get("gridColumns", null);
        if (cols == null || cols.length() == 0) {
            return;
        }
        List<ExtendedTableColumn> shown = new ArrayList<ExtendedTableColumn>();
        for (String entry : cols.split(";")) {
            String[] parts = entry.split("=");
            for (ExtendedTableColumn c : allColumns) {
                if (parts[0].equals(c.getColumnDefinition().getTableModelColumnName()) && !shown.contains(c)) {
                    shown.add(c);
                    if (parts.length > 1) {
                        try {
                            int w = Integer.parseInt(parts[1]);
                            c.setPreferredWidth(w);
                            c.setWidth(w);
                        } catch (NumberFormatException e) {
                            // keep the definition width
                        }
                    }
                    break;
                }
            }
        }
        if (!shown.isEmpty()) {
            setVisibleColumns(shown, true);
        }
    }

    // ------------------------------------------------------------------ events

    public void addGridListener(GridListener l) {
        if (l != null && !gridListeners.contains(l)) {
            gridListeners.add(l);
        }
    }

    public void removeGridListener(GridListener l) {
        gridListeners.remove(l);
    }

    protected GridListener[] getGridListeners() {
        return gridListeners.toArray(new GridListener[gridListeners.size()]);
    }

    protected GridEvent createEvent(int type, int row, int column, MouseEvent e) {
        int modelRow = row >= 0 ? viewRowToModelRow(row) : -1;
        int modelColumn = column >= 0 ? viewColumnToModelColumn(column) : -1;
        int x = 0;
        int y = 0;
        if (e != null) {
            x = e.getX();
            y = e.getY();
            if (row >= 0 && column >= 0) {
                Rectangle r = table.getCellRect(row, column, true);
                x -= r.x;
                y -= r.y;
            }
        }
        return new GridEvent(this, type, row, column, modelRow, modelColumn, x, y, e);
    }

    protected void fireCellClicked(GridEvent evt) {
        for (GridListener l : getGridListeners()) {
            l.gridCellClicked(evt);
        }
    }

    protected void fireCellDoubleClicked(GridEvent evt) {
        for (GridListener l : getGridListeners()) {
            l.gridCellDoubleClicked(evt);
        }
    }

    protected void fireRowSelectionChanged(GridEvent evt) {
        for (GridListener l : getGridListeners()) {
            l.gridRowSelectionChanged(evt);
        }
    }

    protected void fireFocusCellChanged(GridEvent evt) {
        for (GridListener l : getGridListeners()) {
            l.gridFocusCellChanged(evt);
        }
    }

    protected void fireActiveCellChanged(GridEvent evt) {
        for (GridListener l : getGridListeners()) {
            l.gridActiveCellChanged(evt);
        }
    }

    /**
     * Hook for subclasses that act on a clicked cell. The grid calls it for every cell click
     * (before the listeners hear it) only when isCellClickHookEnabled() says so; subclasses that
     * call it from their own listener leave that false.
     */
    protected void handleCellClick(GridEvent evt) {
    }

    /** Whether mouse clicks on cells are passed to handleCellClick by the grid itself (default false). */
    protected boolean isCellClickHookEnabled() {
        return false;
    }

    /** Hook: the mouse moved over view cell (row, column); (-1, -1) when it left the grid. */
    protected void mouseMovement(MouseEvent evt, int row, int column) {
    }

    /** A filter popup of a column closed: the header and rows are redrawn. */
    public void filterPopupEvent() {
        refreshHeader();
        table.repaint();
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() != table) {
            return;
        }
        int row = table.rowAtPoint(e.getPoint());
        int column = table.columnAtPoint(e.getPoint());
        int type;
        boolean isDouble = e.getClickCount() >= 2;
        if (SwingUtilities.isRightMouseButton(e)) {
            type = isDouble ? GridEvent.RIGHT_DOUBLE_CLICK : GridEvent.RIGHT_CLICK;
        } else if (SwingUtilities.isMiddleMouseButton(e)) {
            type = GridEvent.MIDDLE_CLICK;
        } else {
            type = isDouble ? GridEvent.LEFT_DOUBLE_CLICK : GridEvent.LEFT_CLICK;
        }
        GridEvent evt = createEvent(type, row, column, e);
        if (isCellClickHookEnabled()) {
            handleCellClick(evt);
        }
        if (isDouble && type != GridEvent.MIDDLE_CLICK) {
            fireCellDoubleClicked(evt);
        } else {
            fireCellClicked(evt);
        }
    }

    public void mousePressed(MouseEvent e) {
        if (e.getSource() == table && SwingUtilities.isRightMouseButton(e)) {
            int row = table.rowAtPoint(e.getPoint());
            if (row >= 0 && !table.isRowSelected(row)) {
                table.setRowSelectionInterval(row, row);
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
        if (e.getSource() != table) {
            return;
        }
        hoverRow = -1;
        hoverColumn = -1;
        mouseMovement(e, -1, -1);
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        int row = table.rowAtPoint(e.getPoint());
        int column = table.columnAtPoint(e.getPoint());
        mouseMovement(e, row, column);
        if (gridDefinition.isSelectionFollowsMouse() && (row != hoverRow || column != hoverColumn) && row >= 0 && column >= 0) {
            hoverRow = row;
            hoverColumn = column;
            fireActiveCellChanged(createEvent(GridEvent.CHANGE, row, column, e));
        }
    }

    private final class SelectionHandler implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                return;
            }
            int row = table.getSelectionModel().getLeadSelectionIndex();
            int column = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
            if (row >= table.getRowCount()) {
                row = -1;
            }
            if (column >= table.getColumnCount()) {
                column = -1;
            }
            if (e.getSource() == table.getSelectionModel() && !restoringSelection) {
                selectedModelRowsCache = getSelectedModelRows();
            }
            if (e.getSource() == table.getSelectionModel()) {
                fireRowSelectionChanged(createEvent(GridEvent.CHANGE, row, column, null));
            }
            if (row >= 0 && column < 0 && table.getColumnCount() > 0) {
                column = 0;
            }
            if ((row != lastLeadRow || column != lastLeadColumn) && row >= 0 && column >= 0) {
                lastLeadRow = row;
                lastLeadColumn = column;
                GridEvent evt = createEvent(GridEvent.CHANGE, row, column, null);
                fireFocusCellChanged(evt);
                fireActiveCellChanged(evt);
            }
        }
    }

    /** Left click sorts (when the grid is sortable); right click shows the column's filter. */
    private final class HeaderMouseHandler extends java.awt.event.MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            JTableHeader header = table.getTableHeader();
            int viewColumn = header.columnAtPoint(e.getPoint());
            if (viewColumn < 0) {
                return;
            }
            TableColumn tc = table.getColumnModel().getColumn(viewColumn);
            int modelColumn = tc.getModelIndex();
            ColumnDefinition def = tc instanceof ExtendedTableColumn ? ((ExtendedTableColumn) tc).getColumnDefinition() : null;
            if (SwingUtilities.isRightMouseButton(e)) {
                if (def != null && def.getColActionFilterFactory() != null) {
                    ColActionFilterFactory<?> f = def.getColActionFilterFactory();
                    f.displayFilterOptionsDialog(Grid.this, header);
                }
                return;
            }
            if (!gridDefinition.isSortable() || (def != null && !def.isSortable())) {
                return;
            }
            int type;
            if (mappedModel.getSortColumn() != modelColumn) {
                type = 1;
            } else {
                type = mappedModel.isAscending() ? 2 : 0;
            }
            if (model instanceof SortingGridModel) {
                SortingGridModel sgm = (SortingGridModel) model;
                sgm.resetSorting();
                sgm.setColumnSortType(modelColumn, type);
            }
            sortByColumn(type == 0 ? -1 : modelColumn, type != 2);
        }
    }

    // ------------------------------------------------------------------ inner table and renderers

    /** The JTable inside the grid; knows its grid and applies the colour rule to every cell. */
    public class GridTable extends JTable {
        GridTable(MappedTableModel m) {
            super(m);
        }

        public Grid getGrid() {
            return Grid.this;
        }

        public boolean isCellEditable(int row, int column) {
            TableColumn tc = getColumnModel().getColumn(column);
            boolean allowed = gridDefinition.isEditable();
            if (tc instanceof ExtendedTableColumn) {
                allowed = allowed || ((ExtendedTableColumn) tc).getColumnDefinition().isEditable();
            }
            return allowed && super.isCellEditable(row, column);
        }

        public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
            Component c = super.prepareRenderer(renderer, row, column);
            if (renderer instanceof ExtendedCellRenderer) {
                return c;
            }
            TableColumn tc = getColumnModel().getColumn(column);
            ColorRule rule = tc instanceof ExtendedTableColumn ? ((ExtendedTableColumn) tc).getColorRule() : colorRule;
            if (rule != null) {
                boolean selected = isCellSelected(row, column);
                boolean focus = selected && getSelectionModel().getLeadSelectionIndex() == row
                    && getColumnModel().getSelectionModel().getLeadSelectionIndex() == column;
                Color[] colors = null;
                try {
                    colors = rule.getCellColors(this, getValueAt(row, column), row, column, selected, focus);
                } catch (RuntimeException e) {
                    logger.debug("colour rule failed", e);
                }
                if (colors != null && colors.length > 1) {
                    if (colors[0] != null) {
                        c.setForeground(colors[0]);
                    }
                    if (colors[1] != null) {
                        c.setBackground(colors[1]);
                        if (c instanceof javax.swing.JComponent) {
                            ((javax.swing.JComponent) c).setOpaque(true);
                        }
                    }
                }
            }
            return c;
        }

        public void doLayout() {
            if (expansionColumn >= 0 && getParent() != null && !isEditing()) {
                int view = convertColumnIndexToView(expansionColumn);
                if (view >= 0) {
                    TableColumn ec = getColumnModel().getColumn(view);
                    int others = 0;
                    for (int i = 0; i < getColumnCount(); i++) {
                        if (i != view) {
                            others += getColumnModel().getColumn(i).getWidth();
                        }
                    }
                    int spare = getParent().getWidth() - others;
                    int w = Math.max(ec.getPreferredWidth(), spare);
                    if (ec.getWidth() != w) {
                        ec.setWidth(w);
                    }
                }
            }
            super.doLayout();
        }

        public boolean getScrollableTracksViewportWidth() {
            if (expansionColumn >= 0 && getAutoResizeMode() == AUTO_RESIZE_OFF) {
                return false;
            }
            return super.getScrollableTracksViewportWidth();
        }

        public String getToolTipText(MouseEvent e) {
            String tip = super.getToolTipText(e);
            return tip;
        }

        /** A whole-data change keeps the selected rows (by model row) selected. */
        public void tableChanged(TableModelEvent e) {
            boolean allRows = e != null && e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == 0
                && e.getLastRow() == Integer.MAX_VALUE;
            int[] keep = selectedModelRowsCache;
            super.tableChanged(e);
            if (allRows && keep != null && keep.length > 0 && mappedModel != null) {
                restoringSelection = true;
                try {
                    for (int r : keep) {
                        int v = mappedModel.realRowToMappedRow(r);
                        if (v >= 0 && v < getRowCount()) {
                            addRowSelectionInterval(v, v);
                        }
                    }
                } finally {
                    restoringSelection = false;
                }
            }
        }
    }

    /** The renderer of columns without a custom one: alignment, number format (decimals without one: two places), dates. */
    public static class DefaultGridCellRenderer extends DefaultTableCellRenderer {
        private final DecimalFormat format;
        private final java.text.DateFormat dateFormat = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.MEDIUM);

        public DefaultGridCellRenderer(ColumnDefinition def) {
            setHorizontalAlignment(def.getAlignment());
            DecimalFormat f = null;
            if (def.getFormat() != null) {
                try {
                    f = new DecimalFormat(def.getFormat());
                } catch (IllegalArgumentException e) {
                    f = null;
                }
            }
            format = f;
        }

        protected void setValue(Object value) {
            setIcon(null);
            if (value instanceof Number && format != null) {
                setText(format.format(((Number) value).doubleValue()));
            } else if (value instanceof Double || value instanceof Float) {
                setText(String.format("%.2f", Math.round(((Number) value).doubleValue() * 100) / 100.0));
            } else if (value instanceof Date) {
                setText(dateFormat.format((Date) value));
            } else if (value instanceof Icon) {
                setIcon((Icon) value);
                setText("");
            } else if (value instanceof Boolean) {
                setText(((Boolean) value).booleanValue() ? "\u2713" : "");
            } else {
                setText(value == null ? "" : value.toString());
            }
        }
    }

    /** Header cells: header value (text or icon), header alignment and colours, tool tip, sort / filter marks. */
    private final class HeaderRenderer extends DefaultTableCellRenderer {
        HeaderRenderer() {
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        }

        public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JTableHeader header = t.getTableHeader();
            setFont(header.getFont());
            setBackground(header.getBackground());
            setForeground(header.getForeground());
            setOpaque(true);
            setIcon(null);
            setToolTipText(null);
            String text = value == null ? "" : value.toString();
            TableColumn tc = t.getColumnModel().getColumn(column);
            if (tc instanceof ExtendedTableColumn) {
                ExtendedTableColumn ext = (ExtendedTableColumn) tc;
                ColumnDefinition def = ext.getColumnDefinition();
                setHorizontalAlignment(def.getHeaderAlignment());
                if (ext.getHeaderBackground() != null) {
                    setBackground(ext.getHeaderBackground());
                }
                if (ext.getHeaderForeground() != null) {
                    setForeground(ext.getHeaderForeground());
                }
                setToolTipText(def.getFullColumnName());
                if (def.getColActionFilterFactory() != null && model != null) {
                    boolean filtered = false;
                    try {
                        filtered = def.getColActionFilterFactory().isFilteringApplied(model);
                    } catch (RuntimeException e) {
                        filtered = false;
                    }
                    if (filtered) {
                        text = text + " *";
                        setFont(getFont().deriveFont(Font.BOLD));
                    }
                }
            }
            if (value instanceof Icon) {
                setIcon((Icon) value);
                text = "";
            }
            if (mappedModel.getSortColumn() >= 0 && mappedModel.getSortColumn() == tc.getModelIndex()) {
                text = text + (mappedModel.isAscending() ? " \u25b2" : " \u25bc");
            }
            setText(text);
            return this;
        }
    }

    /** Lets the user pick the grid font; the size range becomes the chosen size. */
    private final class SetFontAction extends BasicAction {
        SetFontAction() {
            super("Font...", "Choose the grid font", FONT_ACTION_ICON, "Font");
        }

        public void actionPerformed(ActionEvent e) {
            Font f = FontChooser.show(Grid.this, getFont());
            if (f != null) {
                minimumFontSize = maximumFontSize = f.getSize();
                setFont(f, true);
                Grid.this.firePropertyChange("fontSizes", null, null);
            }
        }
    }

    /** Lets the user show or hide the columns the definition offers. */
    private final class SelectColumnsAction extends BasicAction {
        SelectColumnsAction() {
            super("Columns...");
        }

        public void actionPerformed(ActionEvent e) {
            JPopupMenu menu = new JPopupMenu();
            final List<ExtendedTableColumn> shown = getVisibleColumns();
            for (final ExtendedTableColumn c : allColumns) {
                ColumnDefinition def = c.getColumnDefinition();
                if (!def.isShouldShowInSelectDialog() && !shown.contains(c)) {
                    continue;
                }
                Object header = def.getFullColumnName() != null ? def.getFullColumnName() : def.getTableHeaderValue();
                final javax.swing.JCheckBoxMenuItem item = new javax.swing.JCheckBoxMenuItem(String.valueOf(header), shown.contains(c));
                item.setEnabled(!def.isAlwaysVisible());
                item.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        setColumnVisible(c.getModelIndex(), item.isSelected());
                    }
                });
                menu.add(item);
            }
            Component src = e.getSource() instanceof Component ? (Component) e.getSource() : Grid.this;
            menu.show(src, 0, src.getHeight());
        }
    }

    /** The shown columns' model indices, in view order. */
    public int[] getVisibleModelColumns() {
        List<ExtendedTableColumn> list = getVisibleColumns();
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i).getModelIndex();
        }
        return result;
    }

    /** For tests and tools: the header text of each shown column. */
    public List<String> getVisibleColumnNames() {
        List<String> names = new ArrayList<String>();
        for (ExtendedTableColumn c : getVisibleColumns()) {
            names.add(String.valueOf(c.getHeaderValue()));
        }
        return Collections.unmodifiableList(names);
    }

    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        Dimension d = table.getPreferredSize();
        int h = Math.min(d.height, 20 * Math.max(1, table.getRowHeight())) + 4;
        if (table.getTableHeader() != null && gridDefinition.isShowsColumnHeaders()) {
            h += table.getTableHeader().getPreferredSize().height;
        }
        return new Dimension(Math.max(100, d.width + 4), Math.max(60, h));
    }
}
