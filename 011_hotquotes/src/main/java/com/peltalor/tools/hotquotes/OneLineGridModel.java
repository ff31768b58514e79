/*
 * Extends the tradable table model with per-account position and order columns for a one-line
 * grid. An OrderHandler set through setOrderHandler supplies the selected account. The model
 * registers for that handler's "selectedAccount" property and as a trader position listener on
 * each row's tradable for that account. When the account changes, propertyChange moves those
 * position listeners to the new account; entryAdded and entryRemoved attach and detach them as
 * rows come and go, and positionChanged repaints the row of the tradable whose position moved.
 * getValueAt answers the order-state, net-position and working buy/sell columns from the
 * TraderPosition and hands every other column to the superclass.
 */
package com.peltalor.tools.hotquotes;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderPositionEntry;
import com.peltalor.api.OrderType;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.api.TraderPositionEvent;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.tools.hotquotes.model.DefaultTradableTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.ListModel;

public class OneLineGridModel extends DefaultTradableTableModel implements PropertyChangeListener
{
    // Localized messages
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    
    public OneLineGridModel(ListModel listModel)
    {
        super(listModel);
    }
    
    /**
     * Does nothing when the same handler is passed again. removeAllListeners runs only when the
     * new handler is non-null, before the swap. The new handler then gets this model as its
     * "selectedAccount" listener, which is how later account changes reach propertyChange.
     */
    public void setOrderHandler(OrderHandler orderHandler)
    {
        if(this.orderHandler != orderHandler)
        {
            if(orderHandler != null)
            {
                removeAllListeners();
            }

            this.orderHandler = orderHandler;
            
            if(this.orderHandler != null)
            {
                this.orderHandler.addPropertyChangeListener("selectedAccount", this);
            }
        }
    }
    
    
    /**
     * Registers this model as position listener on the tradable of each row, for the account
     * selected now; without a handler or a selected account it does nothing. stopPositionListening
     * undoes this and must see the same selected account to remove the same registrations.
     */
    public void startPositionListening()
    {
        if(orderHandler == null || orderHandler.getSelectedAccount() == null)
        {
            return;
        }
        
        for(int t = 0; t < getRowCount(); t++)
        {
            Tradable trad = getTradable(t);
            if(trad != null)
            {
                trad.addTraderPositionListener(orderHandler.getSelectedAccount(), this);
            }
        }
    }
    
    
    public void stopPositionListening()
    {
        if(orderHandler == null || orderHandler.getSelectedAccount() == null)
        {
            return;
        }
        
        for(int t = 0; t < getRowCount(); t++)
        {
            Tradable trad = getTradable(t);
            if(trad != null)
            {
                trad.removeTraderPositionListener(orderHandler.getSelectedAccount(), this);
            }
        }
    }

    
    /**
     * A change to a null account returns before super.propertyChange, so the superclass never sees
     * that event. Every other event, and every change to a non-null account, is passed on.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        String name = e.getPropertyName();
        
        if(name.equals("selectedAccount"))
        {
            if(e.getNewValue() == null)
            {
                return;
            }
        
            // Move the position listeners from the old account to the new one
            for(int t = 0; t < getRowCount(); t++)
            {
                Tradable trad = getTradable(t);
                if(trad != null)
                {
                    // The old value may be null when no account was selected before; it is passed
                    // to removeTraderPositionListener as is.
                    trad.removeTraderPositionListener((TraderAccount) e.getOldValue(), this);
                    trad.addTraderPositionListener((TraderAccount) e.getNewValue(), this);
                }
            }
        }

        super.propertyChange(e);
    }
    
    
    public Object getValueAt(int row, int column)
    {
        Tradable tradable = getTradable(row);
        // Rows with no tradable, or whose tradable canDisplayNonaggregate rejects, show empty in
        // every column.
        if(tradable == null || !canDisplayNonaggregate(tradable))
        {
            return null;
        }
            
        if(column == ORDER_STATE)
        {
            TraderAccount account = selectedAccount();
            if(account == null)
            {
                return bundle.getString("WorkingAndFilled");
            }
            
            TraderPosition position = tradable.getTraderPosition(account);
            if(position == null)
            {
                return bundle.getString("WorkingAndFilled");
            }

            // With 5 lots bought, 2 sold, 4 working buys and 1 working sell, fills is 3 and
            // working is 3, giving the Working text, 3, the Filled text, 3.
            int fills = position.getBoughtLots() - position.getSoldLots();
            int working = position.getWorkingBuys() - position.getWorkingSells();

            return new StringBuffer().append(bundle.getString("Working")).append(working).
                append(bundle.getString("Filled")).append(fills).toString();
        }
        else if(column == NET_POSITION)
        {
            TraderAccount account = selectedAccount();
            if(account == null || tradable == null)
            {
                return null;
            }
            
            TraderPosition position = tradable.getTraderPosition(account);
            if(position == null)
            {
                return null;
            }

            int fills = position.getBoughtLots() - position.getSoldLots();
            // A long position gets an explicit plus sign: 3 becomes "+3", while -2 and 0 stay "-2"
            // and "0".
            if(fills > 0)
            {
                return "+" + fills;
            }
            
            return Integer.toString(fills);
        }
        else if(column == WORKING_BUY_ORDERS)
        {
            // The drilldown index picks which working order to show: 0 is the best-priced order on
            // that side, 1 the next, and so on.
            return getOrder(selectedAccount(), tradable, getDrilldownIndex(row), true);
        }
        else if(column == WORKING_SELL_ORDERS)
        {
            return getOrder(selectedAccount(), tradable, getDrilldownIndex(row), false);
        }
        else
        {
            return super.getValueAt(row, column);
        }
    }
    
    
    // Orders by price (best first for each side), then by sequence
    public class OrderComparator<T extends Order> implements Comparator<T>
    {
        /**
         * Unequal prices sort ascending, then flip when o1 is a buy, so buys run highest price
         * first and sells lowest first. Equal prices fall back to sequence, lower first; the
         * result is never 0, so the TreeSet treats no two orders as equal. The side is read from
         * o1 only, which works because getOrder fills the set with one side at a time.
         */
        public int compare(T o1, T o2)
        {
            OrderInfo info1 = o1.getOrderInfo();
            OrderInfo info2 = o2.getOrderInfo();
            
            int result = info1.getPrice().compareTo(info2.getPrice());
            if(result == 0)
            {
                result = info1.getSequence() > info2.getSequence() ? 1 : -1;
            }
            else if(o1.getBuySell() == BuySell.BUY)
            {
                result = result * -1;
            }
            
            return result;
        }
    }
    
    /**
     * Reused by every getOrder call and cleared at its start, so it only holds the orders of the
     * latest call.
     */
    private TreeSet<Order> sortedOrders = new TreeSet<Order>(new OrderComparator<Order>());
    
    /**
     * Returns null with no account, tradable or position, or when fewer than depth+1 orders pass
     * the filter.
     */
    private Order getOrder(TraderAccount account, Tradable tradable, int depth, boolean bid)
    {
        sortedOrders.clear();
        if(account != null && tradable != null)
        {
            TraderPosition position = tradable.getTraderPosition(account);
            if(position == null)
            {
                return null;
            }
            else
            {
                final Iterator<OrderPositionEntry> orderPositions = position.getTAGPosition().getOrderPositionEntries();
                for(Iterator<OrderPositionEntry> iter = orderPositions; iter.hasNext();)
                {
                    OrderPositionEntry positionEntry = iter.next();
                    // Skips entries with nothing working on the requested side.
                    if((bid && positionEntry.getWorkingBuys() != 0) || (!bid && positionEntry.getWorkingSells() != 0))
                    {
                        final ListModel orders = positionEntry.getOrders();
                        final int size = orders.getSize();
                        for(int i = 0; i < size; i++)
                        {
                            Order order = (Order) orders.getElementAt(i);
                            OrderInfo oInfo = order.getOrderInfo();
                            OrderType oType = oInfo.getOrderType();
                            // Falls back to the order's own type when the order info has none;
                            // orders with no type at all are dropped below.
                            if(oType == null)
                            {
                                oType = order.getOrderType();
                            }
                            
                            // Keeps only orders with working lots that are not stops, that are
                            // either not real-synthetic or already triggered, and whose side
                            // matches bid.
                            if(oType != null && oInfo.getWorkingLots() > 0 && !oType.isStop() && ((!oType.isRealSynthetic()) || order.getOrderInfo().isTriggered()) && (bid && order.getBuySell() == BuySell.BUY || !bid && order.getBuySell() == BuySell.SELL))
                            {
                                sortedOrders.add(order);
                            }
                        }
                    }
                }
                Order order = null;
                // Walks depth steps into the sorted set. With three orders and depth 1, the first
                // is skipped and the second returned; depth 3 fails this size check and returns
                // null; a depth of 0 or below returns the first order.
                if(sortedOrders.size() > depth)
                {
                    for(Iterator<Order> iter = sortedOrders.iterator(); iter.hasNext();)
                    {
                        if(depth <= 0)
                        {
                            order = iter.next();
                            break;
                        }
                    
                        iter.next();
                        depth--;
                    }
                }
                return order;
            }
        }
        
        return null;
    }
    
    
    public void positionChanged(TraderPositionEvent evt)
    {
        Tradable tradable = evt.getTradable();
        // Scans rowMap for the first row holding the event's tradable, by identity, and repaints
        // only that row; later rows with the same tradable are not refreshed.
        int s = rowMap.size();
        for(int i = 0; i < s; i++)
        {
            AbstractCompoundObjectTableModel.TableRowEntry entry = (AbstractCompoundObjectTableModel.TableRowEntry) rowMap.get(i);
            if(entry.getObject() == tradable)
            {
                fireTableRowsUpdated(i, i);
                break;
            }
        }
    }
    
    
    protected void entryAdded(Object object)
    {
        // The superclass adds the row first; then the new tradable's position is watched for the
        // selected account, if any.
        super.entryAdded(object);
        
        if(object instanceof Tradable && orderHandler != null)
        {
            TraderAccount account = orderHandler.getSelectedAccount();
            if(account != null)
            {
                ((Tradable)object).addTraderPositionListener(account, this);
            }
        }
    }
    

    protected void entryRemoved(Object object)
    {
        super.entryRemoved(object);

        // Detaches the position listener for whichever account is selected now, which may be null
        // here.
        if(object instanceof Tradable && orderHandler != null)
        {
            ((Tradable)object).removeTraderPositionListener(orderHandler.getSelectedAccount(), this);
        }
    }

    /** The order handler's selected account, or null while there is no order handler. */
    private TraderAccount selectedAccount()
    {
        return orderHandler == null ? null : orderHandler.getSelectedAccount();
    }
}
