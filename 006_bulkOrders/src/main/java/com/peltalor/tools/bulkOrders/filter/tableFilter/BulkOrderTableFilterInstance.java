package com.peltalor.tools.bulkOrders.filter.tableFilter;

import com.peltalor.tools.bulkOrders.filter.tableFilter.impl.BulkOrderTableFilterImpl;

/**
 * Gives access to the one shared filter instance.
 */
public class BulkOrderTableFilterInstance {


    // holder based singleton

    private static class Holder {
        /**
         * Built on first use of Holder; the JVM runs this class initialisation once, even with
         * several threads.
         */
        private static final BulkOrderTableFilterImpl INSTANCE = new BulkOrderTableFilterImpl();
    }

    public static BulkOrderTableFilter getInstance(){
        // the instance is created lazily when the holder class is first accessed
         return Holder.INSTANCE;
    }






}
