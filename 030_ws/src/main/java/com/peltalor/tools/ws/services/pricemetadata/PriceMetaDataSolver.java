package com.peltalor.tools.ws.services.pricemetadata;

import com.peltalor.api.Session;
import com.peltalor.tools.ws.webserver.ErrorMessageReply;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

/**
 * Fills in the reply for PriceMetaData queries 
 *
 */
public class PriceMetaDataSolver extends XSolver{
    /**
     * Because the data is static we don't have to recalculate it for every request
     */
    private static PriceMetaDataReply pmReply = new PriceMetaDataReply();
    /**
     * Session this solver is looking up prices in
     */
    private Session session;
    
    public PriceMetaDataSolver(Session session) {
        this.session = session;
    }
    
    /**
     * Just makes sure there is a session and then returns the static reply
     */
    @Override
    public XReply execute(XQuery q) throws Exception {
        // Every caller gets the same static reply object, so altering its metadata array would
        // alter all later replies. The session is only checked for null.
        if(session != null) {
            return pmReply;
        }else
            return new ErrorMessageReply("Could not find session id");
    }

    @Override
    public Class getHandledQueryClass() {
        return PriceMetaDataQuery.class;
    }
 
    @Override
    public Class[] getHandledReplyClasses() {
        return new Class[]{PriceMetaDataReply.class};
    }
}
