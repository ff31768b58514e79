/*
 * Filters an order table on filled lots without offering any check actions. getColActions returns
 * an empty array, so the value is set only from a chosen order through addFilterValue. That value
 * is stored in the StatusFilter behind the table's MappedListModel, and null means no filtering
 * for both clearFilter and isFilteringActive.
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

public class FilledLotsColFilterAction extends AbstractStatusColActionFilterFactory {
    
    public BasicAction[] getColActions(TableModel tableModel) {
        return new BasicAction[0];
    }
    
    protected void clearFilter(MappedListModel listModel) {
        if (listModel != null) {
            Filter filter = listModel.getFilter();
            if (filter instanceof StatusFilter) {
                StatusFilter statusFilter = (StatusFilter) filter;
                statusFilter.setFilledLots(null);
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
                result = (statusFilter.getFilledLots() != null);
            }
        }
        return result;
    }
    
    public void addFilterValue(TableModel tableModel, Order order) {
        StatusFilter statusFilter = getStatusFilter(tableModel);
        if (statusFilter != null) {
            // A non-null filter from getStatusFilter is taken to mean the table model is a
            // DefaultOrderTableModel, as this cast requires.
            ListModel listModel = ((DefaultOrderTableModel)tableModel).getListModel();
            if (listModel instanceof MappedListModel) {
                MappedListModel mappedListModel = (MappedListModel) listModel;
                // Replaces any earlier value with the order's filled lots, then hands the filter
                // back to the list model so the change is applied.
                statusFilter.setFilledLots(order.getOrderInfo().getFilledLots());
                mappedListModel.setFilter(statusFilter);
            }
        }
    }
}
