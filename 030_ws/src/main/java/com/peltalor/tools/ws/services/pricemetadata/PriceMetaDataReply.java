/*
 * Metadata describing PriceData's fields, which PriceMetaDataSolver returns as one shared static
 * reply.
 */
package com.peltalor.tools.ws.services.pricemetadata;

import com.peltalor.tools.ws.WsUtil;
import com.peltalor.tools.ws.services.dataobjects.MetaData;
import com.peltalor.tools.ws.services.dataobjects.PriceData;
import com.peltalor.tools.ws.webserver.XReply;

/**
 * Reply with the metadata for the PriceData
 * 
 *
 */
public class PriceMetaDataReply extends XReply {
    /**
     * Built from PriceData's own declared fields only; inherited fields are absent and their order
     * is not guaranteed.
     */
    public MetaData[] priceMetaData = WsUtil.getMetaData(PriceData.class.getDeclaredFields());
}
