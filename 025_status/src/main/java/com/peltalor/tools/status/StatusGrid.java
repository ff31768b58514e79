/*
 * Builds a fixed catalogue of ColumnDefinition objects for an order status table, once, when the
 * class is first initialised. Each definition takes its column name from
 * DefaultOrderTableModel.COLUMN_INFOS and its labels from resource bundles, and most attach a new
 * filter action instance of their own. Renderers and editors are named by fully qualified
 * class-name strings. Two session flags are read from SessionContext before any definition is
 * built, and they feed one constructor argument of a few columns. Java runs static initialisers in
 * textual order, which makes the bundles and flags ready before every definition below them.
 */
package com.peltalor.tools.status;

import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.tools.status.filteractions.AccountRefOneFilterAction;
import com.peltalor.tools.status.filteractions.AccountRefTwoFilterAction;
import com.peltalor.tools.status.filteractions.AveragePriceColFilterAction;
import com.peltalor.tools.status.filteractions.BrokerDeskColFilterAction;
import com.peltalor.tools.status.filteractions.BuySellColFilterAction;
import com.peltalor.tools.status.filteractions.CommodityColFilterAction;
import com.peltalor.tools.status.filteractions.ExcelColFilterAction;
import com.peltalor.tools.status.filteractions.ExchangeNameColFilterAction;
import com.peltalor.tools.status.filteractions.FilledLotsColFilterAction;
import com.peltalor.tools.status.filteractions.LotsColFilterAction;
import com.peltalor.tools.status.filteractions.OpenCloseColFilterAction;
import com.peltalor.tools.status.filteractions.OrderIdColFilterAction;
import com.peltalor.tools.status.filteractions.OrderRefColFilterAction;
import com.peltalor.tools.status.filteractions.OrderRouteFilterAction;
import com.peltalor.tools.status.filteractions.OrderStatusColFilterAction;
import com.peltalor.tools.status.filteractions.OrderTypeColFilterAction;
import com.peltalor.tools.status.filteractions.PriceColFilterAction;
import com.peltalor.tools.status.filteractions.QuotedInstrumentColFilterAction;
import com.peltalor.tools.status.filteractions.ReasonColFilterAction;
import com.peltalor.tools.status.filteractions.SpeculativeHedgeColFilterAction;
import com.peltalor.tools.status.filteractions.SyomsPriorityColFilterAction;
import com.peltalor.tools.status.filteractions.SyomsTriggerDateFilterAction;
import com.peltalor.tools.status.filteractions.TraderAccountFilterAction;
import com.peltalor.tools.status.filteractions.UserIdColFilterAction;
import com.peltalor.tools.status.filteractions.WorkingLotsColFilterAction;
import com.peltalor.tools.status.model.DefaultOrderTableModel;

import java.util.ResourceBundle;

/**
 * Has no constructors or methods, only static fields that other code reads directly. Most
 * definitions are protected and six are public. None are final, so code in the package or a
 * subclass can replace one after initialisation.
 */
public class StatusGrid {
	/**
	 * If this bundle is missing, getBundle throws MissingResourceException; the same happens in
	 * getString for any absent key below. Thrown during static initialisation, either one becomes
	 * ExceptionInInitializerError, and StatusGrid is unusable for the rest of the run.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	/**
	 * Used only for the Down_image and Up_image icons of the two tick columns; the Cancel and
	 * GotoMarket icons come from bundle instead.
	 */
	private static final ResourceBundle compBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");

