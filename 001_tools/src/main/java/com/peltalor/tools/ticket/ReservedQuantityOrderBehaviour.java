/*
 * Order behaviour for clipped orders. It adds a clip-size spinner and a clip count to the default
 * volume, price and date parameters. A ticket is valid only when the clip is strictly smaller than
 * the lot quantity. Amendment is detected by comparing the order's iceberg fixed clip size with
 * the model's clip size.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.util.List;

public class ReservedQuantityOrderBehaviour extends
		GenericOrderTypeBehaviour {

	public ReservedQuantityOrderBehaviour(OrderType orderType) {
		super(orderType);
	}

	@Override
	public List<OrderParameter> getParameters(TradeTicketModel model) {
		// The resulting parameter order is volume, price, clip spinner, clip count (with an empty
		// label), then dates.
		List<OrderParameter> result = getDefaultVolumeParameters();
		result.addAll(geDefaulttPriceParameters(model));
		OrderParameter clip = getClipSpinnerParameter();
		result.add(clip);
		result.add(new DefaultOrderParameter("", ParamType.CLIP_COUNT));
		result.addAll(getDefaultDateParameters());
		return result;
	}

	public static OrderParameter getClipSpinnerParameter() {
		return new OrderParameter(TicketUtil.CLIP, ParamType.CLIP_SPINNER) {
			// Recomputed from the model on each update. The clip can be edited only in AMEND,
			// BUY_OR_SELL, BUY or SELL mode, and only while there is no order or the order is not
			// completed.
			@Override
			public void update(TradeTicketModel model) {
				boolean completed = model.getOrder() != null
						&& model.getOrder().getOrderInfo().isCompleted();

				canBeAltered = (model.getTicketMode() == OrderHandler.TicketMode.AMEND
						|| model.getTicketMode() == OrderHandler.TicketMode.BUY_OR_SELL
						|| model.getTicketMode() == OrderHandler.TicketMode.BUY || model
						.getTicketMode() == OrderHandler.TicketMode.SELL)
						&& !completed;
			}
		};
	}

	@Override
	public boolean isValidBuy(TradeTicketModel model) {
		// The inherited checks run first and short-circuit. The clip must be strictly below the
		// lots: clip 5 with 10 lots passes, while clip 10 with 10 lots fails.
		return super.isValidBuy(model) && model.getClipSize() < model.getLots();
	}

	@Override
	public boolean isValidSell(TradeTicketModel model) {
		return super.isValidSell(model)
				&& model.getClipSize() < model.getLots();
	}

	@Override
	public boolean checkIfAmended(OrderInfo oi, TradeTicketModel model) {
		// Null order info or missing iceberg attributes counts as not amended; otherwise any
		// difference in clip size counts as an amendment.
		return oi != null && oi.getIcebergAttributes() != null
				&& oi.getIcebergAttributes().getFixedClipSize() != model.getClipSize();
	}
}
