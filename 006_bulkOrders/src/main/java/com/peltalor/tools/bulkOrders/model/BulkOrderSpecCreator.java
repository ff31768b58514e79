package com.peltalor.tools.bulkOrders.model;

import com.peltalor.api.BuySell;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.BulkOrderWindowUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Utility class tp provide useful functions for creating bulk order
 * specifications for Trading Framework from the bulk orders entered
 * 
 * 
 */
public class BulkOrderSpecCreator {

	/**
	 * Logger
	 */
	public static Logger logger = Logger.getLogger(BulkOrderSpecCreator.class);

	/**
	 * Given a list of interactive bulk orders create the required order
	 * specifications
	 * 
	 * @param bulkOrders
	 * @return List of OrderSpecifications
	 * @throws IllegalArgumentException
	 */
	public static List<OrderSpecification> getOrderSpecs(List<BulkOrder> bulkOrders) throws IllegalArgumentException {

		// Any invalid row throws and aborts the whole list; no partial result is returned.
		List<OrderSpecification> orderSpecs = new ArrayList<OrderSpecification>();

		for (BulkOrder bulkOrder : bulkOrders) {
			// Create the OrderSpecification from the interactive
			// bulk order
			orderSpecs.add(getOrderSpecFromBulkOrder(bulkOrder));
		}
		return orderSpecs;
	}

	/**
	 * Given a single interactive Bulk Order from the table model, create an
	 * order specification from it
	 * 
	 * @param bulkOrder
	 * @return OrderSpecification
	 * @throws IllegalArgumentException
	 */
	public static OrderSpecification getOrderSpecFromBulkOrder(BulkOrder bulkOrder)
			throws IllegalArgumentException {

		// Construct BuySell
		BuySell buySell = BulkOrderModelUtil.getBuySell(bulkOrder.getBuySell());
		// Construct a valid Tradable for the order
		Tradable tradable = BulkOrderModelUtil.getTradable(bulkOrder.getExchange(), bulkOrder.getCommodity(), bulkOrder.getMaturity());
		// Construct a valid TraderAccount for the order
		TraderAccount traderAccount = BulkOrderModelUtil.getTraderAccount(bulkOrder.getAccount());
		// Construct the OrderType for the order
		OrderType orderType = BulkOrderModelUtil.getOrderType(bulkOrder.getOrderType(), tradable);
		// Construct a valid price 1 for the order
		Price price1 = BulkOrderModelUtil.getPrice(bulkOrder.getPrice1(), tradable);

		// Construct a valid price 2 for the order
		Price price2 = null;
		// Price 2 is read only for order types that take a limit price; otherwise any entered
		// value is ignored.
		if (BulkOrderWindowUtil.limitPriceApplied(orderType) && (bulkOrder.getPrice2() != null)
				&& !"".equals(bulkOrder.getPrice2())) {
			price2 = BulkOrderModelUtil.getPrice(bulkOrder.getPrice2(), tradable);
		}

		// Construct a valid number of Lots for the order
		int lots = BulkOrderModelUtil.getLots(bulkOrder.getLots());
		// Construct the order specification from the current
		// bulkorder
		Date gtd = null;
		// A bad good-till date throws, so the order is not built without it.
		if (BulkOrderWindowUtil.gdtApplied(orderType)) {
			if ((bulkOrder.getGtDate() != null) && !"".equals(bulkOrder.getGtDate())) {
				try {
					gtd = BulkOrderModelUtil.getGoodTillDate(bulkOrder.getGtDate());
				} catch (ParseException pe) {
					throw new IllegalArgumentException("[getOrderSpecFromBulkOrder] error parsing GtDate " + bulkOrder.getGtDate(), pe);
				}
			}
		}

		String reference = bulkOrder.getReference();

		// The false and -1 arguments are fixed for every bulk order.
		OrderSpecification newOrderSpec =
				new OrderSpecification(buySell, tradable, traderAccount, orderType, price1, price2, lots,
						false, -1, gtd, reference);

		// Set trigger time
		if (BulkOrderWindowUtil.timeApplied(orderType)) {
			// Trigger time uses the dd/MM/yyyy HH:mm:ss pattern; unparseable text throws.
			if ((bulkOrder.getTriggerTime() != null) && !"".equals(bulkOrder.getTriggerTime())) {
				try {
					newOrderSpec.setSyomsTriggerTime(BulkOrderModelUtil.getTriggerDate(bulkOrder.getTriggerTime()));
				} catch (ParseException pe) {
					throw new IllegalArgumentException(
							"[getOrderSpecFromBulkOrder] error parsing SyomsTriggerTime "
									+ bulkOrder.getTriggerTime(), pe);
				}
			}
		}

		// Set priority
		if (BulkOrderWindowUtil.priorityApplied(orderType)
				&& (bulkOrder.getPriority() != null) && !("".equals(bulkOrder.getPriority()))) {
			try {
				// A priority that is not a plain decimal integer is logged and left unset, unlike
				// lots, which throws.
				newOrderSpec.setSyomsPriority(Integer.parseInt(bulkOrder.getPriority()));
			} catch (NumberFormatException nfe) {
				logger.warn("[getOrderSpecFromBulkOrder] error parsing priority: " + bulkOrder.getPriority(), nfe);
			}
		}

		return newOrderSpec;
	}

