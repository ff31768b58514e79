/*
 * Creates and looks up OrderProtectionOrder objects for individual exchange orders. A static map,
 * shared by every instance, lets createOrder(Order, manager) return the existing protection for a
 * protectee, and removeOrder clears entries from it. A second, per-instance map is filled by
 * OrderProtectionOrder's constructor through addOrderProtection and read by getProtectionOrder.
 * The generic createOrder returns null, so protection comes only from the Order-based overload.
 * The listener methods and getExpiryStatus do nothing.
 */
package com.peltalor.tools.conditional.protection;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Order;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderSpecification;
import com.peltalor.tools.conditional.orderManager.CoOrderManager;
import com.peltalor.tools.conditional.orderManager.CoOrderType;
import com.peltalor.tools.conditional.orderManager.ConditionalOrder;

import java.beans.PropertyChangeListener;
import java.util.HashMap;

import org.apache.log4j.Logger;

/** Protect an exchange order. */
public class OrderProtectionOrderType extends CoOrderType
{
  public static final String COPYRIGHT = "Copyright (c) Example Systems Ltd 2000-2005";

  private static Logger logger = Logger.getLogger(OrderProtectionOrderType.class);

  /** Protection orders keyed by the order they protect. */
  private static HashMap<Order, OrderProtectionOrder> protectionOrders = new HashMap<Order, OrderProtectionOrder>();

  public OrderProtectionOrderType()
  {
    super(
      "Protection",
      "PR",
      10012, 
      new OrderPriceType[] {},
      0);
  }

  @Override
  public ConditionalOrder createOrder(OrderSpecification spec, CoOrderManager manager)
  {
    //The protection order created by this instance 
    //should only be as a leg on another order.
    return null;
  }

  /**
   * Reuses the protection already stored for this protectee, keyed by the Order's own equality,
   * and creates and stores one only when none exists.
   */
  protected ConditionalOrder createOrder(Order protectee, CoOrderManager manager)
  {
    OrderProtectionOrder result = protectionOrders.get(protectee);
    if (result == null)
    {
      result = new OrderProtectionOrder(protectee, this, null, manager);
      protectionOrders.put(protectee, result);
    }
    return result;

  }

  void removeOrder(OrderProtectionOrder order)
  {
    protectionOrders.remove(order.getProtectee());
  }

  @Override
  public void addToExchange(Exchange e)
  {
    e.addSyntheticOrderType(this);
  }
  
  private HashMap<Order, OrderProtectionOrder> protectionMap = new HashMap<Order, OrderProtectionOrder>();

  void addOrderProtection (Order order, OrderProtectionOrder protection)
  {
    protectionMap.put(order, protection);
  }
  /**
   * A completed protection counts as absent: removeOrder drops it from the static map and null is
   * returned.
   */
  public Order getProtectionOrder(Order order)
  {
    OrderProtectionOrder protection = protectionMap.get(order);
    if (protection != null && protection.getOrderInfo().isCompleted()) {
      removeOrder(protection);
      protection = null;
    }
    return protection;
  }

  public ExpiryStatus getExpiryStatus()
  {
    return null;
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
}
