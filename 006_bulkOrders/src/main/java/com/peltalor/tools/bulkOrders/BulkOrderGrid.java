package com.peltalor.tools.bulkOrders;

import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.tools.bulkOrders.BulkOrderColumn.BULK_ORDER_COLUMN;
import com.peltalor.tools.bulkOrders.filter.actions.AccountBulkOrderColAction;
import com.peltalor.tools.bulkOrders.filter.actions.BuySellBulkOrderColAction;
import com.peltalor.tools.bulkOrders.filter.actions.CommodityBulkOrderColAction;
import com.peltalor.tools.bulkOrders.filter.actions.ExchangeBulkOrderColAction;
import com.peltalor.tools.bulkOrders.filter.actions.OrderTypeBulkOrderColAction;
import com.peltalor.tools.bulkOrders.filter.actions.TradableBulkOrderColAction;
import com.peltalor.tools.bulkOrders.model.BulkOrderModel;
import com.peltalor.tools.bulkOrders.rendering.BulkOrderCheckBoxRenderer;

import java.awt.Color;

/**
 *
 * This class is the user interface used to display the bulk order information.
 *
 */
public class BulkOrderGrid extends ProMarkGrid
{
    private static final long serialVersionUID = -7405807074561865044L;

    public static final String COPYRIGHT = "Copyright (c) Sample Trading Co 2000-2005";

    public static final int PREFERRED_WIDTH = 10;

