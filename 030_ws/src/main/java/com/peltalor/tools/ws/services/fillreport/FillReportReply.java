/*
 * Reply that carries the fill records produced by a fill report query.
 */
package com.peltalor.tools.ws.services.fillreport;

import com.peltalor.tools.ws.services.dataobjects.FillData;
import com.peltalor.tools.ws.webserver.XReply;

public class FillReportReply extends XReply {		
	public FillData[] fillReport;
	
}
