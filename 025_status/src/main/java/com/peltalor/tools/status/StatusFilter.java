/*
 * Decides which orders a status grid shows by testing each Order against optional criteria, and
 * stores those criteria in a Preferences node. Setters and add/remove methods fill the criteria
 * fields; most then call updateActionStates, which enables the clear-filter action whenever inUse
 * reports any criterion set. accepts runs the checks as one chain, and a check runs only while
 * every earlier one has passed. Exchange, commodity and tradable criteria are held twice, as
 * reference objects and as short display-name strings, so criteria restored by name still apply
 * when no objects are resolved. saveState writes each criterion as a count key plus indexed keys,
 * and loadState reads the same keys back.
 */
package com.peltalor.tools.status;

import com.peltalor.api.BuySell;
import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExtraOrderField;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.PreferenceConfigurable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * Implements Filter through accepts and PreferenceConfigurable through saveState/loadState. One
 * instance serves either a completed-order grid or a working-order grid, chosen by the completed
 * flag given to the constructor.
 */
public class StatusFilter implements Filter, PreferenceConfigurable {
	
	/**
	 * Stands in for a null order value, so list lookups in accepts always have a string to
	 * compare. It is also the default when a preference key is missing, and loadState skips
	 * entries equal to it.
	 */
	private static final String EMPTY_FILTER_VALUE = "";

	/**
	 * Supplies the localized texts this filter compares against: state descriptions, the Synthetic
	 * order-type label, and the buy and sell labels used by setBuySell.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Built once by getOrderTypeDescriptions and then reused, so later calls with a different
	 * exchange list return the first result.
	 */
	private TreeSet<String> orderTypeDescriptionsTree;
	/**
	 * Shared by the completed and working description getters, so whichever of them runs first
	 * fills the cache for both.
	 */
	private TreeSet<String> stateDescriptionsTree;
	private String orderRoute;
	private TraderAccount account;
	
	/**
	 * These four sets start empty rather than null; for them an empty set means no filtering, and
	 * accepts and inUse test size rather than null.
	 */
	private Set<String> openCloseStrings = new HashSet<String>();
	private Set<String> specHedgeStrings = new HashSet<String>();
	private Set<String> orderRouteStrings = new HashSet<String>();
	private Set<TraderAccount> traderAccounts = new HashSet<TraderAccount>();
	/**
	 * Null means no reason filter; addReason resets the list to null when its last entry is
	 * removed.
	 */
	private List<String> reasonStrings = null;
	/**
	 * Null means no exchange filter; removeExchange sets it back to null when the last exchange is
	 * removed.
	 */
	private Set<Exchange> exchanges;
	/**
	 * Entries may end in one or more '*' characters, which turn them into case-insensitive prefix
	 * matches in isOrderReferenceAllowed.
	 */
	private List<String> orderRefStrings = null;
	private List<String> orderRef2Strings = null;
	private List<Commodity> commodities;
	private List<Tradable> tradables;
	
	/**
	 * Highest index of the completed-state resource keys; the loop that reads them is inclusive,
	 * so indexes 0 to 6 give seven keys.
	 */
	private static final int COMPLETED_ORDER_STATES = 6;
	/**
	 * Highest index of the working-state resource keys; the inclusive loop reads indexes 0 to 10,
	 * eleven keys.
	 */
	private static final int WORKING_ORDER_STATES = 10;
	/**
	 * Raw sets of display strings for order types and states; null means no filtering on that
	 * attribute.
	 */
	private HashSet orderTypeSet, stateSet;
	private BuySell buySell = null;
	/**
	 * Compared with String.valueOf of the order's boolean flag, so only the texts true and false
	 * can ever match.
	 */
	private String externallyPlaced;
	/**
	 * Set to the size of the order-type description set each time getOrderTypeDescriptions is
	 * called.
	 */
	private int typeCount = 0;
	/**
	 * A bound of 0 disables that side of the lots range; the same holds for maximumLots.
	 */
	private int minimumLots = 0;
	private int maximumLots = 0;
	private Set<Integer> priorities = new HashSet<Integer>();
	/**
	 * Held as ddMMyyyy strings, so any two trigger times on the same calendar day compare equal.
	 */
	private Set<String> triggerDates = new HashSet<String>();
	/**
	 * Created lazily by getClearFilterAction, and read by updateActionStates.
	 */
	private BasicAction clearFilterAction;

	//some private filter keys for prefences storage
	private static final String ORDER_ID_KEY = "orderId";
	private static final String ACCOUNT_KEY = "account";
	private static final String EXCHANGE_KEY = "exchange";
	private static final String EXCHANGE_COUNT_KEY = "exchangeCount";
	private static final String EXCHANGE_STRING_KEY = "exchangestring";
	private static final String EXCHANGE_STRING_COUNT_KEY = "exchangeStringCount";
	private static final String COMMODITY_KEY = "commodity";
	private static final String COMMODITY_COUNT_KEY = "commodityCount";
	private static final String COMMODITY_STRING_KEY = "commoditystring";
	private static final String COMMODITY_STRING_COUNT_KEY = "commodityStringCount";
	private static final String SPECHEDGE_STRING_COUNT_KEY = "specHedgeStringCount";
	private static final String SPECHEDGE_STRING_KEY = "specHedgeString";
	private static final String OPENCLOSE_STRING_COUNT_KEY = "openCloseStringCount";
	private static final String OPENCLOSE_STRING_KEY = "openCloseString";
	private static final String TRADABLE_KEY = "tradable";
	private static final String TRADABLE_COUNT_KEY = "tradableCount";
	private static final String TRADABLE_STRING_KEY = "tradablestring";
	private static final String TRADABLE_STRING_COUNT_KEY = "tradableStringCount";
	private static final String BUY_SELL_KEY = "buySell";
	private static final String EXCEL_KEY = "excel";
	private static final String MIN_LOTS_KEY = "minLots";
	private static final String MAX_LOTS_KEY = "maxLots";
	private static final String ORDER_TYPE_KEY = "orderType";
	private static final String ORDER_STATE_KEY = "orderState";
	private static final String FILTERED_TYPE_COUNT_KEY = "orderTypeCount";
	private static final String FILTERED_STATE_COUNT_KEY = "orderStateCount";
	private static final String FILTERED_USER_NAME_REGEX = "userNameRegex";
	private static final String FILTERED_USER_NAME_EMPTY_ALLOWED = "userNameEmptyAllowed";
	private static final String FILTERED_TRADER_ACCOUNT_NAME_COUNT = "FILTERED_TRADER_ACCOUNT_NAME_COUNT";
	private static final String FILTERED_TRADER_ACCOUNT_NAME_KEY = "FILTERED_TRADER_ACCOUNT_NAME_KEY";
	private static final String FILTERED_ORDER_ROUTE_NAME_COUNT = "FILTERED_ORDER_ROUTE_NAME_COUNT";
	private static final String FILTERED_ORDER_ROUTE_NAME_KEY = "FILTERED_ORDER_ROUTE_NAME_KEY";
	private static final String FILTERED_BROKER_DESK_FIELD_ONE_COUNT = "brokerDeskOneFilterCount";
	private static final String FILTERED_BROKER_DESK_FIELD_ONE_KEY = "brokerDeskOneFilterKey_";
	private static final String FILTERED_BROKER_DESK_FIELD_TWO_COUNT = "brokerDeskTwoFilterCount";
	private static final String FILTERED_BROKER_DESK_FIELD_TWO_KEY = "brokerDeskTwoFilterKey_";
	private static final String FILTERED_BROKER_DESK_FIELD_THREE_COUNT = "brokerDeskThreeFilterCount";
	private static final String FILTERED_BROKER_DESK_FIELD_THREE_KEY = "brokerDeskThreeFilterKey_";
	private static final String FILTERED_BROKER_DESK_FIELD_FOUR_COUNT = "brokerDeskFourFilterCount";
	private static final String FILTERED_BROKER_DESK_FIELD_FOUR_KEY = "brokerDeskFourFilterKey_";
	private static final String FILTERED_BROKER_DESK_FIELD_FIVE_COUNT = "brokerDeskFiveFilterCount";
	private static final String FILTERED_BROKER_DESK_FIELD_FIVE_KEY = "brokerDeskFiveFilterKey_";
	private static final String ACCOUNT_REF_ONE_COUNT = "accountRefOneFilterCount";
	private static final String ACCOUNT_REF_ONE_KEY = "accountRefOneFilterKey_";
	private static final String ACCOUNT_REF_TWO_COUNT = "accountRefTwoFilterCount";
	private static final String ACCOUNT_REF_TWO_KEY = "accountRefTwoFilterKey_";
	private static final String PRIORITY_KEY = "syomsPriorityKey";
	private static final String TRIGGER_DATE_KEY = "syomsTriggerDateKey";
	private static final String FILTERED_REFERENCE_COUNT = "referenceCount";
	private static final String FILTERED_REFERENCE_KEY = "reference";
	private static final String FILTERED_SECOND_REFERENCE_COUNT = "2ndReferenceCount";
	private static final String FILTERED_SECOND_REFERENCE_KEY = "2ndReference";
	private static final int BROKER_DESK_FIELD_ONE = 0;
	private static final int BROKER_DESK_FIELD_TWO = 1;
	private static final int BROKER_DESK_FIELD_THREE = 2;
	private static final int BROKER_DESK_FIELD_FOUR = 3;
	private static final int BROKER_DESK_FIELD_FIVE = 4;

	/**
	 * Cuts a time down to its day, so two trigger times hours apart on one day format to the same
	 * string.
	 */
	private static DateFormat df = new SimpleDateFormat("ddMMyyyy");


