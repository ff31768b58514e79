/*
 * Fills a BulkOrder's localised exchange, commodity, maturity and order type by resolving its raw
 * text to a Tradable through BulkOrderModelUtil. When a Tradable is found, the display strings
 * come from its exchange, its commodity and its short display name. The order type is then matched
 * against the orders allowed on that exchange. Lookup failures are logged, not rethrown, and the
 * raw text is copied instead.
 */
package com.peltalor.tools.bulkOrders.model;

import com.peltalor.api.OrderType;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.exception.IllegalCommodityException;
import com.peltalor.tools.bulkOrders.exception.IllegalExchangeException;
import com.peltalor.tools.bulkOrders.exception.IllegalTradableException;

import org.apache.log4j.Logger;

/**
 * Utility functions to allow setting the localised values on a BulkOrder object
 * from corresponding attributes
 * 
 */
public class LocalisedBulkOrderUtil {

	/**
	 * Logger
	 */
	public static Logger logger = Logger.getLogger(LocalisedBulkOrderUtil.class);

	/**
	 * Given a BulkOrder object, set the localised attributes from the
	 * non-localised values
	 * 
	 * @param bulkOrder
	 */
	public static void setLocalisedAttributes(BulkOrder bulkOrder) {
		// Now set the localised attributes

		Tradable localiseTradable = null;
		// The specific catches come first so the log names the field that failed, and each one
		// leaves localiseTradable null so the fallback branch runs.
		try {
			localiseTradable =
					BulkOrderModelUtil.getTradable(bulkOrder.getExchange(), bulkOrder.getCommodity(),
							bulkOrder.getMaturity());
		} catch (IllegalExchangeException iex) {
			logger.warn("[setLocalisedAttributes] error localising exchange " + bulkOrder.getExchange(), iex);
		} catch (IllegalCommodityException icex) {
			logger.warn("[setLocalisedAttributes] error localising commodity " + bulkOrder.getCommodity(), icex);
		} catch (IllegalTradableException itex) {
			logger.warn("[setLocalisedAttributes] error localising maturity " + bulkOrder.getMaturity(), itex);
		} catch (Exception ex) {
			// Any other exception from the lookup also ends in the fallback values.
			logger.warn("[setLocalisedAttributes] error localising ", ex);
		}

		String localiseExchange;
		String localiseCommodity;
		String localiseMaturity;
		String localiseOrderType;

		if (localiseTradable != null) {

			localiseExchange = localiseTradable.getExchange().toString();
			localiseCommodity = localiseTradable.getCommodity().toString();
			localiseMaturity = localiseTradable.getShortDisplayName();

			try {
				// getOrderType throws on a blank or unknown type and returns null when the
				// tradable has no exchange; a null result makes toString throw, which is caught
				// below.
				OrderType localiseOrderType_ =
						BulkOrderModelUtil.getOrderType(bulkOrder.getOrderType(), localiseTradable);
				localiseOrderType = localiseOrderType_.toString();
			} catch (Exception ex) {
				logger.warn("[setLocalisedAttributes] error localising order type " + bulkOrder.getOrderType(), ex);
				// Only the order type falls back here; the three values taken from the Tradable
				// are kept.
				localiseOrderType = bulkOrder.getOrderType();
			}

		} else {
			// Fall back to the non-localised values
			localiseExchange = bulkOrder.getExchange();
			localiseCommodity = bulkOrder.getCommodity();
			localiseMaturity = bulkOrder.getMaturity();
			localiseOrderType = bulkOrder.getOrderType();
		}

		// All four setters run on both paths, so every localised field is overwritten on each
		// call.
		bulkOrder.setLocalisedExchange(localiseExchange);
		bulkOrder.setLocalisedCommodity(localiseCommodity);
		bulkOrder.setLocalisedMaturity(localiseMaturity);
		bulkOrder.setLocalisedOrderType(localiseOrderType);

	}
}
