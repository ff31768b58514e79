/*
 * Handles an UpdateQuery by finding the ProMarkClient registered under the query's session id and
 * returning that client's delta update. An unknown session gets an ErrorMessageReply with
 * NOT_CONNECTED. Otherwise the reply is an UpdateReply whose array is empty when no subscription
 * has changes.
 */
package com.peltalor.tools.ws.services.client;

import com.peltalor.tools.ws.services.dataobjects.PriceData;
import com.peltalor.tools.ws.services.pricesubscription.PriceSubscribeUpdate;
import com.peltalor.tools.ws.services.update.UpdateQuery;
import com.peltalor.tools.ws.services.update.UpdateReply;
import com.peltalor.tools.ws.webserver.ErrorMessageReply;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

public class UpdateSolver extends XSolver {

    public UpdateSolver() {
    }

    public XReply execute( final XQuery q ) throws RuntimeException {
	final ProMarkClient client = ProMarkServer.getInstance().getClient( q.sessionId );

	if( client == null ) {
	    return new ErrorMessageReply( "No connection", ErrorMessageReply.NOT_CONNECTED );
	}
	return client.getDeltaUpdate();
    }

    public Class getHandledQueryClass() {
	return com.peltalor.tools.ws.services.update.UpdateQuery.class;
    }

    public Class[] getHandledReplyClasses() {
	// PriceData and PriceSubscribeUpdate are declared beside UpdateReply.
	return new Class[] { UpdateReply.class, PriceData.class, PriceSubscribeUpdate.class };
    }
}
