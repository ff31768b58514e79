package com.peltalor.tools.ticket;

import com.peltalor.api.OrderInfo;

import java.util.List;

/**
 * This class handles the difference in behaviours between the different order flavours
 * such as order validation and the parameters of an ordertype.
 * 
 */
public interface OrderTypeBehaviour {
	/**
	 * Parameters
	 */
	public List<OrderParameter> getParameters(TradeTicketModel model);
	
	/**
	 * Validation
	 */
	public boolean isValidBuy(TradeTicketModel model);
	
	/**
	 * Validity checks for each side are decided by the order type's own rules.
	 */
	public boolean isValidSell(TradeTicketModel model);
	
	/**
	 * 
	 * @param orderInfo
	 * @param model
	 * @return <tt>true</tt> if the <tt>OrderInfo</tt> reflects this model parameterwise.
	 * If its orderType is not the same as this model.
	 */
	public boolean checkIfAmended(final OrderInfo orderInfo, final TradeTicketModel model);
}
