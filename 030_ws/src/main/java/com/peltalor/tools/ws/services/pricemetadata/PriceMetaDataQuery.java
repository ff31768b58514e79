package com.peltalor.tools.ws.services.pricemetadata;

import com.peltalor.tools.ws.webserver.XQuery;

/**
 * Query to get the metadata of the PriceData
 * 
 *
 */
public class PriceMetaDataQuery extends XQuery {

}
