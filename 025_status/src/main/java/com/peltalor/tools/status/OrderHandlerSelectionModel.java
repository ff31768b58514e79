/*
 * Adapts a Swing ListSelectionModel onto an OrderHandler's selected orders. The selection is held
 * as a set of Order objects rather than row indices, and rows are turned into orders through the
 * table model. Mutators edit the set and push it to the handler as an array. Only the handler's
 * "selectedOrders" property change reloads the set, recomputes the min and max rows and notifies
 * ListSelectionListeners. A table model listener drops selected orders that the current
 * broker-intervention, completed or working filter rejects, and dispose detaches both listeners.
 */
package com.peltalor.tools.status;

import com.peltalor.api.BrokerInterventionManager;
import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.tools.status.model.ExternallySortedDefaultTableModel;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class OrderHandlerSelectionModel implements ListSelectionModel,Disposable
{
    
    private ExternallySortedDefaultTableModel   tableModel;
    private AbstractStatusOrderGrid             grid;
    private OrderHandler                        orderHandler;
    /**
     * Set by addToSelection to the two ends it was given, or through the setters; removing a
     * selection interval leaves them unchanged.
     */
    private int                                 anchorIndex          = -1,
                                                leadIndex            = -1;
    private EventListenerList                   listenerList         = new EventListenerList();
    private OrderHandlerListener                orderHandlerListener;
    private OrderTableModelListener             orderTableListener;
    private boolean                             adjusting;
    /**
     * Sentinels: min starts at MAX so any real row is smaller, and max starts at MIN (-1) so any
     * row is larger; getMinSelectionIndex maps MAX back to -1.
     */
    private static final int                    MIN                  = -1,
                                                MAX                  = 2147483647;
    /**
     * Cached bounds of the selected rows, recomputed only in propertyChange and only widened by
     * inserts in tableChanged; the mutators below never touch them.
     */
    private int                                 min                  = MAX,
                                                max                  = MIN;
    private StatusUtilHandler                   utilHandler;
    /**
     * Insertion-ordered, so the array pushed to the handler keeps the order in which orders were
     * loaded or added.
     */
    private Set<Order>                          selectedOrders       = new LinkedHashSet<Order>();
    
    public OrderHandlerSelectionModel(AbstractStatusOrderGrid grid,
        StatusUtilHandler utilHandler)
    {
        this.grid = grid;
        this.utilHandler = utilHandler;
        // The grid's model must be an ExternallySortedDefaultTableModel, since getOrder and
        // getRowIndexOf come from it; any other model throws ClassCastException here.
        tableModel = (ExternallySortedDefaultTableModel) grid.getModel();
        orderHandler = grid.getOrderHandler();
        // Each listener's constructor registers itself, so orderHandler and tableModel must
        // already be set before these two lines run.
        orderHandlerListener = new OrderHandlerListener();
        orderTableListener = new OrderTableModelListener();
        // Loads the handler's current selection; min and max stay at their sentinels until the
        // first property change or insert.
        updateSelectedOrdersFromOrderHandler();
    }
    
    /**
     * Detaches from the handler and the table model; after this the set no longer tracks either of
     * them.
     */
    public void dispose()
    {
        orderHandlerListener.dispose();
        orderTableListener.dispose();
    }
    
    private class OrderHandlerListener implements PropertyChangeListener
    {
        
        OrderHandlerListener()
        {
            orderHandler.addPropertyChangeListener("selectedOrders",
                this);
        }
        
        /**
         * Fires one event spanning the old and new bounds together. The old min is read from the
         * raw field and the old max before reloading, so rows 2..4 selected before and 6..7 after
         * give an event for 2..7, covering rows that lost and rows that gained selection.
         */
        public void propertyChange(PropertyChangeEvent evt)
        {
            int min = OrderHandlerSelectionModel.this.min;
            int max = getMaxSelectionIndex();
            updateSelectedOrdersFromOrderHandler();
            updateMinMaxSelection();
            min = Math.min(min, OrderHandlerSelectionModel.this.min);
            max = Math.max(max, getMaxSelectionIndex());
            fireValueChanged(min, max, false);
        }
        
        /**
         * Recomputes the bounds from scratch from each selected order's model row, skipping orders
         * the model returns no row for; with none found, min stays MAX and max stays -1. The
         * unqualified min and max below are the outer fields, since this class has none.
         */
        private void updateMinMaxSelection()
        {
            OrderHandlerSelectionModel.this.min = MAX;
            OrderHandlerSelectionModel.this.max = MIN;
            for(Order order : selectedOrders)
            {
                Integer rowIndex = tableModel.getRowIndexOf(order);
                if(rowIndex != null)
                {
                    max = Math.max(rowIndex, max);
                    min = Math.min(rowIndex, min);
                }
            }
        }
        
        public void dispose()
        {
            orderHandler.removePropertyChangeListener(
                "selectedOrders", this);
        }
    }
    
    private class OrderTableModelListener implements TableModelListener
    {
        
        OrderTableModelListener()
        {
            tableModel.addTableModelListener(this);
        }
        
        public void tableChanged(TableModelEvent e)
        {
            // On insert, scans from the first inserted row to the table's end and widens the
            // bounds to the view rows of selected orders; bounds are never narrowed here.
            if(e.getType() == TableModelEvent.INSERT)
            {
                for(int i = e.getFirstRow(); i < tableModel.getRowCount(); ++i)
                {
                    Order order = tableModel.getOrder(i);
                    int row = grid.modelRowToViewRow(i);
                    if(selectedOrders.contains(order))
                    {
                        if(min > row)
                        {
                            min = row;
                        }
                        if(max < row)
                        {
                            max = row;
                        }
                    }
                }
            }
            // For every event type, each selected order is checked against the filter for its
            // category, and rejected ones are collected for removal.
            ArrayList<Order> ordersToRemove = new ArrayList<Order>();
            BrokerInterventionManager biMgr = SessionContext.getSessionContext()
                .getSession().getBrokerInterventionManager();
            for(Order order : selectedOrders)
            {
                // Pending broker intervention is tested before completion, so a completed order
                // awaiting intervention is judged only by the broker intervention filter; with no
                // manager, every order falls through to the completed or working test.
                if(biMgr != null && biMgr.isPendingBrokerIntervention(order))
                {
                    if(!utilHandler.getBrokerInterventionFilter()
                        .accepts(order))
                    {
                        ordersToRemove.add(order);
                    }
                }
                else if(order.getOrderInfo().isCompleted())
                {
                    if(!utilHandler.getCompletedFilter().accepts(order))
                    {
                        ordersToRemove.add(order);
                    }
                }
                else
                {
                    if(!utilHandler.getWorkingFilter().accepts(order))
                    {
                        ordersToRemove.add(order);
                    }
                }
            }
            // Pushes after a removal, and again whenever the set is still non-empty; an empty set
            // with nothing removed sends nothing to the handler.
            if(ordersToRemove.size() > 0)
            {
                selectedOrders.removeAll(ordersToRemove);
                updateOrderHandlerFromSelectedOrders();
            }
            if(!selectedOrders.isEmpty())
            {
                updateOrderHandlerFromSelectedOrders();
            }
        }
        
        public void dispose()
        {
            tableModel.removeTableModelListener(this);
        }
    }
    
    private Set<Order> getSelectedOrders()
    {
        return selectedOrders;
    }
    
    /**
     * Replaces the whole set with the handler's array, in that array's order; a null array leaves
     * the set empty, and duplicates collapse to one entry.
     */
    private void updateSelectedOrdersFromOrderHandler()
    {
        selectedOrders.clear();
        if(orderHandler.getSelectedOrders() != null)
        {
            selectedOrders.addAll(Arrays.asList(orderHandler.getSelectedOrders()));
        }
    }
    
    /**
     * Copies the set in iteration order into a new array; an empty set sends a zero-length array,
     * not null.
     */
    private void updateOrderHandlerFromSelectedOrders()
    {
        int index = 0;
        Order[] orderArray = new Order[selectedOrders.size()];
        for(Order order : selectedOrders)
        {
            orderArray[index++] = order;
        }
        orderHandler.setSelectedOrders(orderArray);
    }
    
    public void addSelectionInterval(int index0, int index1)
    {
        addToSelection(index0, index1);
        updateOrderHandlerFromSelectedOrders();
    }
    
    /**
     * Indices are model rows passed to tableModel.getOrder, walked inclusively whichever end is
     * larger. Each added order evicts its direct parent and direct children, and later rows in the
     * range win: a parent at row 3 and its child at row 4 leave only the child selected.
     */
    private void addToSelection(int index0, int index1)
    {
        anchorIndex = index0;
        leadIndex = index1;
        for(int i = Math.min(index0, index1); i <= Math.max(index0, index1); ++i)
        {
            Order order = tableModel.getOrder(i);
            Order parent = order.getParentOrder();
            if(parent != null && selectedOrders.contains(parent))
            {
                selectedOrders.remove(parent);
            }
            List<Order> children = order.getSubObjects();
            if(children != null)
            {
                for(Order child : children)
                {
                    selectedOrders.remove(child);
                }
            }
            selectedOrders.add(order);
        }
    }
    
    /**
     * Walks from index0 up to index1 only, so a reversed pair removes nothing; the handler is
     * updated only if some order was actually in the set.
     */
    public void removeSelectionInterval(int index0, int index1)
    {
        boolean needsSetting = false;
        for(int i = index0; i <= index1; ++i)
        {
            Order order = tableModel.getOrder(i);
            if(selectedOrders.remove(order))
            {
                needsSetting = true;
            }
        }
        if(needsSetting)
        {
            updateOrderHandlerFromSelectedOrders();
        }
    }
    
    public int getMinSelectionIndex()
    {
        return min == MAX ? -1 : min;
    }
    
    /**
     * Returns -1 when nothing was found, because max starts at MIN and is reset to it.
     */
    public int getMaxSelectionIndex()
    {
        return max;
    }
    
    /**
     * Membership is tested by Order, so the answer follows the order rather than a stored row
     * number.
     */
    public boolean isSelectedIndex(int index)
    {
        Order order = tableModel.getOrder(index);
        return selectedOrders.contains(order);
    }
    
    public int getAnchorSelectionIndex()
    {
        return anchorIndex;
    }
    
    public void setAnchorSelectionIndex(int index)
    {
        anchorIndex = index;
    }
    
    public int getLeadSelectionIndex()
    {
        return leadIndex;
    }
    
    public void setLeadSelectionIndex(int index)
    {
        leadIndex = index;
    }
    
    public void clearSelection()
    {
        selectedOrders.clear();
        updateOrderHandlerFromSelectedOrders();
    }
    
    public boolean isSelectionEmpty()
    {
        return selectedOrders.isEmpty();
    }
    
    /**
     * Does nothing; membership is by Order, so rows shifting need no index bookkeeping for
     * isSelectedIndex.
     */
    public void insertIndexInterval(int index, int length, boolean before)
    {
    }
    
    public void removeIndexInterval(int index0, int index1)
    {
    }
    
    /**
     * Only stored; events fired from propertyChange always pass false.
     */
    public void setValueIsAdjusting(boolean valueIsAdjusting)
    {
        adjusting = valueIsAdjusting;
    }
    
    public boolean getValueIsAdjusting()
    {
        return adjusting;
    }
    
    /**
     * Ignored; this model always reports multiple-interval selection.
     */
    public void setSelectionMode(int selectionMode)
    {
    }
    public int getSelectionMode()
    {
        return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
    }
    
    public void addListSelectionListener(ListSelectionListener l)
    {
        listenerList.add(ListSelectionListener.class, l);
    }
    
    public void removeListSelectionListener(ListSelectionListener l)
    {
        listenerList.remove(ListSelectionListener.class, l);
    }
    
    /**
     * Walks EventListenerList's type/listener pairs from the end, builds the event lazily on the
     * first match, and hands that one instance to every ListSelectionListener.
     */
    protected void fireValueChanged(int firstIndex, int lastIndex,
        boolean isAdjusting)
    {
        Object[] listeners = listenerList.getListenerList();
        ListSelectionEvent e = null;
        
        for(int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if(listeners[i] == ListSelectionListener.class)
            {
                if(e == null)
                {
                    e = new ListSelectionEvent(this, firstIndex, lastIndex,
                        isAdjusting);
                }
                ((ListSelectionListener) listeners[i + 1])
                    .valueChanged(e);
            }
        }
    }
    
    /**
     * Clears first so the range replaces the selection, then pushes to the handler once.
     */
    public void setSelectionInterval(int index0, int index1)
    {
        selectedOrders.clear();
        addToSelection(index0, index1);
        updateOrderHandlerFromSelectedOrders();
    }
}
