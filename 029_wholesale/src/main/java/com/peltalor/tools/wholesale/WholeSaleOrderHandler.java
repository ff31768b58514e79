/*
 * Routes order submission by order type id. For ids 42 to 46 it checks fat-finger limits and then
 * submits the order together with its opposing specification. Any other id goes through the
 * default single-order path.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;

import java.awt.Component;

public class WholeSaleOrderHandler extends DefaultOrderHandler {

	@Override
	public Order newOrder (OrderSpecification orderSpec, boolean confirm, Component comp) throws OrderException {
		
		// wholesale order types are submitted together with their opposing side
		switch (orderSpec.getOrderType ().getOrderTypeId ()) {
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
				{
					// A failed check returns null before either side is submitted.
					if (!verifyFatFingerLimits (true, orderSpec, null, comp)) {
						return null;
					}
					
					OrderSpecification opposingOrderSpec = orderSpec.getOpposingOrderSpecification ();
					return super.newOrder (orderSpec, opposingOrderSpec, confirm, comp);
				}
		}
		
		return super.newOrder (orderSpec, confirm, comp);
	}
	
}
