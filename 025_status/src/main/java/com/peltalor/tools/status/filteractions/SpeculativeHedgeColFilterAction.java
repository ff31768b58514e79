/*
 * Builds the speculative/hedge column's filter menu and keeps the selected values as a set of
 * strings in a shared StatusFilter. getColActions creates one toggle action per distinct
 * spec/hedge value found on the listed orders, checks it when the value is in the filter's set,
 * and returns the actions sorted by name. Firing an action adds or removes its value,
 * addFilterValue adds one order's value, and both pass the filter back to the list model. An empty
 * set means no filtering, and clearFilter delegates the reset to clearSpecHedgeFiltering.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

public class SpeculativeHedgeColFilterAction
extends AbstractStatusColActionFilterFactory
{

    /**
     * Each action is labeled with one spec/hedge value and keeps the list model it was built for,
     * reading that model's current filter only when it fires.
     */
    private class FilterAction extends BasicAction
    {

        public void actionPerformed(ActionEvent ae)
        {
            Filter filter = listModel.getFilter();
            if(!(filter instanceof StatusFilter))
            {
                return;
            }
            Set filtered = ((StatusFilter)filter).getSpecHedgeStrings();
            if(filtered == null)
            {
                filtered = new HashSet();
            }
            // The check state decides between adding and removing the label. Unlike the order-type
            // column, an emptied set is stored as it is rather than replaced by null, and
            // isFilteringActive then reports off because it checks the size.
            if(getBooleanValue())
            {
                filtered.add(getValue("Name"));
            } else
            {
                filtered.remove(getValue("Name"));
            }
            ((StatusFilter)filter).setSpecHedgeStrings(filtered);
            listModel.setFilter(filter);
        }

        private MappedListModel listModel;

        FilterAction(String newSpecHedge, MappedListModel listModel)
        {
            super(newSpecHedge);
            this.listModel = listModel;
        }
    }

    /**
     * Orders actions by label with String.compareTo, so "b", "a" sort as "a", "b"; any pair that
     * is not both FilterAction compares as equal.
     */
    private class FilterComparator
    implements Comparator<BasicAction>
    {

        public int compare(BasicAction o1, BasicAction o2)
        {
            if(o1 instanceof FilterAction && o2 instanceof FilterAction)
            {
                String name1 = (String)((FilterAction)o1).getValue("Name");
                String name2 = (String)((FilterAction)o2).getValue("Name");
                return name1.compareTo(name2);
            } else
            {
                return 0;
            }
        }

        private FilterComparator()
        {
        }
    }



    public SpeculativeHedgeColFilterAction()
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
                List<FilterAction> tmpList = new Vector<FilterAction>();
                StatusFilter sf = (StatusFilter)filter;
                Set<String> tmpNames = new HashSet<String>();
                Set<String> setSpecHedgeStrings = sf.getSpecHedgeStrings();
                for(int i = 0; i < ((MappedListModel)lm).getModel().getSize(); i++)
                {
                    Order order = (Order)((MappedListModel)lm).getModel().getElementAt(i);
                    String specHedgeValue = order.getOrderInfo().getSpecHedgeValue();
                    // tmpNames catches a value already seen, so only the first order carrying it
                    // creates an action.
                    if(!tmpNames.contains(specHedgeValue))
                    {
                        tmpNames.add(specHedgeValue);
                        FilterAction cfa = new FilterAction(specHedgeValue, (MappedListModel)lm);
                        cfa.setBooleanValue(setSpecHedgeStrings.contains(specHedgeValue));
                        // The check state is also stored under "SwingSelectedKey", the key Swing
                        // toggle components read for their selected state.
                        cfa.putValue("SwingSelectedKey", cfa.getBooleanValue());
                        tmpList.add(cfa);
                    }
                }

                BasicAction actions[] = tmpList.toArray(new BasicAction[tmpList.size()]);
                // Sorting gives an alphabetical menu whatever the order of the underlying list.
                Arrays.sort(actions, new FilterComparator());
                return actions;
            }
        }
    }

    protected void clearFilter(MappedListModel listModel)
    {
        if(listModel != null)
        {
            Filter filter = listModel.getFilter();
            if(filter instanceof StatusFilter)
            {
                StatusFilter statusFilter = (StatusFilter)filter;
                statusFilter.clearSpecHedgeFiltering();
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
                // Active means at least one value is selected; an empty set counts as off.
                result = statusFilter.getSpecHedgeStrings().size() > 0;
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
                Set specHedgeStrings = statusFilter.getSpecHedgeStrings();
                String specHedgeValue = order.getOrderInfo().getSpecHedgeValue();
                // Adds to the set object the filter returned and then sets it back, so a value
                // already present leaves the selection unchanged.
                specHedgeStrings.add(specHedgeValue);
                statusFilter.setSpecHedgeStrings(specHedgeStrings);
                mappedListModel.setFilter(statusFilter);
            }
        }
    }

}