	/**
	 * Filled only by loadState, which reads it from the stored account key.
	 */
	private String accountString;
	/**
	 * Tested with String.matches, which requires the whole user name to match.
	 */
	private String userIdRegex;
	private List<String> exchangeStrings;
	private List<String> tradableStrings;
	private List<String> commodityStrings;
	boolean completed = true;
	/**
	 * Five sets indexed by the BROKER_DESK_FIELD constants, created on first access through
	 * getFilteredExtraOrderFields. Entries are summaries of the form "name: value", or the
	 * empty-filter value for a blank field.
	 */
	private Set<String>[] extraOrderFields = new HashSet[5];
	private boolean extraOrderFieldsInitialized = false;
	private List<String> accountRefOneStrings;
	private List<String> accountRefTwoStrings;
	/**
	 * Text typed by the user; checkOrderIds reads it as a range, a comma list or a prefix.
	 */
	private String orderId;
	/**
	 * These numeric criteria are null when unused and need an exact match when set; tpp only
	 * qualifies the price check.
	 */
	private Integer lots, tpp, filledLots, workingLots;
	private Double price, averagePrice;
	private boolean pendingBrokerIntervention;

	/**
	 * Builds the clear and funnel actions that this filter hands out.
	 */
	private StatusUtilHandler statusUtilHandler;

	private boolean isOrderRoute;

	private static final Logger logger = Logger.getLogger(StatusFilter.class);

	/**
	 * The completed flag picks between completed and working state descriptions.
	 */
	public StatusFilter(boolean completed, StatusUtilHandler statusUtilHandler) {
		this.completed = completed;
		this.statusUtilHandler = statusUtilHandler;
	}

	/**
	 * Returns true when the order passes every active criterion. Orders flagged remote inactive
	 * are hidden unless the status tool is set to show them or the current user placed them. An
	 * exception in that test is logged and the order stays allowed. The single-account check runs
	 * even when inUse is false; all other checks run only when inUse is true.
	 */
	public boolean accepts(Object obj) {

		boolean allowed = true;
		Order order = (Order) obj;
		OrderInfo orderInfo = order.getOrderInfo();
		try {
			// The tool lookup sits inside the try, so a missing or failing tool is logged and
			// never hides an order.
			StatusTool tool = (StatusTool) ToolBarModel.getInstance().getTool(StatusTool.TOOL_NAME);
			if (orderInfo.isRemoteInactive() && !tool.showRemoteInactiveOrder()) {
				if (!SessionContext.getSessionContext().getUserContext().getUserName()
						.equalsIgnoreCase(orderInfo.getUser())) {
					allowed = false;
				}
			}
		} catch (Exception ex) {
			logger.error("[accepts] orderInfo.isRemoteInactive() check error: " + ex);
		}

		// first check to see if this filter is for an account
		if (allowed) {
			// A single fixed account, set through setAccount, takes part even when no other
			// criterion is active.
			if (getAccount() != null) {
				allowed = orderInfo.getTraderAccount().equals(getAccount());
			}
		}

		// check first if account stuff is right
		if (allowed) {
			// With no criterion active, every order that passed the account check is accepted
			// without further tests.
			if (inUse()) {
				// check to see if exchange is allowed
				allowed = isExchangeAllowed(order.getTradable().getExchange());
				// check to see if commodity is allowed
				if (allowed)
					allowed = isCommodityAllowed(order.getTradable().getCommodity());
				// check tradable if set
				if (allowed)
					allowed = isTradableAllowed(order.getTradable());
				// check buysell setting
				if (allowed && getBuySell() != null) {
					// BuySell is an enum, so identity comparison decides the match.
					allowed = order.getBuySell() == getBuySell();
				}

				// check priorities
				if (allowed && !getPriorities().isEmpty()) {
					// Uses the order's priority value as the lookup key in the set of wanted
					// priorities.
					allowed = getPriorities().contains(order.getOrderInfo().getSyomsPriority());
				}

				// check trigger dates
				if (allowed && !getTriggerDates().isEmpty()) {
					Date triggerTime = order.getOrderInfo().getSyomsTriggerTime();
					// An order with no trigger time is rejected whenever any trigger date is
					// selected.
					allowed = (triggerTime != null) && getTriggerDates().contains(df.format(triggerTime));
				}
				// check order type
				
				if (allowed && getFilteredOrderTypes() != null) {
				
					// Matches on the short display name, the same string that
					// getOrderTypeDescriptions offers for selection.
					String oType = order.getOrderType().getShortDisplayName();
					
					boolean typeAllowed = getFilteredOrderTypes().contains(oType);
					// Selecting the Synthetic label also admits any order type that reports itself
					// as real-synthetic, whatever its own name.
					boolean synthAllowed = getFilteredOrderTypes().contains(bundle.getString("Synthetic")) && order.getOrderType().isRealSynthetic();
					allowed = typeAllowed || synthAllowed;

					
				}


				// check order state
				if (allowed && getFilteredOrderStates() != null) {
					// Compares the state description text, so the strings in the set must match
					// the bundle texts exactly.
					String state = orderInfo.getStateDescription();
					allowed = getFilteredOrderStates().contains(state);
				}

				if (allowed && userIdRegex != null && !userIdRegex.isEmpty()) {
					String user = orderInfo.getUser();
					// A null user is rejected. For example, the regex ab.* accepts user abc, while
					// the regex b rejects abc because matches requires a full match.
					allowed = user != null && user.matches(userIdRegex);
				}

				if (allowed && traderAccounts != null && traderAccounts.size() != 0) {
					TraderAccount traderAccount = orderInfo.getTraderAccount();
					// Orders without a trader account are rejected once any trader account is
					// selected.
					allowed = traderAccount != null && traderAccounts.contains(traderAccount);
				}

				if (allowed && orderRouteStrings != null && orderRouteStrings.size() != 0) {
					// Uses the route currently selected on the order's trader account, not a route
					// stored on the order itself.
					String orderRoute = orderInfo.getTraderAccount().getSelectedBrokerOrderRoute();
					allowed = orderRoute != null && orderRouteStrings.contains(orderRoute);
				}

				// check order ref with wildcards for both order references
				if (allowed && orderRefStrings != null) {
					// A null reference becomes the empty-filter value, so only an entry equal to
					// that value, or a bare '*', can match it.
					String orderRef = getFilterValue(orderInfo.getReference());
					allowed = isOrderReferenceAllowed(orderRef, orderRefStrings);
				}

				if (allowed && orderRef2Strings != null) {
					String orderBigRef = getFilterValue(orderInfo.getBigReference());
					allowed = isOrderReferenceAllowed(orderBigRef, orderRef2Strings);
				}

				if (allowed && reasonStrings != null) {
					// A reason entry must equal the order's reason exactly, with null reasons
					// treated as the empty-filter value.
					allowed = reasonStrings.contains(getFilterValue(orderInfo.getReason()));
				}

				// check minimum lots
				if (allowed && getMinimumLots() != 0) {
					// Both bounds are inclusive; with minimum 5 and maximum 10, orders of 5 to 10
					// lots pass.
					allowed = orderInfo.getLots() >= getMinimumLots();
				}
				// check maximum lots
				if (allowed && getMaximumLots() != 0) {
					allowed = orderInfo.getLots() <= getMaximumLots();
				}
				// check extra order fields
				if (allowed) {
					// All five broker-desk fields must pass, and a field with no selection always
					// passes.
					allowed = isExtraOrderFieldAllowed(order, BROKER_DESK_FIELD_ONE) &&
							isExtraOrderFieldAllowed(order, BROKER_DESK_FIELD_TWO) &&
							isExtraOrderFieldAllowed(order, BROKER_DESK_FIELD_THREE) &&
							isExtraOrderFieldAllowed(order, BROKER_DESK_FIELD_FOUR) &&
							isExtraOrderFieldAllowed(order, BROKER_DESK_FIELD_FIVE);
				}
				// check account reference
				if (allowed && accountRefOneStrings != null) {
					// Account references must match exactly, with null references treated as the
					// empty-filter value.
					allowed = accountRefOneStrings.contains(getFilterValue(orderInfo.getAccountRefOne()));
				}
				if (allowed && accountRefTwoStrings != null) {
					allowed = accountRefTwoStrings.contains(getFilterValue(orderInfo.getAccountRefTwo()));
				}

				// Receives the result so far and returns it unchanged when no order id is entered.
				allowed = checkOrderIds(allowed, orderInfo);

				if ( allowed && getLots() != null) {
					allowed = orderInfo.getLots() == getLots();
				}
				if ( allowed && getPrice() != null) {
					// The price must be equal, and the order's tradable must also have the
					// ticks-per-point stored with the price filter. A null tradable or null stored
					// tpp rejects the order.
					Tradable trb = order.getTradable();
					Integer tpp = getTicksPerPoint();
					allowed = orderInfo.getPrice(32768).getPrice() == getPrice() &&
							trb != null && tpp != null && trb.getTicksPerPoint() == tpp;
				}
				if (allowed && getFilledLots() != null) {
					allowed = orderInfo.getFilledLots() == getFilledLots();
				}
				if (allowed && getWorkingLots() != null) {
					allowed = orderInfo.getWorkingLots() == getWorkingLots();
				}
				if (allowed && getAveragePrice() != null) {
					// Double.equals compares the boxed values, so the filter price must equal the
					// order's average price exactly.
					allowed = getAveragePrice().equals(orderInfo.getAveragePrice(true));
				}
				if (allowed && getExternallyPlaced() != null) {
					// Turns the order's flag into its text form so it can be compared with the
					// stored true or false string.
					allowed = String.valueOf(order.isExternallyPlaced()).equals(getExternallyPlaced());
				}

				if (allowed && openCloseStrings.size()>0) {
					// Open/close and spec/hedge values are compared as exact strings against the
					// selected sets.
					allowed = openCloseStrings.contains(order.getOrderInfo().getOpenCloseValue());
				}
				if (allowed && specHedgeStrings.size()>0) {
					allowed = specHedgeStrings.contains(order.getOrderInfo().getSpecHedgeValue());
				}

			}

		}

		return allowed;
	}

