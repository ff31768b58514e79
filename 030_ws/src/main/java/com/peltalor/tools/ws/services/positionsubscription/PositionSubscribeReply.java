package com.peltalor.tools.ws.services.positionsubscription;

import com.peltalor.tools.ws.webserver.XReply;

/**
 * Base reply for position subscription requests
 * 
 *
 */
public class PositionSubscribeReply extends XReply {
    
}
