// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.ListModel;

import com.peltalor.util.compound.CompoundObject;

/**
 * An order as the server reports it. Each change adds a new OrderInfo snapshot (getOrderInfo() is
 * the current one, getOrderHistory() all of them, newest first) and fires a property change
 * ("orderInfo", plus "state" when the state moved).
 */
public interface Order extends CompoundObject, Expirable {

    OrderInfo getOrderInfo();

    BuySell getBuySell();

    OrderType getOrderType();

    Tradable getTradable();

    Order getParentOrder();

    /** Fills of this order (Fill elements, oldest first). */
    ListModel getFills();

    /** OrderInfo snapshots, newest first. */
    ListModel getOrderHistory();

    Date getTimeEntered();

    boolean isChecked();

    boolean isExternallyPlaced();

    char getApim();

    ExpiryStatus getExpiryStatus();

    void addPropertyChangeListener(PropertyChangeListener l);

    void addPropertyChangeListener(String name, PropertyChangeListener l);

    void removePropertyChangeListener(PropertyChangeListener l);

    void removePropertyChangeListener(String name, PropertyChangeListener l);

    /** The order's id. */
    default String getOrderId() { return getOrderInfo() == null ? null : getOrderInfo().getPATSId(); }

    /** Marks the order as checked by the user (orders that keep no mark ignore it). */
    default void setChecked(boolean checked) { }

    default boolean isCompound() { return false; }

    default int getSubObjectCount() { return getSubObjects().size(); }

    default List<Order> getSubObjects() { return Collections.emptyList(); }

    default boolean isGotoMarketAllowed() { return false; }

    default boolean isManaged() { return getParentOrder() != null; }

    default boolean isHidden() { return false; }

    default boolean isDrillable() { return false; }

    default boolean isPrincipalLegOrder() { return false; }
}
