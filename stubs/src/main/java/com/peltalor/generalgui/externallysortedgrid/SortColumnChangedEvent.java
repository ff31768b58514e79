// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.externallysortedgrid;

import java.util.EventObject;

import javax.swing.table.TableColumn;

/** Which column the sort changed for, its direction (1 ascending, 2 descending), and whether it is the only sort column. */
public class SortColumnChangedEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public static final int ASCENDING = 1;
    public static final int DESCENDING = 2;

    private final TableColumn tableColumn;
    private final int direction;
    private final boolean onlyOneColumnSelected;

    public SortColumnChangedEvent(Object source, TableColumn tableColumn, int direction, boolean onlyOneColumnSelected) {
        super(source);
        this.tableColumn = tableColumn;
        this.direction = direction;
        this.onlyOneColumnSelected = onlyOneColumnSelected;
    }

    public TableColumn getTableColumn() {
        return tableColumn;
    }

    public int getDirection() {
        return direction;
    }

    public boolean isOnlyOneColumnSelected() {
        return onlyOneColumnSelected;
    }
}
