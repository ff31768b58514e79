/*
 * Amends an existing order. It finds the order by order id, or failing that by the client's
 * temporary id. It then validates the requested changes into an OrderAmendment and schedules the
 * amend on the Swing event thread. The reply only says whether the amend was scheduled; the
 * outcome is logged, not returned.
 */
package com.peltalor.tools.ws.services.orderamend;

import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.tools.ws.WsUtil;
import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.tools.ws.webserver.ErrorMessageReply;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class OrderAmendSolver extends XSolver {
	private static final Logger logger = Logger.getLogger(OrderAmendSolver.class);
	private Session session;
	
	public OrderAmendSolver(Session session) {
		this.session = session;
	}
	
	@Override
	public XReply execute(XQuery q) throws Exception {
		// The client registered for the query's session id holds the temporary order ids consulted
		// below.
		ProMarkClient pmc = ProMarkServer.getInstance().getClient(q.sessionId);
		
		OrderAmendQuery omq = (OrderAmendQuery)q;
		Order order = null;
		if (omq.orderId != null && omq.orderId.length() > 0) {
			order = WsUtil.findOrder(omq.orderId.trim(), session.getOrderManager());
		}
		if (order == null && omq.tempOrderId != null && omq.tempOrderId.length() > 0) {
			order = pmc.getOrder(omq.tempOrderId.trim());
		}
		if (order == null) {
			// The message shows orderId even when the temporary id was also tried.
			String msg = "No order found for " + omq.orderId;
			logger.warn(msg);
			return new ErrorMessageReply(msg);
		}
		
		final Order o = order;
		final OrderAmendReply omr = new OrderAmendReply();
		final OrderInfo orderInfo = o.getOrderInfo();
		// An invalid contract, account, price, lots value or reference throws OrderException out
		// of execute rather than producing an error reply.
		OrderAmendment om = getOrderAmendment(omq);
		
		// When the order cannot be amended, no amend is sent and orderAmended stays false, with no
		// error returned.
		if (om != null && orderInfo.canAmend()) {
			// The amend runs later on the event dispatch thread, so execute returns before it
			// happens. Any OrderException raised there is only logged.
			SwingUtilities.invokeLater(new java.lang.Runnable() {
				@Override
				public void run() {
					try {
						session.getOrderManager().amend(o, om);
					} catch (OrderException e) {
						logger.warn("Order amend request failed. " + e.getMessage());
					}
				}
			});
			
			omr.orderAmended = true;
		}
			
		
		logger.warn("Order amend request.  Order Id - " + order.getOrderInfo().getPATSId());
		return omr;
	}

	@Override
	public Class getHandledQueryClass() {
		return OrderAmendQuery.class;
	}

	@Override
	public Class[] getHandledReplyClasses() {
		return new Class[] { OrderAmendReply.class };
	}
	
	/**
	 * Both tradableId and traderAccount must resolve, even though only the order is being changed.
	 * The tradable's price format converts the price strings.
	 */
	private OrderAmendment getOrderAmendment(OrderAmendQuery q) throws OrderException{
		OrderAmendment omd;
		
		Tradable trb = session.getRefDataManager().getTradableFromCode(q.tradableId);
		TraderAccount trd = WsUtil.getTraderAccount(q.traderAccount);
		
		if (trb == null) {
			throw new OrderException("No contract found for " + q.tradableId + ". Drag and drop contract to ensure contract name is correct.");
		}
		
		if (trd == null) {
			throw new OrderException("No trader account found for " + q.traderAccount);
		}	
		
		Price price = null;
		// A null price is left unchanged, but any non-null price that fails validation or
		// conversion throws. price2 is skipped when it is null or empty.
		if(q.price!=null){
			if (WsUtil.isPriceValid(q.price)) {
				price = trb.getPriceFormat().getPriceFor(q.price);
			}
			if (price == null) {
				throw new OrderException("Invalid price '" + q.price + "'");
			}
		}

		Price price2 = null;
		if (q.price2 != null && !q.price2.isEmpty()) {
			if (WsUtil.isPriceValid(q.price2)) {
				price2 = trb.getPriceFormat().getPriceFor(q.price2);
			}
			if (price2 == null) {
				throw new OrderException("Invalid price '" + q.price2 + "'");
			}
		}
		
		// A value of -1 means the lots stay unchanged. "5" gives 5. "0" throws because it is not
		// above zero, and unparseable text throws because it is non-empty yet left at -1.
		int lots = -1;
		if(q.lots != null && !q.lots.isEmpty() && WsUtil.isLotsValid(q.lots)){
			lots = Integer.parseInt(q.lots);
		}
		if((lots == -1 && q.lots != null && !q.lots.isEmpty()) || (lots != -1 && lots<=0)){
			throw new OrderException("Invalid lots '" + q.lots + "'");
		}
		
		String ref = q.reference;
		// A reference of 26 or more characters throws; a null reference, or one of up to 25
		// characters, passes.
		if (ref != null && !ref.isEmpty() && ref.length() > 25) {
			throw new OrderException("Reference cannot be more than 25 chars '" + ref + "'");
		}
		
		omd = new OrderAmendment(trd, price, price2, lots, -1, null, ref);
		
		return omd;
		
	}

}
