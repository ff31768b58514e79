// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.shared;

import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.Grid;

import javax.swing.table.TableModel;

/**
 * A grid over a table model of compound objects (orders, fills ...); cell clicks reach the
 * handleCellClick hook.
 */
public abstract class AbstractCompoundObjectGrid extends Grid {

    public AbstractCompoundObjectGrid(GridDefinition definition, TableModel model) {
        super(definition, model);
    }

    /** Cell clicks reach handleCellClick (the Grid calls it only when asked to). */
    protected boolean isCellClickHookEnabled() {
        return true;
    }

    protected void handleCellClick(GridEvent evt) {
        super.handleCellClick(evt);
    }
}
