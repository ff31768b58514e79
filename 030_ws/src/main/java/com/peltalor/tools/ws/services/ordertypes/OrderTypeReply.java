package com.peltalor.tools.ws.services.ordertypes;

import com.peltalor.tools.ws.webserver.XReply;

public class OrderTypeReply extends XReply {

    /**
     * the order type descriptions relevant to the supplied tradable.
     */
    public String[] orderTypes;

}
