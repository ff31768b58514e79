package com.peltalor.tools.bulkOrders;

import com.peltalor.api.OrderType;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BulkOrderWindowUtil {

	/**
	 * Only the time of day, formatted HH:mm:ss in the default time zone, for example 14:05:09; the
	 * date is dropped.
	 */
	public static String getLoadedTime() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	/**
	 * Returns true if a GTD type of Order Type is applied...
	 * 
	 * @param orderType
	 *            - the orderType
	 * @return true or false...
	 */
	public static boolean gdtApplied(OrderType orderType) {
		if (orderType == null) {
			return false;
		}
		// True when the order type requires at least one date; a null type returns false, as in
		// every check here.
		if (orderType.getNumDatesReqd() >= 1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the Order Type requires a time...
	 * 
	 * @param orderType
	 *            - the orderType
	 * @return true or false...
	 */
	public static boolean timeApplied(OrderType orderType) {
		if (orderType == null) {
			return false;
		}
		if (orderType.getNumTimesReqd() >= 1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if a time is applied and the order type is real synthetic...
	 * 
	 * @param orderType
	 *            - the order type to determine
	 * @return true or false...
	 */
	public static boolean priorityApplied(OrderType orderType) {
		if (orderType == null) {
			return false;
		}
		// If a time order is applied and it is a Real order...
		if (timeApplied(orderType) && orderType.isRealSynthetic()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if an order type contains Price apply...
	 * 
	 * @param orderType
	 *            - the orderType
	 * @return true or false...
	 */
	public static boolean priceApplied(OrderType orderType) {
		if (orderType == null) {
			return false;
		}
		if (orderType.getNumPricesReqd() >= 1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if an order type contains Limit as a price apply...
	 * 
	 * @param orderType
	 *            - the orderType
	 * @return true or false...
	 */
	public static boolean limitPriceApplied(OrderType orderType) {
		if (orderType == null) {
			return false;
		}
		// Two or more required prices are taken to mean a limit price as well, so every type that
		// passes this check also passes priceApplied.
		if (orderType.getNumPricesReqd() >= 2) {
			return true;
		}
		return false;
	}

}
