// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.grid;

import javax.swing.table.TableModel;

/** A table model whose cells may be hidden or joined with the cell above. */
public interface CompoundGridModel extends TableModel {
    boolean isCellVisible(int rowIndex, int columnIndex);

    boolean isJoinedWithAbove(int rowIndex, int columnIndex);
}
