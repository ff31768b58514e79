package com.peltalor.tools.ws.services.positionsubscription;

import com.peltalor.api.Session;
import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.tools.ws.services.client.ProMarkSubscription;
import com.peltalor.tools.ws.services.dataobjects.PositionData;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

import org.apache.log4j.Logger;

/**
 * Solver which subscribes to positions and updates with
 * changed positions
 * 
 *
 */
public class PositionSubscribeSolver extends XSolver{
    private static Logger logger = Logger.getLogger(PositionSubscribeSolver.class);
    /**
     * The session we are subscribing to positions for
     */
    private Session session;
    
    public PositionSubscribeSolver(Session session) {
        this.session = session;
    }
    
    
    @Override
    public XReply execute(XQuery q) throws RuntimeException {
        PositionSubscribeQuery psq = (PositionSubscribeQuery)q;
        // Get client and make sure session id is correct otherwise ingnore
        ProMarkClient client  = ProMarkServer.getInstance().getClient(q.sessionId);
        // An unknown session id is only logged, and null is returned rather than an error reply.
        if(client == null) {
            logger.warn("External position subscription session id is invalid - "+q.sessionId);
            return null;
        }
        // Get the subscription so we only make one for each
        ProMarkSubscription sub = client.getSubscription(psq.subscriptionId);
        // Subscriptions are looked up by subscriptionId within the client. A repeated id reuses
        // the existing subscription, and the query only adds its trader account to it.
        if(sub == null) {
            sub = new PositionSubscription(session,psq.subscriptionId);
            client.addSubscription(sub);
            logger.warn("External position subscription request. New subscription id - "+psq.subscriptionId);
        }
        sub.dealWithQuery(q);
        // Nobody in right mind would need the acutal reply for this but just in case their subscription 
        // did not start correctly
        return new PositionSubscribeReply();
    }
    
    @Override
    public Class getHandledQueryClass() {
        return PositionSubscribeQuery.class;
    }

    @Override
    public Class[] getHandledReplyClasses() {
        // Lists the update class and PositionData as well as the direct reply, since updates carry
        // PositionData arrays.
        return new Class[]{PositionSubscribeReply.class, PositionSubscribeUpdate.class,PositionData.class};
    }
}
