/*
 * Answers a cancel request by finding the order and handing its cancellation to the Swing event
 * thread. It first scans the session's working orders for one whose PATS ID equals the trimmed
 * orderId. Only if none matches does it ask the requesting client, found by the query's session
 * ID, for an order registered under the trimmed tempOrderId. A found order gets a success reply at
 * once; otherwise an error reply names the ID.
 */
package com.peltalor.tools.ws.services.ordercancel;

import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.Session;
import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.tools.ws.webserver.ErrorMessageReply;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class OrderCancelSolver extends XSolver
{
	private static final Logger logger = Logger.getLogger(OrderCancelSolver.class);
	private Session session;

	public OrderCancelSolver(Session session)
	{
		this.session = session;
	}

	@Override
	public XReply execute(XQuery request) throws RuntimeException
	{
		OrderCancelReply reply = new OrderCancelReply();

		OrderCancelQuery cancelQ = (OrderCancelQuery) request;

		final OrderManager om = session.getOrderManager();

		Order order = null;
		if (cancelQ.orderId != null && cancelQ.orderId.length() > 0)
		{
			String orderId = cancelQ.orderId.trim();

			ListModel lm = om.getWorkingOrders();

			// Stops at the first match; only the requested ID is trimmed, and the comparison is
			// exact and case-sensitive.
			for (int i = 0; i < lm.getSize() && order == null; i++)
			{
				Order item = (Order) lm.getElementAt(i);

				if (item.getOrderInfo().getPATSId().equals(orderId))
				{
					order = item;
				}
			}
		}

		if (order == null && cancelQ.tempOrderId != null && cancelQ.tempOrderId.length() > 0)
		{
			ProMarkClient pmc = ProMarkServer.getInstance().getClient(cancelQ.sessionId);

			if (pmc != null)
			{
				order = pmc.getOrder(cancelQ.tempOrderId.trim());
			}
		}

		final String orderId;

		if (order != null)
		{
			final Order oc = order;

			logger.warn("Excel Order cancel request. Order ID - " + order.getOrderInfo().getPATSId());

			// invokeLater returns before the cancel runs, so orderCancelled only means the cancel
			// was queued; an OrderException is logged and never reaches the caller.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run() 
				{
					try 
					{
						om.cancel(oc);
					}
					catch (OrderException e) 
					{
						logger.warn("Excel Order cancel request failed. " + e.getMessage());
					}
				}
			});

			reply.orderCancelled = true;
			return reply;
		}
		else
		{
			// A non-null but empty orderId is still chosen, so orderId "" with tempOrderId "T1"
			// reports an empty ID.
			orderId = cancelQ.orderId != null ? cancelQ.orderId : cancelQ.tempOrderId != null ? cancelQ.tempOrderId : "null";

			String msg = "Excel: Order cancel request. No order found for ID: " + orderId;

			logger.warn(msg);

			return new ErrorMessageReply(msg);
		}
	}

	@Override
	public Class getHandledQueryClass()
	{
		return OrderCancelQuery.class;
	}

	@Override
	public Class[] getHandledReplyClasses()
	{
		return new Class[] { OrderCancelReply.class };
	}

}
