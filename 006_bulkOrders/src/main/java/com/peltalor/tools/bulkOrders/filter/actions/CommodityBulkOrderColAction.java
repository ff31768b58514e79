/*
 * Builds the checkbox actions that filter a bulk-order table by commodity, and marks an order's
 * commodity as filtered when orders are added. getColActions collects the commodity names found in
 * the model's rows. It then walks every exchange's commodities from the session reference data and
 * keeps those whose short display name matches a row. It returns one FilterAction per match,
 * sorted by name and pre-checked from the model's filter. Every commodity seen is also stored in a
 * field that add searches by short name, so add finds nothing until getColActions has run at least
 * once.
 */
package com.peltalor.tools.bulkOrders.filter.actions;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter;
import com.peltalor.tools.bulkOrders.model.BulkOrderModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.ListModel;
import javax.swing.table.TableModel;

/**
 * класс, отвечающий за формирование данных о Commodity для фильтрации bulkOrder, добавление отдельных commodity в фильтр
 */

public class CommodityBulkOrderColAction extends AbstractBulkOrderColActionFilterFactory {

	/** полный список всех Commodity (объекты) */
    private Set<Commodity> allCommodities = new HashSet<Commodity>();
    /**
     * Key under which commodity entries are stored in and read from the filter; shared by
     * getColActions, add and every FilterAction.
     */
    private static BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE COMMODITY_FILTER_TYPE = BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE.COMMODITY;

    /**
     * Сначала получаем коллекцию, какие Commodity есть в таблице
     * @return массив BasicAction[]
     */
    @Override
    public BasicAction[] getColActions(TableModel tableModel) {
        // Row values are plain strings, matched below against each Commodity's short display name,
        // so a row whose text differs from that name gets no action.
        Set<String> bulkOrderCommodities = new HashSet<String>();
        // Keyed by short display name: if two exchanges list commodities with the same short name,
        // the one met last replaces the earlier and only one action is made for that name.
        Map<String, Commodity> filterableCommodities = new HashMap<String, Commodity>();
        // The passed model must be a BulkOrderModel; any other TableModel makes this cast throw
        // ClassCastException.
        BulkOrderModel bulkOrderModel = (BulkOrderModel) tableModel;
        // The model's own filter gives each action its initial checked state below.
        BulkOrderTableFilter filter = bulkOrderModel.getFilter();
        /**
         * мы пробегаем по всем показываемым строкам (getRowCount) и, если Commodity задана, добавляем её в набор
         */
        for (int i = 0; i < bulkOrderModel.getRowCount(); i++) {
            BulkOrder bulkOrder = bulkOrderModel.getBulkOrder(i);
            if (bulkOrder.getCommodity() != null) {
                bulkOrderCommodities.add(bulkOrder.getCommodity());
            }
        }
        /**
         * мы получаем список всех бирж, список всех Commodity для каждой биржи, все добавляем в allCommodities
         */
        ListModel exchanges = SessionContext.getSessionContext().getSession().getRefDataManager()
                .getExchanges();
        for (int i = 0; i < exchanges.getSize(); i++) {
            Exchange exchange = (Exchange)exchanges.getElementAt(i);
            ListModel currentCommodities = exchange.getCommodities();
            // Exchanges that return no commodity list are skipped.
            if (currentCommodities != null) {
                for (int j = 0; j < currentCommodities.getSize(); j++) {
                    Commodity commodity = (Commodity)currentCommodities.getElementAt(j);
                    // Every commodity is recorded whether or not it appears in the rows, so add
                    // can resolve names later; the set is never cleared and grows over repeated
                    // calls.
                    allCommodities.add(commodity);
                    if (bulkOrderCommodities.contains(commodity.getShortDisplayName())) {
                        filterableCommodities.put(commodity.getShortDisplayName(), commodity);
                    }
                }
            }
        }
        List<FilterAction> tmpList = new ArrayList<FilterAction>();
        
        /**
         * для каждой найденной в таблице Commodity создаём действие фильтра
         */
        for (Iterator<Map.Entry<String, Commodity>> iter = filterableCommodities.entrySet().iterator(); iter
                .hasNext();) {
            Map.Entry<String, Commodity> entry = iter.next();
            Commodity tmpCommodity = entry.getValue();
            FilterAction cfa = new FilterAction(tmpCommodity);
            // A commodity already in the filter starts out selected; one not in it starts
            // unchecked.
            boolean filtered = filter.contains(COMMODITY_FILTER_TYPE, tmpCommodity);
            cfa.setBooleanValue(filtered);
            tmpList.add(cfa);
        }
        // HashMap iteration order is undefined, so sorting by short name gives the menu a fixed
        // alphabetical order.
        Collections.sort(tmpList, new CommodityFilterActionComparator());
        BasicAction[] actions = new BasicAction[tmpList.size()];
        return tmpList.toArray(actions);
    }

    
    /**
     * При добавлении BulkOrder добавляем его commodity в Filter
     */
    @Override
    public void add(TableModel model, BulkOrder order) {
        // An order without an exchange is ignored even when it has a commodity.
        if ((allCommodities == null) || (order.getExchange() == null)) {
            return;
        }
        String bulkOrderCommodity = order.getCommodity();
        if (bulkOrderCommodity != null) {
            // Linear scan by short display name; if several exchanges hold commodities with the
            // same short name, every one of them is added to the filter.
            for (Commodity commodity: allCommodities) {
                if (bulkOrderCommodity.equals(commodity.getShortDisplayName())) {
                    bulkOrderFilter.add(COMMODITY_FILTER_TYPE, commodity);
                }
            }
        }
    }

