/*
 * Filters orders by average price. No per-value checkboxes are offered, so a price is set only by
 * addFilterValue, which copies an order's getAveragePrice(true) into the StatusFilter. clearFilter
 * resets it to null, and the filter counts as active whenever the stored price is non-null.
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

public class AveragePriceColFilterAction extends AbstractStatusColActionFilterFactory {

	/**
	 * No value actions, so the options dialog lists only the clear action for this column.
	 */
	public BasicAction[] getColActions(TableModel tableModel) {
		return new BasicAction[0];
	}

	protected void clearFilter(MappedListModel listModel) {
		if (listModel != null) {
			Filter filter = listModel.getFilter();
			if (filter instanceof StatusFilter) {
				StatusFilter statusFilter = (StatusFilter)filter;
				statusFilter.setAveragePrice(null);
				listModel.setFilter(filter);
			}
		}
	}

	protected boolean isFilteringActive(MappedListModel listModel) {
		boolean result = false;
		if (listModel != null) {
			Filter filter = listModel.getFilter();
			if (filter instanceof StatusFilter) {
				StatusFilter statusFilter = (StatusFilter)filter;
				result = (statusFilter.getAveragePrice() != null);
			}
		}
		return result;
	}

	/**
	 * getStatusFilter returns non-null only for a DefaultOrderTableModel, which keeps the cast on
	 * the next line from failing.
	 */
	public void addFilterValue(TableModel tableModel, Order order) {
		StatusFilter statusFilter = getStatusFilter(tableModel);
		if (statusFilter != null) {
			ListModel listModel = ((DefaultOrderTableModel)tableModel).getListModel();
			if (listModel instanceof MappedListModel) {
				MappedListModel mappedListModel = (MappedListModel)listModel;
				statusFilter.setAveragePrice(order.getOrderInfo().getAveragePrice(true));
				mappedListModel.setFilter(statusFilter);
			}
		}
	}
}
