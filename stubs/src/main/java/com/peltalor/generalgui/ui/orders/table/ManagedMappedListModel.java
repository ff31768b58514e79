// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders.table;

import com.peltalor.generalgui.externallysortedgrid.AbstractExternallySortedGrid;
import com.peltalor.generalgui.externallysortedgrid.SortColumnChangedEvent;
import com.peltalor.generalgui.externallysortedgrid.SortColumnChangedListener;
import com.peltalor.swingext.grid.ExtendedTableColumn;

import java.util.Comparator;

import javax.swing.ListModel;
import javax.swing.table.TableColumn;

/**
 * A mapped (filtered, sorted) view of a list of orders whose sort follows the sort column the
 * user picks in the grid registered with it: the column's value in the grid's table model is
 * compared for the elements.
 */
public class ManagedMappedListModel extends com.peltalor.util.MappedListModel implements SortColumnChangedListener {

    private AbstractExternallySortedGrid grid;

    public ManagedMappedListModel(ListModel source) {
        super(source);
    }

    /** Follows the sort columns of the grid. */
    public void registerSortedGrid(AbstractExternallySortedGrid grid) {
        if (this.grid != null) {
            this.grid.removeSortColumnChangedListener(this);
        }
        this.grid = grid;
        if (grid != null) {
            grid.addSortColumnChangedListener(this);
        }
    }

    public void columnAdded(SortColumnChangedEvent evt) {
        applySort(evt);
    }

    public void columnDirectionChange(SortColumnChangedEvent evt) {
        applySort(evt);
    }

    private void applySort(SortColumnChangedEvent evt) {
        TableColumn column = evt.getTableColumn();
        if (column == null || grid == null) {
            return;
        }
        final int modelColumn = column.getModelIndex();
        final boolean descending = evt.getDirection() == SortColumnChangedEvent.DESCENDING;
        final javax.swing.table.TableModel tm = grid.getModel();
        if (!(tm instanceof ExternallySortedDefaultTableModel)) {
            return;
        }
        final ExternallySortedDefaultTableModel model = (ExternallySortedDefaultTableModel) tm;
        setComparator(new Comparator<Object>() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(Object a, Object b) {
                Object va = model.getValue(a, modelColumn);
                Object vb = model.getValue(b, modelColumn);
                int r;
                if (va == null || vb == null) {
                    r = va == null ? (vb == null ? 0 : -1) : 1;
                } else if (va instanceof Comparable && va.getClass() == vb.getClass()) {
                    r = ((Comparable) va).compareTo(vb);
                } else {
                    r = String.valueOf(va).compareTo(String.valueOf(vb));
                }
                return descending ? -r : r;
            }
        });
    }

    public void dispose() {
        if (grid != null) {
            grid.removeSortColumnChangedListener(this);
            grid = null;
        }
        super.dispose();
    }
}
