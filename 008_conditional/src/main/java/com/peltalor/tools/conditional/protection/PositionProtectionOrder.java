package com.peltalor.tools.conditional.protection;

import com.peltalor.api.BuySell;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.ProtectionSpecification;
import com.peltalor.api.TotalPositionListener;
import com.peltalor.api.TraderPosition;
import com.peltalor.tools.conditional.CoMAuditor;
import com.peltalor.tools.conditional.orderManager.CoOrderManager;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * An order that maintains protection for a net long or short position.
 */
public class PositionProtectionOrder extends ProtectionOrder
{
  public static final String COPYRIGHT = "Copyright (c) Example Systems Ltd 2000-2005";

  private static Logger logger = Logger.getLogger(PositionProtectionOrder.class);

  private static int counter = 1;

  private TraderPosition position;

  private PositionListener positionListener;

  private PositionProtectionOrderType orderType;
  /**
   * Integer.MIN_VALUE means unset; otherwise it holds a trailing-stop offset that overrides the
   * configured loss lock-in until the position changes.
   */
  private int temporaryTrailingLossLockin = Integer.MIN_VALUE;

  /**
   * Create a new order protecting the position for the specification's
   * tradable and trader account.
   */
  public PositionProtectionOrder(PositionProtectionOrderType orderType, OrderSpecification spec,
    ProtectionSpecification protectionSpec, CoOrderManager manager)
  {

    // The counter is static and not synchronized, so ids are only unique while orders are created
    // on one thread.
    super("posPr " + (counter++), spec, protectionSpec, manager);
    this.orderType = orderType;
    this.position = spec.getTradable().getTraderPosition(spec.getTraderAccount());
  }

  @Override
  public void place() throws OrderException
  {
    if (positionListener == null)
    {
      positionListener = new PositionListener();
    }

    //If position is flat then we won't do anything
    setOrderState(13, 0, 0);

    //If position is not flat then work out the 
    //protection price and net working quantity
    //and then place and track the orders.
    //Listen to the position to see if it changes
    getTradable().addTotalPositionListener(getOrderInfo().getTraderAccount(), positionListener);
    //And calculate the working protection levels.
    positionListener.positionChanged();

    manager.firePositionProtected(position, this);
  }

  /**
   * Create a new OrderSpecification based on the incoming parameters and the
   * information of the current order.
   * 
   * @param buySell
   * @param lots
   * @param profit
   * @param loss
   */
  private OrderSpecification createSpec(BuySell buySell, int lots, Price profit, Price loss)
  {
    return new OrderSpecification(buySell, getTradable(), getOrderInfo().getTraderAccount(), getOrderType(), profit,
      loss, lots, getOrderInfo().isLocalInactive(), getOrderInfo().getOpenClose(), null, getOrderInfo().getReference());
  }

  private boolean cancelRequested = false;

  /**
   * Cancel the order. This will remove this protection order and cancel any
   * protection orders that are held in the market.
   */
  @Override
  public void cancel() throws OrderException
  {
    cancelRequested = true;
    super.cancel();
  }

  @Override
  protected void cleanUp()
  {
    getTradable().removeTotalPositionListener(getOrderInfo().getTraderAccount(), positionListener);
    orderType.removeOrder(this);
    manager.firePositionUnprotected(position);
  }

  @Override
  protected void setCompletedOrderState()
  {
    if (cancelRequested)
    {
      orderType.removeOrder(this);
      super.setCompletedOrderState();
    }
    else if (lossProtectionOrder != null && lossProtectionOrder.getOrderInfo().getOrderState() == 4)
    {
      orderType.removeOrder(this);
      super.setCompletedOrderState();
    }
    else if (profitProtectionOrder != null && profitProtectionOrder.getOrderInfo().getOrderState() == 4)
    {
      orderType.removeOrder(this);
      super.setCompletedOrderState();
    }
    else
    {
      setOrderState(13, 0, 0);
      buySell = null;
    }
  }

  @Override
  protected int getLossLockIn()
  {
    if (temporaryTrailingLossLockin != Integer.MIN_VALUE)
    {
      return temporaryTrailingLossLockin;
    }
    else
    {
      return super.getLossLockIn();
    }
  }

