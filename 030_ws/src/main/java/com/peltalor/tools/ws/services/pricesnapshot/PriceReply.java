/*
 * Reply message carrying a subscription id and an array of price data entries.
 */
package com.peltalor.tools.ws.services.pricesnapshot;

import com.peltalor.tools.ws.services.dataobjects.PriceData;
import com.peltalor.tools.ws.webserver.XReply;

public class PriceReply extends XReply {
    public String subscriptionId;
    public PriceData[] data;
}
