/*
 * Offers column filter actions on order state, shown as a popup selection. The workingStates flag
 * fixed at construction picks which states are offered: with true, the states
 * OrderInfo.isCompleted reports as not completed; with false, the completed ones. Each action is
 * named by a state description and toggles that description in the StatusFilter's set of filtered
 * states, which is then handed back to the MappedListModel. addFilterValue adds an order's own
 * state description, and an action that empties the set stores null instead, as clearFilter does.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.ListModel;
import javax.swing.table.TableModel;

/**
 * Filters orders by order status.
 *
 */
public class OrderStatusColFilterAction extends AbstractStatusColActionFilterFactory
{
  private boolean workingStates = false;

  public OrderStatusColFilterAction(boolean workingStates)
  {
    this.workingStates = workingStates;
  }

  public ColActionFilterFactory.FilterDisplay getFilterDisplay()
  {
    return ColActionFilterFactory.FilterDisplay.POPUP_FILTER_SELECTION;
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
    StatusFilter sf = (StatusFilter) filter;
    Set filtered = sf.getFilteredOrderStates();
    HashSet set = new HashSet();
    FilterAction cfa;
    // State codes run from 1 up to but not including maxNum, so code 0 is never offered.
    int maxNum = 27;
    // collect the descriptions of the states matching the working/completed selection
    for(int i = 1; i < maxNum ;i++)
      if(OrderInfo.isCompleted(i) != workingStates){
        set.add(OrderInfo.getStateDescription(i));
      }
    // The descriptions were gathered in a HashSet, so duplicates collapse and the actions come out
    // in hash order.
    List tmpList = new Vector();
    Iterator iter = set.iterator();
    while(iter.hasNext()){
      Object tmpOrderState = iter.next();
      cfa = new FilterAction((String) tmpOrderState, (MappedListModel) lm);
      // Marked when the description is already in the filtered set; a null set marks nothing.
      cfa.setBooleanValue(filtered != null && filtered.contains(tmpOrderState));
      tmpList.add(cfa);
    }
    BasicAction []actions = new BasicAction[tmpList.size()];
    return (BasicAction[]) tmpList.toArray(actions);
  }

	
  protected void clearFilter(MappedListModel mlm)
  {
    if(mlm == null)
      return;
    Filter filter = mlm.getFilter();
    if(!(filter instanceof StatusFilter))
      return;
    StatusFilter sf = (StatusFilter) filter;
    // Null is the cleared state; isFilteringActive also treats an empty set as inactive.
    sf.setFilteredOrderStates(null);
    mlm.setFilter(filter);
  }
	
  protected boolean isFilteringActive(MappedListModel mlm)
  {
    if(mlm == null)
      return false;
    Filter filter = mlm.getFilter();
    if(filter != null && filter instanceof StatusFilter){
      StatusFilter sf = (StatusFilter) filter;
      return sf.getFilteredOrderStates() != null && !sf.getFilteredOrderStates().isEmpty();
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
              Set filteredOrderedStates = statusFilter.getFilteredOrderStates();
              if(filteredOrderedStates == null) {
                  filteredOrderedStates = new HashSet();
              }
             int orderStatus = order.getOrderInfo().getOrderState();
             // The set holds state descriptions, not codes, so the order's state code is converted
             // first.
             filteredOrderedStates.add(OrderInfo.getStateDescription(orderStatus));
             statusFilter.setFilteredOrderStates((HashSet)filteredOrderedStates);
             mappedListModel.setFilter(statusFilter);
          }
      }

  }

  private class FilterAction extends BasicAction{
    MappedListModel mlm;
    FilterAction(String orderState, MappedListModel mlm){
      super(orderState);
      this.mlm = mlm;
    }
    public void actionPerformed(ActionEvent ae){
      Filter filter = mlm.getFilter();
      if(!(filter instanceof StatusFilter))
        return;
      HashSet filtered = ((StatusFilter) filter).getFilteredOrderStates();
      if(filtered == null)
        filtered = new HashSet();
      // The new selection is read from the event source, so this action must be fired by a
      // JCheckBox.
      if(((JCheckBox)ae.getSource()).isSelected())
        filtered.add(getValue(BasicAction.NAME));
      else
        filtered.remove(getValue(BasicAction.NAME));
      ((StatusFilter) filter).setFilteredOrderStates(filtered.isEmpty() ? null : filtered);
      mlm.setFilter(filter);
    }
    /**
     * Computed from the live filter instead of a stored flag, so the check follows changes made
     * elsewhere; it needs the list model's filter to be a StatusFilter.
     */
    public boolean getBooleanValue(){
      StatusFilter filter = (StatusFilter) mlm.getFilter();
      if(filter.getFilteredOrderStates() == null)
        return false;
      return filter.getFilteredOrderStates().contains(getValue(BasicAction.NAME));
    }
  }
}
