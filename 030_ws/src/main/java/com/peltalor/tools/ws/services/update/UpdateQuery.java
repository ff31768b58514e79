/*
 * Query with no fields beyond the inherited id and session id.
 */
package com.peltalor.tools.ws.services.update;

import com.peltalor.tools.ws.webserver.XQuery;

public class UpdateQuery extends XQuery {
}