	/**
	 * Passed as the fourth constructor argument by the price columns and by most definitions from
	 * index 12 onward, including dates, references and flags. Changing it therefore affects far
	 * more than prices.
	 */
	protected final static int PRICE_WIDTH = 8;
	/**
	 * Renderers and editors are given as class-name strings, so the compiler does not check them;
	 * renaming or moving a referenced class needs the string changed too. This one is shared by
	 * the price, second price and average price columns.
	 */
	protected final static String PRICE_RENDERER = "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer";
	/**
	 * Used only by lastTradedColumnDef.
	 */
	protected final static String LAST_TRADED_RENDERER = "com.peltalor.tools.status.rendering.LastTradedPriceVolumeRenderer";
	/**
	 * Shared by the time entered, SYOMS trigger time and filled time columns.
	 */
	protected final static String TIME_RENDERER = "com.peltalor.tools.status.rendering.TimeRenderer";
	/**
	 * Shared by the start time and end time columns.
	 */
	protected final static String DATE_TIME_RENDERER = "com.peltalor.generalgui.ui.rendering.MediumDateTableCellRenderer";
	/**
	 * Used only by sliceTimeToMarketColumnDef.
	 */
	protected final static String MINUTE_TIME_RENDERER = "com.peltalor.generalgui.ui.rendering.MinuteTimeTableCellRenderer";
	/**
	 * Used only by brokerInterventionSubmitColumnDef.
	 */
	protected final static String SUBMIT_RENDERER = "com.peltalor.tools.status.rendering.SubmitRenderer";
	/**
	 * Used only by brokerInterventionBtnColumnDef.
	 */
	protected final static String BI_RENDERER = "com.peltalor.tools.status.rendering.BrokerInterventionBtnRenderer";

	/**
	 * Used only by cancelColumnDef.
	 */
	protected final static String CANCEL_RENDERER = "com.peltalor.generalgui.ui.rendering.CancelRenderer";
	/**
	 * Passed in the twelfth argument, the editor slot, of accountColumnDef only.
	 */
	protected final static String ACCOUNT_EDITOR = "com.peltalor.tools.status.AccountEditor";
	/**
	 * Used by typeColumnDef but not by typeColumnDef_Completed, which shares its column name.
	 */
	protected final static String ORDER_TYPE_EDITOR = "com.peltalor.tools.status.OrderTypeEditor";
	/**
	 * Shared by referenceColumDef and bigRefColumnDef.
	 */
	protected final static String REFERENCE_EDITOR = "com.peltalor.tools.status.ReferenceEditor";
	/**
	 * Used only by gotoMarketColumnDef.
	 */
	protected final static String GOTOMARKET_RENDERER = "com.peltalor.generalgui.ui.rendering.GotoMarketRenderer";
	/**
	 * Used only by syomsPriorityColumnDef.
	 */
	protected final static String PRIORITY_RENDERER = "com.peltalor.tools.status.rendering.PriorityRenderer";

	/**
	 * Read once, during class initialisation; a later change in the session does not reach this
	 * field or the two definitions built from it. A session must already exist by then, since the
	 * result of getSession() is dereferenced directly and a null would throw NullPointerException.
	 */
	private static boolean globalTrading = SessionContext.getSessionContext().getSession().isGlobalTrading();
	/**
	 * Read once, during class initialisation, and used only to seed jTrader in the static block.
	 */
	private static boolean isJtrader = SessionContext.getSessionContext().isJTrader();

	/**
	 * Holds its default false until the static block runs. The five definitions that read it are
	 * declared after that block, so they see the assigned value. Moving this field's assignment
	 * below them would give them false.
	 */
	private static boolean jTrader;

	static {
		// Ends equal to isJtrader: when isJtrader is true it stays true, and when isJtrader is
		// false the branch below sets it to false.
		jTrader = true;
		if (!isJtrader) {
			jTrader = false;
		}
	}

