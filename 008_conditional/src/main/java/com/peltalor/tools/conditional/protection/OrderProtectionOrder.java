/*
 * Keeps one exchange order protected by holding opposite-side protection for the lots it has
 * filled. The constructor builds an opposite-side specification from the protectee and registers
 * with the order type. place() attaches two listeners to the protectee, and cleanUp() detaches
 * them and deregisters. Every protectee change runs adjust(), which relies on
 * calculateProtection() to size the protection. That size is the protectee's filled lots, minus
 * lots already closed out by sub-orders, minus lots already triggered. The cancelRequested flag
 * overrides both sizing and completion once cancel() has been called.
 */
package com.peltalor.tools.conditional.protection;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.ProtectionSpecification;
import com.peltalor.tools.conditional.CoMAuditor;
import com.peltalor.tools.conditional.orderManager.CoOrderInfo;
import com.peltalor.tools.conditional.orderManager.CoOrderManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;

import org.apache.log4j.Logger;

/**
 * A protection order that will maintain protection for a single exchange order.
 */
public class OrderProtectionOrder extends ProtectionOrder implements PropertyChangeListener
{
  public static final String COPYRIGHT = "Copyright (c) Example Systems Ltd 2000-2005";

  private static Logger logger = Logger.getLogger(OrderProtectionOrder.class);
  
  /** A listener which follows the protected order */
  private ProtecteeListener protecteeListener;

  private Order protectee;

  private OrderProtectionOrderType orderType;

  private boolean cancelRequested = false;

  /** Create a new protection order for the specified protectee */
  public OrderProtectionOrder(Order order, OrderProtectionOrderType orderType, ProtectionSpecification protectionSpec,
    CoOrderManager orderManager)
  {
    // The id is the protectee's PATSId plus "P", and the specification is built by a static helper
    // because nothing can run before super().
    super(order.getOrderInfo().getPATSId() + "P",
      createSpecFromOrder(order, orderType), protectionSpec, orderManager);
    this.orderType = orderType;
    this.protectee = order;
    buySell = protectee.getBuySell().opposite();
    // Registers in the order type's protectionMap so that getProtectionOrder can find this order
    // by its protectee.
    orderType.addOrderProtection(protectee, this);
  }

  private static OrderSpecification createSpecFromOrder(Order order, OrderType ot)
  {
    // Going by the argument order of the specification built in
    // PositionProtectionOrder.createSpec, profit and loss prices are null and lots are 0 here; the
    // real quantity is set later by calculateProtection.
    return new OrderSpecification(
      order.getBuySell().opposite(),
      order.getTradable(),
      order.getOrderInfo().getTraderAccount(),
      ot, null, null, 0, false, 1, null, order.getOrderInfo().getReference());
  }

  @Override
  public void place() throws OrderException
  {
    // ProtecteeListener re-runs adjust() on every protectee change, while this object's own
    // propertyChange only watches for the protectee finishing unfilled.
    protecteeListener = new ProtecteeListener();
    protectee.addPropertyChangeListener(protecteeListener);
    protectee.addPropertyChangeListener(this);
    // The id is recomputed from the protectee each time, so it follows the protectee's current
    // PATSId.
    setOrderId();
    // With no fills there is nothing to protect yet, so the order just waits in state 13; a partly
    // filled protectee is protected at once.
    if (protectee.getFills().getSize() == 0)
    {
      setOrderState(13);
      } else
      {
        //Start protecting a partially filled order
        adjust();
      }
      manager.fireOrderProtected(protectee, this);
  }
  private void setOrderId()
  {
    super.setOrderId(protectee.getOrderInfo().getPATSId() + "P");
  }

