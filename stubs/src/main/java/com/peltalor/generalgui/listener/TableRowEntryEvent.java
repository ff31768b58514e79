// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.listener;

import java.util.EventObject;

import com.peltalor.api.Exchange;

/** An entry that a TableRowEntrySource started or stopped showing, with its exchange. */
public class TableRowEntryEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final transient Object entry;
    private final transient Exchange exchange;

    public TableRowEntryEvent(Object source, Object entry, Exchange exchange) {
        super(source);
        this.entry = entry;
        this.exchange = exchange;
    }

    public Object getEntry() {
        return entry;
    }

    public Exchange getExchange() {
        return exchange;
    }
}
