/*
 * Builds the quoted-instrument column's filter menu and keeps the selected tradables in a shared
 * StatusFilter. getColActions offers one toggle action per tradable, taking the union of the
 * filter's current tradable list and the tradables of listed orders whose exchange and commodity
 * the filter accepts. Actions for tradables already in the list start checked. Each action, like
 * addFilterValue, calls setTradable on the list model's current filter and passes the filter back
 * through setFilter. clearFilter sets the list to null, the only state isFilteringActive treats as
 * inactive.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

public class QuotedInstrumentColFilterAction
extends AbstractStatusColActionFilterFactory
{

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
                Tradable tmpTradable = null;
                StatusFilter sf = (StatusFilter)filter;
                List list = sf.getTradables();
                HashSet set = null;
                if(list != null)
                {
                    // Seeding the set from the selected tradables keeps their actions in the menu
                    // even when no order with that tradable passes the exchange and commodity
                    // test, so they can still be unchecked.
                    set = new HashSet(list);
                } else
                {
                    set = new HashSet();
                }
                int size = ((MappedListModel)lm).getModel().getSize();
                for(int i = 0; i < size; i++)
                {
                    MappedListModel mlm = (MappedListModel)lm;
                    Order order = (Order)mlm.getModel().getElementAt(i);
                    tmpTradable = order.getTradable();
                    Commodity tmpCommodity = null;
                    Exchange tmpExchange = null;
                    if(tmpTradable != null)
                    {
                        tmpCommodity = tmpTradable.getCommodity();
                        tmpExchange = tmpTradable.getExchange();
                    }
                    StatusFilter currentFilter = (StatusFilter)mlm.getFilter();
                    // Orders without a tradable are skipped, and a missing exchange or commodity
                    // does not exclude a tradable; only one the list model's current filter
                    // rejects does. The HashSet merges equal tradables, so ten orders on one
                    // tradable give one action.
                    if(tmpTradable != null && (tmpExchange == null || currentFilter.isExchangeAcceped(tmpExchange)) && (tmpCommodity == null || currentFilter.isCommodityAcceped(tmpCommodity)))
                    {
                        set.add(tmpTradable);
                    }
                }

                List tmpList = new Vector();
                Tradable tmpTradable1;
                FilterAction cfa;
                for(Iterator iter = set.iterator(); iter.hasNext(); tmpList.add(cfa))
                {
                    tmpTradable1 = (Tradable)iter.next();
                    cfa = new FilterAction(tmpTradable1, (MappedListModel)lm);
                    // With no tradable list in the filter, every action starts unchecked.
                    cfa.setBooleanValue(list != null && list.contains(tmpTradable1));
                }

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
            sf.setTradables(null);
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
            // Any non-null list counts as active, including an empty one.
            return sf.getTradables() != null;
        }
    }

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
                // The false flag is the value actionPerformed passes for a checked action, so this
                // selects the order's tradable.
                statusFilter.setTradable(order.getTradable(), false);
                mappedListModel.setFilter(statusFilter);
            }
        }
    }


    private class FilterAction extends BasicAction
    {

        public void actionPerformed(ActionEvent ae)
        {
            Filter filter = mlm.getFilter();
            // Passes the negated check state: a checked action passes false, as addFilterValue
            // does to select, and an unchecked one passes true.
            if(filter instanceof StatusFilter)
            {
                ((StatusFilter)filter).setTradable(tradable, !getBooleanValue());
                mlm.setFilter(filter);
            }
        }

        private MappedListModel mlm;
        private Tradable tradable;

        FilterAction(Tradable tradable, MappedListModel mlm)
        {
            // The menu label is the tradable's full display name, while the tradable object itself
            // is what goes to setTradable.
            super(tradable.getFullDisplayName());
            this.tradable = tradable;
            this.mlm = mlm;
        }
    }



}
