// Stand-in for the trading server's class (the client API's table models are not in the repo).
package com.peltalor.api.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.listener.TableRowEntryEvent;
import com.peltalor.generalgui.listener.TableRowEntryListener;
import com.peltalor.generalgui.listener.TableRowEntrySource;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

/**
 * A table of tradables (one row per list element, or rows the subclass adds itself with addEntry):
 * each row listens to its tradable's prices while price listening is on and repaints when they
 * change; row listeners of the rows shown are told when entries come and go.
 */
public abstract class AbstractTradableTableModel extends AbstractCompoundObjectTableModel<TradeInitiator>
        implements TableRowEntrySource {

    /** Follows the prices of a row's tradable(s) and repaints the row. */
    public static class TableRowListener implements PriceListener {
        protected final AbstractTradableTableModel model;
        protected final TableRowEntry entry;
        protected final Tradable tradable;
        private final List<Tradable> registered = new ArrayList<Tradable>();

        public TableRowListener(AbstractTradableTableModel model, TableRowEntry entry) {
            this.model = model;
            this.entry = entry;
            this.tradable = entry.getObject() instanceof Tradable ? (Tradable) entry.getObject() : null;
            if (model.isPriceListening()) {
                register(tradable);
            }
        }

        /** Starts listening to a tradable's prices (null is ignored). */
        protected void register(Tradable t) {
            if (t != null && !registered.contains(t)) {
                registered.add(t);
                t.addPriceListener(this);
            }
        }

        protected void deregister(Tradable t) {
            if (t != null && registered.remove(t)) {
                t.removePriceListener(this);
            }
        }

        /** Registers again with the row's tradable (after price listening was switched back on). */
        void restart() {
            register(tradable);
        }

        void stop() {
            for (Tradable t : new ArrayList<Tradable>(registered)) {
                deregister(t);
            }
        }

        public TableRowEntry getEntry() {
            return entry;
        }

        public void priceChange(PriceEvent evt) {
            model.rowPriceChanged(entry);
        }

        public void dispose() {
            stop();
        }
    }

    protected final Map<TableRowEntry, TableRowListener> tableRowListeners =
            new HashMap<TableRowEntry, TableRowListener>();
    private final List<TableRowEntryListener> entryListeners = new CopyOnWriteArrayList<TableRowEntryListener>();
    private boolean priceListening = true;

    public AbstractTradableTableModel(ListModel listModel, ColumnInfo[] columnInfos, boolean isTwoLine) {
        super(listModel, columnInfos, isTwoLine);
    }

    public AbstractTradableTableModel(ListModel listModel, ColumnInfo[] columnInfos) {
        this(listModel, columnInfos, false);
    }

    // ------------------------------------------------------------------ click handling (subclasses)

    public abstract TradeInitiator getLeftClickTradeInitiator(int row, int column);

    public abstract TradeInitiator getRightClickTradeInitiator(int row, int column);

    public boolean isCellVisible(int rowIndex, int columnIndex) {
        return true;
    }

    public void loadState(Preferences node) throws BackingStoreException {
    }

    public void saveState(Preferences node) throws BackingStoreException {
    }

    /** Hook for subclasses that fill their rows from elsewhere. */
    protected void loadFromSource() {
    }

    // ------------------------------------------------------------------ rows and tradables

    /** The tradable of a row (the row's own object), or null. */
    public Tradable getTradable(int row) {
        if (row < 0 || row >= getRowCount()) {
            return null;
        }
        Object o = getCompoundObject(row);
        return o instanceof Tradable ? (Tradable) o : null;
    }

    /** The tradable behind a cell; by default the row's tradable. */
    public Tradable getTradable(int row, int column) {
        return getTradable(row);
    }

    public String getUniqueName(Object object) {
        return object instanceof Tradable ? ((Tradable) object).getCode() : String.valueOf(object);
    }

    protected void entryAdded(Object object) {
    }

    protected void entryRemoved(Object object) {
    }

    protected int drillDown(int tableRowIndex) {
        return -1;
    }

    protected int getDomChildCount() {
        return 0;
    }

    /** Every new row gets a price listener, and the entry listeners hear of its tradable. */
    protected void tableRowEntryAdded(TableRowEntry entry) {
        tableRowListeners.put(entry, new TableRowListener(this, entry));
    }

    protected void tableRowEntryRemoved(TableRowEntry entry) {
        TableRowListener l = tableRowListeners.remove(entry);
        if (l != null) {
            l.dispose();
        }
        Object o = entry.getObject();
        TableRowEntryEvent evt = new TableRowEntryEvent(this, o,
                o instanceof Tradable ? ((Tradable) o).getExchange() : null);
        for (TableRowEntryListener el : entryListeners) {
            el.tableRowEntryRemoved(evt);
        }
    }

    @Override
    protected void registerTableRowEntryListeners(TableRowEntry entry) {
        Object o = entry.getObject();
        TableRowEntryEvent evt = new TableRowEntryEvent(this, o,
                o instanceof Tradable ? ((Tradable) o).getExchange() : null);
        for (TableRowEntryListener l : entryListeners) {
            l.tableRowEntryAdded(evt);
        }
    }

    void rowPriceChanged(final TableRowEntry entry) {
        Runnable r = new Runnable() {
            public void run() {
                int first = -1;
                int last = -1;
                List<TableRowEntry> rows = getCopyOfRowMap();
                for (int i = 0; i < rows.size(); i++) {
                    TableRowEntry e = rows.get(i);
                    if (e == entry || (e.getObject() == entry.getObject())) {
                        if (first < 0) {
                            first = i;
                        }
                        last = i;
                    }
                }
                if (first >= 0) {
                    fireTableRowsUpdated(first, last);
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    // ------------------------------------------------------------------ price listening

    public boolean isPriceListening() {
        return priceListening;
    }

    /** Rows follow their tradables' prices again. */
    public synchronized void startPriceListening() {
        priceListening = true;
        for (TableRowListener l : new ArrayList<TableRowListener>(tableRowListeners.values())) {
            l.restart();
        }
    }

    /** Rows stop following prices (the window is hidden, for example). */
    public synchronized void stopPriceListening() {
        priceListening = false;
        for (TableRowListener l : new ArrayList<TableRowListener>(tableRowListeners.values())) {
            l.stop();
        }
    }

    @Override
    public void dispose() {
        stopPriceListening();
        for (TableRowListener l : new ArrayList<TableRowListener>(tableRowListeners.values())) {
            l.dispose();
        }
        tableRowListeners.clear();
        super.dispose();
    }

    // ------------------------------------------------------------------ TableRowEntrySource

    public void addTableRowEntryListener(TableRowEntryListener listener) {
        if (listener != null && !entryListeners.contains(listener)) {
            entryListeners.add(listener);
        }
    }

    public void removeTableRowEntryListener(TableRowEntryListener listener) {
        entryListeners.remove(listener);
    }

    /** The tradables shown now. */
    public Set<Object> getTradables() {
        Set<Object> s = new LinkedHashSet<Object>();
        for (TableRowEntry e : getCopyOfRowMap()) {
            if (e.getObject() instanceof Tradable) {
                s.add(e.getObject());
            }
        }
        return s;
    }
}
