/*
 * Filters an order table on lots without offering check actions of its own; the filter value comes
 * from an order through addFilterValue. The StatusFilter behind the table's MappedListModel holds
 * an exact lots value plus minimum and maximum bounds. clearFilter and isFilteringActive treat all
 * three together.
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

public class LotsColFilterAction extends AbstractStatusColActionFilterFactory {
    
    public BasicAction[] getColActions(TableModel tableModel) {
        return new BasicAction[0];
    }
    
    protected void clearFilter(MappedListModel listModel) {
        if (listModel != null) {
            Filter filter = listModel.getFilter();
            if (filter instanceof StatusFilter) {
                StatusFilter statusFilter = (StatusFilter) filter;
                statusFilter.setLots(null);
                // Zero is the unset value for both bounds, matching the test in isFilteringActive.
                statusFilter.setMinimumLots(0);
                statusFilter.setMaximumLots(0);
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
                // Any one setting is enough: for example, lots null, minimum 5 and maximum 0 still
                // counts as active.
                result = (statusFilter.getLots() != null || statusFilter.getMinimumLots() != 0 || statusFilter.getMaximumLots() != 0);
            }
        }
        return result;
    }
    
    public void addFilterValue(TableModel tableModel, Order order) {
        StatusFilter statusFilter = getStatusFilter(tableModel);
        if (statusFilter != null) {
            // As with filled lots, a non-null status filter is taken to mean the table model is a
            // DefaultOrderTableModel.
            ListModel listModel = ((DefaultOrderTableModel)tableModel).getListModel();
            if (listModel instanceof MappedListModel) {
                MappedListModel mappedListModel = (MappedListModel) listModel;
                // Sets only the exact lots value; any minimum or maximum already set stays in
                // place.
                statusFilter.setLots(order.getOrderInfo().getLots());
                mappedListModel.setFilter(statusFilter);
            }
        }
    }
    
}
