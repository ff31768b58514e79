/*
 * Defines the time-triggered order type for the ticket: it offers editable date, time and priority
 * parameters, accepts either side only when the model has a trigger time that is not before the
 * current moment, and detects an amendment by comparing the order's trigger time with the model's.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeTriggeredOrderBehaviour  implements OrderTypeBehaviour
{
	public List<OrderParameter> getParameters(TradeTicketModel model)
	{
		List<OrderParameter> result = new ArrayList<OrderParameter>();
		result.add(new TimeTriggerParameter(TicketUtil.DATE,ParamType.SPINNER_DATE));
		result.add(new TimeTriggerParameter(TicketUtil.TIME,ParamType.SPINNER_TIME));
		result.add(new TimeTriggerParameter(TicketUtil.PRIORITY,ParamType.NUMBER));
		return result;
	}

	public boolean isValidBuy(TradeTicketModel model)
	{
		Date triggerTime= model.getTriggerTime();
		return triggerTime != null && ! triggerTime.before(new Date());
	}

	public boolean isValidSell(TradeTicketModel model)
	{
		return isValidBuy(model);
	}

	protected class TimeTriggerParameter extends OrderParameter
	{
		private String name;
		public TimeTriggerParameter(String name, ParamType type)
		{
			super(name, type);
			this.name=name;
		}

		@Override
		public void update(TradeTicketModel model)
		{
			// Compares by reference, which matches the TicketUtil constants that getParameters
			// passes in.
			canBeAltered=name==TicketUtil.DATE || name==TicketUtil.TIME || name==TicketUtil.PRIORITY;
		}
	}

	public boolean checkIfAmended(OrderInfo oi, TradeTicketModel model)
	{
		// True when only the model has a time or when the order's time differs from the model's;
		// when both are null the result is false.
		return model.getTriggerTime() != null && oi.getSyomsTriggerTime() == null ||
				oi.getSyomsTriggerTime() != null && ! oi.getSyomsTriggerTime().equals(model.getTriggerTime());
	}
}
