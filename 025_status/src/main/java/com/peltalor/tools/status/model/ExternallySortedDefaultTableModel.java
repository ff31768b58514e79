/*
 * Extends the default order table model with a per-column sort type array, which external sorting
 * reads and writes, and with row flashing. A FlashListener on the underlying list queues each
 * newly added element for flashing. When given a MappedListModel, the listener is attached to the
 * model it wraps. propertyChange runs later on the Swing event thread and refreshes, and flashes,
 * every row whose object fired the event. setPreferenceListener subscribes to the flash
 * preferences and starts the timer, preferencesChanged retunes the timer, and dispose detaches the
 * model from both the list and the preferences.
 */
package com.peltalor.tools.status.model;

import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.grid.SortingGridModel;
import com.peltalor.tools.status.PreferenceChangedListener;
import com.peltalor.tools.status.PreferencesChanged;
import com.peltalor.util.Disposable;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.compound.CompoundObject;

import java.beans.PropertyChangeEvent;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

/**
 * Order table model that keeps a sort type per column and flashes rows
 * when orders are added or change.
 */
public class ExternallySortedDefaultTableModel extends DefaultOrderTableModel implements SortingGridModel, PreferenceChangedListener {
    private static final Logger logger = Logger.getLogger(ExternallySortedDefaultTableModel.class);
    public static final String COPYRIGHT = "Copyright (c) Northwind Software Co 2000-2006";
    /**
     * One sort type per column of COLUMN_INFOS, indexed by model column; every entry is 0 after
     * construction or resetSorting.
     */
    private int[] columnSort;
    private PreferencesChanged prefs;
    private FlashListener flashListener;

    /**
     * Constructor
     * @param listModel ListModel
     * @param orderHandler OrderHandler
     */
    public ExternallySortedDefaultTableModel(ListModel listModel, OrderHandler orderHandler) {
        super(listModel, orderHandler);
        setUpSortArray();

        // Flashing listens to the wrapped source list rather than the mapped view, so the indices
        // in its events refer to the source model.
        ListModel flashsource = listModel;
        if (listModel instanceof MappedListModel) {
            flashsource = ((MappedListModel) listModel).getModel();
        }

        flashListener = new FlashListener(flashsource);
    }

    /**
     * Replaces the array with a fresh one of COLUMN_INFOS.length entries; the loop writes 0, which
     * is already Java's default for a new int array.
     */
    private void setUpSortArray() {
        int length = COLUMN_INFOS.length;
        columnSort = new int[length];
        for (int i = 0; i < length; i++) {
            columnSort[i] = 0;
        }
    }

    /**
     * Returns the sort type for the input column
     * @param modelColumn int
     * @return int
     */
    public int getColumnSortType(int modelColumn) {
        // Out-of-range columns read as 0, the same value every column starts with.
        if (modelColumn >= 0 && modelColumn < columnSort.length) {
            return columnSort[modelColumn];
        }
        return 0;
    }

    public void setColumnSortType(int col, int type) {
        // Writes to out-of-range columns are ignored, so a bad index neither throws nor grows the
        // array.
        if (col >= 0 && col < columnSort.length) {
            columnSort[col] = type;
        }
    }

    public void resetSorting() {
        setUpSortArray();
    }

    /**
     * Linear scan of rowMap that compares by identity rather than equals, so an equal but distinct
     * Order is not found; returns -1 when absent.
     */
    public int getRowForOrder(Order order) {
        TableRowEntry entry;
        for (int i = 0; i < rowMap.size(); i++) {
            entry = (AbstractCompoundObjectTableModel.TableRowEntry) rowMap.get(i);
            if (entry.getObject() == order) {
                return i;
            }
        }
        return -1;
    }

    /**
     * After the superclass cleanup, detaches the flash listener from its list and this model from
     * the stored preferences.
     */
    public void dispose() {
        super.dispose();
        flashListener.dispose();
        prefs.removePreferencesChangedListener(this);
    }

