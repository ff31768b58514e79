/*
 * Callbacks reporting whether a table model has orders above or below its shown range.
 */
package com.peltalor.tools.reflector.model;

public interface FarOrderListener {
 String COPYRIGHT = "Copyright (c) Peltalor UK Limited 2000-2005";

    public void hasOrderAbove(boolean hasOrders, RflrTableModel model);
    public void hasOrderBelow(boolean hasOrders, RflrTableModel model);
}
