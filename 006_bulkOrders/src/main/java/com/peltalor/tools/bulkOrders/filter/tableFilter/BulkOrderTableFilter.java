package com.peltalor.tools.bulkOrders.filter.tableFilter;

import com.peltalor.api.BuySell;
import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.swingext.table.TableFilter;

import javax.swing.table.TableModel;

/**
 * Filter over bulk orders, split into categories; a bulk order is shown only when every category
 * accepts it.
 */
public interface BulkOrderTableFilter extends TableFilter {

    /**
     * filter categories, each bound to the class of the values it filters by
     */
    public enum BULK_ORDER_FILTER_TYPE {
        /**
         * Each constant carries the class its filter values must have; the implementation matches
         * a filter to a category by this class.
         */
        BUY_SELL(BuySell.class),
        EXCHANGE (Exchange.class),
        COMMODITY(Commodity.class),
        TRADABLE(Tradable.class),
        ACCOUNT(TraderAccount.class),
        /**
         * Order types are filtered by plain String values.
         */
        ORDER_TYPE_FILTER(String.class);

        private Class<?> clazz;
        BULK_ORDER_FILTER_TYPE(Class<?> clazz) {this.clazz = clazz;}
        public Class<?> getClazz() {return clazz;}
    };

    /**
     * adds a filter: the add method needs to check if it is a valid filter type using the given enum
     * @param filterType
     * @param filter
     */
    public <T> void add(BULK_ORDER_FILTER_TYPE filterType, T filter);

    /**
     * Removes one value from the given category; a value of the wrong class for the category is
     * ignored.
     */
    public <T> void remove(BULK_ORDER_FILTER_TYPE filterType, T filter);

    /**
     * Empties the given category, so it no longer restricts what is shown.
     */
    public <T> void clear(BULK_ORDER_FILTER_TYPE tBulkOrderFilter);

    public <T> boolean contains(BULK_ORDER_FILTER_TYPE tBulkOrderFilter, T filter);

    public  <T> boolean isEmpty(BULK_ORDER_FILTER_TYPE tBulkOrderFilter);

    /**
     * returns true if the given table element needs to be displayed
     * @param model
     * @param index
     * @return
     */
    public boolean accept(TableModel model, int index);

    /**
     * returns true if the given bulk order needs to be displayed
     * @param bulkOrder
     * @return
     */
    public boolean accept(BulkOrder bulkOrder);
}
