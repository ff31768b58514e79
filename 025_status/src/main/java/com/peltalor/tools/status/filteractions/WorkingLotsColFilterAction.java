/*
 * Handles filtering by working lots and offers no column actions. The filter value is set only by
 * addFilterValue, which copies one order's working lots into the StatusFilter and passes the
 * filter back to the list model. clearFilter resets the value to null, and isFilteringActive
 * treats any non-null value as active.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

/**
 * Responsible for filtering the working lots column of an order display table
 */
public class WorkingLotsColFilterAction extends
		AbstractStatusColActionFilterFactory {
	
	public WorkingLotsColFilterAction() {
		super();
	}

	public BasicAction[] getColActions(TableModel tableModel) {
		return new BasicAction[0];
	}
	
	protected void clearFilter(MappedListModel listModel) {
		if (listModel != null) {
			Filter filter = listModel.getFilter();
			
			if (filter instanceof StatusFilter) {
				StatusFilter statusFilter = (StatusFilter) filter;
				statusFilter.setWorkingLots( null );
				listModel.setFilter(filter);
			}
		}
	}

	protected boolean isFilteringActive(MappedListModel listModel) {
		boolean result = false;
		if (listModel != null) {
			Filter filter = listModel.getFilter();
	
			if (filter instanceof StatusFilter) {
				StatusFilter statusFilter = (StatusFilter) filter;
				// Any non-null value counts as active, including zero.
				result = statusFilter.getWorkingLots() != null;
			}
		}
		return result;
	}

	public void addFilterValue(TableModel tableModel, Order order) {
		// The cast below relies on a non-null status filter coming only from a
		// DefaultOrderTableModel.
		StatusFilter statusFilter = getStatusFilter( tableModel );

		if ( statusFilter != null ) {
			ListModel listModel =  ((DefaultOrderTableModel)tableModel).getListModel();			
			if (listModel instanceof MappedListModel) {
				
				MappedListModel mappedListModel = (MappedListModel) listModel;
				statusFilter.setWorkingLots( order.getOrderInfo().getWorkingLots() );
				mappedListModel.setFilter(statusFilter);
			}
		}
	}
}
