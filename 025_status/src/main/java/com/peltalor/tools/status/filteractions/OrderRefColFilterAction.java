/*
 * Offers column filter actions on an order reference, where isRef picks the ordinary reference
 * when true and the big reference when false. getColActions maps each order's reference through
 * the StatusFilter's getFilterValue, keeps the distinct results and marks those already in the
 * matching reference list; the actions come back in hash-set order, not sorted. Toggling an
 * action, or calling addFilterValue, adds the value through addOrderRef or addOrderRef2 and then
 * hands the filter back to the MappedListModel, while clearFilter sets the matching list to null.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

/**
 * Filters order by order reference 1) or order reference 2).
 *
 */
public class OrderRefColFilterAction extends AbstractStatusColActionFilterFactory
{
  private boolean isRef = true;

  /**
   *
   * @param isRef if true filters order reference 1) else order reference 2)
   */
  public OrderRefColFilterAction(boolean isRef)
  {
    this.isRef = isRef;
  }

  /**
   * By default filters order reference 1)
   */
  public OrderRefColFilterAction()
  {
    isRef = true;
  }

  public BasicAction[] getColActions(TableModel tm)
  {
    if(tm == null || !(tm instanceof DefaultOrderTableModel))
      return new BasicAction[0];
    DefaultOrderTableModel dotm = (DefaultOrderTableModel)tm;
    Filter filter = dotm.getListFilter();
    ListModel lm = dotm.getListModel();
    if(!(filter instanceof StatusFilter) || !(lm instanceof MappedListModel))
      return new BasicAction[0];
    List<String> list = null;
    HashSet<String> set = new HashSet<String>();
    StatusFilter sf = (StatusFilter) filter;
    String tmpOrderRef;
    // Every order is read from the model wrapped by the MappedListModel, and the set collapses
    // references that map to the same filter value.
    int size = ((MappedListModel)lm).getModel().getSize();
    for(int i =0;i<size;i++)
    {
      if (isRef)
      {
        tmpOrderRef = ((Order)((MappedListModel)lm).getModel().getElementAt(i)).getOrderInfo().getReference();
        // list is the StatusFilter's current selection for the chosen reference; it stays null
        // when there are no orders, which also leaves no actions to mark.
        list = sf.getOrderRefStrings();
        set.add(sf.getFilterValue(tmpOrderRef));
      }
      else
      {
        tmpOrderRef = ((Order)((MappedListModel)lm).getModel().getElementAt(i)).getOrderInfo().getBigReference();
        list = sf.getOrderRef2Strings();
        set.add(sf.getFilterValue(tmpOrderRef));
      }
    }
    List<BasicAction> tmpList = new Vector<BasicAction>();
    FilterAction cfa = null;
    Iterator<String> iter = set.iterator();
    while(iter.hasNext())
    {
      tmpOrderRef = iter.next();
      // Only the reference-2 case passes isRef, because the two-argument constructor keeps the
      // inner default of true.
      if (isRef)
        cfa = new FilterAction(tmpOrderRef, (MappedListModel) lm);
      else
        cfa = new FilterAction(tmpOrderRef, (MappedListModel) lm, isRef);
      cfa.setBooleanValue(list != null && list.contains(tmpOrderRef));
      tmpList.add(cfa);
    }
    BasicAction []actions = new BasicAction[tmpList.size()];
    return tmpList.toArray(actions);
  }

  protected void clearFilter(MappedListModel mlm)
  {
    if(mlm == null)
      return;
    Filter filter = mlm.getFilter();
    if(!(filter instanceof StatusFilter))
      return;
    StatusFilter sf = (StatusFilter) filter;
    // Null, not an empty list, is the cleared state that isFilteringActive checks for.
    if (isRef)
      sf.setOrderRefStrings(null);
    else
      sf.setOrderRef2Strings(null);
    mlm.setFilter(filter);
  }

	
  protected boolean isFilteringActive(MappedListModel mlm)
  {
    if(mlm == null)
      return false;
    Filter filter = mlm.getFilter();
    if(filter != null && filter instanceof StatusFilter)
    {
      StatusFilter sf = (StatusFilter) filter;
      // Any non-null list counts as active, including an empty one.
      return isRef ? (sf.getOrderRefStrings() !=null) :
             (sf.getOrderRef2Strings() != null);
    }
    return false;
  }

  public void addFilterValue(TableModel tableModel, Order order)
  {
      if(tableModel instanceof DefaultOrderTableModel) {
          ListModel listModel = ((DefaultOrderTableModel)tableModel).getListModel();
          Filter filter = ((DefaultOrderTableModel)tableModel).getListFilter();
          if(listModel instanceof MappedListModel && filter instanceof StatusFilter) {
              MappedListModel mappedListModel = (MappedListModel) listModel;
              StatusFilter statusFilter = (StatusFilter) filter;
              // The false flag is what a selected action passes in actionPerformed, so this has
              // the same effect as ticking the order's value.
              if (isRef)
                statusFilter.addOrderRef(statusFilter.getFilterValue(order.getOrderInfo().getReference()), false);
              else
                statusFilter.addOrderRef2(statusFilter.getFilterValue(order.getOrderInfo().getBigReference()), false);
              mappedListModel.setFilter(statusFilter);
          }
      }
  }

  private class FilterAction extends BasicAction
  {
    private String orderRef;
    private MappedListModel mlm;
    /**
     * Shadows the outer isRef; each action carries its own copy, so the reference it edits is
     * fixed when it is built.
     */
    boolean isRef = true;
    FilterAction(String orderRef, MappedListModel mlm)
    {
      super(orderRef);
      this.orderRef = orderRef;
      this.mlm      = mlm;
    }
    
    FilterAction(String orderRef2, MappedListModel mlm, boolean isRef)
    {
      super(orderRef2);
      this.orderRef = orderRef2;
      this.mlm      = mlm;
      this.isRef    = isRef;
    }

    /**
     * Releases the reference value and the list model held by the action.
     */
    public void dispose()
    {
      orderRef = null;
      mlm = null;
    }
    
    public void actionPerformed(ActionEvent ae)
    {
      Filter filter = mlm.getFilter();
      if(filter instanceof StatusFilter)
      {
        // The flag passed is the negation of the action's boolean value, and the value goes
        // through getFilterValue again, so the same mapping applies as when the action was built.
        if (isRef)
          ((StatusFilter) filter).addOrderRef(((StatusFilter) filter).getFilterValue(orderRef), !getBooleanValue());
        else
          ((StatusFilter) filter).addOrderRef2(((StatusFilter) filter).getFilterValue(orderRef), !getBooleanValue());
        mlm.setFilter(filter); 
      }
    }
  }
}
