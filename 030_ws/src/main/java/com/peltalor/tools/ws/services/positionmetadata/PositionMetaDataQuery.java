package com.peltalor.tools.ws.services.positionmetadata;

import com.peltalor.tools.ws.webserver.XQuery;

/**
 * Query to get the metadata of the PositionData
 * 
 *
 */
public class PositionMetaDataQuery extends XQuery {

}
