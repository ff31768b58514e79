/*
 * Supplies the parameter panel for timed orders, whose control is a fixed text label regardless of
 * order type or model.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderType;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class TimedOrderPanel implements ParamPanel
{

	public JComponent createControl(OrderType t, TradeTicketModel model)
	{
		return new JLabel("Timed orders not implemented yet");
	}
	
}
