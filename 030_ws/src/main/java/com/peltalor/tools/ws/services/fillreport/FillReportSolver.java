/*
 * Builds a fill report in one of two ways. With a trader account, it covers either one named
 * tradable or every tradable that has filled orders for that account. Without an account, it
 * covers a single order. execute picks the path and resolves the account, tradables or order, then
 * hands them to one of two getFillDataList overloads that turn fills and position adjustments into
 * FillData records. A failed lookup returns an ErrorMessageReply instead of throwing.
 */
package com.peltalor.tools.ws.services.fillreport;

import com.peltalor.api.BuySell;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.PositionAdjustment;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.tools.ws.WsUtil;
import com.peltalor.tools.ws.services.dataobjects.FillData;
import com.peltalor.tools.ws.webserver.ErrorMessageReply;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class FillReportSolver extends XSolver {
	private static Logger logger = Logger.getLogger(FillReportSolver.class);
	private Session session;
	
	public FillReportSolver(Session session) {
			this.session = session;		
	}
	
	
	@Override
	public XReply execute(XQuery q) throws Exception {
		FillReportQuery foq = (FillReportQuery)q;
		
		List<FillData> fillDataList; 
		
		// If trader account is not set use order id
		if (foq.traderAccount != null && foq.traderAccount.length() > 0) {
			TraderAccount trdAcc = WsUtil.getTraderAccount(foq.traderAccount);
			if (trdAcc == null) {
				return new ErrorMessageReply("No trader account found for " + foq.traderAccount);
			}
			
			ListModel trbList;
			 // A given tradableId is wrapped in a one-element list so that both branches feed the
			 // same ListModel loop. An unknown code leaves the list empty and triggers the error
			 // below.
			 if (foq.tradableId != null && foq.tradableId.length()>0) {
				 DefaultListModel dlm = new DefaultListModel();			 
				 Tradable trb = 
						 session.getRefDataManager().getTradableFromCode(foq.tradableId);
				 if (trb != null) {
					 dlm.addElement(trb);
				 }
				 trbList = dlm;			 
					if (trbList.getSize() == 0) {
						String msg = "No contract found for " + foq.tradableId + ". Drag and drop contract to ensure contract name is correct.";
						logger.warn(msg);
						return new ErrorMessageReply(msg);
					}
			 }  else {
				 trbList = session.getOrderManager().getTradablesWithFilledOrders(trdAcc);
			 }
			 fillDataList = getFillDataList(trdAcc, trbList);
		} else {
			// With no account, a null or whitespace-only order id is an error, because neither
			// path can run.
			if (foq.orderId ==null || foq.orderId.trim().length()<= 0) {
				String msg = "No trader account or order id is specified.";
				logger.warn(msg);
				return new ErrorMessageReply(msg);
			}
			
			Order ord = WsUtil.findOrder(foq.orderId, session.getOrderManager());
			if (ord == null) {
				String msg = "No order found for order id - " + foq.orderId;
				logger.warn(msg);
				return new ErrorMessageReply(msg);
			}
			fillDataList = getFillDataList(ord);
			
		}

			 
		FillReportReply reply = new FillReportReply();
		
		// When there are no fills, fillReport stays null rather than holding an empty array.
		if (!fillDataList.isEmpty()){
			reply.fillReport = fillDataList.toArray(new FillData[fillDataList.size()]);
		}
		logger.warn("Trader account - " + foq.traderAccount);
		
		return reply;
	}

	@Override
	public Class getHandledQueryClass() {
		return FillReportQuery.class;
	}

	@Override
	public Class[] getHandledReplyClasses() {
		return new Class[] { FillReportReply.class };
	}

	/**
	 * Walks each tradable's position adjustments for the account. A Fill maps to one record. Any
	 * other adjustment is split into a BUY entry for its bought lots and a SELL entry for its sold
	 * lots, each added only when above zero. For example, bought 3 and sold 0 gives a single BUY
	 * entry of 3 lots, tagged with the session user id.
	 */
	private List<FillData> getFillDataList(TraderAccount traderAccount,
			ListModel tradableList) {
		List<FillData> fillDataList = new ArrayList<FillData>();
		
		PositionAdjustment adjustment;
		for (int i = 0; i < tradableList.getSize(); i++) {
			Tradable trb = (Tradable)tradableList.getElementAt(i);
			ListModel list = trb.getPositionAdjustments(traderAccount);
			// A tradable with no adjustment list contributes nothing.
			if (list != null) {
				for (int j =0;j<list.getSize();j++) {
					adjustment = (PositionAdjustment)list.getElementAt(j);
					if (adjustment instanceof Fill) {
						fillDataList.add(new FillData((Fill)adjustment));
					} else {
						int boughtLots = adjustment.getBoughtLots();
						if (boughtLots>0) {
						fillDataList.add(new FillData(boughtLots, BuySell.BUY.getDisplayName(), 
								session.getUserID(), adjustment));
						}
						int soldLots = adjustment.getSoldLots();
						if (soldLots>0) {
							fillDataList.add(new FillData(soldLots, BuySell.SELL.getDisplayName(), 
									session.getUserID(), adjustment));
						}
					}
				}
			}
		}
		return fillDataList;
	}
	
	/**
	 * Returns an empty list for a null order or for an order without a fill list. Every element of
	 * the fill list is cast to Fill.
	 */
	private List<FillData> getFillDataList(Order order) {
		List<FillData> fillDataList = new ArrayList<FillData>();
		if (order !=null) {
			ListModel list = order.getFills();
			if (list !=null) {
				for (int i =0;i<list.getSize();i++) {
					fillDataList.add(new FillData((Fill)list.getElementAt(i)));
				}				
			}
		}
		return fillDataList;
	}

}
