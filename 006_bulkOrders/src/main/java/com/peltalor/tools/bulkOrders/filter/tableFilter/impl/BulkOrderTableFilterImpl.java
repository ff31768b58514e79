/*
 * Maps each bulk order filter category to one filter object and routes add, remove, clear,
 * contains and isEmpty calls to the matching filter after a class-token type check. The
 * constructor builds the map once through init, and every later call reads that shared map. A bulk
 * order or table row is displayed only when every mapped filter accepts it.
 */
package com.peltalor.tools.bulkOrders.filter.tableFilter.impl;

import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterI;
import com.peltalor.tools.bulkOrders.filter.impl.BulkOrderAccountFilter;
import com.peltalor.tools.bulkOrders.filter.impl.BulkOrderBuySellFilter;
import com.peltalor.tools.bulkOrders.filter.impl.BulkOrderCommodityFilter;
import com.peltalor.tools.bulkOrders.filter.impl.BulkOrderExchangeFilter;
import com.peltalor.tools.bulkOrders.filter.impl.BulkOrderOrderTypeFilter;
import com.peltalor.tools.bulkOrders.filter.impl.BulkOrderTradableFilter;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter;
import com.peltalor.tools.bulkOrders.model.BulkOrderModelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class BulkOrderTableFilterImpl implements BulkOrderTableFilter {


    /**
     * holds the bulk order filters per category of filter
     */
    private Map<BULK_ORDER_FILTER_TYPE, BulkOrderFilterI<?>> bulkOrderFilters;

    Logger logger = Logger.getLogger(BulkOrderTableFilterImpl.class);

    /**
     * constructor
     */
    public BulkOrderTableFilterImpl() {
        // The map has to exist before init runs, because init fills it with put.
        bulkOrderFilters = new HashMap<BULK_ORDER_FILTER_TYPE, BulkOrderFilterI<?>>();
        init();
    }

    /**
     * initialise filter map: associates each BULK_ORDER_FILTER_TYPE with a actual filter implementation
     */
    public void init() {

        List<BulkOrderFilterI<?>> filterImpls = new ArrayList<BulkOrderFilterI<?>>();


        BulkOrderFilterI<?> exchangeFilter = new BulkOrderExchangeFilter();
        BulkOrderFilterI<?> commodityFilter = new BulkOrderCommodityFilter();
        BulkOrderFilterI<?> tradableFilter = new BulkOrderTradableFilter();
        BulkOrderFilterI<?> orderTypeFilter = new BulkOrderOrderTypeFilter();

        BulkOrderFilterI<?> buySellFilter = new BulkOrderBuySellFilter();
        BulkOrderFilterI<?> accountFilter = new BulkOrderAccountFilter();

        // The order of this list does not decide which enum constant an object maps to; only its
        // class token does.
        filterImpls.add(buySellFilter);
        filterImpls.add(exchangeFilter);
        filterImpls.add(commodityFilter);
        filterImpls.add(tradableFilter);
        filterImpls.add(orderTypeFilter);
        filterImpls.add(accountFilter);

        // self test if all is initialised correctly
        if(filterImpls.size() != BULK_ORDER_FILTER_TYPE.values().length) {
            logger.warn("[init] not initialised properly: filterImpls ");
        }

        // filter impl and categories need to match by using class token: so both filter types have a mapping
        for(BULK_ORDER_FILTER_TYPE filter : BULK_ORDER_FILTER_TYPE.values()) {

            for(BulkOrderFilterI<?> filterImpl : filterImpls){

                // Class objects are compared by identity, so the token must be exactly the
                // category's class and not a subtype; if two objects carried the same token, the
                // later one in the list would replace the earlier.
                if(filter.getClazz() == filterImpl.getClassToken()) {
                     bulkOrderFilters.put(filter, filterImpl);
                }

            }

        }

        // check if all filters are initialised correctly...
        if(bulkOrderFilters.size() != BULK_ORDER_FILTER_TYPE.values().length) {
            logger.warn("[init] not initialised properly: bulkOrderFilters ");
        }
    }

    /**
     * filter from a category is added
     * @param filterType
     * @param filter
     * @param <T>
     */
    @Override
    public <T> void add(BULK_ORDER_FILTER_TYPE filterType, T filter) {

        BulkOrderFilterI<?> bulkOrderFilter = bulkOrderFilters.get(filterType);
        // validate if the given type matches
        if(!validateType(filterType, bulkOrderFilter, filter)) {
            logger.warn("[add] wrong type ");
            return;
        }

        // The cast is unchecked; the validation above is what ties T to the filter's class token.
        BulkOrderFilterI<T> aFilter = (BulkOrderFilterI<T>)bulkOrderFilter;
        aFilter.add(filter);


    }

    @Override
    public <T> void remove(BULK_ORDER_FILTER_TYPE filterType, T filter) {

        BulkOrderFilterI<?> bulkOrderFilter = bulkOrderFilters.get(filterType);
        // validate if the given type matches
        if(!validateType(filterType, bulkOrderFilter, filter)) {
            logger.warn("[remove] wrong type ");
            return;
        }

        BulkOrderFilterI<T> filterImpl = (BulkOrderFilterI<T>)bulkOrderFilter;
        filterImpl.remove(filter);

    }

    @Override
    public <T> void clear(BULK_ORDER_FILTER_TYPE filterType) {

        BulkOrderFilterI<?> bulkOrderFilter = bulkOrderFilters.get(filterType);
        // validate if the given type matches
        if(!validateType(filterType, bulkOrderFilter)) {
            logger.warn("[clear] ");
            return;
        }

        BulkOrderFilterI<T> filterImpl = (BulkOrderFilterI<T>)bulkOrderFilter;
        filterImpl.clear();

    }

    @Override
    public <T> boolean contains(BULK_ORDER_FILTER_TYPE filterType, T filter) {


        BulkOrderFilterI<?> bulkOrderFilter = bulkOrderFilters.get(filterType);
        // validate if the given type matches
        if(!validateType(filterType, bulkOrderFilter, filter)) {
            logger.warn("[contains] wrong type ");
            // A wrong category or value type reports "not contained" instead of throwing.
            return false;
        }

        BulkOrderFilterI<T> filterImpl = (BulkOrderFilterI<T>)bulkOrderFilter;
        return filterImpl.contains(filter);

    }

    @Override
    public  <T> boolean isEmpty(BULK_ORDER_FILTER_TYPE filterType) {

        BulkOrderFilterI<?> bulkOrderFilter = bulkOrderFilters.get(filterType);
        // validate if the given type matches
        if(!validateType(filterType, bulkOrderFilter)) {
            logger.warn("[isEmpty] wrong type ");
            // A category that fails validation is reported as empty, as if it held no values.
            return true;
        }

        BulkOrderFilterI<T> filterImpl = (BulkOrderFilterI<T>)bulkOrderFilter;
        return filterImpl.isEmpty();

    }

    /**
     * table model index filter
     * @param model
     * @param index
     * @return
     */
    @Override
    public boolean accept(TableModel model, int index) {

        // The row index is resolved to its bulk order, so both accept methods give the same answer
        // for the same order.
        BulkOrder order = BulkOrderModelUtil.getBulkOrder(model, index);
        return accept(order);

    }

    /**
     * data model filter
     * @param bulkOrder
     * @return
     */
    @Override
    public boolean accept(BulkOrder bulkOrder) {

        // Logical AND over all categories: the first rejecting filter ends the loop, and with an
        // empty map every order is accepted. HashMap iteration order is not defined, so filters
        // must not rely on being asked in a fixed order.
        for(Map.Entry<BULK_ORDER_FILTER_TYPE, BulkOrderFilterI<?>> entry:bulkOrderFilters.entrySet()){


            boolean accepts = entry.getValue().accept(bulkOrder);

            if(!accepts) {
                return false;
            }
        }
        // Reached only when no filter rejected the order.
        return true;
    }


    /**
     * Full check for calls that carry a value: first the category match, then that the value is an
     * instance of the filter's class token.
     */
    public <T> boolean validateType(BULK_ORDER_FILTER_TYPE filterType, BulkOrderFilterI<?> bulkOrderFilter, T filter) {

        if(!validateType(filterType, bulkOrderFilter)) {
            return false;
        }

        Class<?> bulkOrderFilterClass = bulkOrderFilter.getClassToken();

        // Passing, for example, a String under EXCHANGE fails here, because String is not an
        // Exchange.
        if(bulkOrderFilterClass.isInstance(filter) == false) {
            return false;
        }

        return true;

    }

    public <T> boolean validateType(BULK_ORDER_FILTER_TYPE filterType, BulkOrderFilterI<?> bulkOrderFilter) {

        // A missing map entry (null) and a filter whose token differs from the category's class
        // are both rejected; checking null first keeps getClassToken from being called on null.
        if(bulkOrderFilter == null || bulkOrderFilter.getClassToken() != filterType.getClazz()) {
            return false;
        }

        return true;


    }



}
