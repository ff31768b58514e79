package com.peltalor.tools.bulkOrders.model;

import com.peltalor.api.BuySell;
import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.tools.bulkOrders.exception.IllegalCommodityException;
import com.peltalor.tools.bulkOrders.exception.IllegalExchangeException;
import com.peltalor.tools.bulkOrders.exception.IllegalTradableException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * Utility class to provide useful functions for matching bulk orders entered
 * against Trading Framework data structures
 * 
 * 
 */
public class BulkOrderModelUtil {

	/**
	 * Logger
	 */
	public static Logger logger = Logger.getLogger(BulkOrderModelUtil.class);

	/**
	 * Returns the Tradable that matches the supplied quotedInstrument.
	 * 
	 * @param quotedInstrument
	 * @return Tradable
	 * @throws IllegalArgumentException
	 */
	public static Tradable getTradable(String quotedInstrument) throws IllegalArgumentException {
		RefDataManager refMgr = getRefDataManager();

		// Try and get the value which is our Tradable object
		Tradable tradable = refMgr.getTradableFromCode(quotedInstrument);
		if (tradable == null)
			throw new IllegalArgumentException(quotedInstrument + " is not a valid quoted instrument");

		return tradable;
	}

	/**
	 * Returns the Tradable that matches the supplied exchange, commodity and
	 * maturity.
	 * 
	 * @param exchangeString
	 * @param commodityString
	 * @param maturityString
	 * @return Tradable
	 */
	public static Tradable getTradable(String exchangeString, String commodityString, String maturityString) {

		// Empty or null exchange, commodity or maturity is rejected up front, each with its own
		// exception type, so callers can tell which field was wrong.
		if (exchangeString == null || exchangeString.length() == 0) {
			throw new IllegalExchangeException(exchangeString + " is not a valid exchange");
		}
		if (commodityString == null || commodityString.length() == 0) {
			throw new IllegalCommodityException(commodityString + " is not a valid commodity");
		}
		if (maturityString == null || maturityString.length() == 0) {
			throw new IllegalTradableException(maturityString + " is not a valid maturity");
		}

		Tradable foundTradable = null;
		boolean foundCommodity = false;
		boolean foundTradable_ = false;

		RefDataManager refMgr = getRefDataManager();

		Exchange ex = null;
		try {
			// Any failure from the lookup is logged and rethrown as IllegalExchangeException, so
			// callers see one exception type for a bad exchange.
			ex = refMgr.getExchange(exchangeString);
		} catch (Exception e) {
			logger.error("[getTradable] " + exchangeString + "; " + e);
			throw new IllegalExchangeException(exchangeString + " is not a valid exchange");
		}
		if (ex == null) {
			throw new IllegalExchangeException(exchangeString + " is not a valid exchange");
		}

		// Get the list of Commodities for all Exchanges Commodity
		ListModel comList = ex.getCommodities();
		// An exchange with no commodities is reported as a bad commodity, not a bad exchange.
		if (comList != null && comList.getSize() != 0) {
			// For each of the commodities (while our required commodity is
			// still null)
			for (int i = 0; i < comList.getSize() && foundTradable == null; i++) {
				Commodity c = (Commodity) comList.getElementAt(i);
				// Commodity name must match exactly, but the short display name matches ignoring
				// case.
				if (c.getName().equals(commodityString) || c.getShortDisplayName().equalsIgnoreCase(commodityString)) {
					foundCommodity = true;

					// Get the Tradables for each Commodity
					ListModel tradables = c.getTradables();

					// The first tradable whose short display name or date equals the maturity
					// wins; the match is case sensitive.
					for (int j = 0; j < tradables.getSize(); j++) {
						Tradable t = (Tradable) tradables.getElementAt(j);
						// Check tradable
						if (t.getShortDisplayName().equals(maturityString) || t.getDate().equals(maturityString)) {
							foundTradable_ = true;
							foundTradable = t;
							break;
						}
					}

				}
			}
			// A matching commodity without a matching maturity gives IllegalTradableException; no
			// matching commodity at all gives IllegalCommodityException.
			if (!foundCommodity) {
				throw new IllegalCommodityException(commodityString + " no valid commodity found");
			} else if (!foundTradable_ || foundTradable == null) {
				throw new IllegalTradableException(maturityString + " not valid tradable found");
			}
		} else {
			throw new IllegalCommodityException(commodityString + " is not a valid commodity");
		}
		return foundTradable;
	}

