/*
 * Offers one check action per commodity for filtering an order table and updates the commodity
 * part of the StatusFilter behind it. getColActions gathers the commodities already in the filter,
 * plus those of listed orders whose exchange the filter accepts. It builds a fresh action for each
 * one, checked when the filter's list holds it. Firing an action, or calling addFilterValue, goes
 * through setCommodity on the filter and then hands the filter back to the MappedListModel.
 * clearFilter nulls the list, and isFilteringActive tests it for null.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Commodity;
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

public class CommodityColFilterAction extends AbstractStatusColActionFilterFactory {

    public CommodityColFilterAction() {
        super();
    }

    public BasicAction[] getColActions(TableModel tm) {
        if (tm != null && tm instanceof DefaultOrderTableModel) {
            DefaultOrderTableModel dotm = (DefaultOrderTableModel) tm;
            Filter filter = dotm.getListFilter();
            ListModel lm = dotm.getListModel();
            if (filter instanceof StatusFilter && lm instanceof MappedListModel) {
                StatusFilter sf = (StatusFilter) filter;
                List list = sf.getCommodities();
                Commodity tmpCommodity = null;

                // Build a set of the filtered commodities plus those of accepted exchanges in the local order model
                HashSet set = (list != null) ? new HashSet(list) : new HashSet();
                // Reads the model returned by getModel on the MappedListModel; each element must
                // be an Order, and orders whose tradable has no commodity are skipped.
                int size = ((MappedListModel) lm).getModel().getSize();
                for (int i = 0; i < size; i++) {
                    tmpCommodity =
                            ((Order) ((MappedListModel) lm).getModel().
                                    getElementAt(i)).
                                    getTradable().getCommodity();
                    if (tmpCommodity != null && sf.isExchangeAcceped(tmpCommodity.getExchange())) {
                        set.add(tmpCommodity);
                    }
                }

                // Build the filter actions
                FilterAction cfa;
                List tmpList = new Vector();
                // Actions are built anew on each call and follow the HashSet's iteration order, so
                // their order is not fixed. With no commodity list in the filter, every action
                // starts unchecked.
                Iterator iter = set.iterator();
                while (iter.hasNext()) {
                    tmpCommodity = (Commodity) iter.next();
                    cfa = new FilterAction(tmpCommodity, (MappedListModel) lm);
                    cfa.setBooleanValue(list != null ? list.contains(tmpCommodity) : false);
                    tmpList.add(cfa);
                }

                BasicAction[] actions = new BasicAction[tmpList.size()];
                return (BasicAction[]) tmpList.toArray(actions);
            }
            return new BasicAction[0];
        }
        return new BasicAction[0];
    }

    protected void clearFilter(MappedListModel mlm) {
        if (mlm == null) {
            return;
        }

        Filter filter = mlm.getFilter();
        if (!(filter instanceof StatusFilter)) {
            return;
        }

        StatusFilter sf = (StatusFilter) filter;
        sf.setCommodities(null);
        mlm.setFilter(filter);
    }

    protected boolean isFilteringActive(MappedListModel mlm) {
        if (mlm == null) {
            return false;
        }

        Filter filter = mlm.getFilter();
        if (filter == null || !(filter instanceof StatusFilter)) {
            return false;
        }

        StatusFilter sf = (StatusFilter) filter;
        // Only null means inactive; a non-null but empty list still counts as filtering.
        return (sf.getCommodities() != null) ? true : false;
    }

    public void addFilterValue(TableModel tableModel, Order order) {
        if ((tableModel instanceof DefaultOrderTableModel)) {
            ListModel listModel = ((DefaultOrderTableModel) tableModel).getListModel();
            Filter filter = ((DefaultOrderTableModel) tableModel).getListFilter();
            if (listModel instanceof MappedListModel && filter instanceof StatusFilter) {
                MappedListModel mappedListModel = (MappedListModel) listModel;
                StatusFilter statusFilter = (StatusFilter) filter;
                // Makes the same call a checked action makes, since the actions pass the negation
                // of their checked state, which is false when checked, as the second argument.
                statusFilter.setCommodity(order.getTradable().getCommodity(), false);
                mappedListModel.setFilter(statusFilter);
            }
        }
    }

    /**
     * Each instance is bound to its commodity and list model at construction, so unlike the
     * buy/sell actions it needs no setModel call; its label is the commodity's short display name.
     */
    private class FilterAction extends BasicAction {
        private MappedListModel mlm;
        private Commodity commodity;

        FilterAction(Commodity commodity, MappedListModel mlm) {
            super(commodity.getShortDisplayName());
            this.commodity = commodity;
            this.mlm = mlm;
        }

        public void actionPerformed(ActionEvent ae) {
            Filter filter = mlm.getFilter();
            if (filter instanceof StatusFilter) {
                ((StatusFilter)filter).setCommodity(commodity, !getBooleanValue());
                mlm.setFilter(filter);
            }
        }
    }

}
