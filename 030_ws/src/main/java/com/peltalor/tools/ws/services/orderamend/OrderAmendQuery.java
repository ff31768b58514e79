package com.peltalor.tools.ws.services.orderamend;

import com.peltalor.tools.ws.webserver.XQuery;

/**
 * OrderAmend: Amend the order details.
 */
public class OrderAmendQuery extends XQuery{
	/**
	 * orderId: PATS order Id is expected. Either this or tempOrderId must identify the order.
	 */
	public String orderId; // pats id
	public String tradableId; // Mandatory
	/**
	 * Must resolve to a trader account, otherwise building the amendment throws.
	 */
	public String traderAccount;
	
	/*
	 *  In case user wants to amend the price for the order.
	 *  If price is null, or price2 is null or empty, that value will be ignored
	 */
	public String price;
	public String price2;
	
	/*
	 *  Whether user wants to amend the number of lots in the order.
	 *  If lots is empty or null, this value will be ignored
	 */
	public String lots;
	/**
	 * At most 25 characters. Null or empty is passed through as is.
	 */
	public String reference;
	
	/* GTDs are not supported at this time, it could be any string and will be ignored */	
	public String goodTillDate;
	
	/**
	 * This is the temporary order id, looked up on the client when no order is found for orderId
	 */
	public String tempOrderId;
}
