/*
 * Builds a comma-separated order report in the inherited buffer, and getText returns what has been
 * written so far. serialize first writes one header row of localized column titles, then one
 * twelve-column row per order. The buffer is never cleared, so a second serialize call on the same
 * instance appends another header and more rows after the first ones.
 */
package com.peltalor.tools.reports;

import com.peltalor.api.BuySell;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.stas.OrderSide;
import com.peltalor.stas.StasOrderInfo;

import java.util.Date;
import java.util.List;

public class CsvReportSerializer extends AbstractReportSerializer {
	
	/**
	 * Fixed column count for every line: values past the twelfth are dropped, and missing ones
	 * become empty fields.
	 */
	private static final int WIDTH = 12;

	/**
	 * Joins values as they are, with no quoting, into one newline-terminated line; for example
	 * getLine("a","b") gives "a,b" followed by ten commas, so the line has twelve fields.
	 */
	private String getLine(String... values){
		String result = "";
		for(int i=0;i<WIDTH;i++){
			// Every column after the first is preceded by a comma, empty values included.
			if(i > 0){
				result+=",";
			}
			if(i < values.length){
				result+=values[i];
			}
		}
		result+="\n";
		return result;
	}
	
	private void saveTableHeader() {
		stringBuilder.append(getLine(getResString("ReportOrderID"),getResString("ReportExchange"),getResString("ReportInstrument"),
				getResString("ReportQuotedInstrument"),getResString("ReportSide"),getResString("ReportOrderType"),getResString("ReportFills"),
				getResString("ReportAveragePrice"),getResString("ReportTraderAccount"),getResString("ReportUser"),getResString("ReportReference"),getResString("ReportDateTimeFilled")));
	}

	/**
	 * Names come from reference data when the contract date code resolves to a tradable; otherwise
	 * the order's own exchange, commodity and contract date strings are used.
	 */
	private void saveTableRow(final StasOrderInfo report) {
	        final OrderSide side = report.getSide();
	        final RefDataManager refDataManager = SessionContext.getSessionContext().getSession().getRefDataManager();
	        final Tradable tradable = refDataManager.getTradableFromCode(report.getContractDateCode());
	        final String exchangeName;
	        final String commodityName;
	        final String contractName;
	        if (tradable != null) {
	            exchangeName = tradable.getExchange().getName();
	            commodityName = tradable.getCommodity().getFullDisplayName();
	            contractName = tradable.getShortDisplayName();
	        } else {
	            exchangeName = report.getExchange();
	            commodityName = report.getCommodity();
	            contractName = report.getContractDate();
	        }
	        // Any side other than BUY is written as a sell.
	        final BuySell buySell = side == OrderSide.BUY ? BuySell.BUY : BuySell.SELL;
	        String avgPrice = "";
	        // The average price stays blank unless the order has one and at least one lot filled;
	        // for example, zero filled lots gives an empty field even when a price is present.
	        if (report.hasAveragePrice() && report.getFilledLots() > 0) {
	            avgPrice = Double.toString(report.getAveragePrice());
	        }
	        final Date timeFilled = report.getTimeFilled();
	        String ref = report.getReference();
	        if (ref == null) {
	            ref = "";
	        }
	        
	        // The argument order must match the header titles in saveTableHeader. The fill time
	        // uses Date.toString and is blank when the order has no fill time.
	        stringBuilder.append(getLine(
	        		report.getOrderId(),
	        		exchangeName,
	        		commodityName,
	        		contractName,
	        		buySell.getDisplayName(),
	        		report.getOrderType(),
	        		String.valueOf(report.getFilledLots()),
	        		avgPrice,
	        		report.getTraderAccount(),
	        		report.getUser(),
	        		ref,
	        		((timeFilled != null) ? timeFilled.toString() : "")
	        		));	        
	}
	
	@Override
	public void serialize(List<StasOrderInfo> reports) {
		// The header is written before the loop, so an empty list still yields a one-line report.
		saveTableHeader();
		for(StasOrderInfo report : reports){
			saveTableRow(report);
		}
	}

	@Override
	public String getText() {
		return stringBuilder.toString();
	}
	
	
}
