/*
 * Keeps a trailing stop in this code rather than at the exchange. It watches the tradable's
 * prices, moves its own stop price as the followed price moves away, and sends a child order once
 * the traded price reaches the stop. place() records the starting gap and starts
 * StopPriceListener. Price events drive checkDistance(), which amends this order through the order
 * manager, and new entries in the traded-price list drive checkTrigger(). Once the child order
 * exists, amendments and cancels go to it, and MarketOrderListener copies its order info and
 * events back onto this order.
 */
package com.peltalor.tools.conditional.trailingStops;

import com.peltalor.api.BuySell;
import com.peltalor.api.ChildOrderSpecification;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.tools.conditional.CoMAuditor;
import com.peltalor.tools.conditional.orderManager.CoOrderInfo;
import com.peltalor.tools.conditional.orderManager.CoOrderManager;
import com.peltalor.tools.conditional.orderManager.ConditionalOrder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

public class TrailingStop extends ConditionalOrder
{
    private StopPriceListener priceListener;
    /**
     * Follow price at the last time the trigger moved. It is null until getTriggerPrice() first
     * runs, and later follow prices must pass it before the stop moves again.
     */
    private Price referencePrice;

    /**
     * Gap in ticks between the stop price and the follow price, negated for sells.
     * Integer.MIN_VALUE means it is not yet known, for example when there was no follow price with
     * volume at place().
     */
    private int distance = Integer.MIN_VALUE;

    public static final String COPYRIGHT = "Copyright (c) Example Vendor Ltd 2000-2005";
    private static Logger logger = Logger.getLogger( TrailingStop.class );
    /**
     * Child order placed by checkTrigger(). It is null until then, and once it is set, amend() and
     * cancel() act on it instead of on this order.
     */
    private Order market;
    private MarketOrderListener marketOrderListener;

    /**
     * this class uses the synthetic order types current design to be used
     * @param spec the specification for this order
     */
    public TrailingStop(OrderSpecification spec, String orderId, CoOrderManager manager)
    {
        super( spec,orderId, manager, -1);
    }

    /**
     * Set by priceChange() once the listener's warm-up is over; checkTrigger() does nothing while
     * it is still null.
     */
    private Price currentLTP = null;

    public void place() throws OrderException
    {
        priceListener = new StopPriceListener();
        // The gap is taken before listening starts, so the first processed price event is compared
        // against the gap at placement.
        distance = calcDistance();
        priceListener.startListening( getTradable() );
        setOrderState( 13 );
    }

    public void amend(OrderAmendment amendment) throws OrderException
    {
        // After the trigger, this order's own fields no longer drive anything, so the whole
        // amendment is passed to the child order.
        if ( market != null )
        {
            orderManager.amend( market, amendment, true);
            return;
        }
        // A value of -1 lots means unchanged. Each changed field clones the current info, sets one
        // field and records it, so an amendment that changes several fields yields several audit
        // entries.
        if ( amendment.getLots() != -1 && amendment.getLots() != getOrderInfo().getLots() )
        {
            int oldLots = getOrderInfo().getLots();
            CoOrderInfo coi = (CoOrderInfo)getOrderInfo();
            coi = coi.clone();
            coi.setLots(amendment.getLots() );
            addOrderInfo( coi );
            getPropertyChangeSupport().firePropertyChange( "lots", oldLots, amendment.getLots());
        }
        if ( amendment.getPrice() != null && getOrderInfo().getPrice().getPriceOffset( amendment.getPrice()) != 0 )
        {
            Price oldPrice = getOrderInfo().getPrice();
            CoOrderInfo coi = (CoOrderInfo)getOrderInfo();
            coi = coi.clone();
            coi.setPrice(amendment.getPrice() );
            addOrderInfo( coi );
            // The stop moved, so the gap is taken again; checkDistance() compares later gaps
            // against this value.
            distance = calcDistance();
            getPropertyChangeSupport().firePropertyChange( "prices", oldPrice, amendment.getPrice());
        }

        if ( amendment.getReference() != null )
        {
            CoOrderInfo coi = (CoOrderInfo)getOrderInfo();
            coi = coi.clone();
            coi.setRef(amendment.getReference() );
            addOrderInfo( coi );
        }

        if ( amendment.getOpenClose() != -1 )
        {
            CoOrderInfo coi = (CoOrderInfo)getOrderInfo();
            coi = coi.clone();
            coi.setOpenClose( amendment.getOpenClose() );
            addOrderInfo( coi );
        }

        // Accounts are compared by reference, so an equal but distinct account object still counts
        // as a change and fires an event.
        if ( amendment.getTraderAccount() != null && amendment.getTraderAccount() != getOrderInfo().getTraderAccount() )
        {
            CoOrderInfo coi = (CoOrderInfo)getOrderInfo();
            coi = coi.clone();
            TraderAccount old = coi.getTraderAccount();
            coi.setTraderAccount( amendment.getTraderAccount() );
            addOrderInfo( coi );
            getPropertyChangeSupport().firePropertyChange( "traderAccount", old, amendment.getTraderAccount() );
        }
    }