	/**
	 * Returns true when any entry matches, ignoring case. Trailing '*' characters are stripped and
	 * turn the entry into a prefix test; for example AB** matches abc, while AB matches only ab. A
	 * lone '*' becomes an empty prefix and matches any reference. An empty list matches nothing.
	 */
	private boolean isOrderReferenceAllowed(String orderRef, List<String> inputRefList) {
		for (String str : inputRefList) {
			boolean isWildCardsIncluded = false;
			// trailing '*' characters turn the entry into a prefix match
			while (str.endsWith("*")) {
				isWildCardsIncluded = true;
				str = str.substring(0, str.length() - 1);
			}
			if (isWildCardsIncluded == true) {
				if (orderRef.toLowerCase().startsWith(str.toLowerCase())) {
					return true;
				}
			} else if (orderRef.equalsIgnoreCase(str)) {
				return true;
			}
		}
		return false;
	}

	// the entered order id may be a range "min-max", a comma separated list or a prefix
	private boolean checkOrderIds(boolean allowed, OrderInfo orderInfo){
		String enteredOid = getOrderId();
		String currentOid = orderInfo.getPATSId();
		// With no entered id or no id on the order, the earlier result is returned untouched.
		if ( allowed && enteredOid != null && currentOid != null){

			if ( enteredOid.contains("-") ){
				try{
					String arrOrderIds[] = enteredOid.split("-");
					if ( arrOrderIds.length == 2){
						Long minOrderId = Long.parseLong(arrOrderIds[0]);
						Long maxOrderId = Long.parseLong(arrOrderIds[1]);
						if ( minOrderId > maxOrderId ){
							Long swapRange = minOrderId;
							minOrderId = maxOrderId;
							maxOrderId= swapRange;
						}
						// The order's own id must also parse as a number; if it doesn't, the catch
						// below keeps the earlier result.
						Long patsOrderId = Long.parseLong(currentOid);
						allowed = (patsOrderId >= minOrderId && patsOrderId <= maxOrderId);
					}
				}catch (NumberFormatException ne){
					logger.error("Error parsing order ids");
				}
			} else if (enteredOid.contains(",")) {
				String arrOrderIds[] = enteredOid.split(",");
				List<String> listOrderIds = Arrays.asList(arrOrderIds);
				allowed = listOrderIds.contains(currentOid);
			} else {
				allowed = currentOid.startsWith(enteredOid);
			}
		}
		return allowed;

	}

	public static void main(String args[]){
		String commaSeparatedRegExp="\\d+((,){1}(\\d+)?)*";
		String rangeRegExp = "\\d+(-)?(\\d+)?";

		String text = "9999,";
		System.out.println ( "comma separated exp : " +  text.matches(commaSeparatedRegExp));
		System.out.println ( "range separated exp : " +  text.matches(rangeRegExp));		
	}




	/**
	 * A field with no selection passes. An order with no extra-field list fails, and an order with
	 * too few fields to reach this index passes. Otherwise the field is summarised as "name:
	 * value", for example a field Desk with value A gives "Desk: A", and the summary must be among
	 * the selected entries.
	 */
	private boolean isExtraOrderFieldAllowed(Order order, int fieldIndex) {
		if (getFilteredExtraOrderFields(fieldIndex).size() == 0) {
			return true;
		}

		OrderInfo info = order.getOrderInfo();
		List<ExtraOrderField> fields = info.getExtraOrderFields();
		if (fields == null) {
			return false;
		}
		if (fields.size() > fieldIndex) {
			ExtraOrderField field = fields.get(fieldIndex);
			String summary;
			// A blank display value is summarised as the empty-filter value rather than with the
			// field name, so blank fields match only that entry.
			if (field.getDisplayValue() != null && !field.getDisplayValue().trim().equals("")) {
				summary = field.getName() + ": " + field.getDisplayValue();
			} else {
				summary = getFilterValue(field.getDisplayValue());
			}
			return getFilteredExtraOrderFields(fieldIndex).contains(summary);
		} else {
			return true;
		}
	}

	/**
	 * The object set takes precedence; the short-name list is used only when no objects are held,
	 * as after loading names whose objects were not restored. With neither set, every exchange
	 * passes.
	 */
	private boolean isExchangeAllowed(Exchange exchange) {
		boolean allowed = true;
		if (exchanges != null) {
			allowed = exchanges.contains(exchange);
		} else if (exchangeStrings != null) {
			allowed = exchangeStrings.contains(exchange.getShortDisplayName());
		}
		return allowed;
	}

	/**
	 * Same precedence as isExchangeAllowed: commodity objects first, then short names, otherwise
	 * allowed.
	 */
	private boolean isCommodityAllowed(Commodity commodity) {
		boolean allowed = true;
		if (commodities != null) {
			allowed = commodities.contains(commodity);
		} else if (commodityStrings != null) {
			allowed = commodityStrings.contains(commodity.getShortDisplayName());
		}
		return allowed;
	}

	/**
	 * Same precedence as isExchangeAllowed: tradable objects first, then short names, otherwise
	 * allowed.
	 */
	private boolean isTradableAllowed(Tradable t) {
		boolean allowed = true;
		if (tradables != null) {
			allowed = tradables.contains(t);
		} else if (tradableStrings != null) {
			allowed = tradableStrings.contains(t.getShortDisplayName());
		}
		return allowed;
	}

	/**
	 * Picks the completed or working list by the completed flag given to the constructor.
	 */
	public TreeSet<String> getStateDescriptions() {
		if (completed) {
			return getCompletedStateDescriptions();
		} else {
			return getWorkingStateDescriptions();
		}
	}

	/**
	 * Reads the keys CompletedOrderState_0 to CompletedOrderState_6 into a sorted set, cached in
	 * the tree shared with the working list.
	 */
	public TreeSet<String> getCompletedStateDescriptions() {
		if (stateDescriptionsTree == null) {
			stateDescriptionsTree = new TreeSet<String>();
			for (int i = 0; i <= COMPLETED_ORDER_STATES; i++) {
				stateDescriptionsTree.add(bundle.getString("CompletedOrderState_" + i));
			}
		}
		return stateDescriptionsTree;
	}

	/**
	 * Reads the keys WorkingOrderState_0 to WorkingOrderState_10 into the same shared cache.
	 */
	public TreeSet<String> getWorkingStateDescriptions() {
		if (stateDescriptionsTree == null) {
			stateDescriptionsTree = new TreeSet<String>();
			for (int i = 0; i <= WORKING_ORDER_STATES; i++) {
				stateDescriptionsTree.add(bundle.getString("WorkingOrderState_" + i));
			}
		}
		return stateDescriptionsTree;
	}

	public int getStateDescriptionsCount() {
		if (completed) {
			return COMPLETED_ORDER_STATES;
		} else {
			return WORKING_ORDER_STATES;
		}
	}

	/**
	 * Collects the short names of all order types across the given exchanges. The TreeSet removes
	 * duplicates and sorts them, so a type offered by two exchanges appears once. The set is built
	 * on the first call only, but typeCount is refreshed on every call.
	 */
	public TreeSet<String> getOrderTypeDescriptions(ListModel exchanges) {
		if (orderTypeDescriptionsTree == null) {
			orderTypeDescriptionsTree = new TreeSet<String>();

			Exchange exchange;
			OrderType ot;

			for (int i = 0; i < exchanges.getSize(); i++) {
				exchange = (Exchange) exchanges.getElementAt(i);
				ListModel orderTypes = exchange.getOrderTypes();
				for (int j = 0; j < orderTypes.getSize(); j++) {
					ot = (OrderType) orderTypes.getElementAt(j);
					orderTypeDescriptionsTree.add(ot.getShortDisplayName());
				}
			}
		}
		setTypeCount(orderTypeDescriptionsTree.size());
		return orderTypeDescriptionsTree;
	}

	public int getTypeCount() {
		return typeCount;
	}
	private void setTypeCount(int count) {
		typeCount = count;
	}

	public String getOrderRoute() {
		return orderRoute;
	}

	public void setOrderRoute(String orderRoute) {
		this.orderRoute = orderRoute;
	}

	/**
	 * Sets the fixed single-account criterion that accepts applies before all others.
	 */
	public void setAccount(TraderAccount account) {
		this.account = account;
		updateActionStates();
	}

	public TraderAccount getAccount() {
		return account;
	}

	/**
	 * Replaces the selection with the given set itself, so later clearTraderAccounts or
	 * setFilterTraderAccounts calls change that same set.
	 */
	public void setTraderAccounts(Set<TraderAccount> newTraderAccounts) {
		this.traderAccounts = newTraderAccounts;
		updateActionStates();
	}

	public Set<TraderAccount> getTraderAccounts() {
		return traderAccounts;
	}

	public String getAccountString() {
		return accountString;
	}

	public String getUserIdRegex() {
		return userIdRegex;
	}

	public List<String> getOrderRefStrings() {
		return orderRefStrings;
	}

	/**
	 * Adding keeps duplicates. Removing drops one equal entry, and an emptied list is set back to
	 * null so the filter switches off.
	 */
	public void addOrderRef(String s, boolean remove) {
		if (orderRefStrings == null) {
			orderRefStrings = new ArrayList<String>();
		}

		if (!remove) {
			orderRefStrings.add(s);
		} else {
			orderRefStrings.remove(s);
			if (orderRefStrings.size() == 0) {
				orderRefStrings = null;
			}
		}
		updateActionStates();
	}
	/**
	 * Unlike addOrderRef, an empty list stays non-null, so the filter stays active and
	 * isOrderReferenceAllowed matches no order.
	 */
	public void setOrderRefStrings(List<String> orderRefStrings) {
		this.orderRefStrings = orderRefStrings;
		updateActionStates();
	}
	public void setOrderRef2Strings(List<String> orderRef2Strings) {
		this.orderRef2Strings = orderRef2Strings;
		updateActionStates();
	}

