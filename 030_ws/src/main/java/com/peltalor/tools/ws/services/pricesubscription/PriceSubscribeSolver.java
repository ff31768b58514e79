/*
 * Handles a price subscribe query for a logged-in client. It finds the client by session id, finds
 * or creates the named subscription on that client, and passes the query to it so the listed
 * tradables are added. The servlet routes queries here by the class from getHandledQueryClass and
 * registers the listed reply classes for XML conversion.
 */
package com.peltalor.tools.ws.services.pricesubscription;

import com.peltalor.api.Session;
import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.tools.ws.services.client.ProMarkSubscription;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

import org.apache.log4j.Logger;

public class PriceSubscribeSolver extends XSolver {
	private static Logger logger = Logger.getLogger(PriceSubscribeSolver.class);
    
    /**
     * Handed to each new subscription, which uses it to resolve tradable codes.
     */
    Session session;
    
    public PriceSubscribeSolver( Session session){
		this.session = session;
	}
    
    @Override
    public XReply execute(XQuery q) throws RuntimeException {
        PriceSubscribeQuery psq = (PriceSubscribeQuery) q;

        ProMarkClient client = ProMarkServer.getInstance().getClient( q.sessionId);
        if (client == null) {
            logger.warn( "External price subscription session id is invalid - " + q.sessionId);
            // Returns null instead of a reply; the servlet already rejects unknown session ids
            // before any solver runs, so this only happens if the client was removed in between.
            return null;
        }

        ProMarkSubscription sub = client.getSubscription( psq.subscriptionId);
        if (sub == null) {
        	// A subscription id not yet known to this client creates a new subscription; a
        	// repeated id adds tradables to the existing one.
        	sub = new PriceSubscription( session, psq.subscriptionId);  
        	client.addSubscription(sub);
        	logger.warn( "External price subscription request. New subscription id - " + psq.subscriptionId);
        }
        sub.dealWithQuery( q);
        
        return new PriceSubscribeReply();
    }
        
	@SuppressWarnings("unchecked")
	@Override
	public Class getHandledQueryClass() {
        return PriceSubscribeQuery.class;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Class[] getHandledReplyClasses() {
        return new Class[]{PriceSubscribeReply.class};		
	}
}
