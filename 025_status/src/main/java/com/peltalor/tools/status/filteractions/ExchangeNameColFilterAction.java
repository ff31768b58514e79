/*
 * Filters an order table by exchange through a popup of check actions, one per exchange.
 * getColActions picks the exchanges to offer from the status tool's showExchangesWithOrders
 * setting: either the exchanges of rows in the table, or every exchange from the session's
 * reference data. It binds one action per exchange to the table's MappedListModel. Firing an
 * action adds or removes its exchange in the StatusFilter's exchange set, addFilterValue adds an
 * order's exchange, and clearFilter calls clearExchangeFiltering. ExchangeFilterOptionsPane,
 * created by displayFilterOptionsDialog, calls getColActions again whenever that setting changes.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.StatusTool;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class ExchangeNameColFilterAction extends AbstractStatusColActionFilterFactory {

    public ExchangeNameColFilterAction() {
        super();
    }

    public ColActionFilterFactory.FilterDisplay getFilterDisplay() {
        return ColActionFilterFactory.FilterDisplay.POPUP_FILTER_SELECTION;
    }

    public void displayFilterOptionsDialog(Grid grid, JComponent launchingComponent) {
        // The pane is created, and the inherited dialog field assigned, only when the grid sits in
        // a Frame; in any other window nothing is shown.
        Window parent = SwingUtilities.getWindowAncestor(grid);
        if (parent instanceof Frame) {
            dialog = new ExchangeFilterOptionsPane(grid, (Frame) parent, getFilterTitle(), launchingComponent, this);
        }
    }

    protected BasicAction[] getColActions(Grid grid) {
        return getColActions(grid.getModel());
    }

    public BasicAction[] getColActions(TableModel tm) {
        if (tm != null && tm instanceof DefaultOrderTableModel) {
            DefaultOrderTableModel dotm = (DefaultOrderTableModel) tm;
            Filter filter = dotm.getListFilter();
            ListModel lm = dotm.getListModel();
            if (filter instanceof StatusFilter && lm instanceof MappedListModel) {
                StatusFilter sf = (StatusFilter) filter;
                // The initial checked state comes from the set returned by getFilteredOrderStates,
                // while the actions' getBooleanValue override reads the filter's exchange set
                // instead.
                Set filtered = sf.getFilteredOrderStates();
                HashSet<Exchange> set = new HashSet<Exchange>();
                ListModel exchanges = null;

                // The tool is looked up on every call, so toggling its setting changes the offered
                // exchanges the next time this runs.
                StatusTool tool = (StatusTool) ToolBarModel.getInstance().getTool(StatusTool.TOOL_NAME);
                if (tool.isShowExchangesWithOrders()) {
                    //select the exchanges of interest (those within the working orders model)
                    exchanges = getAvailableExchangeList((DefaultOrderTableModel) tm);
                } else {
                    //select all exchanges
                    exchanges = SessionContext.getSessionContext().getSession().getRefDataManager().getExchanges();
                }

                // The set removes any duplicates from the chosen list; the actions then follow the
                // HashSet's iteration order, which is not fixed.
                for (int i = 0; i < exchanges.getSize(); i++) {
                    set.add((Exchange) exchanges.getElementAt(i));
                }

                // Build the filter actions
                FilterAction cfa;
                List<FilterAction> tmpList = new ArrayList<FilterAction>();
                Iterator<Exchange> iter = set.iterator();
                while (iter.hasNext()) {
                    Exchange tmpExchange = iter.next();
                    cfa = new FilterAction(tmpExchange, (MappedListModel) lm);
                    cfa.setBooleanValue((filtered != null) ? filtered.contains(tmpExchange) : false);
                    tmpList.add(cfa);
                }

                BasicAction[] actions = new BasicAction[tmpList.size()];
                return tmpList.toArray(actions);
            }
            return new BasicAction[0];
        }
        return new BasicAction[0];
    }

    /**
     * Collects each distinct exchange of the table's rows in first-seen order; for example, rows
     * on X, Y, X give [X, Y]. DefaultListModel.contains scans linearly, so the cost grows with
     * rows times exchanges.
     */
    private ListModel getAvailableExchangeList(DefaultOrderTableModel tm) {
        DefaultListModel orders = new DefaultListModel();
        for (int i = 0; i < tm.getRowCount(); i++) {
            Order order = tm.getOrder(i);
            Exchange exchange = order.getTradable().getExchange();
            if (!orders.contains(exchange)) {
                orders.addElement(exchange);
            }
        }
        return orders;
    }

    protected void clearFilter(MappedListModel mlm) {

        if (mlm == null) return;

        Filter filter = mlm.getFilter();
        if (!(filter instanceof StatusFilter)) return;
        StatusFilter sf = (StatusFilter) filter;
        sf.clearExchangeFiltering();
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
        // Only a null set means inactive; actionPerformed stores null when the last exchange is
        // unchecked, so the two agree.
        return (sf.getExchanges() != null) ? true : false;
    }

    public void addFilterValue(TableModel tableModel, Order order) {
        if ((tableModel instanceof DefaultOrderTableModel)
                ) {
            ListModel listModel = ((DefaultOrderTableModel) tableModel).getListModel();
            Filter filter = ((DefaultOrderTableModel) tableModel).getListFilter();
            if (listModel instanceof MappedListModel && filter instanceof StatusFilter) {
                MappedListModel mappedListModel = (MappedListModel) listModel;
                StatusFilter statusFilter = (StatusFilter) filter;
                // Unlike the other columns, this adds to the exchanges already chosen: a filter on
                // {A} given an order on B becomes {A, B}.
                Set<Exchange> filteredExchanges = statusFilter.getExchanges();
                if (filteredExchanges == null) {
                    filteredExchanges = new HashSet<Exchange>();
                }
                Exchange exchange = order.getTradable().getExchange();
                filteredExchanges.add(exchange);
                statusFilter.setExchanges(filteredExchanges);
                mappedListModel.setFilter(statusFilter);
            }
        }
    }

    private class FilterAction extends BasicAction {
        private MappedListModel mlm;
        private Exchange exchange;

        /**
         * Bound to one exchange and one list model at construction; the label is the exchange's
         * short display name.
         */
        FilterAction(Exchange exchange, MappedListModel mlm) {
            super(exchange.getShortDisplayName());
            this.exchange = exchange;
            this.mlm = mlm;
        }

        public void actionPerformed(ActionEvent ae) {
            Filter filter = mlm.getFilter();
            if (filter instanceof StatusFilter) {
                Set<Exchange> filtered = ((StatusFilter) filter).getExchanges();
                if (filtered == null) {
                    filtered = new HashSet<Exchange>();
                }

                // The event source must be a JCheckBox; its selected state, not the stored boolean
                // value, decides whether the exchange is added or removed.
                if (((JCheckBox) ae.getSource()).isSelected()) {
                    filtered.add(exchange);
                } else {
                    filtered.remove(exchange);
                }

                ((StatusFilter) filter).setExchanges(filtered.isEmpty() ? null : filtered);
                mlm.setFilter(filter);
            }
        }

        /**
         * Reads the live filter each time, so the checked state follows changes made by other
         * actions or by addFilterValue; the list model's filter must be a StatusFilter for the
         * cast.
         */
        @Override
        public boolean getBooleanValue() {
            StatusFilter filter = ((StatusFilter) mlm.getFilter());
            if (filter.getExchanges() == null) {
                return false;
            } else {
                return filter.getExchanges().contains(exchange);
            }
        }
    }

}
