/*
 * Serves a Swing table of trading rows against delivery months: column 0 holds each row's name,
 * and every later column maps to one entry of a fixed list of 72 expiry months built from the
 * current month. Each cell is resolved lazily on first read, through its row object, into a
 * tradable, a possible strategy or an empty marker. The result is kept in a per-row cache whose
 * indexes must stay aligned with the row list: inserts and single-row deletes renumber the cached
 * entries, while matrix removal and new strategies discard the cache. Cached tradables and
 * strategy list changes turn price, expiry and strategy events into table refresh events, and a
 * purged tradable removes its own row. Rows and matrices of calendar rows can be added, removed
 * and moved, and they are written to and read back from preferences by index.
 */
package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.Commodity;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Future;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyCreator;
import com.peltalor.api.StrategyException;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.grid.CompoundGridModel;
import com.peltalor.tools.spreadgrid.GrdTool;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message;
import com.peltalor.util.PreferenceConfigurable;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * Acts as table model, compound-grid model, preference-backed state holder and listener to the
 * tool's property changes; cached cell objects reach back into it through the inner classes to
 * fire updates or remove rows.
 */
public class GrdModel extends DefaultTableModel implements CompoundGridModel, PreferenceConfigurable, PropertyChangeListener {
    private static final org.apache.log4j.Logger logger = Logger.getLogger(GrdModel.class);

    /**
     * Supplies the implied-price flag used by getPrice and setImplied, and has its own state saved
     * and loaded under the "orderhandler" child node.
     */
    private final OrderHandler orderHandler;
    private final GrdTool tool;
    /**
     * Rows in display order; an index here is the table row index, and both the dataCache entries
     * and the row numbers held by cached cells must match it.
     */
    private final Vector<GrdRow> gridRows;
    /**
     * One array of getColumnCount() cells per table row, grown on demand with null slots. It is
     * the lock for all cache access; entries hold TradableHolder, PossibleStrategy or Impossible
     * objects, and column 0 is never written.
     */
    private final Vector<Object[]> dataCache;
    /**
     * Names of the rows currently shown, plus a "MATRIX" + commodity name key per matrix; addRow
     * and addMatrix use it to refuse duplicates, so each removal path has to drop the matching
     * names.
     */
    private final Set<String> rowNames;
    /**
     * One shared listener attached to the commodity of each added row, so that changes in its
     * related strategies refresh the table.
     */
    private final NewStrategiesListener strategyListener;

    public GrdModel(GrdTool tool, OrderHandler orderHandler) {
        this.orderHandler = orderHandler;
        this.tool = tool;
        this.gridRows = new Vector<GrdRow>();
        this.dataCache = new Vector<Object[]>();
        this.rowNames = new HashSet<String>();
        this.strategyListener = new NewStrategiesListener();

        // Registered here and removed in dispose; each tool property change refreshes the table
        // through propertyChange.
        tool.addPropertyChangeListener(this);
    }

    /**
     * Null rows, and rows whose name is already in rowNames, are ignored without notice. The index
     * is clamped to the last row, then moved one past the row it names, or past the whole run of
     * set rows when it names a matrix member, so a matrix is never split. With rows A, M1, M2, B,
     * where the Ms are set rows, an insertionPoint of 1 walks to 3 and the new row lands between
     * M2 and B. A negative index or an empty list puts the row first.
     */
    public void addRow(GrdRow r, int insertionPoint) {
        // Adds a row
        // insertionPoint is the index of the row in the table that we will put this row after
        if (r != null && !rowNames.contains(r.getRowName())) {
            //if insertionPoint is settled on a row that is part of a matrix, we move it to the end of the matrix
            if (insertionPoint >= gridRows.size()) {
                insertionPoint = gridRows.size() - 1;
            }
            GrdRow existingRow = null;
            if (insertionPoint > -1 && insertionPoint < gridRows.size())
                existingRow = gridRows.get(insertionPoint);
            if (existingRow != null) {
                boolean inMatrix = existingRow.isPartOfSet();
                if (!inMatrix) // Only go though the loop if we are part of a set.
                    insertionPoint++;
                while (inMatrix) //as long as the row we are looking at is part of a matrix
                {
                    insertionPoint++;
                    if (insertionPoint == gridRows.size())
                        inMatrix = false;
                    else {
                        existingRow = gridRows.get(insertionPoint);
                        inMatrix = (insertionPoint > -1 && insertionPoint < gridRows.size() && existingRow != null) && existingRow.isPartOfSet();
                    }
                }
            }else if (insertionPoint < 0)
                insertionPoint = 0;
            // An index equal to the row count falls through to an append, which also covers an
            // empty list.
            if (insertionPoint >= 0 && insertionPoint < gridRows.size())
                gridRows.add(insertionPoint, r);
            else {
                gridRows.add(r);
                insertionPoint = gridRows.size() - 1;
            }
            if (r.getCommodity() != null)
                r.getCommodity().addRelatedStrategyListener(strategyListener);
            // A cache row is inserted only when the cache already reaches this index; otherwise
            // the cache grows lazily on the next read, so later cached rows still line up with
            // gridRows.
            synchronized (dataCache) {
                if (insertionPoint >= 0 && insertionPoint < dataCache.size())
                    dataCache.add(insertionPoint, new Object[ getColumnCount() ]);
            }
            // Cached holders below the insertion point have moved to the next index and need their
            // row number updated before any price event fires.
            recalcRowNumbers();
            rowNames.add(r.getRowName());
            fireTableRowsInserted(insertionPoint, insertionPoint); // cause the table to redraw/update itself
        }
    }