	/**
	 * Returns null instead of throwing when the text is not in dd/MM/yyyy form; the parse error is
	 * only logged.
	 */
	public static Date getGTDate(String dateString) {

		Date date = null;

		try {
			date = BulkOrderModelUtil.getGoodTillDate(dateString);
		} catch (ParseException e) {
			logger.error("[getGTDate] " + e);
		}

		return date;
	}

	/**
	 * Returns the value of BuySell whose short display name matches the input,
	 * ignoring case
	 * 
	 * @param buySellString
	 * @return BuySell
	 * @throws IllegalArgumentException
	 */
	public static BuySell getBuySell(String buySellString) throws IllegalArgumentException {

		if (buySellString == null || buySellString.length() == 0)
			throw new IllegalArgumentException(buySellString + " is not a valid buy/sell");

		// Comparison is case insensitive against each side's short display name; anything else,
		// including the full name, is rejected.
		if (buySellString.toLowerCase().equals(BuySell.BUY.getShortDisplayName().toLowerCase())) {
			return BuySell.BUY;
		} else if (buySellString.toLowerCase().equals(BuySell.SELL.getShortDisplayName().toLowerCase())) {
			return BuySell.SELL;
		} else {
			throw new IllegalArgumentException(buySellString + " found, where expecting " + BuySell.BUY + " or "
					+ BuySell.BUY.toString().charAt(0) + " or " + BuySell.SELL.toString().charAt(0) + " or "
					+ BuySell.SELL);
		}
	}

	/**
	 * Generates a Price which matches the priceString, and has the same
	 * PriceFormat as the Tradable (if any)
	 * 
	 * @param priceString
	 * @param Tradable
	 * @return Price
	 */
	public static Price getPrice(String priceString, Tradable tradable) {

		// Missing price text or a tradable with an empty name yields null rather than an error, so
		// optional prices can pass through.
		if (priceString == null || "".equals(priceString) || tradable == null
				|| tradable.getName().equalsIgnoreCase("")) {
			return null;
		}

		return tradable.getPriceFormat().getPriceFor(priceString);
	}

	/**
	 * Return the string value of the supplied pricein order to be displayed to
	 * the user
	 * 
	 * @param price
	 * @return String
	 */
	public static String getPrice(Price price) {
		if (price != null) {
			// Display format follows the user's fractional price settings at call time, so the
			// same price can render differently after those settings change.
			return price.getStringValue(GUISettings.getDisplaySettings().getFractionalPricesRequired(),
					GUISettings.getDisplaySettings().getLCDFractionalPricesRequired());
		} else {
			return "";
		}
	}

	/**
	 * Returns an Integer representation of the Lots field given as a String
	 * 
	 * @param lotsString
	 * @return Integer
	 * @throws NumberFormatException
	 */
	public static Integer getLots(String lotsString) throws NumberFormatException {

		// Parsed as a decimal number, so "010" gives 10; null or bad text throws
		// NumberFormatException.
		return Integer.valueOf(lotsString);
	}

	/**
	 * Returns true if the input represents a valid non zero number of lots
	 * 
	 * @param lotsString
	 * @return boolean
	 */
	public static boolean isValidLots(String lotsString) {

		// Unparseable text throws here rather than returning false.
		Integer lots = getLots(lotsString);
		if (lots != null && lots.intValue() > 0) {
			return isValidLots(lots.intValue());
		} else {
			return false;
		}
	}

