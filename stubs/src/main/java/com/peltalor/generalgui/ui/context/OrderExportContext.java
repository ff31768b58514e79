// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.context;

import java.io.PrintStream;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import com.peltalor.api.Order;

/** Remembers which orders have been exported (to a file, say) in this session. */
public class OrderExportContext {

    private final Set<Order> exported = Collections.newSetFromMap(new IdentityHashMap<Order, Boolean>());

    public synchronized boolean isOrderExported(Order order) {
        return order != null && exported.contains(order);
    }

    /** Marks the order as exported once its lines are written to the stream (which is flushed). */
    public void markOrderAsExported(PrintStream stream, Order order) {
        if (stream != null) {
            stream.flush();
        }
        markOrderAsExported(order);
    }

    public synchronized void markOrderAsExported(Order order) {
        if (order != null) {
            exported.add(order);
        }
    }

    public synchronized void unmarkOrderAsExported(Order order) {
        exported.remove(order);
    }

    public synchronized int getExportedCount() {
        return exported.size();
    }
}
