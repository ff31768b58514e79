/*
 * Reply holding an array of subscription update entries.
 */
package com.peltalor.tools.ws.services.update;

import com.peltalor.tools.ws.webserver.XReply;

public class UpdateReply extends XReply {
    public UpdateData[] update;
}
