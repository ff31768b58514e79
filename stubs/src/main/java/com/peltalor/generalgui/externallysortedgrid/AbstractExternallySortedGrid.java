// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.externallysortedgrid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.grid.ExtendedTableColumn;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

/**
 * A grid whose rows are sorted outside it, by its list model: a click on a column header does not
 * sort the grid itself, it tells the SortColumnChangedListeners (the list model) which column to
 * sort by. A plain click makes the column the only sort column (a second click reverses it);
 * a Shift-click adds the column to the sort (or reverses it when it is already in).
 * While the list reorders, gridChangingStart/gridChangeFinished keep the selected objects
 * selected.
 */
public abstract class AbstractExternallySortedGrid extends Grid {

    protected OrderHandler orderHandler;

    private final EventListenerList sortListeners = new EventListenerList();
    /** The sort columns (by model column) and their direction, in sort order. */
    private final Map<Integer, Integer> sortColumns = new LinkedHashMap<Integer, Integer>();
    private boolean shiftDown;
    private int changeDepth;
    private List<Object> selectedObjects;

    public AbstractExternallySortedGrid(GridDefinition gridDefinition, TableModel model) {
        super(gridDefinition, model);
        getTable().getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                shiftDown = e.isShiftDown();
            }
        });
    }

    @Override
    public AbstractCompoundObjectTableModel getModel() {
        TableModel m = super.getModel();
        return m instanceof AbstractCompoundObjectTableModel ? (AbstractCompoundObjectTableModel) m : null;
    }

    public OrderHandler getOrderHandler() {
        return orderHandler;
    }

    public void setOrderHandler(OrderHandler orderHandler) {
        this.orderHandler = orderHandler;
    }

    // ------------------------------------------------------------------ sorting

    public void addSortColumnChangedListener(SortColumnChangedListener l) {
        sortListeners.add(SortColumnChangedListener.class, l);
    }

    public void removeSortColumnChangedListener(SortColumnChangedListener l) {
        sortListeners.remove(SortColumnChangedListener.class, l);
    }

    /** The model columns sorted by, in order, with their direction (1 ascending, 2 descending). */
    public Map<Integer, Integer> getSortColumns() {
        return new LinkedHashMap<Integer, Integer>(sortColumns);
    }

    /**
     * Header clicks arrive here (the grid's own sorting stays off): the list model is told
     * instead.
     */
    @Override
    public void sortByColumn(int modelColumn, boolean ascending) {
        super.sortByColumn(-1, true);
        if (modelColumn < 0) {
            return;
        }
        TableColumn column = findColumn(modelColumn);
        if (column == null) {
            return;
        }
        boolean add = shiftDown;
        shiftDown = false;
        if (sortColumns.containsKey(modelColumn) && (add || sortColumns.size() == 1)) {
            int direction = sortColumns.get(modelColumn) == 1 ? 2 : 1;
            sortColumns.put(modelColumn, direction);
            fireDirectionChange(new SortColumnChangedEvent(this, column, direction, sortColumns.size() == 1));
        } else {
            if (!add) {
                sortColumns.clear();
            }
            sortColumns.put(modelColumn, 1);
            fireColumnAdded(new SortColumnChangedEvent(this, column, 1, sortColumns.size() == 1));
        }
        refreshHeader();
    }

    @Override
    public void removeSorting() {
        sortColumns.clear();
        super.removeSorting();
    }

    private TableColumn findColumn(int modelColumn) {
        for (ExtendedTableColumn c : getColumns()) {
            if (c.getModelIndex() == modelColumn) {
                return c;
            }
        }
        return null;
    }

    protected void fireColumnAdded(SortColumnChangedEvent evt) {
        for (SortColumnChangedListener l : sortListeners.getListeners(SortColumnChangedListener.class)) {
            l.columnAdded(evt);
        }
    }

    protected void fireDirectionChange(SortColumnChangedEvent evt) {
        for (SortColumnChangedListener l : sortListeners.getListeners(SortColumnChangedListener.class)) {
            l.columnDirectionChange(evt);
        }
    }

    // ------------------------------------------------------------------ keeping the selection

    /** The list is about to change: remember the selected objects (unless a change is running). */
    public synchronized void gridChangingStart() {
        if (changeDepth++ == 0) {
            selectedObjects = currentSelection();
        }
    }

    /** The list is about to be reordered: remember the selected objects now. */
    public synchronized void forcedGridChangeStart() {
        changeDepth++;
        selectedObjects = currentSelection();
    }

    /** The change is over: select the remembered objects again (and repaint). */
    public void gridChangeFinished(final boolean repaint) {
        final List<Object> remembered;
        synchronized (this) {
            if (changeDepth > 0) {
                changeDepth--;
            }
            if (changeDepth > 0) {
                return;
            }
            remembered = selectedObjects;
            selectedObjects = null;
        }
        Runnable restore = new Runnable() {
            public void run() {
                if (remembered != null) {
                    reselect(remembered);
                }
                if (repaint) {
                    repaint();
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            restore.run();
        } else {
            SwingUtilities.invokeLater(restore);
        }
    }

    private List<Object> currentSelection() {
        List<Object> objects = new ArrayList<Object>();
        AbstractCompoundObjectTableModel m = getModel();
        if (m == null) {
            return objects;
        }
        for (int viewRow : getSelectedRows()) {
            int row = viewRowToModelRow(viewRow);
            Object o = row < 0 ? null : m.getCompoundObject(row);
            if (o != null) {
                objects.add(o);
            }
        }
        return objects;
    }

    private void reselect(List<Object> objects) {
        AbstractCompoundObjectTableModel m = getModel();
        if (m == null) {
            return;
        }
        List<Object> current = currentSelection();
        if (current.equals(objects)) {
            return;
        }
        getSelectionModel().clearSelection();
        for (int row = 0; row < m.getRowCount(); row++) {
            Object o = m.getCompoundObject(row);
            if (o != null && objects.contains(o)) {
                int view = modelRowToViewRow(row);
                if (view >= 0) {
                    getSelectionModel().addSelectionInterval(view, view);
                }
            }
        }
    }

    // ------------------------------------------------------------------ copying settings

    /** Takes over the font, the visible columns (by model column) and the sorting of another grid. */
    public void setPropertiesFromGrid(AbstractExternallySortedGrid other) {
        if (other == null || other == this) {
            return;
        }
        setFont(other.getFont(), false);
        List<Integer> wanted = new ArrayList<Integer>();
        for (ExtendedTableColumn c : other.getVisibleColumns()) {
            wanted.add(c.getModelIndex());
        }
        List<ExtendedTableColumn> visible = new ArrayList<ExtendedTableColumn>();
        for (int modelIndex : wanted) {
            for (ExtendedTableColumn c : getColumns()) {
                if (c.getModelIndex() == modelIndex) {
                    visible.add(c);
                    TableColumn o = other.findColumn(modelIndex);
                    if (o != null) {
                        c.setPreferredWidth(o.getPreferredWidth());
                        c.setWidth(o.getWidth());
                    }
                }
            }
        }
        if (!visible.isEmpty()) {
            setVisibleColumns(visible, true);
        }
        sortColumns.clear();
        for (Map.Entry<Integer, Integer> e : other.sortColumns.entrySet()) {
            TableColumn c = findColumn(e.getKey());
            if (c == null) {
                continue;
            }
            boolean first = sortColumns.isEmpty();
            sortColumns.put(e.getKey(), e.getValue());
            fireColumnAdded(new SortColumnChangedEvent(this, c, 1, first));
            if (e.getValue() == 2) {
                fireDirectionChange(new SortColumnChangedEvent(this, c, 2, sortColumns.size() == 1));
            }
        }
    }

    /** The default font of the display settings. */
    public java.awt.Font getDefaultFontFromSettings() {
        return com.peltalor.generalgui.ui.settings.GUISettings.getDisplaySettings().getDefaultFont();
    }
}
