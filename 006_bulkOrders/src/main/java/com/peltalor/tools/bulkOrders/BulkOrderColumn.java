/*
 * Names the bulk-order grid's columns as enum constants whose position is the column index. Each
 * constant carries a header label read from the ui_resources bundle when the outer class
 * initialises. getColumn turns an index into its constant, and the grid uses ordinal() to go the
 * other way when it sets cell renderers.
 */
package com.peltalor.tools.bulkOrders;

import java.util.ResourceBundle;

public class BulkOrderColumn
{
	/**
	 * Constant order matters: getColumn and the grid's ordinal() lookups treat position as the
	 * column index. Inserting or moving a constant shifts every column after it.
	 */
	public static enum BULK_ORDER_COLUMN
	{
		BUY_SELL_COLUMN(BulkOrderColumn.BUY_SELL_COLUMN_HEADER),
		CHECK_COLUMN(BulkOrderColumn.CHK_COLUMN_HEADER),
		LOTS_COLUMN(BulkOrderColumn.LOTS_COLUMN_HEADER),
		ORDER_TYPE_COLUMN(BulkOrderColumn.ORDER_TYPE_COLUMN_HEADER),
		PRICE1_COLUMN(BulkOrderColumn.PRICE1_COLUMN_HEADER),
		PRICE2_COLUMN(BulkOrderColumn.PRICE2_COLUMN_HEADER),
		PRICE3_COLUMN(BulkOrderColumn.PRICE3_COLUMN_HEADER),
		EXCHANGE_COLUMN(BulkOrderColumn.EXCHANGE_COLUMN_HEADER),
		COMMODITY_COLUMN(BulkOrderColumn.COMMODITY_COLUMN_HEADER),
		CONTRACT_DATE_COLUMN(BulkOrderColumn.CONTRACT_DATE_COLUMN_HEADER),
		TRADER_ACCOUNT_COLUMN(BulkOrderColumn.TRADER_ACCOUNT_COLUMN_HEADER),
		SEND_COLUMN(BulkOrderColumn.SEND_COLUMN_HEADER),
		GOOD_TILL_DATE_COLUMN(BulkOrderColumn.GOOD_TILL_DATE_COLUMN_HEADER),
		REFERENCE_COLUMN(BulkOrderColumn.REFERENCE_COLUMN_HEADER),
		TRIGGER_TIME_COLUMN(BulkOrderColumn.TRIGGER_TIME_COLUMN_HEADER),
		PRIORITY_COLUMN(BulkOrderColumn.PRIORITY_COLUMN_HEADER),
		FILE_COLUMN(BulkOrderColumn.FILE_COLUMN_HEADER),
		LOAD_TIME_COLUMN(BulkOrderColumn.LOAD_TIME_COLUMN_HEADER);

		/**
		 * Holds the header text copied at enum initialisation. The field is package-visible and
		 * not final, so code in this package can replace it.
		 */
		String columnName;

		private BULK_ORDER_COLUMN(String columnName)
		{
			this.columnName = columnName;
		}

		public String getColumnName()
		{
			return columnName;
		}

		/**
		 * Valid indexes are 0 to 17: getColumn(0) is BUY_SELL_COLUMN and getColumn(17) is
		 * LOAD_TIME_COLUMN. Anything outside that range throws ArrayIndexOutOfBoundsException.
		 */
		public static BULK_ORDER_COLUMN getColumn(int index)
		{
			return BULK_ORDER_COLUMN.values()[index];
		}
	}

	/**
	 * The bundle is loaded once, at class initialisation. getString throws
	 * MissingResourceException for an absent key, which stops the class from initialising, so
	 * every key below must exist in the bundle.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * These header fields are public, static and not final. Each enum constant copies its value
	 * once, so reassigning a field later does not change the header that constant reports.
	 */
	public static String BUY_SELL_COLUMN_HEADER = bundle.getString("OrderBuySellName");
	public static String CHK_COLUMN_HEADER = bundle.getString("OrderCheckedName");
	public static String LOTS_COLUMN_HEADER = bundle.getString("OrderLotsName");
	public static String ORDER_TYPE_COLUMN_HEADER = bundle.getString("OrderTypeName");
	public static String PRICE1_COLUMN_HEADER = bundle.getString("OrderPriceName");
	public static String PRICE2_COLUMN_HEADER = bundle.getString("OrderPrice2Name");
	public static String PRICE3_COLUMN_HEADER = bundle.getString("BulkOrdersPrice3ColumnHeader");
	public static String EXCHANGE_COLUMN_HEADER = bundle.getString("OrderExchangeName");
	public static String COMMODITY_COLUMN_HEADER = bundle.getString("CommoditySelection");
	public static String CONTRACT_DATE_COLUMN_HEADER = bundle.getString("BulkOrdersContractDateColumnHeader");
	public static String TRADER_ACCOUNT_COLUMN_HEADER = bundle.getString("OrderAccountFullName");
	public static String SEND_COLUMN_HEADER = bundle.getString("SendToMarketShortName");
	public static String GOOD_TILL_DATE_COLUMN_HEADER = bundle.getString("GoodTillDateName");
	public static String REFERENCE_COLUMN_HEADER = bundle.getString("OrderReferenceName");
	public static String TRIGGER_TIME_COLUMN_HEADER = bundle.getString("BulkOrdersTriggerTimeColumnHeader");
	public static String PRIORITY_COLUMN_HEADER = bundle.getString("OrderSyomsPriorityName");
	public static String FILE_COLUMN_HEADER = bundle.getString("BulkOrdersFileColumnHeader");
	public static String LOAD_TIME_COLUMN_HEADER = bundle.getString("BulkOrdersLoadTimeColumnHeader");
}