    /**
     * Every recorded info change also writes an audit entry with the new lots, reference, price
     * and open/close values.
     */
    protected void addOrderInfo( CoOrderInfo oi )
    {
        super.addOrderInfo( oi );
        StringBuffer buf = new StringBuffer(auditString());
        buf.append(CoMAuditor.getDelimiters());
        buf.append( "new order info is " );
        buf.append(" Lots :" );
        buf.append( oi.getLots() );
        buf.append(" Reference :" );
        buf.append( oi.getReference());
        buf.append(" Price :" );
        buf.append( oi.getPrice() );
        buf.append( " OpenClose :");
        buf.append( oi.getOpenClose() );
        buf.append( CoMAuditor.getDelimiters());
        CoMAuditor.auditAmend(this, buf.toString());
    }

    public void cancel() throws OrderException
    {
        // State 6 is chosen when any lots have filled and state 5 otherwise, before the child
        // order and the listeners are torn down.
        if ( getOrderInfo().getFilledLots() != 0 )
        {
            setOrderState( 6 );
        }
        else
        {
            setOrderState( 5 );
        }

        if ( market != null )
        {
            // The child is cancelled only if its info allows it, but the listener is detached
            // either way, so no more child events reach this order.
            if ( market.getOrderInfo().canCancel() )
            {
                orderManager.cancel( market, true );
            }
            market.removePropertyChangeListener( marketOrderListener );
        }
        priceListener.stopListening( getTradable() );
    }

    public boolean isCompound()
    {
        return false;
    }

    public int getSubObjectCount()
    {
        return 0;
    }

    public ArrayList getSubObjects()
    {
        return null;
    }

    /**
     * Returns the stop's offset in ticks from the follow price, negated for sells so that both
     * sides use one sign convention. If getPriceOffset gives 4, a buy gets 4 and a sell gets -4.
     * With no follow price, or one with zero volume, it returns Integer.MIN_VALUE.
     */
    private int calcDistance()
    {
        int result = Integer.MIN_VALUE;
        Price toFollow = getFollowPrice();
        if ( toFollow != null && toFollow.getVolume() > 0 )
        {
            result = getOrderInfo().getPrice().getPriceOffset( toFollow );
            if ( getBuySell() == BuySell.SELL )
            {
                result = -result;
            }
        }
        return result;
    }

    private Price getFollowPrice()
    {
        // A buy follows price type 1 of the tradable, and a sell follows type 0.
        int priceType = 0;
        if ( getBuySell() == BuySell.BUY )
        {
            priceType = 1;
        }
        return getTradable().getPrice( priceType, false );
    }

    /**
     * Computes the new stop as the follow price plus distance ticks in the order's direction. The
     * first call, or a follow price past the stored reference (a positive offset for buys, a
     * negative one for sells), resets the reference. A buy with distance 3 then gets the follow
     * price plus 3 ticks. In every other case the current price is kept.
     */
    private Price getTriggerPrice()
    {
        int dir;
        if( getBuySell() == BuySell.BUY )
        {
            dir = 1;
        }
        else
        {
            dir = -1;
        }
        Price followPrice = getFollowPrice();
        if ( followPrice == null ) return getOrderInfo().getPrice();
        if ( referencePrice == null )
        {
            referencePrice = followPrice.getClone();
            return referencePrice.addTicks( dir * distance );
        }
        else if ( referencePrice.getPriceOffset( followPrice) > 0 && dir > 0 )
        {
            referencePrice = followPrice.getClone();
            return referencePrice.addTicks( dir * distance);

        }
        else if ( referencePrice.getPriceOffset( followPrice) < 0 && dir < 0 )
        {
            referencePrice = followPrice.getClone();
            return referencePrice.addTicks( dir * distance);
        }
        return getOrderInfo().getPrice();
    }

