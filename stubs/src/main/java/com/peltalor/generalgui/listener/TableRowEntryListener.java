// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.listener;

import java.util.EventListener;

/** Told when a source starts or stops showing an entry (a tradable, commodity ...). */
public interface TableRowEntryListener extends EventListener {

    void tableRowEntryAdded(TableRowEntryEvent evt);

    void tableRowEntryRemoved(TableRowEntryEvent evt);
}
