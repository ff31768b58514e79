// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders;

import java.util.EventObject;

/** Tells that a trade action completed (bought, sold or amended). */
public class TradeActionEvent extends EventObject {

    public enum TradeActionEventType { TRADE_BOUGHT, TRADE_SOLD, TRADE_AMENDED }

    private final TradeActionEventType type;

    public TradeActionEvent(Object source, TradeActionEventType type) {
        super(source);
        this.type = type;
    }

    public TradeActionEventType getType() {
        return type;
    }

    public String toString() {
        return "TradeActionEvent[" + type + "]";
    }
}