    /**
     * Moves the stop when the gap between the stop and the follow price has grown past the stored
     * distance, so that the stop keeps pace with the follow price.
     */
    private void checkDistance( )
   {
      int currentDistance = calcDistance();
      String info = auditPriceEvent();
      // With no usable follow price there is nothing to compare, and the distance is left
      // unchanged.
      if ( currentDistance == Integer.MIN_VALUE ) return;
      // A distance unknown since placement is adopted from the first usable price, and no move is
      // made on that event.
      if ( distance == Integer.MIN_VALUE )
      {
         distance = currentDistance;
         return;
      }

      // Only a growing gap moves the stop; a shrinking gap leaves distance as it is, so the stop never
      // moves back and the trail does not tighten.
      if ( distance < currentDistance )
      {
          OrderAmendment om = new OrderAmendment( getTriggerPrice());
         try
         {
            // On failure the stop stays where it was, and the failure is written to the audit log
            // with a warning.
            orderManager.amend( this, om );
            StringBuffer buf = new StringBuffer(info);
            buf.append(CoMAuditor.getDelimiters()).append(auditAmend(om));
            CoMAuditor.auditPriceEvent(buf.toString() );
         }
         catch (OrderException e)
         {
            logger.error( "failed to move trailing stop", e);
             StringBuffer buf = new StringBuffer(info);
             buf.append("-----WARNING---- UNABLE TO ALTER THE TRAILING STOP WITH THIS AMEND REQUEST" );
             buf.append(CoMAuditor.getDelimiters()).append(auditAmend(om));
             CoMAuditor.auditPriceEvent(buf.toString());
         }
      }
      // Distance is taken from the stop as it now stands, so a move keeps the trail the amend reset,
      // and it never shrinks.
      distance = Math.max( distance, calcDistance() );
   }

      /**
       * Builds the audit text that pairs the order's current state with the amendment about to be
       * sent.
       */
      private String auditAmend(OrderAmendment in )
      {
          StringBuffer buf = new StringBuffer();
          buf.append("     ");
          buf.append(CoMAuditor.getDelimiters());
          buf.append(CoMAuditor.getDelimiters());
          buf.append(CoMAuditor.getDelimiters());

          buf.append("Trailing Stop order being amened due to a price change");
          buf.append("   Trailing Stop is currently: ");
          buf.append(CoMAuditor.getAdvancedOrderInformation(this));

          buf.append("     ");
          buf.append(CoMAuditor.getDelimiters());
          buf.append(CoMAuditor.getDelimiters());
          buf.append(" Amending with ");
          buf.append(CoMAuditor.getFormattedOrderAmendmentString(in));
          buf.append(CoMAuditor.getDelimiters());
          buf.append(CoMAuditor.getDelimiters());
          return buf.toString();
      }
 
    /**
     * Fires when the price fetched with type 5 reaches the stop. For a buy the offset to the stop
     * price must be zero or more, and for a sell zero or less, so a price equal to the stop
     * triggers either side. It does nothing until priceChange() has set currentLTP.
     */
    private void checkTrigger() throws OrderException
    {
        Price lastPrice = getTradable().getPrice( 5, false );
        Price price = getOrderInfo().getPrice();

        if ( lastPrice == null ) return;
        if ( currentLTP == null ) return;

        int diff = lastPrice.getPriceOffset( price );

        if ( (diff >= 0 && getBuySell() == BuySell.BUY) || (diff <= 0 && getBuySell() == BuySell.SELL) )
        {
            // The child order reuses this order's side, tradable, account, lots, open/close and
            // reference, and takes the exchange's order type 1 with no price fields.
            ChildOrderSpecification marketSpec = new ChildOrderSpecification(
            this, getBuySell(), getTradable(), getOrderInfo().getTraderAccount(),
            getTradable().getExchange().getOrderType(1),
            null, null, getOrderInfo().getLots(), getOrderInfo().getOpenClose(), null, getOrderInfo().getReference());
            market = orderManager.placeOrder( marketSpec );
            listenForFills( market );
            // Price listening stops here so the stop is not moved or fired again once the child
            // order is live.
            priceListener.stopListening( getTradable() );
            marketOrderListener = new MarketOrderListener();
            market.addPropertyChangeListener( marketOrderListener );
        }
    }

