/*
 * Empty reply returned once a price subscribe query has been handled.
 */
package com.peltalor.tools.ws.services.pricesubscription;

import com.peltalor.tools.ws.webserver.XReply;

public class PriceSubscribeReply extends XReply {
}
