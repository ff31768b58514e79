/*
 * Handles an order subscribe query by finding the client registered under the query's session id.
 * It reuses that client's subscription with the query's subscription id, or creates and registers
 * a new OrderSubscription. The query is then passed to that subscription, and the solver replies
 * with a bare acknowledgement. The session given at construction goes to every subscription it
 * creates. A query from a session with no client gets a null reply.
 */
package com.peltalor.tools.ws.services.ordersubscription;

import com.peltalor.api.Session;
import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.tools.ws.services.client.ProMarkSubscription;
import com.peltalor.tools.ws.services.dataobjects.BrokerDeskField;
import com.peltalor.tools.ws.services.dataobjects.OrderData;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

import org.apache.log4j.Logger;

public class OrderSubscribeSolver extends XSolver {
	public static final String COPYRIGHT = "Copyright (c) Acme Vendor Co 2000-2005";
	private static Logger logger = Logger.getLogger(OrderSubscribeSolver.class);
    private Session session;

    public OrderSubscribeSolver(Session session) {
      this.session = session;
    }

	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.webserver.XSolver#execute(com.peltalor.tools.ws.webserver.XQuery)
	 */
	public XReply execute(XQuery q) throws RuntimeException {
	  // Relies on the query being an OrderSubscribeQuery, the class getHandledQueryClass declares;
	  // any other query type throws ClassCastException.
	  OrderSubscribeQuery psq = (OrderSubscribeQuery)q;
	  ProMarkClient client = ProMarkServer.getInstance().getClient(q.sessionId);
	  if(client != null) {
	    ProMarkSubscription sub = client.getSubscription(psq.subscriptionId);
	    // A repeated query with an existing subscription id adds another filter listener to that
	    // subscription rather than replacing its filters.
	    if(sub == null) {
	      sub = new OrderSubscription(session, psq.sessionId, psq.subscriptionId);
	      client.addSubscription(sub);
	    }
	    sub.dealWithQuery(q);
	  } else {
	    return null;
	  }
	  return new OrderSubscribeReply();
	}

	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.webserver.XSolver#getHandledQueryClass()
	 */
	public Class getHandledQueryClass() {
		return OrderSubscribeQuery.class;
	}

	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.webserver.XSolver#getHandledReplyClasses()
	 */
	public Class[] getHandledReplyClasses() {
		// Lists the acknowledgement plus the update and data classes that the subscription later
		// sends.
		return new Class[] {OrderSubscribeReply.class, OrderData.class, BrokerDeskField.class, OrderSubscribeUpdate.class};
	}
}
