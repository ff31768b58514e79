package com.peltalor.tools.ws.services.ordertypes;

import com.peltalor.tools.ws.webserver.XQuery;

public class OrderTypeQuery extends XQuery {

    /**
     * The code identifying the instrument that we want the order types of
     */
    public String tradableId;

    /**
     * optional exchange name, used when no exchange is found from the tradable
     */
    public String exchange;

}
