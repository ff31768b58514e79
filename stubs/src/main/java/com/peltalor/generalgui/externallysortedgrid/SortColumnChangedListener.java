// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.externallysortedgrid;

import java.util.EventListener;

/** Told when the user changes the columns an externally sorted grid is sorted by. */
public interface SortColumnChangedListener extends EventListener {

    /** A column was added to the sort (or became the only sort column). */
    void columnAdded(SortColumnChangedEvent evt);

    /** A sort column changed direction. */
    void columnDirectionChange(SortColumnChangedEvent evt);
}