    /**
     * Adds one calendar row per expiry month that has a non-purged future for the commodity, in
     * month order from insertionPoint onward; months without a future are skipped and do not
     * advance the offset. The "MATRIX" key is registered even when no row was added, and it makes
     * later calls for the same commodity do nothing until removeRow drops it.
     */
    public void addMatrix(Commodity commodity, int insertionPoint) {
        if (!rowNames.contains("MATRIX" + commodity.getName())) {
            ExpiryMonth[] months = getExpiries();
            int c = 0;
            for (ExpiryMonth month : months) {
                Future f = findFuture(commodity, month);				// look for an underlying future
                if (f != null) {
                    addRow(new MatrixCalendarRow(month, f), insertionPoint + c);
                    c++;
                }
            }
            rowNames.add("MATRIX" + commodity.getName());
        }
    }

    /**
     * Column 0 and negative rows are ignored. The cache Vector is padded with nulls up to the row,
     * and the row's array is created on first use, so reads and writes can arrive in any row
     * order.
     */
    private void cache(Object o, int row, int column) {
        if (column <= 0 || row < 0)
            return;
        synchronized (dataCache) {
            if (row >= dataCache.size()) {
                dataCache.setSize(row + 1);
            }
            Object[] rowData = dataCache.get(row);
            if (rowData == null) {
                rowData = new Object[getColumnCount()];
                dataCache.set(row, rowData);
            }
            rowData[ column ] = o;
        }
    }

    /**
     * Resolves a cell through its row for the column's expiry month (column 1 maps to
     * getExpiries()[0]) and caches the result. A live tradable is cached wrapped in a
     * TradableHolder, which subscribes to its prices and expiry status, but the bare tradable is
     * returned; a purged tradable is treated like none. A cell the row cannot support gets an
     * Impossible marker, so later lookups find a filled slot and skip this work, yet this first
     * call returns null.
     */
    private Object getNonCachedObject(int row, int column) {
        // Get the GrdRow for this row
        if (column < 1) // Column 0 holds the row name
            return null;
        if (row < gridRows.size()) {
            GrdRow gridRow = gridRows.get(row);
            if (gridRow == null) {
                logger.error("gridRow is null.");
                return null;
            }
            ExpiryMonth expiry = getExpiries()[ column - 1 ];

            Tradable tradable = gridRow.getTradable(expiry); // Object that represents the the commodity and date in this cell
            if (tradable != null && tradable.getExpiryStatus() != ExpiryStatus.PURGED) {
                TradableHolder th = new TradableHolder(tradable, row, column);
                cache(th, row, column);
                return th.tradable;
            }
            else if (gridRow.isPossible(expiry)) // If we can support this
            {
                PossibleStrategy possible = gridRow.getPossibleStrategy(expiry, this, row, column);
                cache(possible, row, column);
                return possible; // then return something that represents this
            }
            else {
                Impossible imp = new Impossible();
                cache(imp, row, column);
                return null;
            }
        }
        return null;
    }

    /**
     * Pads the cache to the requested row as a side effect, just as cache does. A TradableHolder
     * is unwrapped to its tradable, so callers never see the holder; for a valid cell, null means
     * it has not been resolved yet.
     */
    private Object getCachedObject(int row, int column) {
        if (column > 0 && row >= 0) {
            synchronized (dataCache) {
                if (row >= dataCache.size()) {
                    dataCache.setSize(row + 1);
                }
                Object[] rowData = dataCache.get(row);
                if (rowData == null) {
                    rowData = new Object[getColumnCount()];
                    dataCache.set(row, rowData);
                }
                if (rowData[column] instanceof TradableHolder) {
                    TradableHolder th = (TradableHolder) rowData[column];
                    return th.tradable;
                }
                else
                    return rowData[column];
            }
        }
        else
            return null;
    }

