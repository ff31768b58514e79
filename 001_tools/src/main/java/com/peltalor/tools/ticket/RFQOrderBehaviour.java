/*
 * Order behaviour that overrides the inherited validity checks so that both buy and sell always
 * pass.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderType;

public class RFQOrderBehaviour extends GenericOrderTypeBehaviour {

	public RFQOrderBehaviour(OrderType orderType) {
		super(orderType);
	}

	@Override
	public boolean isValidBuy(TradeTicketModel model) {
		return true;
	}

	@Override
	public boolean isValidSell(TradeTicketModel model) {
		return true;
	}
}
