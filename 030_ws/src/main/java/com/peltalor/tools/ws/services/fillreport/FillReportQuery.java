package com.peltalor.tools.ws.services.fillreport;

import com.peltalor.tools.ws.webserver.XQuery;

/**
 * Fill report request; a non-empty traderAccount takes precedence over orderId.
 */
public class FillReportQuery extends XQuery {
	public String traderAccount;
	public String tradableId; // Optional
	public String orderId; // Optional. Used only when no trader account is given.
}