	/**
	 * Returns true if the input represents a valid number of Lots (> 0)
	 * 
	 * @param lots
	 * @return boolean
	 */
	public static boolean isValidLots(int lots) {

		if (lots > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns a valid OrderType with the same name as the orderTypeString
	 * 
	 * 
	 * @param orderTypeString
	 * @param tradable
	 * @return OrderType
	 * @throws IllegalArgumentException
	 */
	public static OrderType getOrderType(String orderTypeString, Tradable tradable) throws IllegalArgumentException {

		// A missing type or tradable throws, but a tradable with no exchange returns null, so
		// callers must handle both.
		if (orderTypeString == null || "".equals(orderTypeString) || tradable == null) {
			throw new IllegalArgumentException(orderTypeString + " is not a valid order type");
		}

		Exchange exchange = tradable.getExchange();

		if (exchange == null) {
			return null;
		}

		ListModel orderTypes = exchange.getOrderTypes();
		OrderType orderType = null;
		for (int i = 0; i < orderTypes.getSize(); i++) {
			orderType = (OrderType) orderTypes.getElementAt(i);
			// Matches either the order type code or its short display name, ignoring case; the
			// first match in exchange order wins.
			if (orderType.getOrderType().equalsIgnoreCase(orderTypeString)
					|| orderType.getShortDisplayName().equalsIgnoreCase(orderTypeString)) {
				return orderType;
			}
		}

		throw new IllegalArgumentException(orderTypeString + " is not a valid order type");
	}

	/**
	 * Returns the valid trader account as specified by name
	 * 
	 * @param accountString
	 * @return TraderAccount
	 * @throws IllegalArgumentException
	 */
	public static TraderAccount getTraderAccount(String accountString) {

		if (accountString == null || accountString.length() == 0)
			throw new IllegalArgumentException(accountString + " is not a valid acount");

		RefDataManager refMgr = getRefDataManager();

		// Try and get the account object
		TraderAccount account = refMgr.getTraderAccount(accountString);
		if (account == null)
			throw new IllegalArgumentException(accountString + " is not a valid acount");

		return account;
	}

	/**
	 * Helper method to return the RefDataManager form the Session
	 * 
	 * @return RefDataManager
	 */
	public static RefDataManager getRefDataManager() {

		return SessionContext.getSessionContext().getSession().getRefDataManager();
	}

	/**
	 * Helper method to convert a String representing the Date into a Java Date
	 * object with the format "dd/MM/yyyy"
	 * 
	 * @param goodTillDate
	 * @return Date
	 * @throws ParseException
	 */
	public static Date getGoodTillDate(String goodTillDate) throws ParseException {
		// A new formatter per call, since SimpleDateFormat is not thread safe. Parsing is strict,
		// so "32/01/2024" is rejected.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		df.setLenient(false);
		Date date = df.parse(goodTillDate);

		return date;
	}

	/**
	 * Helper method to convert a Date to a String representation with the
	 * format "dd/MM/yyyy"
	 * 
	 * @param date
	 * @return String
	 */
	public static String getGoodTillDate(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		String s = df.format(date);

		return s;
	}

	/**
	 * Helper method to convert a String representing the Date into a Java Date
	 * object with the format "dd/MM/yyyy HH:mm:ss"
	 * 
	 * @param date
	 * @return Date
	 * @throws ParseException
	 */
	public static Date getTriggerDate(String date) throws ParseException {
		// "HH" is the 0 to 23 hour field, as there is no AM/PM marker.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date triggerDate = df.parse(date);

		return triggerDate;
	}

	/**
	 * Helper method to convert a Date to a String representation with the
	 * format "dd/MM/yyyy HH:mm:ss"
	 * 
	 * @param date
	 * @return String
	 */
	public static String getTriggerDate(Date date) {
		// Same 24 hour pattern as parsing.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String s = df.format(date);

		return s;
	}

	public static BulkOrder getBulkOrder(TableModel model, int selectedRow) {
		// Returns null for a model of another type, a negative row or a row past the end, so
		// callers need no bounds check.
		if (!(model instanceof BulkOrderModel) || (!(selectedRow >= 0))) {
			return null;
		}

		BulkOrderModel tableModel = (BulkOrderModel) model;
		if (tableModel.getRowCount() < (selectedRow + 1)) {
			return null;
		}
		return tableModel.getBulkOrder(selectedRow);
	}
}
