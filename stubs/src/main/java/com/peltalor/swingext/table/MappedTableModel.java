// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A view over another table model: rows can be filtered (TableFilter) and sorted (by a column);
 * mapped rows are translated to the real rows of the wrapped model.
 */
public class MappedTableModel extends AbstractTableModel implements TableModelListener {
    private TableModel model;
    private TableFilter filter;
    private int[] map = new int[0];
    private int[] reverse = new int[0];
    private int sortColumn = -1;
    private boolean ascending = true;
    private Comparator<Object> comparator;

    public MappedTableModel(TableModel model) {
        setModel(model);
    }

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel newModel) {
        if (model != null) {
            model.removeTableModelListener(this);
        }
        model = newModel;
        if (model != null) {
            model.addTableModelListener(this);
        }
        remap();
        fireTableStructureChanged();
    }

    public TableFilter getFilter() {
        return filter;
    }

    public void setFilter(TableFilter filter) {
        this.filter = filter;
        applyMappings();
    }

    /** Sorts by the given model column (-1 removes sorting). */
    public void setSortColumn(int column, boolean ascending) {
        this.sortColumn = column;
        this.ascending = ascending;
        applyMappings();
    }

    public int getSortColumn() {
        return sortColumn;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setComparator(Comparator<Object> comparator) {
        this.comparator = comparator;
    }

    /** Rebuilds the row mapping and tells the listeners that all data changed. */
    public void applyMappings() {
        remap();
        fireTableDataChanged();
    }

    @SuppressWarnings("unchecked")
    private int compareValues(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (comparator != null) {
            return comparator.compare(a, b);
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            try {
                return ((Comparable<Object>) a).compareTo(b);
            } catch (RuntimeException e) {
                // fall through to the text comparison
            }
        }
        return a.toString().compareToIgnoreCase(b.toString());
    }

    protected void remap() {
        List<Integer> rows = new ArrayList<Integer>();
        int count = model == null ? 0 : model.getRowCount();
        for (int i = 0; i < count; i++) {
            if (filter == null || filter.accept(model, i)) {
                rows.add(Integer.valueOf(i));
            }
        }
        if (sortColumn >= 0 && model != null && sortColumn < model.getColumnCount()) {
            final int col = sortColumn;
            rows.sort(new Comparator<Integer>() {
                public int compare(Integer r1, Integer r2) {
                    int c = compareValues(model.getValueAt(r1.intValue(), col), model.getValueAt(r2.intValue(), col));
                    if (c == 0) {
                        c = r1.compareTo(r2);
                    }
                    return ascending ? c : -c;
                }
            });
        }
        map = new int[rows.size()];
        reverse = new int[count];
        java.util.Arrays.fill(reverse, -1);
        for (int i = 0; i < map.length; i++) {
            map[i] = rows.get(i).intValue();
            reverse[map[i]] = i;
        }
    }

    private boolean isIdentity() {
        return filter == null && sortColumn < 0;
    }

    /** Real (wrapped model) row of a mapped row, -1 when out of range. */
    public int mappedRowToRealRow(int mappedRow) {
        if (mappedRow < 0 || mappedRow >= map.length) {
            return -1;
        }
        return map[mappedRow];
    }

    /** Mapped row showing a real row, -1 when the row is filtered out. */
    public int realRowToMappedRow(int realRow) {
        if (realRow < 0 || realRow >= reverse.length) {
            return -1;
        }
        return reverse[realRow];
    }

    public int getRowCount() {
        return map.length;
    }

    public int getColumnCount() {
        return model == null ? 0 : model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model == null ? super.getColumnName(column) : model.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return model == null ? Object.class : model.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        int real = mappedRowToRealRow(row);
        if (real < 0 || model == null || real >= model.getRowCount()) {
            return null;
        }
        return model.getValueAt(real, column);
    }

    public boolean isCellEditable(int row, int column) {
        int real = mappedRowToRealRow(row);
        return real >= 0 && model != null && model.isCellEditable(real, column);
    }

    public void setValueAt(Object value, int row, int column) {
        int real = mappedRowToRealRow(row);
        if (real >= 0 && model != null) {
            model.setValueAt(value, real, column);
        }
    }

    /** Passes the wrapped model's changes on, remapping rows first. */
    public void tableChanged(TableModelEvent evt) {
        if (evt == null || evt.getFirstRow() == TableModelEvent.HEADER_ROW) {
            remap();
            fireTableStructureChanged();
            return;
        }
        int oldCount = map.length;
        int[] oldMap = map;
        remap();
        if (!isIdentity() && evt.getType() == TableModelEvent.UPDATE && java.util.Arrays.equals(oldMap, map)
                && evt.getFirstRow() >= 0 && evt.getLastRow() != Integer.MAX_VALUE) {
            int min = Integer.MAX_VALUE;
            int max = -1;
            for (int r = evt.getFirstRow(); r <= evt.getLastRow(); r++) {
                int m = realRowToMappedRow(r);
                if (m >= 0) {
                    min = Math.min(min, m);
                    max = Math.max(max, m);
                }
            }
            if (max >= 0) {
                fireTableChanged(new TableModelEvent(this, min, max, evt.getColumn(), TableModelEvent.UPDATE));
            }
            return;
        }
        if (isIdentity() && evt.getType() == TableModelEvent.UPDATE && oldCount == map.length
                && evt.getLastRow() != Integer.MAX_VALUE && evt.getFirstRow() >= 0) {
            fireTableChanged(new TableModelEvent(this, evt.getFirstRow(), evt.getLastRow(), evt.getColumn(), evt.getType()));
        } else if (isIdentity() && evt.getType() == TableModelEvent.INSERT && evt.getLastRow() != Integer.MAX_VALUE
                && evt.getFirstRow() >= 0 && oldCount + (evt.getLastRow() - evt.getFirstRow() + 1) == map.length) {
            fireTableRowsInserted(evt.getFirstRow(), evt.getLastRow());
        } else if (isIdentity() && evt.getType() == TableModelEvent.DELETE && evt.getLastRow() != Integer.MAX_VALUE
                && evt.getFirstRow() >= 0 && oldCount - (evt.getLastRow() - evt.getFirstRow() + 1) == map.length) {
            fireTableRowsDeleted(evt.getFirstRow(), evt.getLastRow());
        } else {
            fireTableDataChanged();
        }
    }
}
