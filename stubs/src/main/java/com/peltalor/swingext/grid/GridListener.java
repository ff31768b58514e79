// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.grid;

import java.util.EventListener;

/** Hears what happens in a Grid. */
public interface GridListener extends EventListener {
    void gridRowSelectionChanged(GridEvent evt);

    void gridFocusCellChanged(GridEvent evt);

    void gridActiveCellChanged(GridEvent evt);

    void gridCellClicked(GridEvent evt);

    void gridCellDoubleClicked(GridEvent evt);
}
