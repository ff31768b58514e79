/*
 * Defines the stop-limit ticket: volume fields, a stop price spinner, a limit price spinner and
 * date fields. Buy and sell are valid only when both prices are present, the generic checks pass
 * and the two prices are in the right order.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;

import java.util.List;

public class StopLimitOrderBehaviour extends GenericOrderTypeBehaviour {

    public StopLimitOrderBehaviour(OrderType newOrderType) {
        super(newOrderType);
    }

    @Override
    public List<OrderParameter> getParameters(TradeTicketModel model) {
        List<OrderParameter> result = getDefaultVolumeParameters();
        result.add(new PriceOrderParameter(TicketUtil.STOP, ParamType.PRICE_SPINNER));
        result.add(new Price2OrderParameter(TicketUtil.LIMIT, ParamType.PRICE_SPINNER));
        result.addAll(getDefaultDateParameters());

        return result;
    }

    @Override
	public boolean isValidBuy(TradeTicketModel model) {
        // If either price is missing the order is invalid before any parsing, so the PriceFormat
        // calls below never get a null.
        if (model.getPrice(0) == null || model.getPrice(1) == null) {
            return false;
        }
        PriceFormat pf = model.getSelectedTradable().getPriceFormat();
        Price price1 = pf.getPriceFor(model.getPrice(0).getStringValue());
        Price price2 = pf.getPriceFor(model.getPrice(1).getStringValue());
        // Both prices are re-parsed from their strings through the selected tradable's
        // PriceFormat. For a buy the second price must be at least the first: 100 then 101 passes,
        // 101 then 100 fails, and equal prices pass.
        return (super.isValidBuy(model) && price2.getPrice() >= price1.getPrice());
    }

	@Override
	public boolean isValidSell(TradeTicketModel model) {
        if (model.getPrice(0) == null || model.getPrice(1) == null) {
            return false;
        }
        PriceFormat pf = model.getSelectedTradable().getPriceFormat();
        Price price1 = pf.getPriceFor(model.getPrice(0).getStringValue());
        Price price2 = pf.getPriceFor(model.getPrice(1).getStringValue());
		// This reverses the buy rule: the first price must be at least the second, so 101 then 100
		// passes and 100 then 101 fails.
		return (super.isValidSell(model) && price1.getPrice() >= price2.getPrice());
	}
	
}