	public List<String> getOrderRef2Strings() {
		return orderRef2Strings;
	}

	public void addOrderRef2(String s, boolean remove) {
		if (orderRef2Strings == null) {
			orderRef2Strings = new ArrayList<String>();
		}

		if (!remove) {
			orderRef2Strings.add(s);
		} else {
			orderRef2Strings.remove(s);
			if (orderRef2Strings.size() == 0) {
				orderRef2Strings = null;
			}
		}
		updateActionStates();
	}

	public Set<String> getOrderRouteStrings() {

		return orderRouteStrings;
	}

	/**
	 * Same effect as setOrderRoutes: the set is stored as given, and an empty set disables route
	 * filtering.
	 */
	public void setOrderRouteStrings(Set<String> orderRouteStrings) {
		this.orderRouteStrings = orderRouteStrings;
		updateActionStates();
	}


	public Set<String> getOpenCloseStrings() {
		return openCloseStrings;
	}

	public void setOpenCloseStrings(Set<String> openCloseStrings) {
		this.openCloseStrings = openCloseStrings;
		updateActionStates();
	}

	public Set<String> getSpecHedgeStrings() {
		return specHedgeStrings;
	}

	public void setSpecHedgeStrings(Set<String> specHedgeStrings) {
		this.specHedgeStrings = specHedgeStrings;
		updateActionStates();

	}

	public List<String> getReasonStrings() {
		return reasonStrings;
	}

	/**
	 * Same add/remove rules as addOrderRef: duplicates allowed, and an empty list is set back to
	 * null.
	 */
	public void addReason(String s, boolean remove) {
		if (reasonStrings == null) {
			reasonStrings = new ArrayList<String>();
		}

		if (!remove) {
			reasonStrings.add(s);
		} else {
			reasonStrings.remove(s);
			if (reasonStrings.size() == 0) {
				reasonStrings = null;
			}
		}
		updateActionStates();
	}

	public void setReasonStrings(List<String> reasonStrings) {
		this.reasonStrings = reasonStrings;
		updateActionStates();
	}

	/**
	 * A null exchange is ignored; otherwise the call goes to removeExchange or addExchange.
	 */
	public void setExchange(Exchange exchange, boolean remove) {
		if (exchange == null) {
			return;
		}
		if (remove) {
			removeExchange(exchange);
		} else {
			addExchange(exchange);
		}
	}

	/**
	 * Stores the set and rebuilds the name list from it without duplicate names. A null set clears
	 * both. Unlike addExchange, it does not prune commodities or tradables on other exchanges.
	 */
	public void setExchanges(Set<Exchange> newExchanges) {
		this.exchanges = newExchanges;
		exchangeStrings = null;
		if (newExchanges != null) {
			exchangeStrings = new ArrayList<String>();
			for (Exchange e : newExchanges) {
				if (!exchangeStrings.contains(e.getShortDisplayName())) {
					exchangeStrings.add(e.getShortDisplayName());
				}
			}
		}
		updateActionStates();
	}

	/**
	 * Clears the current exchange filter first, then adds each element through addExchange, so the
	 * commodity and tradable selections are pruned to the new exchanges.
	 */
	public void setExchanges(List exchanges) {
		clearExchangeFiltering();
		if (exchanges != null) {
			for (Object exchange : exchanges) {
				addExchange((Exchange) exchange);
			}
		}
	}

	/**
	 * Empties the collections before dropping them; the set passed to setExchanges(Set) is held
	 * directly, so that caller's set is emptied too.
	 */
	public void clearExchangeFiltering() {
		if (exchanges != null) {
			exchanges.clear();
			exchanges = null;
		}
		if (exchangeStrings != null) {
			exchangeStrings.clear();
			exchangeStrings = null;
		}
		updateActionStates();
	}

	/**
	 * Removes selected tradables and commodities whose exchange is no longer selected. Items are
	 * first collected in a separate list because removing while iterating the same list would
	 * throw ConcurrentModificationException. With no exchange selected nothing is pruned, so
	 * removing the last exchange keeps the other selections.
	 */
	private void updateFiltersAfterExhangeChanged() {
		if (exchanges == null || exchanges.size() == 0)
			return;

		List<Tradable> toRemove = new LinkedList<Tradable>();
		if (tradables != null) {
			for (Tradable t : tradables) {
				if (!exchanges.contains(t.getExchange())) {
					toRemove.add(t);
				}
			}

			for (Tradable t : toRemove) {
				removeTradable(t);
			}
		}

		List<Commodity> cToRemove = new LinkedList<Commodity>();
		if (commodities != null) {
			for (Commodity c : commodities) {
				if (!exchanges.contains(c.getExchange())) {
					cToRemove.add(c);
				}
			}

			for (Commodity c : cToRemove) {
				removeCommodity(c);
			}
		}
	}

	/**
	 * Creates both collections together on first use and keeps the name list free of duplicates,
	 * then prunes items that belong to unselected exchanges.
	 */
	private void addExchange(Exchange exchange) {
		if (exchange == null) {
			return;
		}
		if (exchanges == null) {
			exchanges = new HashSet<Exchange>();
			exchangeStrings = new ArrayList<String>();
		}
		if (!exchanges.contains(exchange)) {
			exchanges.add(exchange);
		}
		if (!exchangeStrings.contains(exchange.getShortDisplayName())) {
			exchangeStrings.add(exchange.getShortDisplayName());
		}

		updateFiltersAfterExhangeChanged();
		updateActionStates();
	}

	/**
	 * A null route is ignored; otherwise the call goes to removeOrderRoute or addOrderRoute.
	 */
	public void setOrderRoute(String orderRoute, boolean remove) {
		if (orderRoute == null) {
			return;
		}
		if (remove) {
			removeOrderRoute(orderRoute);
		} else {
			addOrderRoute(orderRoute);
		}
	}

	private void removeOrderRoute(String orderRoute) {
		orderRouteStrings.remove(orderRoute);
	}
	/**
	 * These clear methods don't refresh the action state themselves; clear() calls
	 * updateActionStates once at its end.
	 */
	public void clearOrderRouteFiltering() {
		orderRouteStrings.clear();
	}
	public void clearOpenCloseFiltering() {
		openCloseStrings.clear();

	}
	public void clearSpecHedgeFiltering() {
		specHedgeStrings.clear();

	}


	/**
	 * Stores the given set itself, and an empty set disables route filtering.
	 */
	public void setOrderRoutes(Set<String> orderRoutes) {
		this.orderRouteStrings = orderRoutes;
		updateActionStates();
	}

	private void addOrderRoute(String orderRoute) {
		if (orderRoute == null) {
			return;
		}
		if (!orderRouteStrings.contains(orderRoute)) {
			orderRouteStrings.add(orderRoute);
		}

		updateActionStates();
	}

	/**
	 * When the last exchange goes, both collections become null again, which switches exchange
	 * filtering off before pruning runs.
	 */
	private void removeExchange(Exchange exchange) {
		if (exchanges == null || exchangeStrings == null || exchange == null) {
			return;
		}
		exchanges.remove(exchange);
		exchangeStrings.remove(exchange.getShortDisplayName());
		if (exchanges.size() <= 0) {
			exchanges = null;
			exchangeStrings = null;
		}

		updateFiltersAfterExhangeChanged();
	}

	public Set<Exchange> getExchanges() {
		return exchanges;
	}

	public List<String> getExchangeStrings() {
		return exchangeStrings;
	}

	/**
	 * Ignores null and refreshes the action state after the add or remove, which addCommodity does
	 * not do itself.
	 */
	public void setCommodity(Commodity commodity, boolean remove) {
		if (commodity == null) {
			return;
		}
		if (remove) {
			removeCommodity(commodity);
		} else {
			addCommodity(commodity);
		}
		updateActionStates();
	}

	/**
	 * A null list clears commodity filtering. Otherwise elements are added to the current
	 * selection without clearing it first, unlike setExchanges(List).
	 */
	public void setCommodities(List commodities) {
		if (commodities == null) {
			clearCommodityFiltering();
			return;
		}

		for (Object commodity : commodities) {
			addCommodity((Commodity) commodity);
		}
	}

	/**
	 * Calling through getFilteredExtraOrderFields creates the sets if needed, so this works before
	 * any other access.
	 */
	public void clearExtraOrderFields(int fieldIndex) {
		getFilteredExtraOrderFields(fieldIndex).clear();
		updateActionStates();
	}

	/**
	 * Merges into the current selection and reads the array directly, so the five sets must
	 * already have been created by getFilteredExtraOrderFields; inUse and accepts both call it.
	 */
	public void setExtraOrderFields(Set<String> fields, int fieldIndex) {
		if (fields == null) {
			return;
		}
		extraOrderFields[fieldIndex].addAll(fields);
		updateActionStates();
	}

	public void clearCommodityFiltering() {
		if (commodities != null) {
			commodities.clear();
			commodities = null;
		}
		if (commodityStrings != null) {
			commodityStrings.clear();
			commodityStrings = null;
		}
		updateActionStates();
	}

	public void clearTraderAccounts() {
		traderAccounts.clear();
	}

	/**
	 * A new commodity object is kept only when no exchange is selected or its exchange is
	 * selected. The name list is checked separately against the exchange names, so the two
	 * collections can differ in size.
	 */
	private void addCommodity(Commodity commodity) {
		if (commodity == null) {
			return;
		}
		if (commodities == null) {
			commodities = new ArrayList<Commodity>();
			commodityStrings = new ArrayList<String>();
		}

		if (!commodities.contains(commodity)) {

			Exchange ex = commodity.getExchange();

			if (exchanges == null || exchanges.contains(ex)) {
				commodities.add(commodity);
			}
		}

		String cName = commodity.getShortDisplayName();
		if (!commodityStrings.contains(cName)) {
			String exName = commodity.getExchange().getShortDisplayName();
			if (exchangeStrings == null || exchangeStrings.contains(exName)) {
				commodityStrings.add(cName);
			}
		}
	}