    /**
     * Cache-first lookup; a cell holding a possible strategy or the Impossible marker gives null.
     */
    public Tradable getTradable(int row, int column) {
        Object item = getCachedObject(row, column);
        if (item == null)
            item = getNonCachedObject(row, column);
        if (item instanceof Tradable)
            return (Tradable) item;
        else
            return null;
    }

    /**
     * Same cache-first path as getTradable, keeping only PossibleStrategy results.
     */
    public PossibleStrategy getPossibleStrategy(int row, int column) {
        Object item = getCachedObject(row, column);
        if (item == null)
            item = getNonCachedObject(row, column);
        if (item instanceof PossibleStrategy)
            return (PossibleStrategy) item;
        else
            return null;
    }

    /**
     * Fixed at 73: the name column plus the 72 expiry months.
     */
    public int getColumnCount() {
        return getExpiries().length + 1;
    }

    public int getRowCount() {
        return gridRows == null ? 0 : gridRows.size();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Every price column reports Tradable.class, even though a cell value may be a
     * PossibleStrategy or a marker object.
     */
    public Class getColumnClass(int columnIndex) {
        if (columnIndex == 0)
            return String.class;
        else
            return Tradable.class;
    }

    /**
     * The row index is not range checked, so an index past the last row throws from Vector.get.
     * After the first read, an unsupported cell returns the cached Impossible marker rather than
     * null.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        GrdRow row = gridRows.get(rowIndex);
        if (columnIndex == 0)
            return row.getRowName();
        Object result = getCachedObject(rowIndex, columnIndex);
        if (result == null)
            result = getNonCachedObject(rowIndex, columnIndex);
        return result;
    }

    /**
     * Cells are read-only, so values written by the table are discarded.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    public String getColumnName(int columnIndex) {
        if (columnIndex == 0)
            return "Name";
        else
            return getExpiries()[ columnIndex - 1 ].toString();
    }

    /**
     * The session-wide strategy creator is checked before the cell is touched, so no cell is
     * resolved or cached here when strategies are unsupported.
     */
    public boolean isPossible(int row, int column) {
        if (SessionContext.getSessionContext().getSession().getStrategyCreator() == null)				// There is no support for strategies, so nothing is possible
            return false;
        if (row >= 0 && column > 0) {
            Object o = getCachedObject(row, column);
            if (o == null)
                o = getNonCachedObject(row, column);
            if (o instanceof PossibleStrategy)
                return true;
            else
                return false;
        }
        else
            return false;
    }

    /**
     * Rows past the end are hidden. Otherwise the cell shows when its row is a blank row, when it
     * is the name column or a negative row, or when resolution finds a live tradable or a possible
     * strategy. Resolving here fills the cache, so visibility checks also create the
     * price-listening holders.
     */
    public boolean isCellVisible(int rowIndex, int columnIndex) {
        return rowIndex < getRowCount() && (
                isBlankLine(rowIndex) ||			// if row is a blank row, return true
                        (
                                columnIndex <= 0 ||			// If the column is 0 it means we want to display the rowName
                                        (rowIndex < 0) ||
                                        getTradable(rowIndex, columnIndex) != null ||	// then we have a real contract so we should show it
                                        isPossible(rowIndex, columnIndex)));         // If we can generate a price for this strategy, then show it
        // otherwise don't show it
    }

    public boolean isJoinedWithAbove(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Out-of-range indexes, including negative ones, give false rather than throwing.
     */
    public boolean isBlankLine(int rowIndex) {
        return (rowIndex >= 0
                && rowIndex <= gridRows.size() - 1
                && gridRows.get(rowIndex) instanceof BlankRow);
    }

    /**
     * Null for out-of-range indexes and for rows that are not BlankRow instances.
     */
    public String getBlankLineTitle(int rowIndex) {
        if (rowIndex >= 0
                && rowIndex <= gridRows.size() - 1) {
            GrdRow row = gridRows.get(rowIndex);
            if (row instanceof BlankRow)
                return ((BlankRow) row).getTitle();
            else
                return null;
        }
        else
            return null;
    }

    /**
     * Out-of-range indexes and non-blank rows are ignored.
     */
    public void setBlankLineTitle(int rowIndex, String s) {
        if (rowIndex >= 0
                && rowIndex <= gridRows.size() - 1) {
            GrdRow row = gridRows.get(rowIndex);
            if (row instanceof BlankRow)
                ((BlankRow) row).setTitle(s);
        }
        else {
        }
    }

    /**
     * Zero-based Calendar months March, June, September and December; months in this list are
     * always included in the expiry columns.
     */
    public static final int quartely[] = { 2, 5, 8, 11 };
    /**
     * Compared against tool.getPriceLayout() to decide how the bid, last and offer prices are
     * split into sub-rows and sub-columns.
     */
    public final static int HORIZONTAL = 0;
    public final static int VERTICAL = 1;
    /**
     * Built once by getExpiries and never rebuilt, so the columns stay those of the month in which
     * the model first needed them.
     */
    private ExpiryMonth expiryMonths[];

    /**
     * Walks forward month by month from the current month, taking every quarterly month and the
     * first 32 other months, until 72 entries exist; the boolean is true for the non-quarterly
     * ones. Each year gives 8 serial and 4 quarterly months, so 32 serials fill the first 48
     * entries over four years, and the last 24 entries are quarterly only: 40 quarterly in all.
     */
    public ExpiryMonth[] getExpiries() {
        if (expiryMonths == null) {				// If this has not been calculated before, then do it now
            int month = 0;
            int year = 0;
            Calendar cal = (Calendar) Calendar.getInstance().clone();

            int serialCount = 0;
            expiryMonths = new ExpiryMonth[ 72 ];
            for (int x = 0; x < expiryMonths.length; ) {
                month = cal.get(Calendar.MONTH);			// This is zero based, Jan=0
                year = cal.get(Calendar.YEAR);
                if (month == quartely[ 0 ] || month == quartely[ 1 ] || month == quartely[ 2 ] || month == quartely[ 3 ]) {
                    // These are the quartely months always show
                    expiryMonths[ x ] = new ExpiryMonth(year, month, false);
                    x++;
                }
                else if (serialCount < 32) {		// 	Limit the number of serial expiries
                    expiryMonths[ x ] = new ExpiryMonth(year, month, true);
                    serialCount++;
                    x++;
                }
                // try next month
                cal.add(Calendar.MONTH, 1);
            }
        }
        return expiryMonths;
    }

    public boolean isInstrumentNameVisible() {
        return tool.isInstrumentNameShown();
    }

    public boolean isLastPriceVisible() {
        return tool.isLastPriceShown();
    }

    public boolean isBidPriceVisible() {
        return tool.isBidPriceShown();
    }

    public boolean isOfferPriceVisible() {
        return tool.isOfferPriceShown();
    }

    public int getPricePlacement() {
        return tool.getPriceLayout();
    }

    /**
     * Scans the commodity's futures and returns the first non-purged one whose delivery month and
     * year equal the ExpiryMonth fields as stored, or null; a null commodity also gives null.
     */
    static Future findFuture(Commodity commodity, ExpiryMonth month) {
        if (commodity == null)
            return null;
        ListModel futures = commodity.getTradables(Tradable.Type.FUTURE);
        Future result = null;
        for (int i = 0; result == null && i < futures.getSize(); i++) {
            Future f = (Future)futures.getElementAt(i);
            if (f.getExpiryStatus() != ExpiryStatus.PURGED) {
                int deliveryMonth = f.getDeliveryMonth().getDeliveryMonth();
                int deliveryYear = f.getDeliveryMonth().getDeliveryYear();
                if (deliveryMonth == month.month && deliveryYear == month.year) {
                    result = f;
                }
            }
        }
        return result;
    }

    /**
     * Returns the 1-based table column for the future's delivery month and year, matching
     * getValueAt's numbering, or -1 when that month is not among the 72 columns, such as a serial
     * month beyond the serial limit.
     */
    public int getColumn(Future future) {
        ExpiryMonth months[] = getExpiries();
        int deliveryMonth = future.getDeliveryMonth().getDeliveryMonth();
        int deliveryYear = future.getDeliveryMonth().getDeliveryYear();
        for (int c = 0; c < months.length; c++) // search for the column corresponding to this instrument
        {
            ExpiryMonth month = months[ c ];
            if (deliveryYear == month.year && deliveryMonth == month.month)
                return c + 1;
        }
        return -1;
    }


    /**
     * Sub-cell selection index; it is package-private, so classes in this package may also read or
     * set it directly.
     */
    int subSelection = 0;
    /**
     * Passed to MessagePoster for error messages; null until setErrorReportComponent is called.
     */
    private Component errorReportComponent;

    public int getSubselection() {
        return subSelection;
    }

    public void setSubselection(int subSelection) {
        this.subSelection = subSelection;
    }

    /**
     * In VERTICAL layout a cell has two sub-columns; otherwise it has one per shown price among
     * bid, last and offer. For example, this gives 2 when only bid and offer are shown and 0 when
     * none are.
     */
    public int getNumberOfSubColumns() {
        if (tool.getPriceLayout() == VERTICAL)
            return 2;
        else {
            int count = 0;
            if (tool.isBidPriceShown())
                count++;
            if (tool.isLastPriceShown())
                count++;
            if (tool.isOfferPriceShown())
                count++;
            return count;
        }
    }

    /**
     * Counterpart of getNumberOfSubColumns with the layouts swapped, so in either layout one
     * dimension is 2 and the other is the count of shown prices.
     */
    public int getNumberOfSubrows() {
        if (tool.getPriceLayout() == HORIZONTAL)
            return 2;
        else {
            int count = 0;
            if (tool.isBidPriceShown())
                count++;
            if (tool.isLastPriceShown())
                count++;
            if (tool.isOfferPriceShown())
                count++;
            return count;
        }
    }

    /**
     * Uses the two-argument ExpiryMonth constructor with the delivery month value as the future
     * reports it.
     */
    public ExpiryMonth getExpiryMonth(Future f) {
        DeliveryMonth dm = f.getDeliveryMonth();
        return new ExpiryMonth(dm.getDeliveryYear(), dm.getDeliveryMonth());
    }

    /**
     * True as soon as any row reports holding the tradable; the rows decide what counts as
     * contained.
     */
    public boolean containsTradable(Tradable tradable) {
        for (GrdRow row : gridRows) {
            if (row.containsTradable(tradable))
                return true;
        }
        return false;
    }

    /**
     * Cache entry for a live tradable that knows its own table cell. It subscribes to prices and
     * expiry status on construction and turns each price change into a cell update. Its row is
     * rewritten by recalcRowNumbers whenever rows shift, and dispose has to run before the entry
     * is dropped so the tradable stops calling back into this model.
     */
    private class TradableHolder implements PriceListener, Disposable, PropertyChangeListener {
        int row, column;
        Tradable tradable;

        TradableHolder(Tradable t, int r, int c) {
            row = r;
            tradable = t;
            column = c;
            tradable.addPriceListener(this);
            tradable.addPropertyChangeListener("ExpiryStatus", this);
        }

        public void priceChange(PriceEvent evt) {
            fireTableCellUpdated(row, column);
        }

        /**
         * Re-adds only the price listener; the expiry-status listener stays registered across stop
         * and start, so a purge still removes the row while prices are paused.
         */
        public void startPriceListening() {
            if (tradable != null)
                tradable.addPriceListener(this);
        }

        public void stopPriceListening() {
            if (tradable != null)
                tradable.removePriceListener(this);
        }

        public void dispose() {
            if (tradable != null) {
                tradable.removePriceListener(this);
                tradable.removePropertyChangeListener("ExpiryStatus",this);
            }
        }

        public void moveUp() {
            row--;
        }

        public void moveDown() {
            row++;
        }

        /**
         * A tradable that becomes PURGED removes the row this holder currently points at, which is
         * why the row number has to be kept current; for a matrix member, removeRow takes out the
         * whole matrix.
         */
        public void propertyChange(PropertyChangeEvent evt)
        {
            if( evt.getPropertyName().equals("ExpiryStatus")
                    && evt.getSource()== tradable
                    && tradable.getExpiryStatus() == ExpiryStatus.PURGED )
            {
                removeRow(row);
            }
        }

    }

    /**
     * Only additions clear the cache, because a new strategy can turn a cell cached as Impossible
     * into a possible one; changes and removals just redraw from the existing cache.
     */
    class NewStrategiesListener implements ListDataListener {
        public void contentsChanged(ListDataEvent e) {
            fireTableDataChanged();
        }

        public void intervalAdded(ListDataEvent e) {
            // New strategies may make cells possible that were not before,
            // so clear the cache and redraw.
            GrdModel.this.disposeCache();
            GrdModel.this.fireTableDataChanged();
        }

        public void intervalRemoved(ListDataEvent e) {
            GrdModel.this.fireTableDataChanged();
        }
    }

    public GrdTool getTool() {
        return tool;
    }

    public OrderHandler getOrderHandler() {
        return orderHandler;
    }

    /**
     * Expects row to be the first row of a matrix. The whole cache is disposed because the number
     * of rows removed is not known up front and cached row numbers would otherwise drift; cells
     * are rebuilt lazily. Following rows are removed while they are set rows of the same
     * commodity, compared by reference, and each name is dropped from rowNames.
     */
    private void removeMatrix(int row) {
        GrdRow m = gridRows.get(row);
        disposeCache();
        gridRows.remove(row);
        rowNames.remove(m.getRowName());
        // Get the components around this row and remove them too
        Commodity matrixCommodity = m.getCommodity();
        m = row < gridRows.size() ? gridRows.get(row) : null;
        while (m != null && m.isPartOfSet() && gridRows.size() > 0 && m.getCommodity() == matrixCommodity) {
            rowNames.remove(m.getRowName());
            gridRows.remove(row);
            if (row >= gridRows.size()) break;
            m = gridRows.get(row);
        }
        // Because we couldnt be sure how many rows we needed to remove, simply redraw the table
        fireTableDataChanged();
    }

    /**
     * For a set row, the loop walks upward while rows belong to the same commodity's set, then
     * steps back one to the first matrix row: with A, M0, M1, M2, removing index 2 stops at A and
     * calls removeMatrix(1). Dropping the "MATRIX" key lets addMatrix add that commodity again.
     * Plain rows leave the cache before gridRows, so both lists shift by one together.
     */
    public void removeRow(int row) {
        GrdRow m = gridRows.get(row);
        if (m.isPartOfSet()) {
            Commodity matrixCommodity = m.getCommodity();
            rowNames.remove("MATRIX" + matrixCommodity.getName());
            int r = row;
            while (r >= 0 && m != null && m.isPartOfSet() && m.getCommodity() == matrixCommodity) {
                --r;
                m = r >= 0 ? gridRows.get(r) : null;
            }
            r++;
            removeMatrix(r);
        }
        else {
            rowNames.remove(m.getRowName());
            removeRowFromCache(row);
            gridRows.remove(row);
            fireTableRowsDeleted(row, row);
        }
    }

    /**
     * Disposes each cached object in the row that implements Disposable, so tradables stop sending
     * events, then renumbers the remaining entries, which have moved up one index. A row the cache
     * has not reached yet needs no change.
     */
    private void removeRowFromCache(int row) {
        synchronized (dataCache) {
            if (row < 0 || row > dataCache.size() - 1)
                return;
            Object[] data = dataCache.get(row);
            if (data != null) {
                for (Object aData : data) {
                    if (aData instanceof Disposable)
                        ((Disposable) aData).dispose();
                }
            }
            dataCache.remove(row);
        }
        recalcRowNumbers();
    }

    /**
     * Sets the row field of each cached PossibleStrategy and TradableHolder to its cache index, so
     * their update events and purge removals target the right table row after rows shift.
     */
    private void recalcRowNumbers() {
        synchronized (dataCache) {
            for (int j = 0; j < dataCache.size(); j++) {
                Object[] data = dataCache.get(j);
                for (int i = 0; data != null && i < data.length; i++) {
                    if (data[ i ] instanceof PossibleStrategy) {
                        PossibleStrategy p = (PossibleStrategy) data[ i ];
                        p.row = j;
                    }
                    if (data[ i ] instanceof TradableHolder) {
                        TradableHolder th = (TradableHolder) data[ i ];
                        th.row = j;
                    }
                }
            }
        }
    }

    /**
     * Unresolved or non-tradable cells give a null tradable and so a null price.
     */
    public Price getPrice(int row, int column, int priceType) {
        Tradable tradable = getTradable(row, column);
        return getPrice(tradable, priceType);
    }

    /**
     * Reads the tradable's own price, passing the implied-pricing flag. For a strategy with
     * implied pricing on, a null price or one with zero volume is replaced by a price the
     * session's strategy creator computes from the legs. If that fails, the error is shown to the
     * user and logged, and the first price, possibly null, is returned.
     */
    public Price getPrice(final Tradable tradable, final int priceType) {
        Price price = null;
        if (tradable != null) {
            price = tradable.getPrice(priceType, orderHandler.getImpliedPrices());
            if (tradable instanceof Strategy && orderHandler.getImpliedPrices()) {
                // if there is no usable price, calculate one from the legs
                StrategyCreator sc = SessionContext.getSessionContext().getSession().getStrategyCreator();
                if ((price == null || price.getVolume() == 0) && sc != null) {
                        try {
                            price = sc.calculatePrice(tradable.getSubObjects(), priceType, tradable.getSubtype());
                        }
                        catch (StrategyException ex) {
                            reportError(ex.getLocalizedMessage());
                            logger.error("error", ex);
                        }
                }
            }
        }
        return price;
    }

    /**
     * Shows a warning anchored to errorReportComponent, which may still be null.
     */
    public void reportError(final String string) {
        MessagePoster.userMessage(string, Message.MessageSeverity.WARN, errorReportComponent);
    }

    /**
     * Move from to to. To should be adjusted to the insertion point and +1. So the next row after the one we want to place above.
     */
    public void moveRow(int from, int to) {
        // Set rows are never moved; the call does nothing for them. Moving up into a matrix, to
        // steps back to the row above the matrix and forward one, so addRow places the row just
        // above it: with A, B, M1, M2, C, moving from 4 to 3 gives A, B, C, M1, M2. A plain upward
        // move of D from 3 to 1 in A, B, C, D gives A, D, B, C.
        GrdRow o = gridRows.get(from);
        if (!o.isPartOfSet()) {
            removeRow(from);
            if (to < from) {
                boolean adjustDown = false;
                while (to > 0 && gridRows.get(to).isPartOfSet()) {
                    to--;
                    adjustDown = true;
                }
                if (to > 0 && adjustDown)	// If we are going upwards and we have moved down, then we need to reset this
                {
                    to++;
                }
            }
            to--; // Insertion point is one more than where we want to place the object
            addRow(o, to);
        }
    }

    /**
     * Loads the order handler first, then each child node in index order, resolving its exchange
     * and commodity through the session's reference data. A MATRIX node rebuilds the whole matrix
     * through addMatrix; other nodes build their class reflectively through a (Commodity,
     * Preferences) constructor, and only BlankRow is built without a commodity. Any failure while
     * building a row is logged and that row is skipped.
     */
    public void loadState(Preferences node) throws BackingStoreException {
        String[] childNames = node.childrenNames();
        // Rows are taken in saved index order, so a matrix never shifts rows that are placed by index.
        final Preferences parent = node;
        // Names without an index key sort as 0.
        Arrays.sort(childNames, new Comparator<String>() {
            public int compare(String a, String b) {
                int ia = parent.node(a).getInt("index", 0);
                int ib = parent.node(b).getInt("index", 0);
                return ia < ib ? -1 : (ia == ib ? 0 : 1);
            }
        });
        Preferences orderHandlerNode = node.node("orderhandler");
        orderHandler.loadState(orderHandlerNode);
        ArrayList<GrdRow> rows = new ArrayList<GrdRow>();
        for (String childName : childNames) {
            Preferences rowNode = node.node(childName);
            RefDataManager mgr = SessionContext.getSessionContext().getSession().getRefDataManager();
            String commodityCode = rowNode.get("Commodity", "");
            String exchangeCode = rowNode.get("Exchange", "");
            Exchange exchange = mgr.getExchange(exchangeCode);
            Commodity commodity = (exchange == null) ? null : exchange.getCommodity(commodityCode);
            Class[] constructorArgs = new Class[]{ Commodity.class, Preferences.class };
            String className = rowNode.get("className", "");
            if (className.equals("MATRIX")) {
                if (commodity != null) {
                    int index = rowNode.getInt("index", 0);
                    addMatrix(commodity, index);
                }
            }
            else if (commodity != null || className.equals(BlankRow.class.getName())) {
                try {
                    Class c = Class.forName(className);
                    Constructor ctor = c.getConstructor(constructorArgs);
                    GrdRow row = (GrdRow) ctor.newInstance(commodity, rowNode);
                    if (row instanceof BlankRow) {
                        ((BlankRow) row).loadState(rowNode);
                    }
                    ExpiryMonth month = row.getReqMonth();
                    // if we keep this row then the expiry month needs a matching future
                    if (month == null || findFuture(commodity, month) != null) {
                        // Missing slots up to the saved index are filled with BlankRow
                        // placeholders, so a dropped or failed row leaves a blank line instead of
                        // shifting later rows; set then replaces whatever is at that index.
                        long p = rowNode.getInt("index", 0);
                        while (p >= gridRows.size()) {
                            gridRows.add(new BlankRow());
                        }
                        // rows are placed by their saved index; the table is notified once at the end
                        gridRows.set((int) p, row);
                        rowNames.add(row.getRowName());
                        if (row.getCommodity() != null)
                            row.getCommodity().addRelatedStrategyListener(strategyListener);
                    }
                    else {
                        logger.debug("Throwing away contract");
                    }
                }
                catch (Exception e) {
                    logger.error("Loading grid ", e);
                    // forget them.
                }
            }
        }
        // Drops null entries from the row list before the single refresh.
        for (Iterator iterator = gridRows.iterator(); iterator.hasNext();) {
            Object o = iterator.next();
            if (o == null)
                iterator.remove();
        }
        fireTableDataChanged();
    }

    /**
     * Each row is written to child "row" + i with an index of i, and i counts null rows too, so
     * saved indexes equal list positions. A run of matrix rows for one commodity is saved as a
     * MATRIX node on its first row only, and its later rows get nodes holding just their index. A
     * non-matrix row writes its own keys and ends the run, so a later matrix of the same commodity
     * is saved again.
     */
    public void saveState(Preferences node) throws BackingStoreException {
        Iterator iter = gridRows.iterator();
        int i = 0;
        Preferences orderHandlerNode = node.node("orderhandler");
        orderHandler.saveState(orderHandlerNode);
        Commodity matrixCommodity = null;
        while (iter.hasNext()) {
            GrdRow row = (GrdRow) iter.next();
            if (row != null) {
                Preferences rowNode = node.node("row" + i);
                rowNode.putInt("index", i);
                if (row instanceof MatrixCalendarRow) {
                    // a matrix is saved once, on its first row
                    Commodity commodity = row.getCommodity();
                    if (matrixCommodity != commodity) {
                        rowNode.put("Commodity", commodity.getName());
                        rowNode.put("Exchange", commodity.getExchange().getName());
                        rowNode.put("className", "MATRIX");
                        matrixCommodity = row.getCommodity();
                    }
                }
                else {
                    matrixCommodity = null;
                    row.saveState(rowNode);
                }
            }
            i++;
        }
    }

    /**
     * The four layout and price-display properties change the sub-cell shape, so they also fire a
     * structure change that makes the table rebuild its columns; any other property only refreshes
     * data. The | operators evaluate every comparison but give the same result as ||.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("layout")
                | evt.getPropertyName().equals("bidDisplay")
                | evt.getPropertyName().equals("offerDisplay")
                | evt.getPropertyName().equals("lastDisplayChange")) {
            fireTableDataChanged();
            fireTableStructureChanged();
        }
        else
            fireTableDataChanged();
    }

    /**
     * Only an actual change of the flag reaches the order handler and repaints the rows, so the
     * prices are read again with the new flag.
     */
    public void setImplied(boolean impl) {
        if (impl != orderHandler.getImpliedPrices()) {
            orderHandler.setImpliedPrices(impl);
            fireTableRowsUpdated(0, getRowCount());
        }
    }

    /**
     * Returns an empty string whatever the arguments.
     */
    public String getTradeText(int x, int modelColumn, int selection, OrderHandler orderHandler) {
        return "";
    }

    public boolean isImpliedPricing() {
        return orderHandler.getImpliedPrices();
    }

    public void setErrorReportComponent(Component statusBar) {
        this.errorReportComponent = statusBar;
    }

    /**
     * Throws from Vector.get when the index is out of range, unlike the blank-line accessors.
     */
    public GrdRow getRow(int rowIndex) {
        return gridRows.get(rowIndex);
    }

    public double getRowScalingFactor() {
        return tool.getRowScalingFactor();
    }

    /**
     * Resumes listening only for cells already in the cache; cells resolved later subscribe when
     * their holder is created.
     */
    public void startPriceListening() {
        synchronized(dataCache) {
            for (Object[] rowData : dataCache) {
                if (rowData != null) {
                    for (Object aRowData : rowData) {
                        if (aRowData instanceof PossibleStrategy) {
                            PossibleStrategy s = (PossibleStrategy) aRowData;
                            s.startPriceListening();
                        }
                        if (aRowData instanceof TradableHolder) {
                            TradableHolder th = (TradableHolder) aRowData;
                            th.startPriceListening();
                        }
                    }
                }
            }
        }
    }

    /**
     * Pauses price updates for cached cells only; holders keep their expiry-status listener.
     */
    public void stopPriceListening() {
        synchronized(dataCache) {
            for (Object[] rowData : dataCache) {
                if (rowData != null) {
                    for (Object aRowData : rowData) {
                        if (aRowData instanceof PossibleStrategy) {
                            PossibleStrategy s = (PossibleStrategy) aRowData;
                            s.stopPriceListening();
                        }
                        if (aRowData instanceof TradableHolder) {
                            TradableHolder th = (TradableHolder) aRowData;
                            th.stopPriceListening();
                        }
                    }
                }
            }
        }
    }

    /**
     * Releases each cached cell's listeners and empties the cache; the next read of any cell
     * resolves it again from its row.
     */
    private void disposeCache() {
        synchronized (dataCache) {
            for (Object[] rowData : dataCache) {
                if (rowData != null) {
                    for (Object aRowData : rowData) {
                        if (aRowData instanceof PossibleStrategy) {
                            PossibleStrategy s = (PossibleStrategy) aRowData;
                            s.dispose();
                        }
                        if (aRowData instanceof TradableHolder) {
                            TradableHolder th = (TradableHolder) aRowData;
                            th.dispose();
                        }
                    }
                }
            }
            dataCache.clear();
        }
    }

    /**
     * gridRows is cleared last because the listener loop needs each row's commodity.
     */
    public void dispose() {
        tool.removePropertyChangeListener(this);
        disposeCache();
        if (strategyListener != null) {
            for (int i = 0; i < gridRows.size(); i++) {
                GrdRow gr = gridRows.elementAt(i);
                if (gr.getCommodity() != null)
                    gr.getCommodity().removeRelatedStrategyListener(strategyListener);
            }
        }
        gridRows.clear();
    }

    /**
     * Stateless marker cached for cells with neither a live tradable nor a possible strategy; it
     * matches none of the instanceof checks, so lookups treat it as empty while still finding a
     * filled cache slot.
     */
    private class Impossible {
        public Impossible() {
        }
    }

}
