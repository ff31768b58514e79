package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import javax.swing.table.TableModel;

/**
 * Filter orders to include only the order specified by an order id.
 * The actions do nothing since the filtering is hard-wired for an order id.
 *
 */
public class OrderIdColFilterAction extends AbstractStatusColActionFilterFactory
{
  /**
   * The order id filter is set elsewhere, so this column offers no selectable values.
   */
  public BasicAction[] getColActions(TableModel tm)
  {
    return new BasicAction[0];
	}

	
	protected void clearFilter(MappedListModel listModel)
	{
		if(listModel != null)
		{
			Filter filter = listModel.getFilter();
			if(filter instanceof StatusFilter)
			{
				StatusFilter statusFilter = (StatusFilter) filter;
				// A null order id is what isFilteringActive reads as "not filtering", so clearing
				// sets it back to null.
				statusFilter.setOrderId(null);
				listModel.setFilter(filter);
			}
		}
	}
	
	protected boolean isFilteringActive(MappedListModel listModel)
	{
		boolean result = false;
		if(listModel != null)
		{
			Filter filter = listModel.getFilter();
			if(filter instanceof StatusFilter)
			{
				StatusFilter statusFilter = (StatusFilter) filter;
				result = statusFilter.getOrderId() != null;
			}
		}
		return result;
	}

  /**
   * Intentionally empty: the order id filter is not built from individual orders.
   */
  public void addFilterValue(TableModel tableModel, Order order)
  {
  }
}
