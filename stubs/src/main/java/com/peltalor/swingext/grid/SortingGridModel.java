// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.grid;

import javax.swing.table.TableModel;

/** A table model that sorts itself; the grid only records the wanted sort per column (0 none, 1 ascending, 2 descending). */
public interface SortingGridModel extends TableModel {
    int getColumnSortType(int modelColumn);

    void setColumnSortType(int modelColumn, int type);

    void resetSorting();
}
