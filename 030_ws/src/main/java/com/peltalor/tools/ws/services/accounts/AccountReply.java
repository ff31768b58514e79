/*
 * Reply holding account display names, filled by AccountSolver.
 */
package com.peltalor.tools.ws.services.accounts;

import com.peltalor.tools.ws.webserver.XReply;

public class AccountReply extends XReply {
    String[] accounts;
}
