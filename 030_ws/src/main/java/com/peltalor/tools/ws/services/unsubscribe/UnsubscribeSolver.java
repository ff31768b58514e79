/*
 * Removes a named subscription from the client found by the query's session id and answers with an
 * empty reply. An unknown subscription id still gets that reply, while an unknown session yields
 * null. Its query and reply classes are reported to the servlet for routing and XML registration.
 */
package com.peltalor.tools.ws.services.unsubscribe;

import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.tools.ws.services.client.ProMarkSubscription;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

import org.apache.log4j.Logger;

public class UnsubscribeSolver extends XSolver {
	public static final String COPYRIGHT = "Copyright (c) Sample Software Co 2000-2005";
	private static Logger logger = Logger.getLogger(UnsubscribeSolver.class);
	
    public UnsubscribeSolver(){
	}
    
    @Override
    public XReply execute(XQuery q) throws RuntimeException {
        UnsubscribeQuery psq = (UnsubscribeQuery) q;

        ProMarkClient client = ProMarkServer.getInstance().getClient( q.sessionId);
        if (client == null) {
            return null;
        }

        ProMarkSubscription sub = client.getSubscription( psq.subscriptionId);
        // Only an existing subscription is passed to the client for removal.
        if (sub != null) {        	
        	client.removeSubscription(sub);
        }
        
        return new UnsubscribeReply();
    }
        
    @SuppressWarnings("unchecked")
	@Override
	public Class getHandledQueryClass() {
        return UnsubscribeQuery.class;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Class[] getHandledReplyClasses() {
        return new Class[]{UnsubscribeReply.class};		
	}
}
