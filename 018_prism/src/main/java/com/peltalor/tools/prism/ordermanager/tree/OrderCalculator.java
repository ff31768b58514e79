package com.peltalor.tools.prism.ordermanager.tree;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;

/**
 * Order calculations shared by the order tree nodes.
 */
public final class OrderCalculator {

	public static final String COPYRIGHT = "Copyright (c) Example Trading Systems 2000-2005";

	/*
	 * No public constructor to prevent instantiation
	 */
	private OrderCalculator() {
	}


	/**
	 * Calculate the distance from the current market price to the price of an order, as an
	 * absolute price offset.
	 *
	 * @return absolute offset between the market price and the order price.
	 */
	public static int calcDistance(Order order) {
	    Price orderPrice = order.getOrderInfo().getPrice();
	    // Buy orders are measured against tradable price index 1 and sell orders against index 0.
	    Price userPrice = (order.getBuySell() == BuySell.BUY) ?
				order.getTradable().getPrice(1):
				order.getTradable().getPrice(0);

	    // With no order price or no market price there is no distance, so zero is shown instead of
	    // failing.
	    if(orderPrice == null) {
	    	return 0;
	    } else if(userPrice == null) {
	    	return 0;
	    } else {
		    // The offset may be signed; only its size is kept, so -3 and 3 both give 3.
		    int delta = orderPrice.getPriceOffset(userPrice);
		    return (delta >= 0) ? delta : -delta;
	    }
	}


	/**
	 * Calculates the net position based on the traderaccount and the tradable associated with the
	 * order.
	 * @param order The object to calculate bought position against.
	 * @return The net position to insert into the table
	 */
	public static String calculateNetPosition(Order order) {
		// Get trader-account for this order.
		TraderAccount account = order.getOrderInfo().getTraderAccount();
		// Without a trader account no position can be looked up, so a fixed label is returned
		// instead of a number.
		if (account == null) {
            return "WorkingAndFilled";
		} else {
			TraderPosition position =
				order.getTradable().getTraderPosition(account);
			if (position == null) {
                return "WorkingAndFilled";
			} else {
				// Net lots are bought minus sold, e.g. 10 bought and 4 sold gives "6"; a short
				// position gives a negative value.
				return String.valueOf(position.getBoughtLots() - position.getSoldLots());
			}
		}
	}

}