	/**
	 * Removing the last commodity object sets both collections back to null, switching commodity
	 * filtering off.
	 */
	private void removeCommodity(Commodity commodity) {
		if (commodities == null || commodityStrings == null || commodity == null) {
			return;
		}
		commodities.remove(commodity);
		commodityStrings.remove(commodity.getShortDisplayName());

		if (commodities.size() <= 0) {
			commodities = null;
			commodityStrings = null;
		}
	}

	public List<Commodity> getCommodities() {
		return commodities;
	}

	public List<String> getCommodityStrings() {
		return commodityStrings;
	}

	public List<String> getAccountRefOneStrings() {
		return accountRefOneStrings;
	}

	/**
	 * Same rules as addOrderRef: duplicates allowed, and an emptied list is reset to null.
	 */
	public void addAccountRefOne(String s, boolean remove) {
		if (accountRefOneStrings == null) {
			accountRefOneStrings = new ArrayList<String>();
		}

		if (!remove) {
			accountRefOneStrings.add(s);
		} else {
			accountRefOneStrings.remove(s);
			if (accountRefOneStrings.size() == 0) {
				accountRefOneStrings = null;
			}
		}
		updateActionStates();
	}

	public void setAccountRefOneStrings(List<String> accountRefOneStrings) {
		this.accountRefOneStrings = accountRefOneStrings;
		updateActionStates();
	}

	public List<String> getAccountRefTwoStrings() {
		return accountRefTwoStrings;
	}

	/**
	 * Same rules as addAccountRefOne, applied to the second account reference.
	 */
	public void addAccountRefTwo(String s, boolean remove) {
		if (accountRefTwoStrings == null) {
			accountRefTwoStrings = new ArrayList<String>();
		}

		if (!remove) {
			accountRefTwoStrings.add(s);
		} else {
			accountRefTwoStrings.remove(s);
			if (accountRefTwoStrings.size() == 0) {
				accountRefTwoStrings = null;
			}
		}
		updateActionStates();
	}

	public void setAccountRefTwoStrings(List<String> accountRefTwoStrings) {
		this.accountRefTwoStrings = accountRefTwoStrings;
		updateActionStates();
	}

	/**
	 * Creates all five sets on the first call. The index must be between 0 and 4, or the array
	 * access throws.
	 */
	public Set<String> getFilteredExtraOrderFields(int fieldIndex) {
		if (!extraOrderFieldsInitialized) {
			initializeExtraOrderFields();
			extraOrderFieldsInitialized = true;
		}
		return extraOrderFields[fieldIndex];
	}

	private void initializeExtraOrderFields() {
		for (int i = 0; i < extraOrderFields.length; i++) {
			extraOrderFields[i] = new HashSet<String>();
		}
	}

	/**
	 * A null tradable is ignored; otherwise the call goes to removeTradable or addTradable.
	 */
	public void setTradable(Tradable tradable, boolean remove) {
		if (tradable == null) {
			return;
		}
		if (remove) {
			removeTradable(tradable);
		} else {
			addTradable(tradable);
		}
	}

	/**
	 * A null list clears tradable filtering; otherwise elements are added to the current
	 * selection, and addTradable skips null elements.
	 */
	public void setTradables(List<Tradable> tradables) {
		if (tradables == null) {
			clearTradableFiltering();
			return;
		}
		for (Tradable tradable : tradables) {
			addTradable(tradable);
		}
	}

	public void setUserIdRegex(String regex) {
		this.userIdRegex = regex;
		updateActionStates();
	}


	/**
	 * Adds to the current trader-account set instead of replacing it.
	 */
	public void setFilterTraderAccounts(Set<TraderAccount> newTraderAccounts) {
		this.traderAccounts.addAll(newTraderAccounts);
		updateActionStates();
	}

	public void clearTradableFiltering() {
		if (tradables != null) {
			tradables.clear();
			tradables = null;
		}
		if (tradableStrings != null) {
			tradableStrings.clear();
			tradableStrings = null;
		}
		updateActionStates();
	}

	/**
	 * Unlike addCommodity, does not check the tradable's exchange against the exchange selection.
	 */
	private void addTradable(Tradable tradable) {
		if (tradable == null) {
			return;
		}
		if (tradables == null) {
			tradables = new ArrayList<Tradable>();
			tradableStrings = new ArrayList<String>();
		}
		if (!tradables.contains(tradable)) {
			tradables.add(tradable);
		}
		if (!tradableStrings.contains(tradable.getShortDisplayName())) {
			tradableStrings.add(tradable.getShortDisplayName());
		}
		updateActionStates();
	}

	/**
	 * Removing the last tradable sets both collections back to null.
	 */
	private void removeTradable(Tradable tradable) {
		if (tradables == null || tradableStrings == null || tradable == null) {
			return;
		}
		tradables.remove(tradable);
		tradableStrings.remove(tradable.getShortDisplayName());
		if (tradables.size() <= 0) {
			tradables = null;
			tradableStrings = null;
		}
	}

	public List<Tradable> getTradables() {
		return tradables;
	}

	public List<String> getTradableStrings() {
		return tradableStrings;
	}

	/**
	 * Maps the localized buy and sell labels to the enum, and null clears the criterion. Any other
	 * text leaves the previous value as it was.
	 */
	public void setBuySell(String buySellString) {
		if (buySellString == null) {
			buySell = null;
		} else if (buySellString.equals(bundle.getString("BuyText"))) {
			buySell = BuySell.BUY;
		} else if (buySellString.equals(bundle.getString("SellText"))) {
			buySell = BuySell.SELL;
		}
		updateActionStates();
	}

	public BuySell getBuySell() {
		return buySell;
	}

	public String getExternallyPlaced() {
		return externallyPlaced;
	}

	public void setExternallyPlaced(String extPlaced) {
		externallyPlaced = extPlaced;
		updateActionStates();
	}

	/**
	 * Returns the empty-filter value when unset, otherwise the enum's toString, which saveState
	 * stores.
	 */
	public String getBuySellString() {
		if (buySell == null) {
			return EMPTY_FILTER_VALUE;
		} else {
			return buySell.toString();
		}
	}

	/**
	 * An empty set leaves inUse false for this criterion, yet accepts tests only for null, so when
	 * another criterion is active an empty set rejects every order.
	 */
	public void setFilteredOrderTypes(HashSet set) {
		orderTypeSet = set;
		updateActionStates();
	}

	public HashSet getFilteredOrderTypes() {
		return orderTypeSet;
	}

	/**
	 * Same null and empty-set behaviour as setFilteredOrderTypes, applied to order states.
	 */
	public void setFilteredOrderStates(HashSet set) {
		stateSet = set;
		updateActionStates();
	}

	public HashSet getFilteredOrderStates() {
		return stateSet;
	}


	/**
	 * Zero disables the lower bound.
	 */
	public void setMinimumLots(int minLots) {
		minimumLots = minLots;
		updateActionStates();
	}

	public int getMinimumLots() {
		return minimumLots;
	}

	/**
	 * Zero disables the upper bound.
	 */
	public void setMaximumLots(int maxLots) {
		maximumLots = maxLots;
		updateActionStates();
	}

	public int getMaximumLots() {
		return maximumLots;
	}

	/**
	 * The priority methods change the set without refreshing the action state.
	 */
	public void addPriority(int newPriority) {
		priorities.add(newPriority);
	}

	public Set<Integer> getPriorities() {
		return priorities;
	}

	public void removePriority(int newPriority) {
		priorities.remove(newPriority);
	}

	public void clearPriorities() {
		priorities.clear();
	}


	public Set<String> getTriggerDates() {
		return triggerDates;
	}

	/**
	 * Stores only the day part, so removeTriggerDate with any time on the same day removes the
	 * entry.
	 */
	public void addTriggerDate(Date newTriggerDate) {
		triggerDates.add(df.format(newTriggerDate));
	}

	public void removeTriggerDate(Date newTriggerDate) {
		triggerDates.remove(df.format(newTriggerDate));
	}

	public void clearTriggerDates() {
		triggerDates.clear();
	}

	/**
	 * True when at least one criterion beyond the fixed account is set. Nullable criteria count
	 * when non-null; the always-present sets count when non-empty; the user regex counts only when
	 * non-empty. Calling getFilteredExtraOrderFields here also creates the five sets.
	 */
	public boolean inUse() {
		boolean typesExist = getFilteredOrderTypes() != null && !getFilteredOrderTypes().isEmpty();
		boolean statusExist = getFilteredOrderStates() != null && !getFilteredOrderStates().isEmpty();
		return getExchanges() != null || getExchangeStrings() != null || getCommodities() != null
				|| getCommodityStrings() != null || getTradables() != null || getTradableStrings() != null
				|| getBuySell() != null || typesExist || statusExist || getMinimumLots() != 0
				|| getMaximumLots() != 0 || (getUserIdRegex() != null && !getUserIdRegex().equals("")) || getTraderAccounts()
				.size() != 0 || getOrderRefStrings() != null || getOrderRef2Strings() != null
				|| getFilteredExtraOrderFields(BROKER_DESK_FIELD_ONE).size() != 0
				|| getFilteredExtraOrderFields(BROKER_DESK_FIELD_TWO).size() != 0
				|| getFilteredExtraOrderFields(BROKER_DESK_FIELD_THREE).size() != 0
				|| getFilteredExtraOrderFields(BROKER_DESK_FIELD_FOUR).size() != 0
				|| getFilteredExtraOrderFields(BROKER_DESK_FIELD_FIVE).size() != 0
				|| !getPriorities().isEmpty()
				|| !getTriggerDates().isEmpty()
				|| getAccountRefOneStrings() != null
				|| getAccountRefTwoStrings() != null
				|| getOrderId() != null
				|| getLots() != null
				|| getPrice() != null
				|| getFilledLots() != null
				|| getWorkingLots() != null
				|| getAveragePrice() != null
				|| getReasonStrings() != null
				|| getExternallyPlaced() != null
				|| getOrderRouteStrings().size() != 0
				|| getSpecHedgeStrings().size() != 0
				|| getOpenCloseStrings().size() != 0;

	}

