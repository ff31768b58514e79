// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util.compound;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.Timer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

import com.peltalor.util.Disposable;

/**
 * A table model over a list model of (possibly compound) objects. Each element of the list has a
 * row (two in two-line mode); a row can be expanded to show child rows under it: the
 * sub-objects of a compound object, or depth-of-market rows of the same object. The rows are kept
 * in rowMap as TableRowEntry objects and follow the changes of the list.
 * <p>
 * A subclass that adds rows itself with addEntry (showing only some elements) takes over: from
 * then on the list's changes only move or drop its rows, they no longer add rows.
 * <p>
 * Colour types of the rows: 0 plain, 1 compound, 4/5 child rows (alternating), 6 new, 7 flashing.
 * Entry types: 0 plain, 1 compound parent, 2 child.
 */
public abstract class AbstractCompoundObjectTableModel<T> extends AbstractTableModel
        implements ListDataListener, PropertyChangeListener, Disposable {

    public static final int ENTRY_PLAIN = 0;
    public static final int ENTRY_COMPOUND = 1;
    public static final int ENTRY_CHILD = 2;
    public static final int COLOR_FLASH = 7;
    public static final int COLOR_NEW = 6;

    /** Name, class and click handlers of a column. */
    public static class ColumnInfo<T> {
        public String name;
        public Class clazz;
        public T leftClick;
        public T rightClick;

        public ColumnInfo(String name) {
            this(name, Object.class, null, null);
        }

        public ColumnInfo(String name, Class clazz, T leftClick, T rightClick) {
            this.name = name;
            this.clazz = clazz == null ? Object.class : clazz;
            this.leftClick = leftClick;
            this.rightClick = rightClick;
        }

        /** The hint the contract tables give their price columns (1); other columns keep 0. */
        public int columnType;

        public ColumnInfo(String name, Class clazz, T leftClick, T rightClick, int columnType) {
            this(name, clazz, leftClick, rightClick);
            this.columnType = columnType;
        }

        public String getName() {
            return name;
        }

        public Class getColumnClass() {
            return clazz;
        }

        public T getLeftClick() {
            return leftClick;
        }

        public T getRightClick() {
            return rightClick;
        }


        /** Sets the column's class; returns this for chaining. */
        public ColumnInfo<T> setClass(Class clazz) {
            this.clazz = clazz == null ? Object.class : clazz;
            return this;
        }

        /** Sets the column's left-click value; returns this for chaining. */
        public ColumnInfo<T> setLeftClick(T leftClick) {
            this.leftClick = leftClick;
            return this;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** One row of the table. */
    public static class TableRowEntry {
        private final AbstractCompoundObjectTableModel<?> model;
        private Object object;
        private int listIndex;
        private int drilldownIndex;
        private int entryType;
        private int colorType;
        private boolean compound;
        /** True when the child rows of this row are shown. */
        public boolean isExpanded;
        private int line;
        private TableRowEntry parent;
        private int flashCount;
        private int savedColorType;

        /**
         * @param listIndex index of the object in the list model
         * @param drilldownIndex 0 for a top row, 1.. for child rows (-1 is read as 0)
         */
        public TableRowEntry(AbstractCompoundObjectTableModel<?> model, Object object, int listIndex, int drilldownIndex,
                int entryType, int colorType, boolean compound, boolean expanded) {
            this.model = model;
            this.object = object;
            this.listIndex = listIndex;
            this.drilldownIndex = Math.max(0, drilldownIndex);
            this.entryType = entryType;
            this.colorType = colorType;
            this.compound = compound;
            this.isExpanded = expanded;
        }

        public AbstractCompoundObjectTableModel<?> getModel() {
            return model;
        }

        public Object getObject() {
            return object;
        }

        public void setObject(Object object) {
            this.object = object;
        }

        /** Drops the reference to the object (after it expired). */
        public void clear() {
            object = null;
        }

        public int getListIndex() {
            return listIndex;
        }

        public void setListIndex(int listIndex) {
            this.listIndex = listIndex;
        }

        public int getDrilldownIndex() {
            return drilldownIndex;
        }

        public int getEntryType() {
            return entryType;
        }

        public void setEntryType(int entryType) {
            this.entryType = entryType;
        }

        public int getColorType() {
            return colorType;
        }

        public void setColorType(int colorType) {
            this.colorType = colorType;
        }

        public boolean isCompound() {
            return compound;
        }

        public void setCompound(boolean compound) {
            this.compound = compound;
        }

        public boolean isExpanded() {
            return isExpanded;
        }

        /** 0 for the first line of an object, 1 for the second line in two-line mode. */
        public int getLine() {
            return line;
        }

        /** The top row a child row belongs to (null for a top row). */
        public TableRowEntry getParent() {
            return parent;
        }

        public boolean isChild() {
            return parent != null || entryType == ENTRY_CHILD;
        }

        public boolean isFlashing() {
            return flashCount > 0;
        }

        @Override
        public String toString() {
            return "TableRowEntry[" + listIndex + "/" + drilldownIndex + " " + object + "]";
        }
    }

    protected ArrayList<TableRowEntry> rowMap = new ArrayList<TableRowEntry>();
    protected final ColumnInfo<T>[] columnInfos;
    protected boolean isTwoLine;
    protected Timer rowFlashTimer;

    private ListModel listModel;
    private boolean populated;
    private boolean manualRows;
    private int numberOfFlashes = 3;
    private final List<TableRowEntry> flashing = new ArrayList<TableRowEntry>();

    public AbstractCompoundObjectTableModel(ListModel listModel, ColumnInfo<T>[] columnInfos) {
        this(listModel, columnInfos, false);
    }

    /**
     * The rows are built when first asked for (so subclass fields are ready when entryAdded and
     * tableRowEntryAdded are called).
     */
    public AbstractCompoundObjectTableModel(ListModel listModel, ColumnInfo<T>[] columnInfos, boolean isTwoLine) {
        this.columnInfos = columnInfos;
        this.isTwoLine = isTwoLine;
        this.listModel = listModel;
        if (listModel != null) {
            listModel.addListDataListener(this);
        }
    }

    // ------------------------------------------------------------------ hooks

    /** A name identifying the object (for saving selections and the like). */
    public abstract String getUniqueName(Object object);

    /** Called when an object of the list gets its row(s). */
    protected abstract void entryAdded(Object object);

    /** Called when an object's row(s) go away. */
    protected abstract void entryRemoved(Object object);

    /** Called for every row created. */
    protected abstract void tableRowEntryAdded(TableRowEntry entry);

    /** Called for every row removed. */
    protected abstract void tableRowEntryRemoved(TableRowEntry entry);

    /**
     * Called when the row is expanded: the number of depth rows to show under it, 0 for the
     * default (the sub-objects of a compound object, otherwise getDomChildCount() rows), or a
     * negative number when the row can't be expanded.
     */
    protected abstract int drillDown(int tableRowIndex);

    /** The number of depth-of-market rows shown under an expanded plain row. */
    protected abstract int getDomChildCount();

    /** Called for every row created, after tableRowEntryAdded. */
    protected void registerTableRowEntryListeners(TableRowEntry entry) {
    }

    /** Whether the object may still be shown (see subclasses). */
    protected boolean isObjectStillValid(CompoundObject base) {
        return true;
    }

    /** Whether a click in this column expands or collapses the row. */
    protected boolean isDrillableColumn(int column) {
        return false;
    }

    // ------------------------------------------------------------------ list model

    public ListModel getListModel() {
        return listModel;
    }

    public synchronized void setListModel(ListModel model) {
        if (listModel != null) {
            listModel.removeListDataListener(this);
        }
        removeAllRows();
        listModel = model;
        if (listModel != null) {
            listModel.addListDataListener(this);
        }
        populated = false;
        if (!manualRows) {
            ensurePopulated();
        }
        fireTableDataChanged();
    }

    /** Builds the rows of all list elements the first time rows are asked for. */
    protected synchronized void ensurePopulated() {
        if (populated) {
            return;
        }
        populated = true;
        if (manualRows || listModel == null) {
            return;
        }
        for (int i = 0; i < listModel.getSize(); i++) {
            insertTopRows(rowMap.size(), listModel.getElementAt(i), i);
        }
    }

    private boolean isCompoundObject(Object o) {
        return o instanceof CompoundObject && ((CompoundObject) o).isCompound();
    }

    /** Creates the top row(s) of an object at the given row; returns how many were added. */
    private int insertTopRows(int row, Object o, int listIndex) {
        boolean compound = isCompoundObject(o);
        int lines = isTwoLine ? 2 : 1;
        entryAdded(o);
        for (int l = 0; l < lines; l++) {
            TableRowEntry e = new TableRowEntry(this, o, listIndex, 0, compound ? ENTRY_COMPOUND : ENTRY_PLAIN,
                    compound ? 0 : COLOR_NEW, compound, false);
            e.line = l;
            rowMap.add(row + l, e);
            tableRowEntryAdded(e);
            registerTableRowEntryListeners(e);
        }
        return lines;
    }

    /** Removes the rows (with children) of the top row at this row; returns how many went. */
    private int removeTopRows(int row) {
        TableRowEntry top = rowMap.get(row);
        int end = row + 1;
        while (end < rowMap.size() && (rowMap.get(end).parent == top
                || (rowMap.get(end).line > 0 && rowMap.get(end).parent == null && rowMap.get(end).listIndex == top.listIndex))) {
            end++;
        }
        List<TableRowEntry> gone = new ArrayList<TableRowEntry>(rowMap.subList(row, end));
        rowMap.subList(row, end).clear();
        for (TableRowEntry e : gone) {
            flashing.remove(e);
            tableRowEntryRemoved(e);
        }
        entryRemoved(top.object);
        return gone.size();
    }

    private void removeAllRows() {
        for (int r = rowMap.size() - 1; r >= 0; r--) {
            if (r < rowMap.size() && rowMap.get(r).parent == null && rowMap.get(r).line == 0) {
                removeTopRows(r);
            }
        }
        rowMap.clear();
        flashing.clear();
    }

    /** The first row whose top-level list index is at least listIndex. */
    private int rowForListIndex(int listIndex) {
        for (int r = 0; r < rowMap.size(); r++) {
            TableRowEntry e = rowMap.get(r);
            if (e.parent == null && e.line == 0 && e.listIndex >= listIndex) {
                return r;
            }
        }
        return rowMap.size();
    }

    /** The row of the top row showing this list element, -1 when it is not shown. */
    public synchronized int getTableRowIndex(int listIndex) {
        ensurePopulated();
        for (int r = 0; r < rowMap.size(); r++) {
            TableRowEntry e = rowMap.get(r);
            if (e.parent == null && e.line == 0 && e.listIndex == listIndex) {
                return r;
            }
        }
        return -1;
    }

    /** The (first) row showing this object, or null when it is not shown. */
    public synchronized Integer getRowIndexOf(Object object) {
        ensurePopulated();
        for (int r = 0; r < rowMap.size(); r++) {
            if (rowMap.get(r).object == object && object != null) {
                return Integer.valueOf(r);
            }
        }
        return null;
    }

    /**
     * Adds the row(s) of the list element listIndex (nothing when it already has one). With
     * append the rows go at the end, otherwise in list order. fireEvent tells the listeners.
     */
    public synchronized void addEntry(int listIndex, boolean append, boolean fireEvent) {
        if (!populated && !manualRows && rowMap.isEmpty()) {
            populated = true;
        }
        manualRows = true;
        if (listModel == null || listIndex < 0 || listIndex >= listModel.getSize() || getTableRowIndex(listIndex) >= 0) {
            return;
        }
        int row = append ? rowMap.size() : rowForListIndex(listIndex);
        int n = insertTopRows(row, listModel.getElementAt(listIndex), listIndex);
        if (fireEvent) {
            fireTableRowsInserted(row, row + n - 1);
        }
    }

    /** Removes the row(s) of the list element listIndex, if shown. */
    public synchronized void removeEntry(int listIndex, boolean fireEvent) {
        manualRows = true;
        populated = true;
        int row = getTableRowIndex(listIndex);
        if (row < 0) {
            return;
        }
        int n = removeTopRows(row);
        if (fireEvent) {
            fireTableRowsDeleted(row, row + n - 1);
        }
    }

    public void intervalAdded(ListDataEvent e) {
        int from = Math.min(e.getIndex0(), e.getIndex1());
        int to = Math.max(e.getIndex0(), e.getIndex1());
        if (from < 0) {
            contentsChanged(e);
            return;
        }
        int firstRow = -1;
        int lastRow = -1;
        synchronized (this) {
            if (!populated) {
                ensurePopulated();
                fireTableDataChanged();
                return;
            }
            int count = to - from + 1;
            for (TableRowEntry entry : rowMap) {
                if (entry.listIndex >= from) {
                    entry.listIndex += count;
                }
            }
            if (!manualRows) {
                for (int i = from; i <= to && i < listModel.getSize(); i++) {
                    int row = rowForListIndex(i);
                    int n = insertTopRows(row, listModel.getElementAt(i), i);
                    if (firstRow < 0) {
                        firstRow = row;
                    }
                    lastRow = Math.max(lastRow, row + n - 1);
                }
            }
        }
        if (firstRow >= 0) {
            fireTableRowsInserted(firstRow, lastRow);
        }
    }

    public void intervalRemoved(ListDataEvent e) {
        int from = Math.min(e.getIndex0(), e.getIndex1());
        int to = Math.max(e.getIndex0(), e.getIndex1());
        if (from < 0) {
            contentsChanged(e);
            return;
        }
        int lowest = -1;
        int removedRows = 0;
        boolean contiguous = true;
        synchronized (this) {
            if (!populated) {
                ensurePopulated();
                fireTableDataChanged();
                return;
            }
            for (int r = rowMap.size() - 1; r >= 0; r--) {
                if (r >= rowMap.size()) {
                    continue;
                }
                TableRowEntry entry = rowMap.get(r);
                if (entry.parent == null && entry.line == 0 && entry.listIndex >= from && entry.listIndex <= to) {
                    int n = removeTopRows(r);
                    if (lowest >= 0 && r + n != lowest) {
                        contiguous = false;
                    }
                    lowest = r;
                    removedRows += n;
                }
            }
            int count = to - from + 1;
            for (TableRowEntry entry : rowMap) {
                if (entry.listIndex > to) {
                    entry.listIndex -= count;
                }
            }
        }
        if (removedRows > 0) {
            if (contiguous) {
                fireTableRowsDeleted(lowest, lowest + removedRows - 1);
            } else {
                fireTableDataChanged();
            }
        }
    }

    /**
     * Elements changed: rows showing another object than the list now holds are given the new
     * object; a change of unknown range or size rebuilds all rows.
     */
    public void contentsChanged(ListDataEvent e) {
        boolean structure = false;
        int firstRow = -1;
        int lastRow = -1;
        synchronized (this) {
            if (!populated) {
                ensurePopulated();
                structure = true;
            } else if (listModel == null) {
                removeAllRows();
                structure = true;
            } else if (!manualRows && countTopRows() != listModel.getSize()) {
                rebuild();
                structure = true;
            } else {
                int from = Math.min(e.getIndex0(), e.getIndex1());
                int to = Math.max(e.getIndex0(), e.getIndex1());
                if (from < 0) {
                    from = 0;
                    to = listModel.getSize() - 1;
                }
                int sizeBefore = rowMap.size();
                for (int r = 0; r < rowMap.size(); r++) {
                    TableRowEntry entry = rowMap.get(r);
                    if (entry.listIndex < from || entry.listIndex > to) {
                        continue;
                    }
                    if (firstRow < 0) {
                        firstRow = r;
                    }
                    lastRow = r;
                    if (entry.parent != null || entry.line != 0 || entry.listIndex >= listModel.getSize()) {
                        continue;
                    }
                    Object now = listModel.getElementAt(entry.listIndex);
                    if (now != entry.object) {
                        int listIndex = entry.listIndex;
                        int n = removeTopRows(r);
                        int added = insertTopRows(r, now, listIndex);
                        if (n != added) {
                            structure = true;
                        }
                        r += added - 1;
                        lastRow = r;
                    }
                }
                if (rowMap.size() != sizeBefore) {
                    structure = true;
                }
            }
        }
        if (structure || firstRow < 0) {
            if (structure) {
                fireTableDataChanged();
            }
        } else {
            fireTableRowsUpdated(firstRow, lastRow);
        }
    }

    private int countTopRows() {
        int n = 0;
        for (TableRowEntry e : rowMap) {
            if (e.parent == null && e.line == 0) {
                n++;
            }
        }
        return n;
    }

    private void rebuild() {
        removeAllRows();
        for (int i = 0; i < listModel.getSize(); i++) {
            insertTopRows(rowMap.size(), listModel.getElementAt(i), i);
        }
    }

    // ------------------------------------------------------------------ rows

    public int getRowCount() {
        synchronized (this) {
            ensurePopulated();
            return rowMap.size();
        }
    }

    public synchronized TableRowEntry getTableRowEntry(int row) {
        ensurePopulated();
        return row >= 0 && row < rowMap.size() ? rowMap.get(row) : null;
    }

    /** The object shown in the row (the sub-object for a child row of a compound object). */
    public Object getCompoundObject(int row) {
        TableRowEntry e = getTableRowEntry(row);
        return e == null ? null : e.object;
    }

    /** The index in the list model of the object (or parent object) shown in the row, -1 if none. */
    public int getListIndex(int row) {
        TableRowEntry e = getTableRowEntry(row);
        return e == null ? -1 : e.listIndex;
    }

    /** 0 for a top row, 1.. for the child rows under an expanded row. */
    public int getDrilldownIndex(int row) {
        TableRowEntry e = getTableRowEntry(row);
        return e == null ? 0 : e.drilldownIndex;
    }

    /** True for the rows of an expanded group (the top row and its child rows). */
    public boolean isDrilledDown(int row) {
        TableRowEntry e = getTableRowEntry(row);
        if (e == null) {
            return false;
        }
        return e.parent != null || e.entryType == ENTRY_CHILD || e.isExpanded;
    }

    public synchronized ArrayList<TableRowEntry> getCopyOfRowMap() {
        ensurePopulated();
        return new ArrayList<TableRowEntry>(rowMap);
    }

    public synchronized void setRowMap(ArrayList<TableRowEntry> newRowMap) {
        populated = true;
        rowMap = newRowMap == null ? new ArrayList<TableRowEntry>() : newRowMap;
        flashing.retainAll(rowMap);
    }

    public boolean isExpanded(int row) {
        TableRowEntry e = top(getTableRowEntry(row));
        return e != null && e.isExpanded;
    }

    public void toggleExpanded(int row) {
        setExpanded(row, !isExpanded(row));
    }

    private TableRowEntry top(TableRowEntry e) {
        return e == null ? null : (e.parent != null ? e.parent : e);
    }

    /** Shows or hides the child rows of the row (or of the row's parent for a child row). */
    public void setExpanded(int row, boolean expanded) {
        int first = -1;
        int count = 0;
        boolean inserted = false;
        synchronized (this) {
            TableRowEntry e = top(getTableRowEntry(row));
            if (e == null || e.isExpanded == expanded) {
                return;
            }
            int topRow = rowMap.indexOf(e);
            int after = topRow + 1;
            while (after < rowMap.size() && rowMap.get(after).parent == null && rowMap.get(after).line > 0
                    && rowMap.get(after).listIndex == e.listIndex) {
                after++;
            }
            if (expanded) {
                int n = drillDown(topRow);
                if (n < 0) {
                    return;
                }
                List<Object> children = new ArrayList<Object>();
                if (n == 0 && e.compound && e.object instanceof CompoundObject) {
                    List subs = ((CompoundObject) e.object).getSubObjects();
                    if (subs != null) {
                        children.addAll(subs);
                    }
                } else {
                    int depth = n > 0 ? n : getDomChildCount();
                    children.addAll(Collections.nCopies(Math.max(0, depth), e.object));
                }
                e.isExpanded = true;
                for (int i = 0; i < children.size(); i++) {
                    TableRowEntry c = new TableRowEntry(this, children.get(i), e.listIndex, i + 1, ENTRY_CHILD,
                            i % 2 == 0 ? 5 : 4, isCompoundObject(children.get(i)), false);
                    c.parent = e;
                    rowMap.add(after + i, c);
                    tableRowEntryAdded(c);
                    registerTableRowEntryListeners(c);
                }
                first = after;
                count = children.size();
                inserted = true;
            } else {
                e.isExpanded = false;
                int end = after;
                while (end < rowMap.size() && rowMap.get(end).parent == e) {
                    end++;
                }
                List<TableRowEntry> gone = new ArrayList<TableRowEntry>(rowMap.subList(after, end));
                rowMap.subList(after, end).clear();
                for (TableRowEntry c : gone) {
                    flashing.remove(c);
                    tableRowEntryRemoved(c);
                }
                first = after;
                count = gone.size();
            }
            fireTableRowsUpdated(topRow, topRow);
        }
        if (count > 0) {
            if (inserted) {
                fireTableRowsInserted(first, first + count - 1);
            } else {
                fireTableRowsDeleted(first, first + count - 1);
            }
        }
    }

    // ------------------------------------------------------------------ columns

    public ColumnInfo<T> getColumnInfo(int column) {
        return columnInfos == null || column < 0 || column >= columnInfos.length ? null : columnInfos[column];
    }

    public ColumnInfo<T>[] getColumnInfos() {
        return columnInfos;
    }

    public int getColumnCount() {
        return columnInfos == null ? 0 : columnInfos.length;
    }

    @Override
    public String getColumnName(int column) {
        ColumnInfo<T> c = getColumnInfo(column);
        return c == null ? super.getColumnName(column) : c.name;
    }

    @Override
    public Class getColumnClass(int column) {
        ColumnInfo<T> c = getColumnInfo(column);
        return c == null ? Object.class : c.clazz;
    }

    // ------------------------------------------------------------------ object changes

    /** An object shown changed: its rows are repainted (and its child rows rebuilt). */
    public void propertyChange(PropertyChangeEvent evt) {
        final Object source = evt.getSource();
        List<Integer> expandedRows = new ArrayList<Integer>();
        int first = -1;
        int last = -1;
        synchronized (this) {
            for (int r = 0; r < rowMap.size(); r++) {
                TableRowEntry e = rowMap.get(r);
                if (e.object == source) {
                    if (e.parent == null && e.line == 0 && source instanceof CompoundObject) {
                        e.compound = ((CompoundObject) source).isCompound();
                        if (e.compound && e.entryType == ENTRY_PLAIN) {
                            e.entryType = ENTRY_COMPOUND;
                        }
                        if (e.isExpanded && "subObjects".equals(evt.getPropertyName())) {
                            expandedRows.add(r);
                        }
                    }
                    if (first < 0) {
                        first = r;
                    }
                    last = r;
                }
            }
        }
        for (int i = expandedRows.size() - 1; i >= 0; i--) {
            setExpanded(expandedRows.get(i), false);
            setExpanded(expandedRows.get(i), true);
        }
        if (first >= 0) {
            fireTableRowsUpdated(first, last);
        }
    }

    // ------------------------------------------------------------------ flashing

    /** Starts flashing new rows: every rate ms, numberOfFlashes times. */
    public synchronized void startTimer(int rate, int numberOfFlashes) {
        this.numberOfFlashes = Math.max(0, numberOfFlashes);
        if (rowFlashTimer == null) {
            rowFlashTimer = new Timer(Math.max(10, rate), ev -> flashTick());
            rowFlashTimer.setRepeats(true);
        } else {
            rowFlashTimer.setDelay(Math.max(10, rate));
        }
        rowFlashTimer.start();
    }

    public synchronized void alterTimer(int rate, int numberOfFlashes) {
        if (rowFlashTimer == null) {
            startTimer(rate, numberOfFlashes);
        } else {
            this.numberOfFlashes = Math.max(0, numberOfFlashes);
            rowFlashTimer.setDelay(Math.max(10, rate));
        }
    }

    public synchronized void stopTimer() {
        if (rowFlashTimer != null) {
            rowFlashTimer.stop();
            rowFlashTimer = null;
        }
        for (TableRowEntry e : flashing) {
            e.colorType = e.savedColorType;
            e.flashCount = 0;
        }
        flashing.clear();
    }

    /** Flashes the rows showing this object. */
    public synchronized void addEntryToFlashList(Object object) {
        ensurePopulated();
        for (TableRowEntry e : rowMap) {
            if (e.object == object && object != null) {
                flashRow(e);
            }
        }
    }

    /** Flashes the row (when flashing was started with startTimer). */
    public synchronized void flashRow(TableRowEntry entry) {
        if (rowFlashTimer == null || entry == null || numberOfFlashes == 0) {
            return;
        }
        if (entry.flashCount == 0) {
            entry.savedColorType = entry.colorType;
            flashing.add(entry);
        }
        entry.flashCount = numberOfFlashes * 2;
    }

    private void flashTick() {
        List<Integer> rows = new ArrayList<Integer>();
        synchronized (this) {
            for (int i = flashing.size() - 1; i >= 0; i--) {
                TableRowEntry e = flashing.get(i);
                e.flashCount--;
                if (e.flashCount <= 0) {
                    e.flashCount = 0;
                    e.colorType = e.savedColorType;
                    flashing.remove(i);
                } else {
                    e.colorType = e.flashCount % 2 == 1 ? COLOR_FLASH : e.savedColorType;
                }
                int r = rowMap.indexOf(e);
                if (r >= 0) {
                    rows.add(r);
                }
            }
        }
        for (int r : rows) {
            if (r < getRowCount()) {
                fireTableRowsUpdated(r, r);
            }
        }
    }

    // ------------------------------------------------------------------ end

    public void dispose() {
        synchronized (this) {
            if (rowFlashTimer != null) {
                rowFlashTimer.stop();
                rowFlashTimer = null;
            }
            if (listModel != null) {
                listModel.removeListDataListener(this);
            }
            removeAllRows();
            populated = true;
        }
    }
}
