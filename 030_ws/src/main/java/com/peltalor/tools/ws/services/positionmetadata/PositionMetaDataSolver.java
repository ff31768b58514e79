package com.peltalor.tools.ws.services.positionmetadata;

import com.peltalor.api.Session;
import com.peltalor.tools.ws.webserver.ErrorMessageReply;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

/**
 * Fills in the reply for PositionMetaData queries 
 *
 */
public class PositionMetaDataSolver extends XSolver{
    /**
     * Because the data is static we don't have to recalculate it for every request
     */
    private static PositionMetaDataReply pmReply = new PositionMetaDataReply();
    /**
     * Session this solver is looking for positions in
     */
    private Session session;
    
    public PositionMetaDataSolver(Session session) {
        this.session = session;
    }
    
    /**
     * Just makes sure there is a session and then returns the static reply
     */
    @Override
    public XReply execute(XQuery q) throws Exception {
        // Every caller gets the same static reply object, so altering its metadata array would
        // alter all later replies. The session is only checked for null here and is not otherwise
        // used.
        if(session != null) {
            return pmReply;
        }else
            return new ErrorMessageReply("Could not find session id");
    }

    @Override
    public Class getHandledQueryClass() {
        return PositionMetaDataQuery.class;
    }

    @Override
    public Class[] getHandledReplyClasses() {
        return new Class[]{PositionMetaDataReply.class};
    }
}