	/**
	 * Clears the node first so indexed keys from an earlier, larger save do not remain. Each
	 * collection is written as a count key plus numbered keys, for example two exchanges give
	 * exchangeCount 2, exchange0 and exchange1. Priority and trigger-date counts are written even
	 * when zero.
	 */
	public void saveState(Preferences node) throws BackingStoreException {
		node.clear();

		if (getOrderId() != null) {
			node.put(ORDER_ID_KEY, getOrderId());
		}

		if (getAccount() != null) {
			node.put(ACCOUNT_KEY, getAccount().getName());
		}
		if (getExchanges() != null) {
			node.put(EXCHANGE_COUNT_KEY, String.valueOf(exchanges.size()));
			int i = 0;
			for (Iterator<Exchange> iter = getExchanges().iterator(); iter.hasNext();) {
				// Exchanges are stored by name, which loadState resolves through the
				// RefDataManager.
				node.put(EXCHANGE_KEY + i, iter.next().getName());
				i++;
			}
		}
		if (getExchangeStrings() != null) {
			node.put(EXCHANGE_STRING_COUNT_KEY, String.valueOf(exchangeStrings.size()));
			int i = 0;
			for (Iterator<String> iter = getExchangeStrings().iterator(); iter.hasNext();) {
				node.put(EXCHANGE_STRING_KEY + i, iter.next());
				i++;
			}
		}
		if (getCommodities() != null) {
			node.put(COMMODITY_COUNT_KEY, String.valueOf(commodities.size()));
			int i = 0;
			for (Iterator<Commodity> iter = getCommodities().iterator(); iter.hasNext();) {
				Commodity com1 = iter.next();
				// Commodities are stored as the exchange name, a slash and the commodity name;
				// loadState splits on the slash.
				node.put(COMMODITY_KEY + i, com1.getExchange().getName() + "/" + com1.getName());
				i++;
			}
		}
		if (getCommodityStrings() != null) {
			node.put(COMMODITY_STRING_COUNT_KEY, String.valueOf(commodityStrings.size()));
			int i = 0;
			for (Iterator<String> iter = getCommodityStrings().iterator(); iter.hasNext();) {
				node.put(COMMODITY_STRING_KEY + i, iter.next());
				i++;
			}
		}
		if (getSpecHedgeStrings() != null) {
			node.put(SPECHEDGE_STRING_COUNT_KEY, String.valueOf(specHedgeStrings.size()));
			int i = 0;
			for (Iterator<String> iter = getSpecHedgeStrings().iterator(); iter.hasNext();) {
				node.put(SPECHEDGE_STRING_KEY + i, iter.next());
				i++;
			}
		}
		if (getOpenCloseStrings() != null) {
			node.put(OPENCLOSE_STRING_COUNT_KEY, String.valueOf(openCloseStrings.size()));
			int i = 0;
			for (Iterator<String> iter = getOpenCloseStrings().iterator(); iter.hasNext();) {
				node.put(OPENCLOSE_STRING_KEY + i, iter.next());
				i++;
			}
		}

		if (getTradables() != null) {
			node.put(TRADABLE_COUNT_KEY, String.valueOf(tradables.size()));
			int i = 0;
			for (Iterator<Tradable> iter = getTradables().iterator(); iter.hasNext();) {
				// Tradables are stored by code, which loadState resolves with getTradableFromCode.
				node.put(TRADABLE_KEY + i, iter.next().getCode());
				i++;
			}
		}
		if (getTradableStrings() != null) {
			node.put(TRADABLE_STRING_COUNT_KEY, String.valueOf(tradableStrings.size()));
			int i = 0;
			for (Iterator<String> iter = getTradableStrings().iterator(); iter.hasNext();) {
				node.put(TRADABLE_STRING_KEY + i, iter.next());
				i++;
			}
		}
		if (getBuySell() != null && getBuySellString() != null) {
			node.put(BUY_SELL_KEY, getBuySellString());
		}

		if (getExternallyPlaced() != null) {

			node.put(EXCEL_KEY, getExternallyPlaced());
		}

		if (getMinimumLots() != 0) {
			node.putInt(MIN_LOTS_KEY, getMinimumLots());
		}
		if (getMaximumLots() != 0) {
			node.putInt(MAX_LOTS_KEY, getMaximumLots());
		}

		if (getFilteredOrderTypes() != null) {
			node.putInt(FILTERED_TYPE_COUNT_KEY, getFilteredOrderTypes().size());
			Iterator i = getFilteredOrderTypes().iterator();
			int index = 0;
			while (i.hasNext()) {
				// The index is incremented in place, giving keys orderType0, orderType1 and so on.
				node.put(ORDER_TYPE_KEY + index++, i.next().toString());
			}
		}
		if (getFilteredOrderStates() != null) {
			node.putInt(FILTERED_STATE_COUNT_KEY, getFilteredOrderStates().size());
			Iterator i = getFilteredOrderStates().iterator();
			int index = 0;
			while (i.hasNext()) {
				node.put(ORDER_STATE_KEY + index++, i.next().toString());
			}
		}
		if (getUserIdRegex() != null) {
			node.put(FILTERED_USER_NAME_REGEX, getUserIdRegex());
		}
		if (getTraderAccounts().size() != 0) {
			node.putInt(FILTERED_TRADER_ACCOUNT_NAME_COUNT, getTraderAccounts().size());
			int count = 0;
			for (TraderAccount traderAccount : traderAccounts) {
				node.put(FILTERED_TRADER_ACCOUNT_NAME_KEY + count++, traderAccount.getName());
			}
		}
		if (getOrderRouteStrings().size() != 0) {
			node.putInt(FILTERED_ORDER_ROUTE_NAME_COUNT, getOrderRouteStrings().size());
			int count = 0;
			for (String orderRoute : orderRouteStrings) {
				node.put(FILTERED_ORDER_ROUTE_NAME_KEY + count++, orderRoute);
			}
		}
		Set filteredBrokerDeskOneFields = getFilteredExtraOrderFields(BROKER_DESK_FIELD_ONE);
		if (filteredBrokerDeskOneFields.size() != 0) {
			node.putInt(FILTERED_BROKER_DESK_FIELD_ONE_COUNT, filteredBrokerDeskOneFields.size());
			Iterator iterator = filteredBrokerDeskOneFields.iterator();
			int count = 0;
			while (iterator.hasNext()) {
				String filter = (String) iterator.next();
				node.put(FILTERED_BROKER_DESK_FIELD_ONE_KEY + count++, filter);
			}
		}

		Set filteredBrokerDeskTwoFields = getFilteredExtraOrderFields(BROKER_DESK_FIELD_TWO);
		if (filteredBrokerDeskTwoFields.size() != 0) {
			node.putInt(FILTERED_BROKER_DESK_FIELD_TWO_COUNT, filteredBrokerDeskTwoFields.size());
			Iterator iterator = filteredBrokerDeskTwoFields.iterator();
			int count = 0;
			while (iterator.hasNext()) {
				String filter = (String) iterator.next();
				node.put(FILTERED_BROKER_DESK_FIELD_TWO_KEY + count++, filter);
			}
		}

		Set filteredBrokerDeskThreeFields = getFilteredExtraOrderFields(BROKER_DESK_FIELD_THREE);
		if (filteredBrokerDeskThreeFields.size() != 0) {
			node.putInt(FILTERED_BROKER_DESK_FIELD_THREE_COUNT, filteredBrokerDeskThreeFields.size());
			Iterator iterator = filteredBrokerDeskThreeFields.iterator();
			int count = 0;
			while (iterator.hasNext()) {
				String filter = (String) iterator.next();
				node.put(FILTERED_BROKER_DESK_FIELD_THREE_KEY + count++, filter);
			}
		}

		Set filteredBrokerDeskFourFields = getFilteredExtraOrderFields(BROKER_DESK_FIELD_FOUR);
		if (filteredBrokerDeskFourFields.size() != 0) {
			node.putInt(FILTERED_BROKER_DESK_FIELD_FOUR_COUNT, filteredBrokerDeskFourFields.size());
			Iterator iterator = filteredBrokerDeskFourFields.iterator();
			int count = 0;
			while (iterator.hasNext()) {
				String filter = (String) iterator.next();
				node.put(FILTERED_BROKER_DESK_FIELD_FOUR_KEY + count++, filter);
			}
		}

		Set filteredBrokerDeskFiveFields = getFilteredExtraOrderFields(BROKER_DESK_FIELD_FIVE);
		if (filteredBrokerDeskFiveFields.size() != 0) {
			node.putInt(FILTERED_BROKER_DESK_FIELD_FIVE_COUNT, filteredBrokerDeskFiveFields.size());
			Iterator iterator = filteredBrokerDeskFiveFields.iterator();
			int count = 0;
			while (iterator.hasNext()) {
				String filter = (String) iterator.next();
				node.put(FILTERED_BROKER_DESK_FIELD_FIVE_KEY + count++, filter);
			}
		}

		List accountRefOneFilters = getAccountRefOneStrings();
		if (accountRefOneFilters != null) {
			node.putInt(ACCOUNT_REF_ONE_COUNT, accountRefOneFilters.size());
			for (int i = 0; i < accountRefOneFilters.size(); i++) {
				String filter = (String) accountRefOneFilters.get(i);
				node.put(ACCOUNT_REF_ONE_KEY + i, filter);
			}
		}

		List accountRefTwoFilters = getAccountRefTwoStrings();
		if (accountRefTwoFilters != null) {
			node.putInt(ACCOUNT_REF_TWO_COUNT, accountRefTwoFilters.size());
			for (int i = 0; i < accountRefTwoFilters.size(); i++) {
				String filter = (String) accountRefTwoFilters.get(i);
				node.put(ACCOUNT_REF_TWO_KEY + i, filter);
			}
		}

		// save priorities
		int count = 0;
		// The count is stored under the bare key and values under the key plus an index, for
		// example syomsPriorityKey 2, syomsPriorityKey0 and syomsPriorityKey1.
		node.putInt(PRIORITY_KEY, priorities.size());
		for ( Integer priority : priorities ){
			node.putInt(PRIORITY_KEY+count++,priority.intValue());
		}

		// save trigger dates
		count = 0;
		node.putInt(TRIGGER_DATE_KEY, triggerDates.size());
		for ( String date : triggerDates ){
			node.put(TRIGGER_DATE_KEY+count++,date);
		}


		List ordRefFilters = getOrderRefStrings();
		if (ordRefFilters != null) {
			node.putInt(FILTERED_REFERENCE_COUNT, ordRefFilters.size());
			for (int i = 0; i < ordRefFilters.size(); i++) {
				String filter = (String) ordRefFilters.get(i);
				node.put(FILTERED_REFERENCE_KEY + i, filter);
			}
		}

		List ordRef2Filters = getOrderRef2Strings();
		if (ordRef2Filters != null) {
			node.putInt(FILTERED_SECOND_REFERENCE_COUNT, ordRef2Filters.size());
			for (int i = 0; i < ordRef2Filters.size(); i++) {
				String filter = (String) ordRef2Filters.get(i);
				node.put(FILTERED_SECOND_REFERENCE_KEY + i, filter);
			}
		}

	}