	public static List<BulkOrder> getBulkOrders(OrderSpecification[] orderSpecifications) {
		List<BulkOrder> bulkOrders = new ArrayList<BulkOrder>();
		for (int i = 0; i < orderSpecifications.length; i++) {
			OrderSpecification orderSpecification = orderSpecifications[i];
			bulkOrders.add(BulkOrderSpecCreator.getBulkOrder(orderSpecification));
		}
		return bulkOrders;
	}

	public static BulkOrder getBulkOrder(OrderSpecification orderSpecification) {
		BulkOrder bulkOrder = new BulkOrder();
		bulkOrder.setBuySell(orderSpecification.getBuySell().getShortDisplayName());
		bulkOrder.setLots(String.valueOf(orderSpecification.getLots()));
		bulkOrder.setOrderType(orderSpecification.getOrderType().getOrderType());

		if (orderSpecification.getPrice() != null) {
			// Prices are written from their raw value, not the display format used by
			// getPrice(Price).
			bulkOrder.setPrice1(String.valueOf(orderSpecification.getPrice().getPrice()));
		}

		if (orderSpecification.getPrice2() != null) {
			bulkOrder.setPrice2(String.valueOf(orderSpecification.getPrice2().getPrice()));
		}

		if (orderSpecification.getPrice3() != null) {
			bulkOrder.setPrice3(String.valueOf(orderSpecification.getPrice3().getPrice()));
		}

		bulkOrder.setExchange(orderSpecification.getTradable().getExchange().getName());
		bulkOrder.setCommodity(orderSpecification.getTradable().getCommodity().getName());
		// Maturity is written as the tradable date, which the tradable lookup also accepts, so the
		// row can be resolved again.
		bulkOrder.setMaturity(orderSpecification.getTradable().getDate());
		bulkOrder.setAccount(orderSpecification.getTraderAccount().getName());

		if (orderSpecification.getGtd() != null) {

			String gtd = BulkOrderModelUtil.getGoodTillDate(orderSpecification.getGtd());
			bulkOrder.setGtDate(gtd);

		}

		bulkOrder.setReference(orderSpecification.getReference());

		if (orderSpecification.getSyomsTriggerTime() != null) {

			bulkOrder.setTriggerTime(BulkOrderModelUtil.getTriggerDate(orderSpecification.getSyomsTriggerTime()));
		}
		// A priority of 0 counts as unset and is not written back.
		if (orderSpecification.getSyomsPriority() != 0) {
			bulkOrder.setPriority(String.valueOf(orderSpecification.getSyomsPriority()));
		}

		return bulkOrder;
	}

}
