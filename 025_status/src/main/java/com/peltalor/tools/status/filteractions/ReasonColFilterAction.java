/*
 * Builds the reason column's filter menu and keeps the selected reasons in a shared StatusFilter.
 * Each order's reason is passed through the filter's getFilterValue before use, so the menu lists
 * distinct mapped values rather than raw reason texts. An action starts checked when its value is
 * in the filter's reason list. Actions and addFilterValue both call addReason on the filter and
 * pass it back to the list model. clearFilter nulls the reason list, which isFilteringActive
 * treats as the only inactive state.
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
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

public class ReasonColFilterAction
extends AbstractStatusColActionFilterFactory
{

    public ReasonColFilterAction()
    {
    }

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
                HashSet<String> set = new HashSet<String>();
                StatusFilter sf = (StatusFilter)filter;
                int size = ((MappedListModel)lm).getModel().getSize();
                for(int i = 0; i < size; i++)
                {
                    String tmpReason = ((Order)((MappedListModel)lm).getModel().getElementAt(i)).getOrderInfo().getReason();
                    // Deduplicating after getFilterValue means two raw reasons that map to the
                    // same value yield one action, and the mapped value becomes that action's
                    // label.
                    set.add(sf.getFilterValue(tmpReason));
                }

                List<String> list = sf.getReasonStrings();
                List<BasicAction> tmpList = new Vector<BasicAction>();
                FilterAction cfa;
                for(Iterator<String> iter = set.iterator(); iter.hasNext(); tmpList.add(cfa))
                {
                    String tmpReason = iter.next();
                    cfa = new FilterAction(tmpReason, (MappedListModel)lm);
                    // A null reason list leaves all actions unchecked.
                    cfa.setBooleanValue(list != null && list.contains(tmpReason));
                }

                BasicAction actions[] = new BasicAction[tmpList.size()];
                return tmpList.toArray(actions);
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
            sf.setReasonStrings(null);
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
            // A non-null list counts as active even when empty.
            return sf.getReasonStrings() != null;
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
                // The false flag matches what actionPerformed passes for a checked action, so the
                // order's mapped reason is selected.
                statusFilter.addReason(statusFilter.getFilterValue(order.getOrderInfo().getReason()), false);
                mappedListModel.setFilter(statusFilter);
            }
        }
    }


    private class FilterAction extends BasicAction
    {


        /**
         * Drops this action's references to its reason and list model.
         */
        public void dispose()
        {
            reason = null;
            mlm = null;
        }

        public void actionPerformed(ActionEvent ae)
        {
            Filter filter = mlm.getFilter();
            // The stored reason is a value getColActions already mapped. A checked action passes
            // false to addReason, the flag addFilterValue uses to select, and an unchecked one
            // passes true.
            if(filter instanceof StatusFilter)
            {
                ((StatusFilter)filter).addReason(((StatusFilter)filter).getFilterValue(reason), !getBooleanValue());
                mlm.setFilter(filter);
            }
        }

        FilterAction(String reason, MappedListModel mlm)
        {
            super(reason);
            this.reason = reason;
            this.mlm = mlm;
        }

        /**
         * The same text the constructor passes to super as the label, kept for actionPerformed.
         */
        private String reason;
        private MappedListModel mlm;
    }



}