  @Override
  protected void calculateProtection() throws OrderException
  {
    int triggeredLots = 0;
    for (Order order : subOrders)
    {
      if (order.getOrderInfo().isTriggered())
      {
        triggeredLots += order.getOrderInfo().getWorkingLots();
      }
    }
    // An average price of about zero is read as a flat position; clearing the price makes adjust
    // protect nothing.
    if (Math.abs(position.getAveragePrice()) < 0.000000001)
    {
      protectionPrice = null;
      return;
    }
    else
    {
      protectionPrice = getTradable().getPriceFor(position.getAveragePrice());
      // Net long (positive) is protected by selling and net short by buying. At zero the side
      // stays null.
      remainingLots = position.getBoughtLots() - position.getSoldLots();
      BuySell buySell = null;
      if (remainingLots > 0)
      {
        buySell = BuySell.SELL;
      }
      else if (remainingLots < 0)
      {
        buySell = BuySell.BUY;
      }
      // Example: bought 7, sold 2 gives 5 long; with 2 lots already triggered, 3 remain to
      // protect.
      remainingLots = Math.abs(remainingLots) - triggeredLots;
      if (remainingLots < 0)
      {
        remainingLots = 0;
      }

      // A change of side, such as long to short, needs a new spec; the side is the only thing that
      // triggers this rebuild.
      if (buySell != getBuySell())
      {
        spec = createSpec(buySell, remainingLots, null, null);
        this.buySell = buySell;
      }
    }
    if (cancelRequested)
    {
      remainingLots = 0;
    }

  }

  @Override
  public void amend(Order order, OrderAmendment amendment) throws OrderException
  {
    // Only a price move on a trailing-stop (type 10006) loss leg is absorbed here; every other
    // amendment takes the normal path.
    if (order == lossProtectionOrder && lossProtectionOrder.getOrderType().getOrderTypeId() == 10006
      && amendment.getPrice() != null)
    {
      //The loss order is a trailing stop being moved, so keep the new
      //offset from the protection price as a temporary loss lock-in.
      temporaryTrailingLossLockin = amendment.getPrice().getPriceOffset(protectionPrice);
      //The loss price is on the opposite side to the trailing loss parameters
      if (getBuySell() == BuySell.SELL) {
        temporaryTrailingLossLockin = -temporaryTrailingLossLockin;
      }
      adjust();
    } else
      super.amend(order, amendment);
  }
  
  public void gotoMarket(Order order) throws OrderException {
    orderManager.gotoMarket(this);
  }

  @Override
  public String auditString()
  {
    return super.auditString();
  }

  @Override
  protected void auditMessage(String msg, int type)
  {
    CoMAuditor.auditThis(this, msg, type);
  }

  public ListModel getLogicalFills()
  {
    return getFills();
  }

  public boolean isGotoMarketAllowed()
  {
    return false;
  }

  /** A listener which follows the protected position */
  private class PositionListener implements TotalPositionListener
  {
    public void positionChanged()
    {
      try
      {
        // Working lots carry a sign here, with sells counted negative, so they can be compared to
        // the net position taken as sold minus bought.
        int netProtected = getOrderInfo().getWorkingLots();
        if (getBuySell() == BuySell.SELL)
        {
          netProtected = -netProtected;
        }
        Price averagePrice = getTradable().getPriceFor(position.getAveragePrice());

        // Protection is only adjusted when the net lots or the average price actually changed, so
        // events that change neither do not amend orders.
        if (netProtected != position.getSoldLots() - position.getBoughtLots() || protectionPrice == null
          || protectionPrice.getPriceOffset(averagePrice) != 0)
        {
          // A new position makes the trailing lock-in stale, so it returns to the configured
          // value.
          temporaryTrailingLossLockin = Integer.MIN_VALUE;
          auditMessage("[ConditionalOrderManager] [Protection]  The net position has changed - checking to see if we need to alter the order "
            + CoMAuditor.getAdvancedOrderInformation(PositionProtectionOrder.this), -1);
          adjust();
        }
      }
      catch (OrderException e)
      {
        logger.error("", e);
      }
    }

    public void newFill(Fill fill)
    {
    }
  }
  @Override
  public ExpiryStatus getExpiryStatus()
  {
    return null;
  }

  @Override
  protected void amendProfitProtectionOrder(int lots, Price profitPrice) throws OrderException {
    // A failed profit-side amendment is only audited, so the loss side can still be adjusted.
    try {
      super.amendProfitProtectionOrder(lots, profitPrice);
    }
    catch (OrderException e) {
      auditMessage("amendment of profit side failed because: " + e.getLocalizedMessage(), -1);
    }
  }

}