	/**
	 * Uses the 21-argument constructor form, which takes no filter action. Its second boolean is
	 * true, as in the short order id, the jTrader-driven columns and bigRefColumnDef; most other
	 * definitions pass false there.
	 */
	protected static ColumnDefinition exchangeOrderIDColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[41].name,
			bundle.getString("ExchangeOrderOrderIDName"), bundle.getString("ExchangeOrderOrderIDFullName"), 9,
			2, 2, null, null, null, null, null, null, null,
			null, true, true, false, false, false, true, false);

	/**
	 * The only definition in the 24-argument form, with two trailing booleans after the filter
	 * action. It is also one of three that pass a renderer literal inline rather than a constant.
	 */
	public static ColumnDefinition shortOrderIDColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[25].name,
			bundle.getString("OrderShortOrderIDName"), bundle.getString("OrderShortOrderIDFullName"), 9,
			2, 2, null, null, null, null,
			"com.peltalor.swingext.render.CompoundObjectNameRenderer", null, null, null, true, true, false, true, true,
			true, false, new OrderIdColFilterAction(), false, false);

	/**
	 * Identical to cStatusColumnDef except for the boolean given to OrderStatusColFilterAction
	 * (true here). Both read COLUMN_INFOS[1].name, so they carry the same column name, and a
	 * caller chooses one of the two.
	 */
	public static ColumnDefinition wStatusColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[1].name,
			bundle.getString("OrderStatusName"), bundle.getString("OrderStatusFullName"), 3,
			2, 2, null, null, null, null, null, null, null,
			null, true, false, false, true, false, true, false, new OrderStatusColFilterAction(true));

	/**
	 * Differs from wStatusColumnDef only in passing false to OrderStatusColFilterAction.
	 */
	public static ColumnDefinition cStatusColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[1].name,
			bundle.getString("OrderStatusName"), bundle.getString("OrderStatusFullName"), 3,
			2, 2, null, null, null, null, null, null, null,
			null, true, false, false, true, false, true, false, new OrderStatusColFilterAction(false));

	/**
	 * No filter action; it shares its argument pattern with exportedColumnDef and differs only in
	 * the index and bundle keys.
	 */
	protected static ColumnDefinition checkedColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[2].name,
			bundle.getString("OrderCheckedName"), bundle.getString("OrderCheckedFullName"), 2,
			2, 2, null, null, null, null, null, null, null,
			null, true, false, false, false, false, true, false);

	protected static ColumnDefinition exportedColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[3].name,
			bundle.getString("OrderExportedName"), bundle.getString("OrderExportedFullName"), 2,
			2, 2, null, null, null, null, null, null, null,
			null, true, false, false, false, false, true, false);

	/**
	 * Like each filtered column, it builds its own filter action instance, so no two definitions
	 * share a filter object.
	 */
	protected static ColumnDefinition exchangeColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[4].name,
			bundle.getString("OrderExchangeName"), bundle.getString("OrderExchangeFullName"), 10,
			2, 2, null, null, null, null, null, null, null,
			null, true, false, false, true, false, true, false, new ExchangeNameColFilterAction());

	protected static ColumnDefinition commodityColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[5].name,
			bundle.getString("OrderCommodityName"), bundle.getString("OrderCommodityFullName"), 10,
			2, 2, null, null, null, null, null, null, null,
			null, true, false, false, true, false, true, false, new CommodityColFilterAction());

	/**
	 * The label keys are the OrderDate ones, while the filter attached is
	 * QuotedInstrumentColFilterAction.
	 */
	protected static ColumnDefinition dateColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[6].name,
			bundle.getString("OrderDateName"), bundle.getString("OrderDateFullName"), 10,
			2, 2, null, null, null, null, null, null, null,
			null, true, false, false, true, false, true, false, new QuotedInstrumentColFilterAction());

	protected static ColumnDefinition buySellColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[7].name,
			bundle.getString("OrderBuySellName"), bundle.getString("OrderBuySellFullName"), 7,
			2, 2, null, null, null, null, null, null, null,
			null, true, false, false, true, false, true, false, new BuySellColFilterAction());

	/**
	 * Puts ORDER_TYPE_EDITOR in the twelfth argument and passes true as the last boolean before
	 * the filter. Every definition with an editor does the same (type, account, reference and
	 * bigRef), and every definition without one passes false.
	 */
	public static ColumnDefinition typeColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[8].name,
			bundle.getString("OrderTypeName"), bundle.getString("OrderTypeFullName"), 10,
			2, 2, null, null, null, null, null,
			ORDER_TYPE_EDITOR, null, null, true, false, false, true, false, true, true, new OrderTypeColFilterAction());

	/**
	 * Same column name and labels as typeColumnDef (index 8), but with no editor and false in the
	 * last boolean slot. It is otherwise shaped like the other filtered read-only columns.
	 */
	protected static ColumnDefinition typeColumnDef_Completed = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[8].name,
			bundle.getString("OrderTypeName"), bundle.getString("OrderTypeFullName"), 10,
			2, 2, null, null, null, null, null, null, null,
			null, true, false, false, true, false, true, false, new OrderTypeColFilterAction());

	/**
	 * The fifth and sixth arguments are 4 here, as in the numeric and price columns; text-like
	 * columns pass 2.
	 */
	protected static ColumnDefinition lotsColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[9].name,
			bundle.getString("OrderLotsName"), bundle.getString("OrderLotsFullName"), 5,
			4, 4, null, null, null, null, null, null, null,
			null, true, false, false, true, false, true, false, new LotsColFilterAction());

	/**
	 * The second argument is an ImageIcon from compBundle rather than a label string, with the
	 * bundle text kept for the full name. The renderer class is given inline, and there is no
	 * filter action.
	 */
	protected static ColumnDefinition decPriceColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[30].name,
			ImageManager.getLocalizedImageIcon(compBundle, "Down_image"), bundle.getString("Order1TickDownName"), 3,
			4, 4, null, null, null, null,
			"com.peltalor.generalgui.ui.rendering.DecrementTableCellRenderer", null, null, null, true,
			false, false, false, false, true, false);

	/**
	 * Index 10, between the tick-down column at index 30 and the tick-up column at index 29 in
	 * declaration order. Declaration order here is not index order.
	 */
	protected static ColumnDefinition priceColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[10].name,
			bundle.getString("OrderPriceName"), bundle.getString("OrderPriceFullName"), PRICE_WIDTH,
			4, 4, null, null, null, null, PRICE_RENDERER,
			null, null, null, true, false, false, true, false, true, false, new PriceColFilterAction());

	/**
	 * Mirrors decPriceColumnDef, with the Up_image icon and the increment renderer.
	 */
	protected static ColumnDefinition incPriceColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[29].name,
			ImageManager.getLocalizedImageIcon(compBundle, "Up_image"), bundle.getString("Order1TickUpName"), 3,
			4, 4, null, null, null, null,
			"com.peltalor.generalgui.ui.rendering.IncrementTableCellRenderer", null, null, null, true,
			false, false, false, false, true, false);

	/**
	 * Same shape as priceColumnDef, but built without a filter action.
	 */
	protected static ColumnDefinition price2ColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[11].name,
			bundle.getString("OrderPrice2Name"), bundle.getString("OrderPrice2FullName"), PRICE_WIDTH,
			4, 4, null, null, null, null, PRICE_RENDERER,
			null, null, null, true, false, false, true, false, true, false);

	/**
	 * Its fourth boolean is false, whereas priceColumnDef and the other price-like columns pass
	 * true.
	 */
	protected static ColumnDefinition lastTradedColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[12].name,
			bundle.getString("LastTraded"), bundle.getString("LastTradedFullName"), PRICE_WIDTH,
			4, 4, null, null, null, null,
			LAST_TRADED_RENDERER, null, null, null, true, false, false, false, false, true, false);

	protected static ColumnDefinition filledLotsColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[13].name,
			bundle.getString("OrderFilledLotsName"), bundle.getString("OrderFilledLotsFullName"), 5,
			4, 4, null, null, null, null, null, null, null,
			null, true, false, false, true, false, true, false, new FilledLotsColFilterAction());

	protected static ColumnDefinition workingLotsColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[14].name,
			bundle.getString("OrderWorkingLotsName"), bundle.getString("OrderWorkingLotsFullName"), 5,
			4, 4, null, null, null, null, null, null, null,
			null, true, false, false, true, false, true, false, new WorkingLotsColFilterAction());

	/**
	 * Reads index 16, so the column name comes from that entry even though it is declared right
	 * after working lots at index 14.
	 */
	protected static ColumnDefinition avgPriceColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[16].name,
			bundle.getString("OrderAveragePriceName"), bundle.getString("OrderAveragePriceFullName"), PRICE_WIDTH,
			4, 4, null, null, null, null, PRICE_RENDERER,
			null, null, null, true, false, false, true, false, true, false, new AveragePriceColFilterAction());

	/**
	 * Width argument 1 and 0 in both of the next two slots; the header is the Cancel_image icon
	 * from bundle, not compBundle.
	 */
	protected static ColumnDefinition cancelColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[17].name,
			ImageManager.getLocalizedImageIcon(bundle, "Cancel_image"), bundle.getString("OrderCancelFullName"), 1, 0,
			0, null, null, null, null, CANCEL_RENDERER, null, null, null, true, false, false, true, false, true, false);

	/**
	 * Public, like the short order id, both status columns, typeColumnDef and the user id, so code
	 * outside the package and its subclasses can read it directly.
	 */
	public static ColumnDefinition accountColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[18].name,
			bundle.getString("OrderAccountName"), bundle.getString("OrderAccountFullName"), 15,
			2, 2, null, null, null, null, null, ACCOUNT_EDITOR,
			null, null, true, false, false, false, false, true, true, new TraderAccountFilterAction());

	public static ColumnDefinition userIDColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[19].name,
			bundle.getString("OrderUserIDName"), bundle.getString("OrderUserIDFullName"), 15,
			2, 2, null, null, null, null, null, null, null,
			null, true, false, false, false, false, true, false, new UserIdColFilterAction());

	/**
	 * Uses PRICE_WIDTH although the column is labelled by the OrderExpiry keys; there is no filter
	 * action.
	 */
	protected static ColumnDefinition gtdColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[20].name,
			bundle.getString("OrderExpiryName"), bundle.getString("OrderExpiryFullName"), PRICE_WIDTH,
			2, 2, null, null, null, null, null, null, null,
			null, true, false, false, false, false, true, false);

	protected static ColumnDefinition distanceColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[21].name,
			bundle.getString("DistanceName"), bundle.getString("DistanceFullName"), 5, 4,
			4, null, null, null, null, null, null, null, null, true, false, false, false,
			false, true, false);

	/**
	 * The only definition whose first boolean is false and whose third boolean is true; every
	 * other definition has true and false there.
	 */
	protected static ColumnDefinition positionColumDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[22].name,
			bundle.getString("PositionName"), bundle.getString("PositionFullName"), PRICE_WIDTH,
			4, 4, null, null, null, null, null, null, null,
			null, false, false, true, true, false, true, false);

	/**
	 * Header is the GotoMarket_image icon from bundle, shown through GOTOMARKET_RENDERER.
	 */
	protected static ColumnDefinition gotoMarketColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[23].name,
			ImageManager.getLocalizedImageIcon(bundle, "GotoMarket_image"), bundle.getString("GotoMarketFullName"), 5,
			4, 4, null, null, null, null, GOTOMARKET_RENDERER,
			null, null, null, true, false, false, true, false, true, false);

	/**
	 * Index 28, rendered with the shared TIME_RENDERER.
	 */
	protected static ColumnDefinition timeEnteredColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[28].name,
			bundle.getString("TimeEntered"), bundle.getString("TimeEnteredFullName"), PRICE_WIDTH,
			4, 4, null, null, null, null, TIME_RENDERER, null,
			null, null, true, false, false, true, false, true, false);

	/**
	 * Shares REFERENCE_EDITOR and the OrderRefColFilterAction class with bigRefColumnDef. Here the
	 * filter uses the no-argument constructor, whereas bigRef passes false.
	 */
	protected static ColumnDefinition referenceColumDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[26].name,
			bundle.getString("OrderReferenceName"), bundle.getString("OrderReferenceFullName"), PRICE_WIDTH,
			2, 2, null, null, null, null, null, REFERENCE_EDITOR,
			null, null, true, false, false, false, false, true, true, new OrderRefColFilterAction());

	/**
	 * Attaches a no-argument OrderRefColFilterAction, the same filter class as the reference
	 * column, as brokerInterventionBtnColumnDef does.
	 */
	protected static ColumnDefinition brokerInterventionSubmitColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[42].name,
			bundle.getString("BrokerInterventionSubmitName"), bundle.getString("BrokerInterventionSubmitFullName"),
			PRICE_WIDTH, 2, 2, null, null, null, null,
			SUBMIT_RENDERER, null, null, null, true, false, false, true, false, true, false, new OrderRefColFilterAction());

	/**
	 * Rendered with BI_RENDERER, and its filter is a separate no-argument OrderRefColFilterAction
	 * instance.
	 */
	protected static ColumnDefinition brokerInterventionBtnColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[43].name,
			bundle.getString("BrokerInterventionBtnName"), bundle.getString("BrokerInterventionBtnFullName"), PRICE_WIDTH,
			2, 2, null, null, null, null, BI_RENDERER, null,
			null, null, true, false, false, true, false, true, false, new OrderRefColFilterAction());

	/**
	 * The five broker desk columns take indices 31 to 35, and each passes its index minus 31 to
	 * BrokerDeskColFilterAction. For example, field three reads COLUMN_INFOS[33] and passes 2.
	 */
	protected static ColumnDefinition brokerDeskFieldOneColumDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[31].name,
			bundle.getString("BrokerDeskFieldOne"), bundle.getString("BrokerDeskFieldOneFullName"), PRICE_WIDTH,
			4, 4, null, null, null, null, null, null,
			null, null, true, false, false, false, false, true, false, new BrokerDeskColFilterAction(0));

	protected static ColumnDefinition brokerDeskFieldTwoColumDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[32].name,
			bundle.getString("BrokerDeskFieldTwo"), bundle.getString("BrokerDeskFieldTwoFullName"), PRICE_WIDTH,
			4, 4, null, null, null, null, null, null,
			null, null, true, false, false, false, false, true, false, new BrokerDeskColFilterAction(1));

	protected static ColumnDefinition brokerDeskFieldThreeColumDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[33].name,
			bundle.getString("BrokerDeskFieldThree"), bundle.getString("BrokerDeskFieldThreeFullName"), PRICE_WIDTH,
			4, 4, null, null, null, null, null, null,
			null, null, true, false, false, false, false, true, false, new BrokerDeskColFilterAction(2));

	protected static ColumnDefinition brokerDeskFieldFourColumDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[34].name,
			bundle.getString("BrokerDeskFieldFour"), bundle.getString("BrokerDeskFieldFourFullName"), PRICE_WIDTH,
			4, 4, null, null, null, null, null, null,
			null, null, true, false, false, false, false, true, false, new BrokerDeskColFilterAction(3));

	protected static ColumnDefinition brokerDeskFieldFiveColumDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[35].name,
			bundle.getString("BrokerDeskFieldFive"), bundle.getString("BrokerDeskFieldFiveFullName"), PRICE_WIDTH,
			4, 4, null, null, null, null, null, null,
			null, null, true, false, false, false, false, true, false, new BrokerDeskColFilterAction(4));

	/**
	 * Rendered with PRIORITY_RENDERER and filtered by SyomsPriorityColFilterAction.
	 */
	protected static ColumnDefinition syomsPriorityColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[36].name,
			bundle.getString("OrderSyomsPriorityName"), bundle.getString("OrderSyomsPriorityFullName"), PRICE_WIDTH,
			2, 2, null, null, null, null, PRIORITY_RENDERER,
			null, null, null, true, false, false, false, false, true, false, new SyomsPriorityColFilterAction());

	protected static ColumnDefinition syomsTriggerDateColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[37].name,
			bundle.getString("OrderSyomsTriggerDateName"), bundle.getString("OrderSyomsTriggerDateyFullName"),
			PRICE_WIDTH, 2, 2, null, null, null, null, null,
			null, null, null, true, false, false, false, false, true, false, new SyomsTriggerDateFilterAction());

	/**
	 * Unlike the trigger date column before it, this one has TIME_RENDERER and no filter action.
	 */
	protected static ColumnDefinition syomsTriggerTimeColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[38].name,
			bundle.getString("OrderSyomsTriggerTimeName"), bundle.getString("OrderSyomsTriggerTimeFullName"),
			PRICE_WIDTH, 2, 2, null, null, null, null,
			TIME_RENDERER, null, null, null, true, false, false, false, false, true, false);

	/**
	 * Account reference one and two differ only in index (39, 40), keys and filter class.
	 */
	protected static ColumnDefinition accountRefOneColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[39].name,
			bundle.getString("AccountRefOneName"), bundle.getString("AccountRefOneFullName"), PRICE_WIDTH,
			2, 2, null, null, null, null, null, null,
			null, null, true, false, false, false, false, true, false, new AccountRefOneFilterAction());

	protected static ColumnDefinition accountRefTwoColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[40].name,
			bundle.getString("AccountRefTwoName"), bundle.getString("AccountRefTwoFullName"), PRICE_WIDTH,
			2, 2, null, null, null, null, null, null,
			null, null, true, false, false, false, false, true, false, new AccountRefTwoFilterAction());

	/**
	 * Passes the ReasonName key for both the second and third arguments, so both labels carry the
	 * same text.
	 */
	protected static ColumnDefinition reasonColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[44].name,
			bundle.getString("ReasonName"), bundle.getString("ReasonName"), 15, 2,
			2, null, null, null, null, null, null, null, null, true, false, false, false,
			false, true, false, new ReasonColFilterAction());

	/**
	 * Index 45, with the shared TIME_RENDERER and no filter.
	 */
	protected static ColumnDefinition filledTimeColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[45].name,
			bundle.getString("FilledTimeName"), bundle.getString("FilledTimeFullName"), PRICE_WIDTH,
			4, 4, null, null, null, null, TIME_RENDERER, null,
			null, null, true, false, false, false, false, true, false);

	/**
	 * Passes 0 for both alignment-position arguments, like cancelColumnDef,
	 * externallyPlacedColumnDef and specHedgeColumnDef.
	 */
	protected static ColumnDefinition openCloseColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[46].name,
			bundle.getString("OrderPositionOpenCloseName"), bundle.getString("OrderPositionOpenCloseFullName"),
			PRICE_WIDTH, 0, 0, null, null, null, null, null, null, null, null, true, false, false, false, false, true,
			false, new OpenCloseColFilterAction());

	/**
	 * Labelled by the Excel and ExcelFullName keys, and filtered by ExcelColFilterAction.
	 */
	protected static ColumnDefinition externallyPlacedColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[47].name,
			bundle.getString("Excel"), bundle.getString("ExcelFullName"), PRICE_WIDTH, 0, 0, null, null, null, null, null,
			null, null, null, true, false, false, false, false, true, false, new ExcelColFilterAction());

	/**
	 * The twentieth argument is globalTrading instead of the usual true. It is fixed at class
	 * initialisation, so a session started without global trading gets false here for the life of
	 * the class.
	 */
	protected static ColumnDefinition filledValueColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[48].name,
			bundle.getString("TradeValueName"), bundle.getString("TradeValueFullName"), PRICE_WIDTH,
			4, 4, null, null, null, null, null, null,
			null, null, true, false, false, false, false, globalTrading, false);

	/**
	 * Also passes globalTrading in the twentieth slot, and adds OrderRouteFilterAction.
	 */
	protected static ColumnDefinition orderRouteColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[49].name,
			bundle.getString("OrderRouteName"), bundle.getString("OrderRouteFullName"), PRICE_WIDTH,
			2, 2, null, null, null, null, null, null,
			null, null, true, false, false, false, false, globalTrading, false, new OrderRouteFilterAction());

	/**
	 * Start and end time share DATE_TIME_RENDERER and have no filter action.
	 */
	protected static ColumnDefinition startTimeColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[50].name,
			bundle.getString("StartTimeName"), bundle.getString("StartTimeFullName"), PRICE_WIDTH,
			2, 2, null, null, null, null, DATE_TIME_RENDERER,
			null, null, null, true, false, false, false, false, true, false);

	protected static ColumnDefinition endTimeColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[51].name,
			bundle.getString("EndTimeName"), bundle.getString("EndTimeFullName"), PRICE_WIDTH,
			2, 2, null, null, null, null, DATE_TIME_RENDERER,
			null, null, null, true, false, false, false, false, true, false);

	/**
	 * The peg offset, threshold type, threshold value and slice option definitions (indices 52 to
	 * 55) are plain text columns without renderer, editor or filter.
	 */
	protected static ColumnDefinition pegOffsetColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[52].name,
			bundle.getString("PegOffsetOverrideName"), bundle.getString("PegOffsetOverrideFullName"), PRICE_WIDTH,
			2, 2, null, null, null, null, null, null,
			null, null, true, false, false, false, false, true, false);

	protected static ColumnDefinition thresholdTypeColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[53].name,
			bundle.getString("ThresholdTypeName"), bundle.getString("ThresholdTypeFullName"), PRICE_WIDTH,
			2, 2, null, null, null, null, null, null,
			null, null, true, false, false, false, false, true, false);

	protected static ColumnDefinition thresholdValueColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[54].name,
			bundle.getString("ThresholdValueName"), bundle.getString("ThresholdValueFullName"), PRICE_WIDTH,
			2, 2, null, null, null, null, null, null,
			null, null, true, false, false, false, false, true, false);

	protected static ColumnDefinition sliceToMarketOptionColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[55].name,
			bundle.getString("SliceToMarketOptionName"), bundle.getString("SliceToMarketOptionFullName"), PRICE_WIDTH,
			2, 2, null, null, null, null, null, null,
			null, null, true, false, false, false, false, true, false);

	/**
	 * The only user of MINUTE_TIME_RENDERER.
	 */
	protected static ColumnDefinition sliceTimeToMarketColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[56].name,
			bundle.getString("SliceTimeToMarketName"), bundle.getString("SliceTimeToMarketFullName"), PRICE_WIDTH,
			2, 2, null, null, null, null, MINUTE_TIME_RENDERER,
			null, null, null, true, false, false, false, false, true, false);

	/**
	 * Like openCloseColumnDef, it passes 0 in both of the fifth and sixth slots and attaches its
	 * own filter action.
	 */
	protected static ColumnDefinition specHedgeColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[57].name,
			bundle.getString("SpeculativeHedge"), bundle.getString("SpeculativeHedgeFullName"), PRICE_WIDTH, 0, 0,
			null, null, null, null, null, null, null, null, true, false, false, false, false, true, false,
			new SpeculativeHedgeColFilterAction());

	/**
	 * The execution id, good-till-date, amount, ESA ref and APIM code columns pass jTrader in the
	 * twentieth slot. When isJtrader is false at start-up, these five carry false where most
	 * definitions carry true.
	 */
	protected static ColumnDefinition executionIDColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[58].name,
			bundle.getString("ExecutionIDName"), bundle.getString("ExecutionIDFullName"), 9,
			2, 2, null, null, null, null, null, null, null,
			null, true, true, false, false, false, jTrader, false);

	/**
	 * Uses width 9 and the same boolean pattern as executionIDColumnDef, with jTrader in the
	 * twentieth slot.
	 */
	protected static ColumnDefinition goodTillDateColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[59].name,
			bundle.getString("GoodTillDateName"), bundle.getString("GoodTillDateFullName"), 9,
			2, 2, null, null, null, null, null, null, null,
			null, true, true, false, false, false, jTrader, false);

	protected static ColumnDefinition amountColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[60].name,
			bundle.getString("AmountName"), bundle.getString("AmountFullName"), 9, 2,
			2, null, null, null, null, null, null, null, null, true, true, false, false,
			false, jTrader, false);

	protected static ColumnDefinition esaRefColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[61].name,
			bundle.getString("EsaRefName"), bundle.getString("EsaRefFullName"), 9, 2,
			2, null, null, null, null, null, null, null, null, true, true, false, false,
			false, jTrader, false);

	protected static ColumnDefinition apimCodeColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[62].name,
			bundle.getString("APIMCodeName"), bundle.getString("APIMCodeFullName"), 9, 2,
			2, null, null, null, null, null, null, null, null, true, true, false, false,
			false, jTrader, false);

	/**
	 * Reads index 63, the highest used here, so COLUMN_INFOS needs at least 64 entries or class
	 * initialisation fails with ArrayIndexOutOfBoundsException. It reuses REFERENCE_EDITOR and
	 * passes false to OrderRefColFilterAction.
	 */
	protected static ColumnDefinition bigRefColumnDef = new ColumnDefinition(
			DefaultOrderTableModel.COLUMN_INFOS[63].name,
			bundle.getString("OrderReference2Name"), bundle.getString("OrderReference2FullName"), 9,
			2, 2, null, null, null, null, null,
			REFERENCE_EDITOR, null, null, true, true, false, false, false, true, true,
			new OrderRefColFilterAction(false));

}
