/*
 * Metadata request whose filter is matched, ignoring case, against the three names below to choose
 * which data type's fields to describe.
 */
package com.peltalor.tools.ws.services.metadata;

import com.peltalor.tools.ws.webserver.XQuery;

public class MetaDataQuery extends XQuery {
	static final transient String PRICE_DATA = "PriceData";
	static final transient String POSITION_DATA = "PositionData";
	static final transient String ORDER_DATA = "OrderData";
	
	public String filter; // The information is available for different filters.	
}