    /**
     * Entries must stay in the same order as BULK_ORDER_COLUMN, since the constructor finds the
     * check and send columns by ordinal; adding, removing or reordering a column means changing
     * both together.
     */
    private static final ColumnDefinition[] columnDefinitions = {
    	new ColumnDefinition(BULK_ORDER_COLUMN.BUY_SELL_COLUMN.getColumnName(), //name
    			BULK_ORDER_COLUMN.BUY_SELL_COLUMN.getColumnName(), //header name
    			BULK_ORDER_COLUMN.BUY_SELL_COLUMN.getColumnName(), //alias
    			PREFERRED_WIDTH, //width
    			2, //min
    			2, //max
    			Color.WHITE, //background
    			Color.BLACK, //foreground
    			null, //header background
    			null, //header foreground
    			null, //cell renderer
    			null, //tooltip
    			null, //header tooltip
    			null, //hidden
    			false, //numeric
    			true, //visible
    			true, //virtual
    			true, //pivot
    			false, //export
    			true, //allow ignore
    			true, //nest
    			new BuySellBulkOrderColAction()),
        new ColumnDefinition(BULK_ORDER_COLUMN.CHECK_COLUMN.getColumnName(), //name
        		BULK_ORDER_COLUMN.CHECK_COLUMN.getColumnName(), //header name
        		BULK_ORDER_COLUMN.CHECK_COLUMN.getColumnName(), //alias
                PREFERRED_WIDTH, //width
                2, //min
                2, //max
                Color.WHITE, //background
                Color.BLACK, //foreground
                null, //header background
                null, //header foreground
                null, //cell renderer
                null, //tooltip
                null, //header tooltip
                null, //hidden
                false, //numeric
                true, //visible
                true, //virtual
                true, //pivot
                false, //export
                true, //allow ignore
                true),
        new ColumnDefinition(BULK_ORDER_COLUMN.LOTS_COLUMN.getColumnName(), //name
        		BULK_ORDER_COLUMN.LOTS_COLUMN.getColumnName(), //header name
        		BULK_ORDER_COLUMN.LOTS_COLUMN.getColumnName(), //alias
                PREFERRED_WIDTH, //width
                2, //min
                2, //max
                Color.WHITE, //background
                Color.BLACK, //foreground
                null, //header background
                null, //header foreground
                null, //cell renderer
                null, //tooltip
                null, //header tooltip
                null, //hidden
                false, //numeric
                true, //visible
                true, //virtual
                true, //pivot
                false, //export
                true, //allow ignore
                true),
       new ColumnDefinition(BULK_ORDER_COLUMN.ORDER_TYPE_COLUMN.getColumnName(), //name
    		   BULK_ORDER_COLUMN.ORDER_TYPE_COLUMN.getColumnName(), //header name
    		   BULK_ORDER_COLUMN.ORDER_TYPE_COLUMN.getColumnName(), //alias
               PREFERRED_WIDTH, //width
               2, //min
               2, //max
               Color.WHITE, //background
               Color.BLACK, //foreground
               null, //header background
               null, //header foreground
               null, //cell renderer
               null, //tooltip
               null, //header tooltip
               null, //hidden
               false, //numeric
               true, //visible
               true, //virtual
               true, //pivot
               false, //export
               true, //allow ignore
               true,
               new OrderTypeBulkOrderColAction()),
       new ColumnDefinition(BULK_ORDER_COLUMN.PRICE1_COLUMN.getColumnName(), //name
    		   BULK_ORDER_COLUMN.PRICE1_COLUMN.getColumnName(), //header name
    		   BULK_ORDER_COLUMN.PRICE1_COLUMN.getColumnName(), //alias
               PREFERRED_WIDTH, //width
               2, //min
               2, //max
               Color.WHITE, //background
               Color.BLACK, //foreground
               null, //header background
               null, //header foreground
            "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", //cell renderer
               null, //tooltip
               null, //header tooltip
               null, //hidden
               true, //numeric
               true, //visible
               true, //virtual
               true, //pivot
               false, //export
               true, //allow ignore
               true),
        new ColumnDefinition(BULK_ORDER_COLUMN.PRICE2_COLUMN.getColumnName(), //name
        		BULK_ORDER_COLUMN.PRICE2_COLUMN.getColumnName(), //header name
        		BULK_ORDER_COLUMN.PRICE2_COLUMN.getColumnName(), //alias
                PREFERRED_WIDTH, //width
                2, //min
                2, //max
                Color.WHITE, //background
                Color.BLACK, //foreground
                Color.YELLOW, //header background
                Color.BLACK, //header foreground
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", //cell renderer
                null, //tooltip
                null, //header tooltip
                null, //hidden
                false, //numeric
                true, //visible
                true, //virtual
                true, //pivot
                false, //export
                true, //allow ignore
                true),
        new ColumnDefinition(BULK_ORDER_COLUMN.PRICE3_COLUMN.getColumnName(), //name
        		BULK_ORDER_COLUMN.PRICE3_COLUMN.getColumnName(), //header name
        		BULK_ORDER_COLUMN.PRICE3_COLUMN.getColumnName(), //alias
                PREFERRED_WIDTH, //width
                2, //min
                2, //max
                Color.WHITE, //background
                Color.BLACK, //foreground
                Color.YELLOW, //header background
                Color.BLACK, //header foreground
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", //cell renderer
                null, //tooltip
                null, //header tooltip
                null, //hidden
                false, //numeric
                true, //visible
                true, //virtual
                true, //pivot
                false, //export
                true, //allow ignore
                true),
        new ColumnDefinition(BULK_ORDER_COLUMN.EXCHANGE_COLUMN.getColumnName(), //name
        		BULK_ORDER_COLUMN.EXCHANGE_COLUMN.getColumnName(), //header name
        		BULK_ORDER_COLUMN.EXCHANGE_COLUMN.getColumnName(), //alias
                PREFERRED_WIDTH, //width
                2, //min
                2, //max
                Color.WHITE, //background
                Color.BLACK, //foreground
                null, //header background
                null, //header foreground
                null, //cell renderer
                null, //tooltip
                null, //header tooltip
                null, //hidden
                false, //numeric
                true, //visible
                true, //virtual
                true, //pivot
                false, //export
                true, //allow ignore
                true,
                new ExchangeBulkOrderColAction()),
       new ColumnDefinition(BULK_ORDER_COLUMN.COMMODITY_COLUMN.getColumnName(), //name
    		   BULK_ORDER_COLUMN.COMMODITY_COLUMN.getColumnName(), //header name
    		   BULK_ORDER_COLUMN.COMMODITY_COLUMN.getColumnName(), //alias
               PREFERRED_WIDTH, //width
               2, //min
               2, //max
               Color.WHITE, //background
               Color.BLACK, //foreground
               null, //header background
               null, //header foreground
               null, //cell renderer
               null, //tooltip
               null, //header tooltip
               null, //hidden
               false, //numeric
               true, //visible
               true, //virtual
               true, //pivot
               false, //export
               true, //allow ignore
               true,
               new CommodityBulkOrderColAction()),
       new ColumnDefinition(BULK_ORDER_COLUMN.CONTRACT_DATE_COLUMN.getColumnName(), //name
    		   BULK_ORDER_COLUMN.CONTRACT_DATE_COLUMN.getColumnName(), //header name
    		   BULK_ORDER_COLUMN.CONTRACT_DATE_COLUMN.getColumnName(), //alias
               PREFERRED_WIDTH, //width
               2, //min
               2, //max
               Color.WHITE, //background
               Color.BLACK, //foreground
               null, //header background
               null, //header foreground
               null, //cell renderer
               null, //tooltip
               null, //header tooltip
               null, //hidden
               false, //numeric
               true, //visible
               true, //virtual
               true, //pivot
               false, //export
               true, //allow ignore
               true,
               new TradableBulkOrderColAction()),
       new ColumnDefinition(BULK_ORDER_COLUMN.TRADER_ACCOUNT_COLUMN.getColumnName(), //name
    		   BULK_ORDER_COLUMN.TRADER_ACCOUNT_COLUMN.getColumnName(), //header name
    		   BULK_ORDER_COLUMN.TRADER_ACCOUNT_COLUMN.getColumnName(), //alias
               PREFERRED_WIDTH, //width
               2, //min
               2, //max
               Color.WHITE, //background
               Color.BLACK, //foreground
               null, //header background
               null, //header foreground
               null, //cell renderer
               null, //tooltip
               null, //header tooltip
               null, //hidden
               false, //numeric
               true, //visible
               true, //virtual
               true, //pivot
               false, //export
               true, //allow ignore
               true,
               new AccountBulkOrderColAction()),
        new ColumnDefinition(BULK_ORDER_COLUMN.SEND_COLUMN.getColumnName(), //name
        		BULK_ORDER_COLUMN.SEND_COLUMN.getColumnName(), //header name
        		BULK_ORDER_COLUMN.SEND_COLUMN.getColumnName(), //alias
                PREFERRED_WIDTH, //width
                2, //min
                2, //max
                Color.WHITE, //background
                Color.BLACK, //foreground
                null, //header background
                null, //header foreground
                null, //cell renderer
                null, //tooltip
                null, //header tooltip
                null, //hidden
                false, //numeric
                true, //visible
                true, //virtual
                true, //pivot
                false, //export
                true, //allow ignore
                false),
        new ColumnDefinition(BULK_ORDER_COLUMN.GOOD_TILL_DATE_COLUMN.getColumnName(), //name
        		BULK_ORDER_COLUMN.GOOD_TILL_DATE_COLUMN.getColumnName(), //header name
        		BULK_ORDER_COLUMN.GOOD_TILL_DATE_COLUMN.getColumnName(), //alias
                PREFERRED_WIDTH, //width
                2, //min
                2, //max
                Color.WHITE, //background
                Color.BLACK, //foreground
                null, //header background
                null, //header foreground
                null, //cell renderer
                null, //tooltip
                null, //header tooltip
                null, //hidden
                false, //numeric
                true, //visible
                true, //virtual
                true, //pivot
                false, //export
                true, //allow ignore
                true),
        new ColumnDefinition(BULK_ORDER_COLUMN.REFERENCE_COLUMN.getColumnName(), //name
        		BULK_ORDER_COLUMN.REFERENCE_COLUMN.getColumnName(), //header name
        		BULK_ORDER_COLUMN.REFERENCE_COLUMN.getColumnName(), //alias
                PREFERRED_WIDTH, //width
                2, //min
                2, //max
                Color.WHITE, //background
                Color.BLACK, //foreground
                null, //header background
                null, //header foreground
                null, //cell renderer
                null, //tooltip
                null, //header tooltip
                null, //hidden
                false, //numeric
                true, //visible
                true, //virtual
                true, //pivot
                false, //export
                true, //allow ignore
                true),
            new ColumnDefinition(BULK_ORDER_COLUMN.TRIGGER_TIME_COLUMN.getColumnName(), //name
            		BULK_ORDER_COLUMN.TRIGGER_TIME_COLUMN.getColumnName(), //header name
            		BULK_ORDER_COLUMN.TRIGGER_TIME_COLUMN.getColumnName(), //alias
                    PREFERRED_WIDTH, //width
                    2, //min
                    2, //max
                    Color.WHITE, //background
                    Color.BLACK, //foreground
                    null, //header background
                    null, //header foreground
                    null, //cell renderer
                    null, //tooltip
                    null, //header tooltip
                    null, //hidden
                    false, //numeric
                    true, //visible
                    true, //virtual
                    true, //pivot
                    false, //export
                    true, //allow ignore
                    true),
            new ColumnDefinition(BULK_ORDER_COLUMN.PRIORITY_COLUMN.getColumnName(), //name
            		BULK_ORDER_COLUMN.PRIORITY_COLUMN.getColumnName(), //header name
            		BULK_ORDER_COLUMN.PRIORITY_COLUMN.getColumnName(), //alias
                    PREFERRED_WIDTH, //width
                    2, //min
                    2, //max
                    Color.WHITE, //background
                    Color.BLACK, //foreground
                    null, //header background
                    null, //header foreground
                    null, //cell renderer
                    null, //tooltip
                    null, //header tooltip
                    null, //hidden
                    false, //numeric
                    true, //visible
                    true, //virtual
                    true, //pivot
                    false, //export
                    true, //allow ignore
                    true),
            new ColumnDefinition(BULK_ORDER_COLUMN.FILE_COLUMN.getColumnName(), //name
            		BULK_ORDER_COLUMN.FILE_COLUMN.getColumnName(), //header name
            		BULK_ORDER_COLUMN.FILE_COLUMN.getColumnName(), //alias
                    PREFERRED_WIDTH, //width
                    2, //min
                    2, //max
                    Color.WHITE, //background
                    Color.BLACK, //foreground
                    null, //header background
                    null, //header foreground
                    null, //cell renderer
                    null, //tooltip
                    null, //header tooltip
                    null, //hidden
                    false, //numeric
                    true, //visible
                    true, //virtual
                    true, //pivot
                    false, //export
                    true, //allow ignore
                    false),
            new ColumnDefinition(BULK_ORDER_COLUMN.LOAD_TIME_COLUMN.getColumnName(), //name
            		BULK_ORDER_COLUMN.LOAD_TIME_COLUMN.getColumnName(), //header name
            		BULK_ORDER_COLUMN.LOAD_TIME_COLUMN.getColumnName(), //alias
                    PREFERRED_WIDTH, //width
                    2, //min
                    2, //max
                    Color.WHITE, //background
                    Color.BLACK, //foreground
                    null, //header background
                    null, //header foreground
                    null, //cell renderer
                    null, //tooltip
                    null, //header tooltip
                    null, //hidden
                    false, //numeric
                    true, //visible
                    true, //virtual
                    true, //pivot
                    false, //export
                    true, //allow ignore
                    false)};

    /**
     * The colour rule is likewise given by class name, so BulkOrderColorRule must keep its name
     * and package and stay instantiable by that name.
     */
    private static final GridDefinition gridDefinition = new GridDefinition(
        "Bulk Order Grid",
        Color.WHITE,
        Color.BLACK,
        null,
        null,
        0,
        null,
        null,
        false,
        false,
        false,
        false,
        true,
        true,
        0,
        0,
        1,
        null,
        null,
            "com.peltalor.tools.bulkOrders.BulkOrderColorRule",
        columnDefinitions);

    /**
     * Constructor
     */
    public BulkOrderGrid(BulkOrderModel model) {
        // The check and send renderers are set after the superclass has built the column model
        // from the definitions above.
        super(gridDefinition, model);
        // Indexing by ordinal assumes the column model is still in definition order when this
        // runs.
        getColumnModel().getColumn(BULK_ORDER_COLUMN.CHECK_COLUMN.ordinal()).setCellRenderer(new BulkOrderCheckBoxRenderer());
        getColumnModel().getColumn(BULK_ORDER_COLUMN.SEND_COLUMN.ordinal()).setCellRenderer(new BulkOrderCheckBoxRenderer());
    }

}
