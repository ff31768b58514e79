/*
 * Builds a fixed-width plain-text order report in the inherited stringBuilder, which getText
 * returns. serialize writes nothing for an empty list. Otherwise it writes a header dated from the
 * first order and splits the orders in populateReportData. Then, for each trader account, it
 * writes a table of ordinary orders with totals and a parent-order section, and it ends with a
 * footer. Orders whose type contains "!" are treated as parent orders: they stay out of trader
 * tables and totals and instead head the rows of their child orders.
 */
package com.peltalor.tools.reports;

import com.peltalor.api.BuySell;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.stas.OrderSide;
import com.peltalor.stas.StasOrderInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextReportSerializer extends AbstractReportSerializer {
	private static final String SEPARATOR = "=============================================================================================================="  + System.lineSeparator();
	private static final String PARENT_ORDER_SEPARATOR = "---------------------------------------------------------------------------------------------------------------";
    /**
     * The header widths match the row layout, so the date column starts at position 78 and the
     * reference at 101 in both; the .N precisions cut labels that are too long.
     */
    private static final String TABLE_HEADER_FORMAT = "%-8s %-40.40s %-5.5s %-5.5s %-15.15s %-22s %-25s "+System.lineSeparator()+System.lineSeparator();
	
	private void saveTableHeader() {
    	stringBuilder.append(String.format (TABLE_HEADER_FORMAT, getResString("ReportOrderID"),
									    	getResString("ReportContract"),
									    	getResString("ReportSide"),
									    	getResString("ReportFills"),
									    	getResString("ReportAveragePrice"),
									    	getResString("ReportDateTimeFilled"),
									    	getResString("ReportReference")));
    }



    /**
	* This method saves report row to the supplied StringBuilder object.
	*  
	*/
	private void saveTableRow(StasOrderInfo orderInfo, StringBuilder sb) {
		OrderSide s = orderInfo.getSide();
		
		Session session =SessionContext.getSessionContext().getSession();
		
		// The contract name falls back to the raw contract date code when reference data has no
		// tradable for it.
		Tradable t = session.getRefDataManager().getTradableFromCode(orderInfo.getContractDateCode());
		String tradableName = t!=null? t.getFullDisplayName() : orderInfo.getContractDateCode();
	
		// Any side other than BUY is shown as SELL.
		BuySell bs = s==OrderSide.BUY ? BuySell.BUY: BuySell.SELL;
		// %5d right-aligns the fill count, so 3 becomes four spaces then 3; contract names longer
		// than 40 characters are cut.
		sb.append (String.format ("%-8s %-40.40s %-5.5s %5d", orderInfo.getOrderId(), tradableName, bs, orderInfo.getFilledLots()));
		
		String avgPrice = "";
		// An average price appears only for filled orders that carry one, taken as the raw AvP
		// string from the order's message; otherwise the column is 15 blanks.
		if (orderInfo.hasAveragePrice() && orderInfo.getFilledLots()>0) {
			avgPrice = orderInfo.getStasMessage().getValue("AvP");
		}
		
		sb.append (String.format ("%15s", avgPrice  ));
		sb.append (String.format ("%2s", ""));

		// Both branches add 23 characters so the reference column stays aligned: a date such as
		// 05-Jan-2005 14:03:09 is 20 characters with a three-letter month, plus the %2$1s blank
		// and the extra %1s blank; with no fill time, 23 spaces are written.
		Date df = orderInfo.getTimeFilled();
		if(df != null) {
			sb.append (String.format ("%1$td-%1$tb-%1$tY %1$tH:%1$tM:%1$tS %2$1s",df, "")); //format as dd-MMM-yyyy HH:mm:ss
            sb.append (String.format ("%1s", "") );  
		} else {
			sb.append (String.format ("%23s", "") );  
		}

		// A null reference prints as blanks; %-22s pads shorter references but does not cut longer
		// ones.
		String ref = orderInfo.getReference();
		if(ref == null) {
			ref = "";
		}
    	sb.append (String.format ("%-22s",  ref));
		sb.append(System.lineSeparator());
	}
	
	/**
	* This method saves total to the supplied StringBuilder object.
	* Record looks like this:
	*    Total bought = 1    Total sold = 5    Todays position = -4   
	*  
	*/
	private void saveTotal(int bought, int sold) {
		stringBuilder.append(getResString("ReportTotalBought"));
		stringBuilder.append(" = ");
		stringBuilder.append(bought);
		// Tabs separate the three totals.
		stringBuilder.append("\t");
		stringBuilder.append(getResString("ReportTotalSold"));
		stringBuilder.append(" = ");
		stringBuilder.append(sold);
		stringBuilder.append("\t");
		stringBuilder.append(getResString("ReportTodaysPosition"));
		stringBuilder.append(" = ");
		stringBuilder.append(bought - sold);
		stringBuilder.append(System.lineSeparator());
		stringBuilder.append(System.lineSeparator());
	}	
		
	/** Save header to the supplied StringBuilder object. */	
	public void saveHeader(Date date) {
		stringBuilder.append(SEPARATOR);
		stringBuilder.append(getResString("ReportHeader"));
		stringBuilder.append(" ");
		// The date is written through Date.toString, not in the dd-MMM-yyyy format used in rows.
		stringBuilder.append(date);
		stringBuilder.append(System.lineSeparator());
		stringBuilder.append(SEPARATOR);
		stringBuilder.append(System.lineSeparator());
	}
		
	/** Save a "name: value" sub-header line. */
	public void saveSubHeader(String name, String value) {
		stringBuilder.append(name);
		stringBuilder.append(": ");
		stringBuilder.append(value);		
		stringBuilder.append(System.lineSeparator());
		stringBuilder.append(System.lineSeparator());
	}
	
	public void saveReports(List<StasOrderInfo> reports) {
		int bought = 0;
		int sold = 0;
    	
		// Every order gets a row, but only those whose type lacks "!" count toward the totals, and
		// any side other than BUY counts as sold.
		for (StasOrderInfo orderInfo: reports) {
			saveTableRow(orderInfo, stringBuilder);
			if((orderInfo).getOrderType().indexOf("!") < 0) {
				if (orderInfo.getSide() == OrderSide.BUY) {
					bought += orderInfo.getFilledLots();
				} else {
					sold += orderInfo.getFilledLots();
				}
			}
			
		}
		stringBuilder.append(System.lineSeparator());
		saveTotal(bought, sold);
	}	
	
	public void saveFooter() {
		stringBuilder.append("==== ");
    	stringBuilder.append(getResString("ReportEnd"));
    	stringBuilder.append(" ====");
    	stringBuilder.append(System.lineSeparator());
		stringBuilder.append("==== ");
    	stringBuilder.append(getResString("ReportProduced"));
		stringBuilder.append(" ");
		// The produced stamp is the current time, unlike the header, which uses the first order's
		// creation date.
		stringBuilder.append(new Date());
    	stringBuilder.append(System.lineSeparator());
	}
	
	@Override
	public void serialize(List<StasOrderInfo> reports) {
		// An empty list writes nothing at all, not even a header or footer.
		if (!reports.isEmpty()) {
			saveHeader(reports.get(0).getCreatationDate());
			// traderReport maps an account to its ordinary orders, parentReport maps a parent
			// order ID to its children, and parentOrders maps that ID to the parent order itself;
			// being HashMaps, they print accounts and parents in no fixed order.
			Map<String, List<StasOrderInfo>> traderReport = new HashMap<String, List<StasOrderInfo>>(); 
			Map<String, List<StasOrderInfo>> parentReport = new HashMap<String, List<StasOrderInfo>>();
			Map<String, StasOrderInfo> parentOrders = new HashMap<String, StasOrderInfo>();
			populateReportData(reports, traderReport, parentReport, parentOrders);
			generateTradersReport(traderReport, parentReport, parentOrders); 	
			saveFooter();
		}
	}

	private void populateReportData(List<StasOrderInfo> reports, Map<String, List<StasOrderInfo>> traderReport, Map<String, List<StasOrderInfo>> parentReport, Map<String, StasOrderInfo> parentOrders) {
		for (StasOrderInfo report: reports) {
			// Every account gets a list, even one with only parent orders, so such an account
			// still prints an empty table with zero totals.
			if (traderReport.get(report.getTraderAccount()) == null) {
				traderReport.put(report.getTraderAccount(), new ArrayList<StasOrderInfo>());
			}
			// A child's parent list is created the first time it is seen, whether the parent order
			// comes before it, after it, or never.
			if (report.getParent() != null && parentReport.get(report.getParent()) == null) {
				parentReport.put(report.getParent(), new ArrayList<StasOrderInfo>());
			}
			if((report).getOrderType().indexOf("!") < 0) {
				traderReport.get(report.getTraderAccount()).add(report);
				if(report.getParent() != null) {
					parentReport.get(report.getParent()).add(report);
				}
			}
			else {
				// Creating the list here as well means every key in parentOrders has a list in
				// parentReport, which generateTradersReport relies on; children whose parent never
				// appears are collected but never printed.
				parentOrders.put(report.getOrderId(), report);
				if (parentReport.get(report.getOrderId()) == null) {
					parentReport.put(report.getOrderId(), new ArrayList<StasOrderInfo>());
				}
			}
		}
	}

	private void generateTradersReport(Map<String, List<StasOrderInfo>> traderReport, 	Map<String, List<StasOrderInfo>> parentReport, Map<String, StasOrderInfo> parentOrders) {
		for (String traderAccount: traderReport.keySet()) {
			saveSubHeader(getResString("ReportTraderAccount"), traderAccount);
			saveTableHeader();

			saveReports(traderReport.get(traderAccount));
			stringBuilder.append(System.lineSeparator());
			
			// The parent-order heading and its table header are written whenever any parent
			// exists, even for an account that owns none.
			if (!parentOrders.isEmpty()) {
				saveParentOrderHeader(getResString("ReportParentOrders"), traderAccount);
				for(String parent: parentOrders.keySet()) {
					// Each matching parent prints as one row above a dashed line, followed by its
					// children with their own totals.
					if(traderAccount.equals(parentOrders.get(parent).getTraderAccount())) {
						saveSubParentOrderHeader(parentOrders.get(parent));
						saveReports(parentReport.get(parent));
					}			
				}
			}
			stringBuilder.append(SEPARATOR);
		}		
	}
	
	private void saveSubParentOrderHeader(StasOrderInfo parentOrder) {
		saveTableRow(parentOrder, stringBuilder);
		stringBuilder.append(PARENT_ORDER_SEPARATOR);
		stringBuilder.append(System.lineSeparator());
	}
	
	public void saveParentOrderHeader(String name, String value) {
		stringBuilder.append(name);
		stringBuilder.append(" ");
		stringBuilder.append(value);
		stringBuilder.append(System.lineSeparator());
		stringBuilder.append(System.lineSeparator());
		saveTableHeader();
	}

	@Override
	public String getText() {
		return stringBuilder.toString();
	}
}