    @Override
    public BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE getBulkOrderFilterType() {
        return COMMODITY_FILTER_TYPE;
    }
    
    /**
     * действие для фильтрации по Commodity
     */
    private class FilterAction extends BasicAction {
		private static final long serialVersionUID = 3665465628785073458L;
		/**
		 * Set once in the constructor; the action's label is this commodity's short display name.
		 */
		private Commodity commodity;

        FilterAction(Commodity commodity) {
            super(commodity.getShortDisplayName());
            this.commodity = commodity;
        }
        
        public String getCommodityShortDisplayName() {
            if (commodity != null) {
                return commodity.getShortDisplayName();
            }
            return null;
        }

        /**
         * Selection is read from the source button; a source that is not an AbstractButton counts
         * as deselected and removes the commodity. The model is updated after each toggle so the
         * table shows the new filter.
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            boolean selected = false; 
            if (ae.getSource() instanceof AbstractButton) {
                AbstractButton button = (AbstractButton)ae.getSource();
                selected = button.isSelected();
            }
            if (selected) {
                bulkOrderFilter.add(COMMODITY_FILTER_TYPE, commodity);
            } else {
                bulkOrderFilter.remove(COMMODITY_FILTER_TYPE, commodity);
            }
            updateModel(bulkOrderModel, bulkOrderFilter);
        }

        /**
         * Returns live filter membership instead of the value set in getColActions, so the check
         * mark follows later add and remove calls.
         */
        @Override
        public boolean getBooleanValue() {
            return bulkOrderFilter.contains(COMMODITY_FILTER_TYPE, commodity);
        }
    }

    /**
     * используется для компаратора списка CommodityFilterActionComparator
     */
    public class CommodityFilterActionComparator implements Comparator<FilterAction> {

        /**
         * Orders by short display name; if either name is null the pair compares as equal, and
         * Collections.sort, being stable, keeps them in their incoming order.
         */
        @Override
        public int compare(FilterAction action1, FilterAction action2) {
            if ((action1.getCommodityShortDisplayName() != null) && (action2.getCommodityShortDisplayName() != null)) {
                return action1.getCommodityShortDisplayName().compareTo(action2.getCommodityShortDisplayName());
            } else {
                return 0;
            }
        }
    }
}