	/**
	 * Reads the keys written by saveState into the current state without clearing it first, so
	 * priorities, trigger dates, references and extra fields add to what is already held. Objects
	 * are resolved through the current session's RefDataManager, and names that no longer resolve
	 * are dropped. Name lists are loaded directly only when no object count was saved.
	 */
	public void loadState(Preferences node) {

		orderId = node.get(ORDER_ID_KEY, null);
		accountString = node.get(ACCOUNT_KEY, null);
		// Passes through setBuySell, so the stored text must equal a localized buy or sell label
		// to restore a side.
		setBuySell(node.get(BUY_SELL_KEY, null));
		setExternallyPlaced(node.get(EXCEL_KEY, null));
		setMinimumLots(node.getInt(MIN_LOTS_KEY, 0));
		setMaximumLots(node.getInt(MAX_LOTS_KEY, 0));

		int filteredStateCount = node.getInt(FILTERED_STATE_COUNT_KEY, 0), filteredTypeCount = node.getInt(
				FILTERED_TYPE_COUNT_KEY, 0), exchangeCount = node.getInt(EXCHANGE_COUNT_KEY, 0), exchangeStringCount = node
				.getInt(EXCHANGE_STRING_COUNT_KEY, 0), commodityCount = node.getInt(COMMODITY_COUNT_KEY, 0), commodityStringCount = node
				.getInt(COMMODITY_STRING_COUNT_KEY, 0), specHedgeCount = node
				.getInt(SPECHEDGE_STRING_COUNT_KEY, 0), openCloseCount = node
				.getInt(OPENCLOSE_STRING_COUNT_KEY, 0), tradableCount = node.getInt(TRADABLE_COUNT_KEY, 0), tradableStringCount = node
				.getInt(TRADABLE_STRING_COUNT_KEY, 0), traderAccountCount = node.getInt(FILTERED_TRADER_ACCOUNT_NAME_COUNT, 0), orderRoutecount = node
				.getInt(FILTERED_ORDER_ROUTE_NAME_COUNT, 0), brokerDeskFieldOneFilterCount = node.getInt(FILTERED_BROKER_DESK_FIELD_ONE_COUNT, 0), brokerDeskFieldTwoFilterCount = node.getInt(
						FILTERED_BROKER_DESK_FIELD_TWO_COUNT, 0), brokerDeskFieldThreeFilterCount = node.getInt(FILTERED_BROKER_DESK_FIELD_THREE_COUNT, 0), brokerDeskFieldFourFilterCount = node.getInt(
								FILTERED_BROKER_DESK_FIELD_FOUR_COUNT, 0), brokerDeskFieldFiveFilterCount = node.getInt(FILTERED_BROKER_DESK_FIELD_FIVE_COUNT, 0), accountRefOneCount = node.getInt(ACCOUNT_REF_ONE_COUNT, 0), accountRefTwoCount = node
										.getInt(ACCOUNT_REF_TWO_COUNT, 0), ordRefCount = node.getInt(FILTERED_REFERENCE_COUNT, 0), ordRef2Count = node
										.getInt(FILTERED_SECOND_REFERENCE_COUNT, 0),
				priorityCount = node.getInt(PRIORITY_KEY,0); // priorities


		// Zero, which is also the default for a missing key, is skipped, so only positive
		// priorities are restored.
		for ( int i =0; i<priorityCount;i++){
			int priority = node.getInt(PRIORITY_KEY+i, 0);
			if ( priority > 0 )
				priorities.add(priority);
		}

		int dateCount = node.getInt(TRIGGER_DATE_KEY,0); // trigger dates
		for ( int i =0; i<dateCount;i++){
			String dateString = node.get(TRIGGER_DATE_KEY+i,null);
			triggerDates.add(dateString);
		}

		if (exchangeCount > 0) {
			RefDataManager datamanager = SessionContext.getSessionContext().getSession().getRefDataManager();
			Set<Exchange> list = new HashSet<Exchange>(exchangeCount);
			for (int i = 0; i < exchangeCount; i++) {
				String tempStr = node.get(EXCHANGE_KEY + i, null);
				Exchange exchange = datamanager.getExchange(tempStr);
				if (exchange != null) {
					list.add(exchange);
				}
			}
			// setExchanges(Set) rebuilds the exchange name list from the resolved objects.
			setExchanges(list);
		}
		// Name strings are used as a fallback only when no exchange objects were saved.
		if (exchangeCount <= 0 && exchangeStringCount > 0) {
			List<String> list = new ArrayList<String>(exchangeStringCount);
			for (int i = 0; i < exchangeStringCount; i++) {
				String tempStr = node.get(EXCHANGE_STRING_KEY + i, null);
				list.add(tempStr);
			}
			this.exchangeStrings = list;
		}
		if (commodityCount > 0) {
			RefDataManager datamanager = SessionContext.getSessionContext().getSession().getRefDataManager();
			List<Commodity> list = new ArrayList<Commodity>(commodityCount);
			for (int i = 0; i < commodityCount; i++) {
				String tempStr = node.get(COMMODITY_KEY + i, null);
				String eStr = tempStr.split("/")[0];
				if (eStr != null) {
					Exchange e = datamanager.getExchange(eStr);
					if (e != null) {
						// The second part of the slash-separated entry is the commodity name,
						// looked up on the resolved exchange.
						Commodity commodity = e.getCommodity(tempStr.split("/")[1]);
						if (commodity != null) {
							list.add(commodity);
						}
					}
				}
			}
			// setCommodities adds to any commodities already selected, each checked against the
			// exchanges restored above.
			setCommodities(list);
		}
		if (commodityCount <= 0 && commodityStringCount > 0) {
			List<String> list = new ArrayList<String>(commodityStringCount);
			for (int i = 0; i < commodityStringCount; i++) {
				String tempStr = node.get(COMMODITY_STRING_KEY + i, null);
				list.add(tempStr);
			}
			this.commodityStrings = list;
		}
		if (specHedgeCount > 0) {
			Set<String> set = new HashSet<String>(specHedgeCount);
			for (int i = 0; i < specHedgeCount; i++) {
				String tempStr = node.get(SPECHEDGE_STRING_KEY + i, null);
				set.add(tempStr);
			}
			this.specHedgeStrings = set;
		}
		if (openCloseCount > 0) {
			Set<String> set = new HashSet<String>(openCloseCount);
			for (int i = 0; i < openCloseCount; i++) {
				String tempStr = node.get(OPENCLOSE_STRING_KEY + i, null);
				set.add(tempStr);
			}
			this.openCloseStrings = set;
		}
		if (tradableCount > 0) {
			RefDataManager datamanager = SessionContext.getSessionContext().getSession().getRefDataManager();
			List<Tradable> list = new ArrayList<Tradable>(tradableCount);
			for (int i = 0; i < tradableCount; i++) {
				String tempStr = node.get(TRADABLE_KEY + i, null);
				Tradable t = datamanager.getTradableFromCode(tempStr);
				// An unresolved code gives null here, which addTradable skips inside setTradables.
				list.add(t);
			}
			setTradables(list);
		}
		if (tradableCount <= 0 && tradableStringCount > 0) {
			List<String> list = new ArrayList<String>(tradableStringCount);
			for (int i = 0; i < tradableStringCount; i++) {
				String tempStr = node.get(TRADABLE_STRING_KEY + i, null);
				list.add(tempStr);
			}
			this.tradableStrings = list;
		}

		if (filteredStateCount != 0) {
			HashSet<String> state = new HashSet<String>();
			for (int i = 0; i < filteredStateCount; i++) {
				String temp = node.get(ORDER_STATE_KEY + i, null);
				state.add(temp);
			}
			setFilteredOrderStates(state);
		}

		if (filteredTypeCount != 0) {
			HashSet<String> type = new HashSet<String>();
			for (int j = 0; j < filteredTypeCount; j++) {
				String temp = node.get(ORDER_TYPE_KEY + j, null);
				type.add(temp);
			}
			setFilteredOrderTypes(type);
		}

		// Defaults to an empty regex, which inUse and accepts treat as no user filtering.
		this.setUserIdRegex(node.get(FILTERED_USER_NAME_REGEX, ""));

		if (traderAccountCount != 0) {
			Set<TraderAccount> traderAccounts = new HashSet<TraderAccount>();
			for (int i = 0; i < traderAccountCount; i++) {
				String traderAccountName = node.get(FILTERED_TRADER_ACCOUNT_NAME_KEY + i, null);
				TraderAccount traderAccount = SessionContext.getSessionContext().getSession().getRefDataManager().getTraderAccount(traderAccountName);
				if (traderAccount != null)
					traderAccounts.add(traderAccount);
			}
			setTraderAccounts(traderAccounts);
		}

		// A saved route is restored only if some restored trader account lists it among its broker
		// routes. With no trader accounts the loop stops at once, and an empty route set is
		// stored.
		if (orderRoutecount != 0) {
			Set<String> orderRoutes = new HashSet<String>();
			for (int i = 0; i < orderRoutecount; i++) {
				String orderRouteName = node.get(FILTERED_ORDER_ROUTE_NAME_KEY + i, null);
				if (traderAccounts.isEmpty()) {
					break;
				}
				Iterator<TraderAccount> acctIterator = traderAccounts.iterator();
				while (acctIterator.hasNext()) {
					TraderAccount account = acctIterator.next();
					if (account.getBrokerOrderRoutesList() != null && account.getBrokerOrderRoutesList().contains(orderRouteName)) {
						orderRoutes.add(orderRouteName);
					}
				}
			}
			setOrderRoutes(orderRoutes);
		}

		if (brokerDeskFieldOneFilterCount != 0) {
			for (int i = 0; i < brokerDeskFieldOneFilterCount; i++) {
				// Missing keys default to the empty-filter value, so the null test never fails and
				// an empty entry can be added.
				String filter = node.get(FILTERED_BROKER_DESK_FIELD_ONE_KEY + i, EMPTY_FILTER_VALUE);
				if (filter != null) {
					getFilteredExtraOrderFields(BROKER_DESK_FIELD_ONE).add(filter);
				}
			}
			updateActionStates();
		}

		if (brokerDeskFieldTwoFilterCount != 0) {
			for (int i = 0; i < brokerDeskFieldTwoFilterCount; i++) {
				String filter = node.get(FILTERED_BROKER_DESK_FIELD_TWO_KEY + i, EMPTY_FILTER_VALUE);
				if (filter != null) {
					getFilteredExtraOrderFields(BROKER_DESK_FIELD_TWO).add(filter);
				}
			}
			updateActionStates();
		}

		if (brokerDeskFieldThreeFilterCount != 0) {
			for (int i = 0; i < brokerDeskFieldThreeFilterCount; i++) {
				String filter = node.get(FILTERED_BROKER_DESK_FIELD_THREE_KEY + i, EMPTY_FILTER_VALUE);
				if (filter != null) {
					getFilteredExtraOrderFields(BROKER_DESK_FIELD_THREE).add(filter);
				}
			}
			updateActionStates();
		}

		if (brokerDeskFieldFourFilterCount != 0) {
			for (int i = 0; i < brokerDeskFieldFourFilterCount; i++) {
				String filter = node.get(FILTERED_BROKER_DESK_FIELD_FOUR_KEY + i, EMPTY_FILTER_VALUE);
				if (filter != null) {
					getFilteredExtraOrderFields(BROKER_DESK_FIELD_FOUR).add(filter);
				}
			}
			updateActionStates();
		}

		if (brokerDeskFieldFiveFilterCount != 0) {
			for (int i = 0; i < brokerDeskFieldFiveFilterCount; i++) {
				String filter = node.get(FILTERED_BROKER_DESK_FIELD_FIVE_KEY + i, EMPTY_FILTER_VALUE);
				if (filter != null) {
					getFilteredExtraOrderFields(BROKER_DESK_FIELD_FIVE).add(filter);
				}
			}
			updateActionStates();
		}

		// Empty entries are skipped, so a stored empty account reference never becomes a
		// criterion.
		for (int i = 0; i < accountRefOneCount; i++) {
			String filter = node.get(ACCOUNT_REF_ONE_KEY + i, EMPTY_FILTER_VALUE);
			if (filter != null) {
				if (!filter.equals(EMPTY_FILTER_VALUE)) {
					addAccountRefOne(filter, false);
				}
			}
		}

		for (int i = 0; i < accountRefTwoCount; i++) {
			String filter = node.get(ACCOUNT_REF_TWO_KEY + i, EMPTY_FILTER_VALUE);
			if (filter != null) {
				if (!filter.equals(EMPTY_FILTER_VALUE)) {
					addAccountRefTwo(filter, false);
				}
			}
		}

		// Goes through addOrderRef, so trailing-'*' entries keep their prefix meaning after
		// loading.
		for (int i = 0; i < ordRefCount; i++) {
			String filter = node.get(FILTERED_REFERENCE_KEY + i, EMPTY_FILTER_VALUE);
			if (filter != null) {
				if (!filter.equals(EMPTY_FILTER_VALUE)) {
					addOrderRef(filter, false);
				}
			}
		}

		for (int i = 0; i < ordRef2Count; i++) {
			String filter = node.get(FILTERED_SECOND_REFERENCE_KEY + i, EMPTY_FILTER_VALUE);
			if (filter != null) {
				if (!filter.equals(EMPTY_FILTER_VALUE)) {
					addOrderRef2(filter, false);
				}
			}
		}
	}

