// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.listener;

import java.util.Set;

/** Something showing rows of tradables, which tells listeners when its entries come and go. */
public interface TableRowEntrySource {

    void addTableRowEntryListener(TableRowEntryListener listener);

    void removeTableRowEntryListener(TableRowEntryListener listener);

    /** The tradables (or other entries) shown now. */
    Set<Object> getTradables();
}
