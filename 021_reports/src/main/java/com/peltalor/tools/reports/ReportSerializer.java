/*
 * Declares how order-info lists are turned into report text.
 */
package com.peltalor.tools.reports;

import com.peltalor.stas.StasOrderInfo;

import java.util.List;

public interface ReportSerializer {

	public String getText();
	public void serialize(List<StasOrderInfo> reports);
}
