/*
 * Builds checkbox actions that filter bulk orders by tradable, linking a tradable to orders when
 * its date string equals the order's maturity. getColActions collects the maturities in the
 * model's rows, then walks every exchange's commodities and their tradables from the session
 * reference data. Tradables whose date appears among those maturities are stored in a field map
 * keyed by date. It returns one action per map entry, labelled with the date, sorted by date and
 * pre-checked from the model's filter. add searches the same map by maturity, so it only finds
 * tradables recorded by an earlier getColActions call.
 */
package com.peltalor.tools.bulkOrders.filter.actions;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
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
 * работает с Tradable, аналогично классу CommodityBulkOrderColAction.
 * Tradable сопоставляются с заявками по дате (maturity)
 */
public class TradableBulkOrderColAction extends AbstractBulkOrderColActionFilterFactory {

    /**
     * Keyed by date, so at most one tradable is kept per date; when several commodities have a
     * tradable with the same date, the one met last wins. Entries are never removed, so each
     * call's actions include every date recorded by earlier calls.
     */
    private Map<String, Tradable> allTradables = new HashMap<String, Tradable>();
    private static BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE TRADABLE_FILTER_TYPE = BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE.TRADABLE;

    @Override
	public BasicAction[] getColActions(TableModel tableModel) {
        Set<String> bulkOrderDates = new HashSet<String>();
        // The passed model must be a BulkOrderModel, or this cast throws ClassCastException.
        BulkOrderModel bulkOrderModel = (BulkOrderModel) tableModel;
        BulkOrderTableFilter filter = bulkOrderModel.getFilter();
        // Only rows the model reports through getRowCount are scanned; rows with no maturity
        // contribute nothing.
        for (int i = 0; i < bulkOrderModel.getRowCount(); i++) {
            BulkOrder bulkOrder = bulkOrderModel.getBulkOrder(i);
            if (bulkOrder.getMaturity() != null) {
            	bulkOrderDates.add(bulkOrder.getMaturity());
            }
        }
        ListModel exchanges = SessionContext.getSessionContext().getSession().getRefDataManager()
                .getExchanges();
        
        for (int i = 0; i < exchanges.getSize(); i++) {
            Exchange exchange = (Exchange)exchanges.getElementAt(i);
            ListModel currentCommodities = exchange.getCommodities();
            if (currentCommodities != null) {
            	// в цикле for проходимся по всем commodity, и по всем их Tradable
                for (int j = 0; j < currentCommodities.getSize(); j++) {
                    Commodity commodity = (Commodity)currentCommodities.getElementAt(j);
                    // Only the commodity list is null-checked; each commodity must return a
                    // non-null tradable list.
                    ListModel tradables = commodity.getTradables();
                    for(int k = 0; k < tradables.getSize(); k++) {
                    	Tradable tradable = (Tradable)tradables.getElementAt(k);
                    	// Example: rows with maturities A and B and tradables dated B and C store
                    	// only the tradable dated B, under key B; a tradable with a null date is
                    	// skipped.
                    	if ((tradable.getDate() != null) && (bulkOrderDates.contains(tradable.getDate()))) {
                    		allTradables.put(tradable.getDate(), tradable);
                    	}
                    }
                }
            }
        }
        List<FilterAction> tmpList = new ArrayList<FilterAction>();
        for (Iterator<Map.Entry<String, Tradable>> iter = allTradables.entrySet().iterator(); iter
                .hasNext();) {
            Map.Entry<String, Tradable> entry = iter.next();
            Tradable tradable = entry.getValue();
            FilterAction cfa = new FilterAction(tradable);
            // The filter is checked against the tradable object itself, not its date.
            boolean filtered = filter.contains(TRADABLE_FILTER_TYPE, tradable);
            cfa.setBooleanValue(filtered);
            tmpList.add(cfa);
        }
        // Dates are sorted as strings, so the menu is in chronological order only when the date
        // format sorts that way.
        Collections.sort(tmpList, new TradableFilterActionComparator());
        BasicAction[] actions = new BasicAction[tmpList.size()];
        return tmpList.toArray(actions);
    }

    @Override
    public void add(TableModel model, BulkOrder order) {
        // An order without an exchange is ignored even though matching below uses only the
        // maturity.
        if ((allTradables == null) || (order.getExchange() == null)) {
            return;
        }
        String bulkOrderMaturity = order.getMaturity();
        if (bulkOrderMaturity != null) {
            // Map keys equal tradable dates, so at most one stored tradable can match a given
            // maturity.
            for (Map.Entry<String, Tradable> entry: allTradables.entrySet()) {
                Tradable tradable = entry.getValue();
                if (bulkOrderMaturity.equals(tradable.getDate())) {
                    bulkOrderFilter.add(TRADABLE_FILTER_TYPE, tradable);
                }
            }
        }
    }

    @Override
    public BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE getBulkOrderFilterType() {
        return TRADABLE_FILTER_TYPE;
    }
    
    private class FilterAction extends BasicAction {
		private static final long serialVersionUID = 4897144953768169254L;
		/**
		 * Set once in the constructor; its date becomes the action label.
		 */
		private Tradable tradable;

        FilterAction(Tradable tradable) {
            super(tradable.getDate());
            this.tradable = tradable;
        }
        
        public String getDate() {
            if (tradable != null) {
                return tradable.getDate();
            }
            return null;
        }

        /**
         * A source that is not an AbstractButton counts as deselected and removes the tradable.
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
                bulkOrderFilter.add(TRADABLE_FILTER_TYPE, tradable);
            } else {
                bulkOrderFilter.remove(TRADABLE_FILTER_TYPE, tradable);
                
            }
            updateModel(bulkOrderModel, bulkOrderFilter);
        }

        /**
         * Reports live filter membership, so the check mark follows later add and remove calls.
         */
        @Override
        public boolean getBooleanValue() {
            return bulkOrderFilter.contains(TRADABLE_FILTER_TYPE, tradable);
        }
    }
    
    public class TradableFilterActionComparator implements Comparator<FilterAction> {

        /**
         * Compares dates lexically as strings; a null date on either side compares as equal, and
         * the stable sort keeps those pairs in their incoming order.
         */
        @Override
        public int compare(FilterAction action1, FilterAction action2) {
            if ((action1.getDate() != null) && (action2.getDate() != null)) {
                return action1.getDate().compareTo(action2.getDate());
            } else {
                return 0;
            }
        }
    }
}
