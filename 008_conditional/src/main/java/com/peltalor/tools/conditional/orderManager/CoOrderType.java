/*
 * Base for conditional order types: each subclass builds its own ConditionalOrder from a
 * specification and adds itself to an exchange, and every instance reports itself as synthetic.
 */
package com.peltalor.tools.conditional.orderManager;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;

public abstract class CoOrderType
		extends
			OrderType {
	
	public static final int BRACKET = 1000;
	
	
	protected CoOrderType(String orderType, String exchangeName, int orderTypeId, OrderPriceType[] priceTypes, int numVolumesReqd) {
		super(orderType, exchangeName, orderTypeId, priceTypes, numVolumesReqd);
	}
	
	
	
	public boolean isSynthetic() {
		return true;
	}
	
	public abstract ConditionalOrder createOrder(OrderSpecification orderSpecification,CoOrderManager sourceManager);
	
	public abstract void addToExchange(final Exchange exch);

}
