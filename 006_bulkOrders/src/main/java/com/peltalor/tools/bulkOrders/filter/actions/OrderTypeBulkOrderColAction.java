/*
 * Builds one checkbox action per distinct order-type short display name across all exchanges, so
 * the bulk-order table can be filtered by order type. It also adds an order's type to the filter
 * when orders are added. Unlike the other column actions, the filter entries here are plain
 * strings rather than reference-data objects. getColActions calls the inherited init, gathers the
 * names into a field set that grows across calls, and returns actions sorted by name with checked
 * state from bulkOrderFilter. add only recognises types already in that set, so it does nothing
 * before getColActions has run.
 */
package com.peltalor.tools.bulkOrders.filter.actions;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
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
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.ListModel;
import javax.swing.table.TableModel;

/**
 * класс для отображения списка от фильтра из имеющихся возможных типов заявок для биржи
 */
public class OrderTypeBulkOrderColAction extends AbstractBulkOrderColActionFilterFactory {

	/** полный список всех типов ордеров */
    private Set<String> orderTypes = new HashSet<String>();
    /**
     * Key for order-type entries in the filter; the values stored under it are name strings.
     */
    private static BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE ORDER_FILTER_TYPE = BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE.ORDER_TYPE_FILTER;
    
    /**
     * для каждой биржи получаем список возможных типов ордеров, все добавляем
     */
    @Override
	public BasicAction[] getColActions(TableModel tableModel) {
        super.init(tableModel);
        ListModel exchanges = SessionContext.getSessionContext().getSession().getRefDataManager()
                .getExchanges();
        // The set is never cleared, so names from earlier calls stay even if the reference data
        // changes.
        for (int i = 0; i < exchanges.getSize(); i++) {
            Exchange currentExchange = (Exchange)exchanges.getElementAt(i);
            // Each exchange must return a non-null order-type list; unlike the commodity lists
            // elsewhere, this one is not null-checked.
            ListModel exchangeOrderTypes = currentExchange.getOrderTypes();
            for (int j = 0; j < exchangeOrderTypes.getSize(); j++) {
               OrderType orderType = (OrderType)exchangeOrderTypes.getElementAt(j);
               // The set merges a type offered by several exchanges into one entry; for example,
               // two exchanges listing the same short name produce a single action.
               orderTypes.add(orderType.getShortDisplayName());
            }
        }
        List<FilterAction> tmpList = new ArrayList<FilterAction>();
        for (Iterator<String> iter = orderTypes.iterator(); iter.hasNext();) {
        	String orderType = iter.next();
            FilterAction cfa = new FilterAction(orderType);
            // Membership is tested by string, so the action is checked if any entry with this name
            // is in the filter.
            cfa.setBooleanValue(bulkOrderFilter.contains(ORDER_FILTER_TYPE, orderType));
            tmpList.add(cfa);
        }
        // Set iteration order is undefined, so the sort gives a fixed alphabetical order.
        Collections.sort(tmpList, new OrderTypeFilterActionComparator());
        BasicAction[] actions = new BasicAction[tmpList.size()];
        return tmpList.toArray(actions);
    }

    
    /**
     * При добавлении BulkOrder добавляем его orderType в Filter
     */
    @Override
    public void add(TableModel model, BulkOrder order) {
        // Orders without an order type are ignored, and so is any type not yet collected by
        // getColActions.
        if ((orderTypes == null) || (order.getOrderType() == null)) {
            return;
        }
        String bulkOrderOrderType = order.getOrderType();
        if (bulkOrderOrderType != null) {
        	// Because the set holds distinct strings, at most one entry can match, so this loop
        	// adds the type once at most.
        	for(String orderType: orderTypes) {
                if (bulkOrderOrderType.equals(orderType)) {
                    bulkOrderFilter.add(ORDER_FILTER_TYPE, orderType);
                }
            }        	
        }
    }

    @Override
    public BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE getBulkOrderFilterType() {
        return ORDER_FILTER_TYPE;
    }

    /**
     * действие для фильтрации по типу ордера
     */
    private class FilterAction extends BasicAction {
        private static final long serialVersionUID = -9207255298408695451L;
        /**
         * The same string serves as the action label and as the value put into the filter.
         */
        private String orderType;

        FilterAction(String orderType) {
            super(orderType);
            this.orderType = orderType;
        }
        
        public String getOrderType() {
            return orderType;
        }

        /**
         * A source that is not an AbstractButton counts as deselected and removes the type. The
         * model is refreshed after each toggle.
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            boolean selected = false; 
            if (ae.getSource() instanceof AbstractButton) {
                AbstractButton button = (AbstractButton)ae.getSource();
                selected = button.isSelected();
            }
            if (selected) {
                bulkOrderFilter.add(ORDER_FILTER_TYPE, orderType);
            } else {
                bulkOrderFilter.remove(ORDER_FILTER_TYPE, orderType);
            }
            updateModel(bulkOrderModel, bulkOrderFilter);
        }

        /**
         * Reads filter membership live, so the check mark follows later changes rather than the
         * value set in getColActions.
         */
        @Override
        public boolean getBooleanValue() {
            return bulkOrderFilter.contains(ORDER_FILTER_TYPE, orderType);
        }
    }
    
    /**
     * сравнивает действия фильтра по типу ордера
     */
    public class OrderTypeFilterActionComparator implements Comparator<FilterAction> {

        /**
         * Plain string comparison of type names; a null on either side compares as equal.
         */
        @Override
        public int compare(FilterAction action1, FilterAction action2) {
            if ((action1.getOrderType() != null) && (action2.getOrderType() != null)) {
                return action1.getOrderType().compareTo(action2.getOrderType());
            } else {
                return 0;
            }
        }
    }
}
