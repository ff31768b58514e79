/*
 * Filters the order list by the price of one chosen order and offers no column menu actions of its
 * own. addFilterValue stores that order's price with its tradable's ticks per point in the shared
 * StatusFilter and passes the filter back to the list model. clearFilter sets the price to null,
 * and isFilteringActive reports filtering only while a price is set.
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

public class PriceColFilterAction
extends AbstractStatusColActionFilterFactory
{

    public PriceColFilterAction()
    {
    }

    public BasicAction[] getColActions(TableModel tableModel)
    {
        return (new BasicAction[0]);
    }

    protected void clearFilter(MappedListModel listModel)
    {
        if(listModel != null)
        {
            Filter filter = listModel.getFilter();
            if(filter instanceof StatusFilter)
            {
                StatusFilter statusFilter = (StatusFilter)filter;
                // A null price is the off state that isFilteringActive checks for.
                statusFilter.setPrice(null);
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
                StatusFilter statusFilter = (StatusFilter)filter;
                result = statusFilter.getPrice() != null;
            }
        }
        return result;
    }

    public void addFilterValue(TableModel tableModel, Order order)
    {
        StatusFilter statusFilter = getStatusFilter(tableModel);
        if(statusFilter != null)
        {
            ListModel listModel = ((DefaultOrderTableModel)tableModel).getListModel();
            if(listModel instanceof MappedListModel)
            {
                MappedListModel mappedListModel = (MappedListModel)listModel;
                // Only acts when getStatusFilter yields a filter and the list model is a
                // MappedListModel; price and ticks per point come from the same order, so they
                // stay paired.
                statusFilter.setPrice(order.getOrderInfo().getPrice(32768).getPrice());
                statusFilter.setTicksPerPoint(order.getTradable().getTicksPerPoint());
                mappedListModel.setFilter(statusFilter);
            }
        }
    }
}