    /**
     * Updates, and flashes, every row showing the compound object that fired the event.
     * @param evt java.beans.PropertyChangeEvent
     */
    public synchronized void propertyChange(final PropertyChangeEvent evt) {
        final Object o = evt.getSource();

        // Events from sources that are not CompoundObjects are dropped before anything is queued.
        if (!(o instanceof CompoundObject)) {
            return;
        }

        // The row scan runs later on the event dispatch thread, so it sees rowMap as it is then;
        // the synchronized method only guards the queuing.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                TableRowEntry entry;
                // count is read once; a missing row makes getTableRowEntry throw, which is logged
                // and ends the scan, and a null entry ends it as well.
                int count = rowMap.size();
                for (int i = 0; i < count; i++) {
                    try {
                        entry = getTableRowEntry(i);
                    } catch (ArrayIndexOutOfBoundsException aie) {
                        logger.error(aie.getLocalizedMessage(), aie);
                        return;
                    }
                    if (entry == null) {
                        return;
                    }
                    // Rows match by identity, and the loop continues after a match, so every row
                    // holding this object is updated, not just the first.
                    if (entry.getObject() == o) {
                        if (o instanceof CompoundObject) {
                            CompoundObject compound = (CompoundObject) o;
                            entry.setCompound(compound.isCompound());

                            // Entry type 1 is set only for compound objects; a non-compound object
                            // leaves the existing type unchanged.
                            if (compound.isCompound()) {
                                entry.setEntryType(1);
                            }
                        }

                        // On a subObjects change, an expanded row is collapsed and then
                        // re-expanded, so its child rows are built again from the current
                        // sub-objects.
                        if (evt.getPropertyName().equals("subObjects")) {
                            if (entry.isExpanded) {
                                setExpanded(i, false);
                                setExpanded(i, true);
                            }
                        }

                        // Without a flash timer the row is still repainted, but it is not flashed.
                        if (rowFlashTimer != null) {
                            flashRow(entry);
                        }

                        // In two-line mode the update range is widened to i + 1 to include the
                        // row's second line.
                        fireTableRowsUpdated(i, isTwoLine ? i + 1 : i);
                    }
                }
            }
        });
    }

    /**
     * Stores the preferences, subscribes to their changes and starts the flash timer with their
     * current rate and flash count; dispose unsubscribes from this same object.
     */
    public void setPreferenceListener(PreferencesChanged preferences) {
        prefs = preferences;
        prefs.addPreferencesChangedListener(this);
        startTimer(prefs.getFlashRate(), prefs.getNumberOfFlashes());
    }

    /**
     * Re-reads both values from the preferences stored by setPreferenceListener and applies them
     * to the existing timer.
     */
    public void preferencesChanged() {
        alterTimer(prefs.getFlashRate(), prefs.getNumberOfFlashes());
    }

    /**
     * Subscribes to the given list on construction and unsubscribes in dispose.
     */
    private class FlashListener implements ListDataListener, Disposable {
        public static final String COPYRIGHT =
            "Copyright (c) Northwind Software Co 2000-2006";
        private ListModel source;

        FlashListener(ListModel model) {
            source = model;
            source.addListDataListener(this);
        }

        public void intervalAdded(ListDataEvent e) {
            ListModel lm = (ListModel) e.getSource();
            int index0 = e.getIndex0();
            int index1 = e.getIndex1();

            // Both interval ends are inclusive, so a single add at index 5 (index0 == index1 == 5)
            // queues exactly element 5.
            for (int i = index0; i <= index1; i++) {
                addEntryToFlashList(lm.getElementAt(i));
            }
        }

        /**
         * Removals and content changes cause no flashing.
         */
        public void intervalRemoved(ListDataEvent e) {
        }

        public void contentsChanged(ListDataEvent e) {
        }

        public void dispose() {
            source.removeListDataListener(this);
        }
    }
}
