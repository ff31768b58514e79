/*
 * Builds a checkbox action for every exchange in the session reference data, so the bulk-order
 * table can be filtered by exchange, and adds an order's exchange to the filter when orders are
 * added. getColActions first passes the table model to the inherited init. It then wraps each
 * distinct exchange in a FilterAction whose checked state comes from the inherited
 * bulkOrderFilter, and sorts the actions by full display name. The exchange list seen on the first
 * call is cached in a field. add matches orders against that cache by exchange name, so it does
 * nothing until getColActions has run.
 */
package com.peltalor.tools.bulkOrders.filter.actions;

import com.peltalor.api.Exchange;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ListModel;
import javax.swing.table.TableModel;

/**
 * класс для фильтрации заявок (bulkOrders) по Exchange. 
 */

public class ExchangeBulkOrderColAction extends AbstractBulkOrderColActionFilterFactory {

    /**
     * Filled on the first getColActions call and not replaced afterwards; add searches only this
     * list.
     */
    private ListModel exchanges;
    private static BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE EXCHANGE_FILTER_TYPE = BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE.EXCHANGE;

    /**
     * используем сессию SessionContext, получаем RefDataManager, через который получаем список Exchange, для каждой создаём действие фильтра
     */
    @Override
	public BasicAction[] getColActions(TableModel tableModel) {
        super.init(tableModel);
        // Puts the exchanges in a set, so an exchange listed twice gets a single action.
        HashSet<Exchange> set = new HashSet<Exchange>();
        ListModel exchanges = SessionContext.getSessionContext().getSession().getRefDataManager()
                .getExchanges();
        // Later calls build actions from the freshly fetched list but leave the cache used by add
        // unchanged.
        if (this.exchanges == null) {
            this.exchanges = exchanges;
        }
        for (int i = 0; i < exchanges.getSize(); i++) {
            set.add((Exchange)exchanges.getElementAt(i));
        }
        List<FilterAction> tmpList = new ArrayList<FilterAction>();
        for (Iterator<Exchange> iter = set.iterator(); iter.hasNext();) {
        	Exchange tmpExchange = iter.next();
            FilterAction cfa = new FilterAction(tmpExchange);
            // Checked state comes from the inherited bulkOrderFilter, not from the model passed
            // in.
            cfa.setBooleanValue(bulkOrderFilter.contains(EXCHANGE_FILTER_TYPE, tmpExchange));
            tmpList.add(cfa);
        }
        // Labels show the short display name, but sorting uses the full display name, so the menu
        // may not be alphabetical by label.
        Collections.sort(tmpList, new ExchangeFilterActionComparator());
        BasicAction[] actions = new BasicAction[tmpList.size()];
        return tmpList.toArray(actions);
    }

    
    /**
     * При добавлении BulkOrder добавляем его exchange в Filter
     */
    @Override
    public void add(TableModel model, BulkOrder order) {
        // Nothing happens until getColActions has filled the cache, and orders without an exchange
        // are ignored.
        if ((exchanges == null) || (order.getExchange() == null)) {
            return;
        }
        String bulkOrderExchange = order.getExchange();
        if (bulkOrderExchange != null) {
            for (int i = 0; i < exchanges.getSize(); i++) {
                Exchange exchange = (Exchange)exchanges.getElementAt(i);
                // Matches the order's exchange string against getName, not a display name; every
                // exchange in the list with that name is added.
                if (bulkOrderExchange.equals(exchange.getName())) {
                    bulkOrderFilter.add(EXCHANGE_FILTER_TYPE, exchange);
                }
            }
        }
    }

    @Override
    public BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE getBulkOrderFilterType() {
        return EXCHANGE_FILTER_TYPE;
    }

    /**
     * действие для фильтрации по Exchange
     */
    private class FilterAction extends BasicAction {
        private static final long serialVersionUID = 4897144953768169254L;
        /**
         * Set once in the constructor; this is the object added to or removed from the filter.
         */
        private Exchange exchange;

        FilterAction(Exchange exchange) {
            super(exchange.getShortDisplayName());
            this.exchange = exchange;
        }
        
        public String getExchangeFullDisplayName() {
            if (exchange != null) {
                return exchange.getFullDisplayName();
            }
            return null;
        }

        /**
         * A source that is not an AbstractButton counts as deselected and removes the exchange.
         * The model is refreshed after each toggle.
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            boolean selected = false; 
            if (ae.getSource() instanceof AbstractButton) {
                AbstractButton button = (AbstractButton)ae.getSource();
                selected = button.isSelected();
            }
            if (selected) {
                bulkOrderFilter.add(EXCHANGE_FILTER_TYPE, exchange);
            } else {
                bulkOrderFilter.remove(EXCHANGE_FILTER_TYPE, exchange);
            }
            updateModel(bulkOrderModel, bulkOrderFilter);
        }

        /**
         * Reports current filter membership, so the check mark reflects changes made elsewhere,
         * including through add.
         */
        @Override
        public boolean getBooleanValue() {
            return bulkOrderFilter.contains(EXCHANGE_FILTER_TYPE, exchange);
        }
    }
    
    /**
     * используется для компаратора списка ExchangeFilterActionComparator
     */
    public class ExchangeFilterActionComparator implements Comparator<FilterAction> {

        /**
         * Compares full display names; if either is null the pair compares as equal and the stable
         * sort keeps them in their incoming order.
         */
        @Override
        public int compare(FilterAction action1, FilterAction action2) {
            if ((action1.getExchangeFullDisplayName() != null) && (action2.getExchangeFullDisplayName() != null)) {
                return action1.getExchangeFullDisplayName().compareTo(action2.getExchangeFullDisplayName());
            } else {
                return 0;
            }
        }
    }
}
