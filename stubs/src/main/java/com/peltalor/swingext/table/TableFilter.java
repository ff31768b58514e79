// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.table;

import javax.swing.table.TableModel;

/** Decides which rows of a table model a MappedTableModel shows. */
public interface TableFilter {
    boolean accept(TableModel model, int rowIndex);
}
