/*
 * Answers a metadata query by mapping its filter to one of the precomputed field lists in
 * MetaDataReply. It returns an error when the session is null or the filter is not recognised.
 */
package com.peltalor.tools.ws.services.metadata;

import com.peltalor.api.Session;
import com.peltalor.tools.ws.services.dataobjects.MetaData;
import com.peltalor.tools.ws.webserver.ErrorMessageReply;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

public class MetaDataSolver extends XSolver {
	/**
	 * One reply object is shared by every call. Each successful call overwrites its list and
	 * returns that same instance.
	 */
	private static MetaDataReply reply = new MetaDataReply();
	
	private Session session;
	
	public MetaDataSolver(Session session) {
		this.session = session;
	}
	
	@Override
	public XReply execute(XQuery q) throws Exception {
		if (session == null) {
			return new ErrorMessageReply("Could not find a valid session");
		}
		
		MetaDataQuery mdq = (MetaDataQuery)q;			
		
		MetaData[] mdl = getMetaDataList(mdq.filter);
		
		if (mdl != null) {			
			reply.metaDataList = mdl;
			return reply;
		} else {
			return new ErrorMessageReply("The filter specified is not supported.");
		}

	}

	@Override
	public Class getHandledQueryClass() {
		return MetaDataQuery.class;
	}

	@Override
	public Class[] getHandledReplyClasses() {
		return new Class[] { MetaDataReply.class };
	}
	
	/**
	 * Returns null for a null or unrecognised filter. For example, "orderdata" matches ORDER_DATA,
	 * but "Orders" yields null, which execute turns into an error reply.
	 */
	private MetaData[] getMetaDataList(String filter) {
		MetaData[] mdl = null;
		if (MetaDataQuery.ORDER_DATA.equalsIgnoreCase(filter)) {
			mdl = MetaDataReply.orderDataList;
		} else if (MetaDataQuery.POSITION_DATA.equalsIgnoreCase(filter)) {
			mdl = MetaDataReply.positionDataList;
		} else if (MetaDataQuery.PRICE_DATA.equalsIgnoreCase(filter)) {
			mdl = MetaDataReply.priceDataList;
		}
		
		return mdl;
	}
}