	public String getOrderId() {
		return orderId;
	}
	/**
	 * Any non-null text, even empty, activates order-id filtering in inUse.
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
		updateActionStates();
	}

	public Integer getLots() {
		return lots;
	}
	public void setLots(Integer lots) {
		this.lots = lots;
		updateActionStates();
	}

	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
		updateActionStates();
	}
	public Integer getTicksPerPoint() {
		return tpp;
	}
	/**
	 * Read only by the price check in accepts, and does not refresh the action state.
	 */
	public void setTicksPerPoint(Integer tpp) {
		this.tpp = tpp;
	}

	public Integer getFilledLots() {
		return filledLots;
	}
	public void setFilledLots(Integer filledLots) {
		this.filledLots = filledLots;
		updateActionStates();
	}

	public Double getAveragePrice() {
		return averagePrice;
	}
	public void setAveragePrice(Double averagePrice) {
		this.averagePrice = averagePrice;
		updateActionStates();
	}

	public Integer getWorkingLots() {
		return workingLots;
	}
	public void setWorkingLots(Integer workingLots) {
		this.workingLots = workingLots;
		updateActionStates();
	}

	public void setPendingBrokerIntervention(boolean onOff) {
		this.pendingBrokerIntervention = onOff;
	}

	public boolean isFiltered(Order order) {
		return false;
	}

	/**
	 * Resets the criteria to their inactive values and then refreshes the action state once. The
	 * single account set by setAccount and the stored ticks-per-point are left unchanged.
	 */
	public void clear() {
		clearCommodityFiltering();
		clearExchangeFiltering();
		for (int i = 0; i < 5; i++) {
			clearExtraOrderFields(i);
		}
		clearPriorities();
		clearTradableFiltering();
		clearTraderAccounts();
		clearOrderRouteFiltering();
		clearSpecHedgeFiltering();
		clearTriggerDates();

		setUserIdRegex(null);
		setPrice(null);
		setMinimumLots(0);
		setMaximumLots(0);
		setLots(null);
		setAccountRefOneStrings(null);
		setAccountRefTwoStrings(null);
		setBuySell(null);
		setFilledLots(null);
		setWorkingLots(null);
		setAveragePrice(null);
		setReasonStrings(null);
		setFilteredOrderStates(null);
		setOrderId(null);
		setFilteredOrderTypes(null);
		setMinimumLots(0);
		setMinimumLots(0);
		setOrderRefStrings(null);
		setOrderRef2Strings(null);
		setExternallyPlaced(null);
		clearOpenCloseFiltering();

		updateActionStates();
	}

	/**
	 * Maps null order values to the empty-filter value so that list lookups never receive null.
	 */
	public String getFilterValue(String filterValue) {
		return (filterValue != null ? filterValue : EMPTY_FILTER_VALUE);
	}

	/**
	 * Reads clearFilterAction directly, so getClearFilterAction must have run before any setter
	 * that comes here.
	 */
	private void updateActionStates() {
		clearFilterAction.setEnabled(inUse());
	}

	/**
	 * Creates the action once; later calls return it and ignore the list model they pass.
	 */
	public BasicAction getClearFilterAction(MappedListModel listModel) {
		if (clearFilterAction == null) {
			clearFilterAction = statusUtilHandler.createClearFilterAction(this, listModel);
		}
		return clearFilterAction;
	}

	/**
	 * Asks the handler for a new funnel action on each call; nothing is cached.
	 */
	public BasicAction getFunnelFilterAction(TableModel tableModel, AbstractStatusOrderGrid orderGrid,
			String filterFunnelLabelTag) {
		return statusUtilHandler.createFunnelFilterAction(this, tableModel, orderGrid, filterFunnelLabelTag);
	}

	/**
	 * Consults only the exchange objects, not the name list, so exchanges known only by name still
	 * count as accepted.
	 */
	public boolean isExchangeAcceped(Exchange exchange) {
		return exchanges == null || exchanges.contains(exchange);
	}

	/**
	 * Like isExchangeAcceped, looks only at commodity objects and ignores the name list.
	 */
	public boolean isCommodityAcceped(Commodity c) {
		return commodities == null || commodities.contains(c);
	}

	public boolean isOrderRoute()
		{
		return this.isOrderRoute;
		}
}
