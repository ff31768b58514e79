/*
 * Creates and looks up PositionProtectionOrder objects, one per pair of trader account and
 * tradable. A static map, shared across all instances, holds them under ProtectionKey.
 * createOrder(spec, pspec, manager) reuses a stored order that is not completed, or builds and
 * stores a new one. getProtectionOrder returns the live order for a position and evicts a
 * completed one. PositionProtectionOrder calls removeOrder on cleanup and on completion, so its
 * entry goes away with it. The generic createOrder returns null because it has no
 * ProtectionSpecification.
 */
package com.peltalor.tools.conditional.protection;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Order;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.ProtectionSpecification;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.tools.conditional.orderManager.CoOrderManager;
import com.peltalor.tools.conditional.orderManager.CoOrderType;
import com.peltalor.tools.conditional.orderManager.ConditionalOrder;

import java.beans.PropertyChangeListener;
import java.util.HashMap;

/** Protect the net position for a Tradable. */
public class PositionProtectionOrderType extends CoOrderType
{
  public static final String COPYRIGHT = "Copyright (c) Example Systems Ltd 2000-2005";

  /** Protection orders keyed by trader account and tradable. */
  private static HashMap<ProtectionKey, PositionProtectionOrder> protectionOrders = new HashMap<ProtectionKey, PositionProtectionOrder>();

  /** Combination key for locating protection orders */
  private class ProtectionKey
  {
    private TraderAccount account;

    private Tradable tradable;

    /**
     * Each of the three constructors reads the same account and tradable pair from a different
     * source, so a specification, a position and an order for the same pair produce equal keys.
     */
    public ProtectionKey(OrderSpecification spec) {
      account = spec.getTraderAccount();
      tradable = spec.getTradable();
    }

    public ProtectionKey(TraderPosition position) {
      account = position.getTraderAccount();
      tradable = position.getTradable();
    }

    public ProtectionKey(ProtectionOrder order) {
      account = order.getOrderInfo().getTraderAccount();
      tradable = order.getTradable();
    }

    @Override
    public int hashCode() {
      // Combines the tradable's code and the account's name, so keys that equals() treats as the
      // same objects always hash alike.
      return tradable.getCode().hashCode() + account.getName().hashCode();
    }

    @Override
    public boolean equals(Object ot) {
      if (!(ot instanceof ProtectionKey)) {
        return false;
      }
      ProtectionKey other = (ProtectionKey) ot;
      // Compares by object identity, so keys match only when they hold the very same account and
      // tradable instances.
      return (account == other.account && tradable == other.tradable);

    }
  }

  public PositionProtectionOrderType()
  {
    super(
      "Protection",
      "PR", 10011, new OrderPriceType[]
        {
          OrderPriceType.LIMIT_PRICE
        },
      1);
  }

  /** Create an order using the generic putOnExchange method */
  @Override
  public ConditionalOrder createOrder(OrderSpecification spec, CoOrderManager manager)
  {
    //Creation using the putOnExchange method won't work here because the
    //protection info is required. Use
    //createOrder(OrderSpecification, ProtectionSpecification, CoOrderManager)
    //instead.
    return null;
  }

  /**
   * Rebuilds the key from the order's own account and tradable, so the entry is found without the
   * original specification.
   */
  void removeOrder(ProtectionOrder order)
  {
    protectionOrders.remove(new ProtectionKey(order));
  }

  @Override
  public void addToExchange(Exchange e)
  {
    e.addSyntheticOrderType(this);
  }

  public Order getProtectionOrder(TraderPosition pos)
  {
    // A null position has no key and yields no order.
    if (pos == null) {
      return null;
    }
    ProtectionKey key = new ProtectionKey(pos);
    PositionProtectionOrder order = protectionOrders.get(key);
    // A completed order is removed from the map and reported as absent, so callers only ever get a
    // live protection.
    if (order != null && order.getOrderInfo().isCompleted()) {
      removeOrder(order);
      order = null;
    }
    return order;

  }
  /**
   * Create a protection order from separate order and protection
   * specifications, reusing any existing order for the same account and
   * tradable.
   */
  public ConditionalOrder createOrder(OrderSpecification spec, ProtectionSpecification pspec, CoOrderManager manager)
  {
    ProtectionKey key = new ProtectionKey(spec);

    PositionProtectionOrder result = protectionOrders.get(key);
    // The completed entry is not removed here; the put below overwrites it under the same key.
    if (result != null && result.getOrderInfo().isCompleted()) {
      result = null;
    }
    if (result == null) {
      // The new order is only constructed and stored here; place() is not called.
      result = new PositionProtectionOrder(this, spec, pspec, manager);
      protectionOrders.put(key, result);
    }
    return result;
  }

  /**
   * The listener registration methods are empty, so listeners passed to this type receive no
   * events.
   */
  public void addPropertyChangeListener(PropertyChangeListener l) {
  }
  
  public void addPropertyChangeListener(String name, PropertyChangeListener l) {
  }
  public void removePropertyChangeListener(PropertyChangeListener l) {
  }
  public void removePropertyChangeListener(String name, PropertyChangeListener l) {
  }
  public ExpiryStatus getExpiryStatus()
  {
    return null;
  }

}