     /**
      * Builds an audit line with the order's details, its current stop price and the type-5 price,
      * or a note when that price is missing.
      */
     private String auditPriceEvent()
    {
        Price lastPrice = getTradable().getPrice( 5, false );
        Price price = getOrderInfo().getPrice();
        StringBuffer buf = new StringBuffer ("[TrailingStop] ");
        buf.append( CoMAuditor.getAdvancedOrderInformation(this)).append(CoMAuditor.getDelimiters());
        buf.append("  ");
        buf.append(CoMAuditor.getDelimiters());
        buf.append(" current price is ");
        buf.append( price.toString());
        buf.append( " the LTP is ");
        if ( lastPrice != null )
        {
           buf.append( lastPrice.toString());
        }
        else
        {
            buf.append( " last price is not set ");
        }
        buf.append( "  " ).append(CoMAuditor.getDelimiters());
        return buf.toString();
    }

    public boolean shouldBeAddedToPosition()
    {
        return true;
    }

    public ListModel getLogicalFills()
    {
        return getFills();
    }


    public boolean isGotoMarketAllowed()
    {
        return false;
    }

    public ExpiryStatus getExpiryStatus()
    {
        return null;
    }

    /**
     * Both handlers ignore events until each kind of event has been received at least once, and
     * the event that clears the last flag is skipped too. For example, with price, price, list
     * entry, price, only the fourth event is processed.
     */
    private class StopPriceListener implements ListDataListener, PriceListener
    {
        private boolean priceChangeTrigger = true;
        private boolean intervalAddedTrigger = true;

        public void startListening( Tradable tradable )
        {
            priceChangeTrigger = true;
            intervalAddedTrigger = true;
            tradable.addPriceListener( this );
            tradable.getLastTradedPrices().addListDataListener( this );
        }

        public void stopListening( Tradable tradable )
        {
            tradable.removePriceListener( this );
            tradable.getLastTradedPrices().removeListDataListener( this );
        }


        public void priceChange(PriceEvent evt)
        {
            if ( priceChangeTrigger || intervalAddedTrigger )
            {
                priceChangeTrigger = false;
            }
            else
            {
                // The price is cloned so that currentLTP keeps this value even if the tradable
                // reuses its price object.
                currentLTP = getTradable().getPrice( 5, false ).getClone();

                auditPriceEvent();
                checkDistance();
            }
        }



        public void intervalAdded(ListDataEvent e)
        {
            if ( priceChangeTrigger || intervalAddedTrigger )
            {
                intervalAddedTrigger = false;
            }
            else
            {
                try
                {
                    checkTrigger();
                }
                catch ( OrderException ex )
                {
                    logger.error( "Order could not trigger", ex );
                }
            }
        }
        public void intervalRemoved(ListDataEvent e) {}
        public void contentsChanged(ListDataEvent e) {}
    }

    public String auditString()
    {
        StringBuffer buf = new StringBuffer(CoMAuditor.getConditionalOrderInfo(this));
        buf.append(CoMAuditor.getDelimiters());
        buf.append("Trailing Stop order is: ").append(CoMAuditor.getAdvancedOrderInformation( this )).append(CoMAuditor.getDelimiters());
        return buf.toString();

    }

    /**
     * Records each new child order info on this order as a CoOrderInfo and forwards every child
     * property event to this order's own listeners.
     */
    private class MarketOrderListener implements PropertyChangeListener
    {

        public void propertyChange(PropertyChangeEvent evt)
        {
            if ( evt.getPropertyName().equals( "orderInfo" ))
            {
                OrderInfo orderInfo = (OrderInfo)evt.getNewValue();
                addOrderInfo( new CoOrderInfo( orderInfo, orderInfo.getAmendableFields()));
            }
            getPropertyChangeSupport().firePropertyChange( evt.getPropertyName(),
                    evt.getOldValue(),
                    evt.getNewValue() );
        }
    }

    /**
     * Before the trigger there is no sequence number to report, so -1 is returned.
     */
    protected long[] getAllSequenceNumbersThatCouldBeUsed()
    {
        if ( market != null )
           return new long[]{ market.getOrderInfo().getSequence() };
        return new long[]{ -1L };
    }
}
