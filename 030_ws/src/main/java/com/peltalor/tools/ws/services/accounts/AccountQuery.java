package com.peltalor.tools.ws.services.accounts;

import com.peltalor.tools.ws.webserver.XQuery;

/** This class represents a query sent to the server requesting that the
 *  web service send back a list of currently defined accounts.
 */
public class AccountQuery extends XQuery {
}
