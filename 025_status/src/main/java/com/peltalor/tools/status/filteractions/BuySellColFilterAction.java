/*
 * Builds buy and sell filter choices for an order table's column and applies them. getColActions
 * reads the StatusFilter behind a DefaultOrderTableModel whose list model is a MappedListModel. It
 * sets the two cached check actions from the filter's current side and attaches them to that list
 * model; firing one writes that side into the filter. addFilterValue sets the side from a given
 * order, and clearFilter and isFilteringActive reset and test the same filter field. Each change
 * is followed by handing the filter back to the list model with setFilter.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import java.awt.event.ActionEvent;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

public class BuySellColFilterAction extends AbstractStatusColActionFilterFactory {
    private static final int BUY_INDEX = 0;
    private static final int SELL_INDEX = 1;
    /**
     * Created on first use and reused by every later call, so both actions keep their identity;
     * only their checked state and list model are refreshed each time.
     */
    private FilterAction[] filterList;
    public BuySellColFilterAction() {
        super();
    }

    public BasicAction[] getColActions(TableModel tm) {
        if (tm != null && tm instanceof DefaultOrderTableModel) {
            if (filterList == null) {
                filterList = new FilterAction[2];
                filterList[BUY_INDEX] = new FilterAction(BuySell.BUY);
                filterList[SELL_INDEX] = new FilterAction(BuySell.SELL);
            }
            DefaultOrderTableModel dotm = (DefaultOrderTableModel) tm;
            Filter filter = dotm.getListFilter();
            ListModel lm = dotm.getListModel();
            if (filter instanceof StatusFilter && lm instanceof MappedListModel) {
                StatusFilter sf = (StatusFilter) filter;
                BuySell buySell = sf.getBuySell();
                // A null side means no buy/sell filtering, so neither action shows as checked.
                if (buySell == null) {
                    filterList[BUY_INDEX].setBooleanValue(false);
                    filterList[SELL_INDEX].setBooleanValue(false);
                }
                else {
                    // Any non-null side other than BUY counts as sell: BUY checks only the first
                    // action, and any other side checks only the second.
                    boolean isBuy = (buySell.equals(BuySell.BUY)) ? true : false;
                    filterList[BUY_INDEX].setBooleanValue(isBuy);
                    filterList[SELL_INDEX].setBooleanValue(!isBuy);
                }
                // The model is reattached on each call because the cached actions may be handed
                // out for a different table than last time.
                filterList[BUY_INDEX].setModel((MappedListModel) lm);
                filterList[SELL_INDEX].setModel((MappedListModel) lm);
                return filterList;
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
        sf.setBuySell(null);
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
        return (sf.getBuySell() != null) ? true : false;
    }

    public void addFilterValue(TableModel tableModel, Order order) {
        if ((tableModel instanceof DefaultOrderTableModel)) {
            ListModel listModel = ((DefaultOrderTableModel)tableModel).getListModel();
            Filter filter = ((DefaultOrderTableModel)tableModel).getListFilter();
            if (listModel instanceof MappedListModel && filter instanceof StatusFilter) {
                MappedListModel mappedListModel = (MappedListModel) listModel;
                StatusFilter statusFilter = (StatusFilter) filter;
                // The order's side replaces whatever side was set before, and it is stored in its
                // string form.
                statusFilter.setBuySell(order.getBuySell().toString());
                mappedListModel.setFilter(statusFilter);
            }
        }

    }

    class FilterAction extends BasicAction {
        private MappedListModel mlm;
        private BuySell buySell;
        FilterAction(BuySell buySell) {
            super(buySell.toString());
            this.buySell = buySell;
        }
        void setModel(MappedListModel mlm) {
            this.mlm = mlm;
        }
        /**
         * Does nothing until setModel has been called. When checked, the action stores its own
         * side as a string; when unchecked, it stores null, which turns buy/sell filtering off
         * whichever of the two actions fired.
         */
        public void actionPerformed(ActionEvent ae) {
            if (mlm == null) {
                return;
            }
            Filter filter = mlm.getFilter();
            if (filter instanceof StatusFilter) {
                ((StatusFilter)filter).setBuySell(getBooleanValue() ? buySell.toString() : null);
                mlm.setFilter(filter);
            }
        }
    }
}
