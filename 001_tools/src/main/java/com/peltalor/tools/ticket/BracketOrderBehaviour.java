/*
 * Order-type behaviour that adds a limit price and a stop price to the default volume and date
 * parameters, and requires both prices with a set order between them.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderType;

import java.util.List;

public class BracketOrderBehaviour extends GenericOrderTypeBehaviour {


	public BracketOrderBehaviour(OrderType orderType) {
		super(orderType);
	}

	@Override
	public List<OrderParameter> getParameters(TradeTicketModel model) {
		List<OrderParameter> result = getDefaultVolumeParameters();
		result.add(new PriceOrderParameter(TicketUtil.LIMIT, ParamType.PRICE_SPINNER));
		result.add(new Price2OrderParameter(TicketUtil.STOP, ParamType.PRICE_SPINNER));
		result.addAll(getDefaultDateParameters());
		return result;
	}
	
	@Override
	public boolean isValidBuy(TradeTicketModel model) {
		if(model.getPrice(0) == null || model.getPrice(1)== null){
			return false;
		}
		// A buy is valid only when price 0 is below price 1, for example 99 and 101; a sell,
		// below, needs the reverse order.
		return super.isValidBuy(model) && model.getPrice(0).getPrice() < model.getPrice(1).getPrice();
	}

	@Override
	public boolean isValidSell(TradeTicketModel model) {
		if(model.getPrice(0) == null || model.getPrice(1)== null){
			return false;
		}
		return super.isValidSell(model) && model.getPrice(0).getPrice() > model.getPrice(1).getPrice();
	}

}
