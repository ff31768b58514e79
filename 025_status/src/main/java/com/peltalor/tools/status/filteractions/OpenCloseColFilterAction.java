/*
 * Builds the column filter menu for the open/close value of orders. getColActions scans the orders
 * held by the table's MappedListModel, makes one toggle action per distinct value and marks those
 * already in the StatusFilter's open/close set. Toggling an action, or calling addFilterValue for
 * an order, adds or removes that value in the shared StatusFilter and hands the filter back to the
 * list model; clearFilter empties the set and isFilteringActive reports whether it holds anything.
 * The public paths need a DefaultOrderTableModel whose list filter is a StatusFilter and whose
 * list model is a MappedListModel.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

/**
 * Filters orders on opening or closing orders.
 *
 */
public class OpenCloseColFilterAction extends AbstractStatusColActionFilterFactory
{
  public BasicAction[] getColActions(TableModel tm)
  {
    // Null or any other kind of table model yields an empty array, so the column shows no filter
    // entries.
    if(tm == null || !(tm instanceof DefaultOrderTableModel))
      return new BasicAction[0];
    DefaultOrderTableModel dotm = (DefaultOrderTableModel)tm;
    Filter filter = dotm.getListFilter();
    ListModel lm = dotm.getListModel();
    if(!(filter instanceof StatusFilter) || !(lm instanceof MappedListModel))
      return new BasicAction[0];
    List<FilterAction> tmpList = new Vector<FilterAction>();
    StatusFilter sf = (StatusFilter) filter;
    Set<String> tmpNames = new HashSet<String>();
    Set<String> openCloseStrings = sf.getOpenCloseStrings();
    FilterAction cfa;
    // Walks the model wrapped by the MappedListModel; tmpNames keeps one action per value, so
    // orders valued "O", "C", "O" give two actions.
    for (int i=0; i<((MappedListModel)lm).getModel().getSize(); i++) {
      Order order = (Order)((MappedListModel)lm).getModel().getElementAt(i);
      String openCloseValue = order.getOrderInfo().getOpenCloseValue();;
      if(!tmpNames.contains(openCloseValue)){
        tmpNames.add(openCloseValue);
        cfa = new FilterAction(openCloseValue, (MappedListModel) lm);
        cfa.setBooleanValue(openCloseStrings.contains(openCloseValue));
        // SwingSelectedKey is the key Swing toggle components read for their selected state, so
        // the menu item shows the same check as the boolean value.
        cfa.putValue("SwingSelectedKey",cfa.getBooleanValue());
        tmpList.add(cfa);
      }      
    }
    BasicAction []actions = tmpList.toArray(new BasicAction[tmpList.size()]);
    // Sorting by name gives a fixed order; with the example above the result is "C" then "O".
    Arrays.sort(actions, new FilterComparator());
    return  actions;
  }

	
  protected void clearFilter(MappedListModel listModel)
  {
    if(listModel != null){
      Filter filter = listModel.getFilter();
      if(filter instanceof StatusFilter){
        StatusFilter statusFilter = (StatusFilter) filter;
         statusFilter.clearOpenCloseFiltering();
        // Setting the mutated filter again hands it back to the list model so the cleared
        // criterion takes effect.
        listModel.setFilter(filter);
      }
    }
  }
	
  protected boolean isFilteringActive(MappedListModel listModel)
  {
    boolean result = false;
    if(listModel != null){
      Filter filter = listModel.getFilter();
      if(filter instanceof StatusFilter){
        StatusFilter statusFilter = (StatusFilter) filter;
        // Active as soon as the open/close set holds at least one value.
        result = statusFilter.getOpenCloseStrings().size() > 0;
      }
    }
    return result;
  }

  public void addFilterValue(TableModel tableModel, Order order)
  {
      StatusFilter statusFilter = getStatusFilter(tableModel);
      if (statusFilter != null)
      {
          ListModel listModel = ((DefaultOrderTableModel)tableModel).getListModel();
          if(listModel instanceof MappedListModel){
              MappedListModel mappedListModel = (MappedListModel) listModel;

              Set openCloseStrings = statusFilter.getOpenCloseStrings();
              String openCloseValue = order.getOrderInfo().getOpenCloseValue();
              // The order's value joins the current set, so earlier selections stay and a value
              // already present changes nothing.
              openCloseStrings.add(openCloseValue);
              statusFilter.setOpenCloseStrings(openCloseStrings);
              mappedListModel.setFilter(statusFilter);
          }
      }
  }

  private class FilterComparator implements Comparator<BasicAction>{
    public int compare(BasicAction o1, BasicAction o2) {
      // Actions of other types compare as equal, leaving their relative order to the sort.
      if(!(o1 instanceof FilterAction && o2 instanceof FilterAction))
        return 0;
        String name1 = (String) ((FilterAction)o1).getValue(BasicAction.NAME);
        String name2 = (String) ((FilterAction)o2).getValue(BasicAction.NAME);
        return name1.compareTo(name2);
    }
  }

  private class FilterAction extends BasicAction{
    private MappedListModel listModel;
    FilterAction(String newOpenClsoe, MappedListModel listModel)
    {
      super(newOpenClsoe);
      this.listModel = listModel;
    }

    public void actionPerformed(ActionEvent ae)
    {
      Filter filter = listModel.getFilter();
      if(!(filter instanceof StatusFilter))
        return;
      Set filtered = ((StatusFilter) filter).getOpenCloseStrings();
      if(filtered == null)
        filtered = new HashSet();
      // The action's boolean value decides the direction: true adds its name to the set, false
      // removes it, and a missing set starts empty.
      if(getBooleanValue())
        filtered.add(getValue(BasicAction.NAME));
      else
        filtered.remove(getValue(BasicAction.NAME));
      ((StatusFilter) filter).setOpenCloseStrings(filtered);
      listModel.setFilter(filter);
    }
  }

}
