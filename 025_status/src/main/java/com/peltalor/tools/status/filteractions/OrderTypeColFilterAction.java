/*
 * Supplies the order-type column's filter menu and keeps its state in a shared StatusFilter.
 * getColActions scans the orders behind the table's MappedListModel and offers one toggle action
 * per distinct short order-type name, plus one for the bundle's "Synthetic" text. Toggling an
 * action adds or removes that name in the filter's order-type set and passes the filter back to
 * the list model through setFilter. addFilterValue adds one order's name, and clearFilter resets
 * the set to null, which isFilteringActive treats as off.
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
import java.util.Set;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

public class OrderTypeColFilterAction
extends AbstractStatusColActionFilterFactory
{

    /**
     * Returns an empty array unless the table model is a DefaultOrderTableModel whose list filter
     * is a StatusFilter and whose list model is a MappedListModel, so callers get no menu entries
     * rather than an exception.
     */
    public BasicAction[] getColActions(TableModel tm)
    {
        if(tm == null || !(tm instanceof DefaultOrderTableModel))
        {
            return (new BasicAction[0]);
        } else
        {
            DefaultOrderTableModel dotm = (DefaultOrderTableModel)tm;
            Filter filter = dotm.getListFilter();
            ListModel lm = dotm.getListModel();
            if(!(filter instanceof StatusFilter) || !(lm instanceof MappedListModel))
            {
                return (new BasicAction[0]);
            } else
            {
                StatusFilter sf = (StatusFilter)filter;
                Set filtered = sf.getFilteredOrderTypes();
                HashSet set = new HashSet();
                // Scans the list from getModel() rather than the MappedListModel itself. The
                // HashSet keeps one entry per name, so types named A, A and B give two names and,
                // with Synthetic, three actions; their order is unspecified except that Synthetic
                // comes last.
                int size = ((MappedListModel)lm).getModel().getSize();
                for(int i = 0; i < size; i++)
                {
                    Order order = (Order)((MappedListModel)lm).getModel().getElementAt(i);
                    set.add(order.getOrderType().getShortDisplayName());
                }

                List tmpList = new Vector();
                Object tmpOrderType;
                FilterAction cfa;
                for(Iterator iter = set.iterator(); iter.hasNext(); tmpList.add(cfa))
                {
                    tmpOrderType = iter.next();
                    cfa = new FilterAction((String)tmpOrderType, (MappedListModel)lm);
                    // An action starts checked only if its name is already in the filter's set, so
                    // a null set leaves every action unchecked.
                    cfa.setBooleanValue(filtered != null && filtered.contains(tmpOrderType));
                }

                // The Synthetic entry is added even when no listed order carries that name, and
                // its label text is also the value stored in the set.
                FilterAction syntheticFilter = new FilterAction(bundle.getString("Synthetic"), (MappedListModel)lm);
                syntheticFilter.setBooleanValue(filtered != null && filtered.contains(bundle.getString("Synthetic")));
                tmpList.add(syntheticFilter);
                BasicAction actions[] = new BasicAction[tmpList.size()];
                return (BasicAction[])tmpList.toArray(actions);
            }
        }
    }

    protected void clearFilter(MappedListModel mlm)
    {
        if(mlm == null)
        {
            return;
        }
        Filter filter = mlm.getFilter();
        if(!(filter instanceof StatusFilter))
        {
            return;
        } else
        {
            StatusFilter sf = (StatusFilter)filter;
            // Null rather than an empty set marks the order-type filter as off, and the same
            // filter object goes back to setFilter so the list model receives the change.
            sf.setFilteredOrderTypes(null);
            mlm.setFilter(filter);
            return;
        }
    }

    protected boolean isFilteringActive(MappedListModel mlm)
    {
        if(mlm == null)
        {
            return false;
        }
        Filter filter = mlm.getFilter();
        if(filter == null || !(filter instanceof StatusFilter))
        {
            return false;
        } else
        {
            StatusFilter sf = (StatusFilter)filter;
            return sf.getFilteredOrderTypes() != null && !sf.getFilteredOrderTypes().isEmpty();
        }
    }

    /**
     * Creates the set on first use and adds this order's short type name; a name already present
     * leaves the set unchanged.
     */
    public void addFilterValue(TableModel tableModel, Order order)
    {
        if(tableModel instanceof DefaultOrderTableModel)
        {
            ListModel listModel = ((DefaultOrderTableModel)tableModel).getListModel();
            Filter filter = ((DefaultOrderTableModel)tableModel).getListFilter();
            if((listModel instanceof MappedListModel) && (filter instanceof StatusFilter))
            {
                MappedListModel mappedListModel = (MappedListModel)listModel;
                StatusFilter statusFilter = (StatusFilter)filter;
                Set filteredOrderTypes = statusFilter.getFilteredOrderTypes();
                if(filteredOrderTypes == null)
                {
                    filteredOrderTypes = new HashSet();
                }
                filteredOrderTypes.add(order.getOrderType().getShortDisplayName());
                statusFilter.setFilteredOrderTypes((HashSet)filteredOrderTypes);
                mappedListModel.setFilter(statusFilter);
            }
        }
    }


    /**
     * Each action uses one order-type name as both label and set entry and keeps the list model it
     * was built for, reading that model's filter only when it fires.
     */
    private class FilterAction extends BasicAction
    {

        public void actionPerformed(ActionEvent ae)
        {
            Filter filter = mappedListModel.getFilter();
            if(!(filter instanceof StatusFilter))
            {
                return;
            }
            HashSet filtered = ((StatusFilter)filter).getFilteredOrderTypes();
            if(filtered == null)
            {
                filtered = new HashSet();
            }
            if(getBooleanValue())
            {
                filtered.add(getValue("Name"));
            } else
            {
                filtered.remove(getValue("Name"));
            }
            // an empty selection switches the order type filter off
            ((StatusFilter)filter).setFilteredOrderTypes(filtered.isEmpty() ? null : filtered);
            mappedListModel.setFilter(filter);
        }

        MappedListModel mappedListModel;

        FilterAction(String orderType, MappedListModel mappedListModel)
        {
            super(orderType);
            this.mappedListModel = mappedListModel;
        }
    }



}
