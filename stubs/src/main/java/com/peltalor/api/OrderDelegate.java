// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import javax.swing.ListModel;

/** A parent (synthetic) order that handles actions on its managed child orders. */
public interface OrderDelegate {
    void amend(Order order, OrderAmendment amendment) throws OrderException;

    void cancel(Order order) throws OrderException;

    void gotoMarket(Order order) throws OrderException;

    /** Whether the children's fills count in the position on their own. */
    boolean shouldBeAddedToPosition();

    ListModel getLogicalFills();
}