  @Override
  protected void calculateProtection() throws OrderException
  {
    int lotsToProtect = 0;
    int alreadyTradedOut = 0;
    lotsToProtect = protectee.getOrderInfo().getFilledLots();
    int triggeredLots = 0;
    for (Order o : subOrders) {
      alreadyTradedOut += o.getOrderInfo().getFilledLots();
      if (o.getOrderInfo().isTriggered())
      {
        triggeredLots += o.getOrderInfo().getWorkingLots();
      }
    }
    CoOrderInfo coi = (CoOrderInfo)getOrderInfo();
    int filledLots = coi.getFilledLots();
    // Mirrors the sub-orders' fills into this order's own info through a clone, pushed as new
    // info, only when the count has changed.
    if (filledLots != alreadyTradedOut)
    {
      coi = coi.clone();
      coi.setFilledLots(alreadyTradedOut);
      addOrderInfo(coi);
    }
    // Example: protectee filled 10, sub-orders filled 3 and triggered sub-orders working 2 gives
    // 5; if sub-orders had filled 12 the warning fires and the -4 is clamped to 0.
    remainingLots = lotsToProtect - alreadyTradedOut - triggeredLots;
    if (lotsToProtect < alreadyTradedOut)
    {
      logger.warn("over filled on protection");
    }
    if (remainingLots < 0)
    {
      remainingLots = 0;
    }
    // The protectee's price becomes the protection price only when none is set yet, so a set price
    // is kept.
    if (protectionPrice == null) {
      protectionPrice = protectee.getOrderInfo().getPrice();
    }
    // Applied last, so fills are still synced but no new lots are worked after a cancel.
    if (cancelRequested)
    {
      remainingLots = 0;
    }
  }

  @Override
  public void cancel() throws OrderException
  {
    // Set before either branch so that calculateProtection and setCompletedOrderState see it while
    // super.cancel() runs.
    cancelRequested = true;
    // With no sub-orders nothing is in the market, so the order goes straight to state 5.
    if (getSubObjectCount() == 0)
    {
      protectee.removePropertyChangeListener(protecteeListener);
      setOrderState(5);
    }
    else
    {
      super.cancel();
    }
  }
  @Override
  protected void auditMessage(String msg, int type)
  {
    CoMAuditor.auditThis(this, msg, type);
  }
  @Override
  public String auditString()
  {
    return super.auditString();
  }
  /** Return the order protected by this order */
  public Object getProtectee() {
    return protectee;
  }

  @Override
  protected void cleanUp()
  {
    orderType.removeOrder(this);
    protectee.removePropertyChangeListener(protecteeListener);
    protectee.removePropertyChangeListener(this);
    manager.fireOrderUnprotected(protectee);
  }

  /** This receives events from the object that was originally used to */
  /** define this protection order. */
  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    // Completes this order only when the protectee's state changes to completed with zero fills,
    // so nothing ever needed protecting.
    setOrderId();
    if (("state".equals(evt.getPropertyName())) &&
      (protectee.getOrderInfo().isCompleted()) &&
      (protectee.getOrderInfo().getFilledLots() == 0))
    {
      setCompletedOrderState();
    }
  }
  public ListModel getLogicalFills () {
    return getFills ();
  }
  
  public boolean isGotoMarketAllowed() {
    return false;
  }
  
  @Override
  public ExpiryStatus getExpiryStatus ()
  {
    return null;
  }
  public void gotoMarket(Order order) throws OrderException {
    throw new OrderException("Cannot send a leg of a protection order to market");
  }
  

  /**
   * Each failure of adjust() is logged here and not rethrown, so the protectee's event dispatch is
   * not interrupted.
   */
  private class ProtecteeListener implements PropertyChangeListener
  {
    /** This receives events from the object that was originally used to */
    /** define this protection order. */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
      try
      {
        adjust();
        auditMessage("[ConditionalOrderManager] [Protection] Protected Order changed state - checking to see if we need to alter the order protection" + CoMAuditor.getAdvancedOrderInformation(OrderProtectionOrder.this), -1);
      }
      catch (OrderException e1)
      {
        logger.error("Failed to amend protection", e1);
      }
    }

    public void intervalRemoved(ListDataEvent e)
    {
    }

    public void contentsChanged(ListDataEvent e)
    {
    }
  }

  @Override
  protected void setCompletedOrderState()
  {
    // The order stays open unless a cancel was requested or the protectee is completed and this
    // order has filled at least as many lots. For example, a completed protectee with 10 filled
    // while this order has 6 filled stays open: state 3 if lots are triggered, otherwise 13.
    if (!cancelRequested && (!protectee.getOrderInfo().isCompleted() || (getOrderInfo().getFilledLots() < protectee.getOrderInfo().getFilledLots()))) {
      if (getTriggeredLots() > 0) {
        setOrderState(3);
      }
      else {
        setOrderState(13);
      }
    }
    else {
      super.setCompletedOrderState();
    }

  }
  /** A triggered order cancels this protection */
  @Override
  protected void cancelTriggeredOrder(Order order) throws OrderException
  {
    // Any triggered sub-order ends the whole protection through the normal cancel path.
    cancel();
  }
}
