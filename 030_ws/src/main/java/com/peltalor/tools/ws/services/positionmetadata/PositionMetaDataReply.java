/*
 * Metadata describing PositionData's fields, which PositionMetaDataSolver returns as one shared
 * static reply.
 */
package com.peltalor.tools.ws.services.positionmetadata;

import com.peltalor.tools.ws.WsUtil;
import com.peltalor.tools.ws.services.dataobjects.MetaData;
import com.peltalor.tools.ws.services.dataobjects.PositionData;
import com.peltalor.tools.ws.webserver.XReply;

/**
 * Reply with the metadata for the PositionData
 * 
 *
 */
public class PositionMetaDataReply extends XReply {
    /**
     * getDeclaredFields includes private and static fields, excludes inherited ones, and has no
     * guaranteed order.
     */
    public MetaData[] positionMetaData = WsUtil.getMetaData(PositionData.class.getDeclaredFields());
}
