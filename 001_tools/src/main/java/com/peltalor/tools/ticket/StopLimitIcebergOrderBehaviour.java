/*
 * Adds an iceberg clip size to the stop-limit order behaviour, with a clip spinner and a clip
 * count shown after the stop and limit prices. Buy or sell is valid only when the parent's checks
 * pass and the clip is smaller than the lots. An amendment is detected by comparing the order's
 * fixed clip size with the ticket's.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;

import java.util.List;

public class StopLimitIcebergOrderBehaviour extends StopLimitOrderBehaviour {

    public StopLimitIcebergOrderBehaviour(OrderType newOrderType) {
        super(newOrderType);
    }

    @Override
    public List<OrderParameter> getParameters(TradeTicketModel model) {
        // The order of parameters here sets the field order: volume, stop price, limit price, clip
        // spinner, clip count, then dates.
        List<OrderParameter> result = getDefaultVolumeParameters();
        result.add(new PriceOrderParameter(TicketUtil.STOP, ParamType.PRICE_SPINNER));
        result.add(new Price2OrderParameter(TicketUtil.LIMIT, ParamType.PRICE_SPINNER));
        OrderParameter clip = ReservedQuantityOrderBehaviour.getClipSpinnerParameter();
        result.add(clip);
        result.add(new DefaultOrderParameter("", ParamType.CLIP_COUNT));
        result.addAll(getDefaultDateParameters());

        return result;
    }

    /**
     * Valid when the stop-limit checks pass and the clip size is below the lots.
     */
    @Override
	public boolean isValidBuy(TradeTicketModel model) {
        return (super.isValidBuy(model) && isClipSizeValid(model));
    }

    /**
     * The comparison is strict: a clip of 10 against 10 lots fails, while 9 against 10 passes.
     */
    private static boolean isClipSizeValid(TradeTicketModel model) {
        return model.getClipSize() < model.getLots();
    }

	@Override
	public boolean isValidSell(TradeTicketModel model) {
		return (super.isValidSell(model) && isClipSizeValid(model));
	}

	@Override
	public boolean checkIfAmended(OrderInfo oi, TradeTicketModel model) {
        // A null order, or one without iceberg attributes, never counts as amended here.
        return (oi != null && oi.getIcebergAttributes() != null && oi.getIcebergAttributes().getFixedClipSize() != model.getClipSize());
	}
	
	
}
