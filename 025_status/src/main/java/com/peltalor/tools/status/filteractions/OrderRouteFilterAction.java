/*
 * Offers column filter actions on the broker order route, shown as a popup selection dialog.
 * getColActions does not read the orders; it lists the distinct non-blank broker routes of the
 * trader accounts in the session's reference data, sorted, each marked when it is already in the
 * StatusFilter's route set. Toggling an action edits that set on the StatusFilter it was built
 * with, addFilterValue adds the route selected on an order's trader account, clearFilter clears
 * route filtering and isFilteringActive reports a non-empty set. Route actions are only offered
 * while the filter has no single selected route.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.tools.status.OrderRouteFilterOptionsDialog;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Filters orders on order route.
 *
 */
public class OrderRouteFilterAction extends AbstractStatusColActionFilterFactory
{
  public ColActionFilterFactory.FilterDisplay getFilterDisplay()
  {
    return ColActionFilterFactory.FilterDisplay.POPUP_FILTER_SELECTION;
  }

  public void displayFilterOptionsDialog(Grid grid, JComponent launchingComponent)
  {
    // The dialog needs a Frame owner; inside any other window, or with no window, nothing is
    // shown.
    Window parent = SwingUtilities.getWindowAncestor(grid);
    if (parent instanceof Frame)
    {
      TableModel tm = grid.getModel();
      if (tm== null || !(tm instanceof DefaultOrderTableModel))
        return;
      DefaultOrderTableModel dotm = (DefaultOrderTableModel)tm;
      // The list model is cast without a check, so this path needs a DefaultOrderTableModel backed
      // by a MappedListModel.
      MappedListModel mlm = (MappedListModel)dotm.getListModel();
      // The dialog gets freshly built actions and a clear action for the current grid model, so
      // their checks reflect the filter at the moment it opens.
      JDialog dialog = new OrderRouteFilterOptionsDialog(
          grid, (Frame)parent,
          getFilterTitle(),
          launchingComponent,
          mlm,
          getColActions(grid.getModel()),
          getClearFilterAction(grid.getModel())
      );
      dialog.setVisible(true);
    }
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
    List<FilterAction> tmpList = new Vector<FilterAction>();
    StatusFilter sf = (StatusFilter) filter;
    FilterAction cfa;
    String selectedOrderRoute = sf.getOrderRoute();
    // When the filter already holds one order route, no route actions are built and an empty array
    // is returned.
    if (selectedOrderRoute == null)
    {
      Set<String> filteredOrderRoutes = sf.getOrderRouteStrings();
      Set<String> listedOrderRoutes = new HashSet<String>();
      // Routes come from the session's trader accounts, so a route with no matching orders still
      // appears.
      ListModel traderAccounts = SessionContext.getSessionContext().getSession().getRefDataManager().getTraderAccounts();
      for (int i = 0 ; i < traderAccounts.getSize( ) ; i++) 
      { 
        TraderAccount traderAccount = (TraderAccount)traderAccounts.getElementAt(i);
        if ( traderAccount.hasBorkerOrderRoutes())
        {
          for (int cOrderRoute = 0; cOrderRoute < traderAccount.getBrokerOrderRoutesList().size(); cOrderRoute++)
          {
            String strOrderRoute = (String) traderAccount.getBrokerOrderRoutesList().get(cOrderRoute);
            // Null and whitespace-only route names are skipped before the duplicate check.
            if (strOrderRoute != null && strOrderRoute.trim().length() != 0 && listedOrderRoutes.add(strOrderRoute))
            {
              // The same route on several accounts produces a single action.
              cfa = new FilterAction(strOrderRoute, sf);
              cfa.setBooleanValue(filteredOrderRoutes != null && filteredOrderRoutes.contains(strOrderRoute));
              cfa.putValue("SwingSelectedKey",cfa.getBooleanValue());
              tmpList.add(cfa);
            }
          }
        }
      }
    }
    BasicAction []actions = tmpList.toArray(new BasicAction[tmpList.size()]);
    // Sorted by route name, so the menu order does not depend on the order of the accounts.
    Arrays.sort(actions, new FilterComparator());
    return  actions;
  }

	
  protected void clearFilter(MappedListModel mlm)
  {
    if(mlm != null){
      Filter filter = mlm.getFilter();
      if(filter instanceof StatusFilter){
        StatusFilter sf = (StatusFilter) filter;
        sf.clearOrderRouteFiltering();
        mlm.setFilter(filter);
      }
    }
  }
	
  protected boolean isFilteringActive(MappedListModel mlm)
  {
    boolean result = false;
    if(mlm != null){
      Filter filter = mlm.getFilter();
      if(filter instanceof StatusFilter){
        StatusFilter sf = (StatusFilter) filter;
        // A null set and an empty set both count as inactive.
        result = sf.getOrderRouteStrings() != null && !sf.getOrderRouteStrings().isEmpty();
      }
    }
    return result;
  }

  public void addFilterValue(TableModel tableModel, Order order)
  {
      if(tableModel instanceof DefaultOrderTableModel) {
          ListModel listModel = ((DefaultOrderTableModel)tableModel).getListModel();
          Filter filter = ((DefaultOrderTableModel)tableModel).getListFilter();
          if(listModel instanceof MappedListModel && filter instanceof StatusFilter) {
              MappedListModel mappedListModel = (MappedListModel) listModel;
              StatusFilter statusFilter = (StatusFilter) filter;
              Set<String> orderRoutesSet = statusFilter.getOrderRouteStrings();
              if(orderRoutesSet == null)
                orderRoutesSet = new HashSet<String>();
              // Adds the broker route currently selected on the order's trader account, keeping
              // the routes already in the set.
              orderRoutesSet.add(order.getOrderInfo().getTraderAccount().getSelectedBrokerOrderRoute());
              statusFilter.setOrderRouteStrings(orderRoutesSet);
              mappedListModel.setFilter(statusFilter);
          }
      }
  }

  private class FilterComparator implements Comparator<BasicAction>{
    public int compare(BasicAction o1, BasicAction o2) {
      if(!(o1 instanceof FilterAction && o2 instanceof FilterAction))
        return 0;
        // Actions of other types compare as equal; route actions compare by their route string.
        return ((FilterAction)o1).getOrderRoute().compareTo(((FilterAction)o2).getOrderRoute());
    }
  }

  private class FilterAction extends BasicAction{
    private String orderRoute;
    /**
     * The action edits this StatusFilter directly rather than reaching it through a list model.
     */
    private StatusFilter filter;
  
    FilterAction(String newOrderRoute, StatusFilter filter)
    {
      super(newOrderRoute);
      this.orderRoute = newOrderRoute;
      this.filter = filter;
    }

    public String getOrderRoute()
    {
      return orderRoute;
    }
  
    public void dispose()
    {
      orderRoute = null;
      filter = null;
    }

    public void actionPerformed(ActionEvent ae)
    {
      // True adds the route and false removes it; a missing set starts empty, and the result is
      // stored back even when it ends up empty.
      Set<String> filtered = this.filter.getOrderRouteStrings();
      if(filtered == null)
        filtered = new HashSet<String>();
      if(getBooleanValue())
        filtered.add(this.orderRoute);
      else
        filtered.remove(this.orderRoute);
      this.filter.setOrderRouteStrings(filtered);
    }
  }

}
