package com.peltalor.tools.ws.services.positionsubscription;

import com.peltalor.tools.ws.services.dataobjects.PositionData;
import com.peltalor.tools.ws.services.update.UpdateData;

/**
 * The holder of the changed PositionDatas we are firing out on the network
 * as updates 
 * 
 *
 */
public class PositionSubscribeUpdate extends UpdateData{
    /**
     * New positions we are subscribing to
     * 
     */
    PositionData[] newPositions;
    /**
     * Changed postions 
     */
    PositionData[] changedPositions;
}
