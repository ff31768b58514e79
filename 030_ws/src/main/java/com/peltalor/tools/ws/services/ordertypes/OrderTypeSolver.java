/*
 * Answers an order type query with the short display names of all order types an exchange offers,
 * in the order the exchange lists them. The exchange comes from the tradable code when that
 * resolves to one, otherwise from the optional exchange name. If neither gives an exchange, an
 * error message reply is returned instead of an OrderTypeReply.
 */
package com.peltalor.tools.ws.services.ordertypes;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.tools.ws.webserver.ErrorMessageReply;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class OrderTypeSolver extends XSolver {
  private static Logger logger = Logger.getLogger(OrderTypeSolver.class);
  private Session session;

  public OrderTypeSolver(Session session) {
    this.session = session;
  }

  /* (non-Javadoc)
   * @see com.peltalor.tools.ws.webserver.XSolver#execute(com.peltalor.tools.ws.webserver.XQuery)
   */
  public XReply execute(XQuery q) throws Exception {
    OrderTypeQuery query = (OrderTypeQuery)q;
    Exchange ex = getExchange(query);
    if(ex == null) {
      // The message names only the tradable code, even when the exchange name was also tried.
      String msg = "No contract found for  " + query.tradableId + ". Drag and drop contract to ensure contract name is correct.";
        logger.warn(msg);
        return new ErrorMessageReply(msg);
    }
    ListModel orderTypes = ex.getOrderTypes();
    OrderTypeReply reply = new OrderTypeReply();
    // An exchange with no order types yields an empty array, not an error.
    reply.orderTypes = new String[orderTypes.getSize()];
    for(int i=0; i<orderTypes.getSize(); i++) {
      OrderType orderType = (OrderType)orderTypes.getElementAt(i);
      reply.orderTypes[i] = orderType.getShortDisplayName();
    }
    return reply;
  }

  /* (non-Javadoc)
   * @see com.peltalor.tools.ws.webserver.XSolver#getHandledQueryClass()
   */
  public Class getHandledQueryClass() {
    return OrderTypeQuery.class;
  }

  /* (non-Javadoc)
   * @see com.peltalor.tools.ws.webserver.XSolver#getHandledReplyClasses()
   */
  public Class[] getHandledReplyClasses() {
    return new Class[] {OrderTypeReply.class};
  }

  /**
   * A blank or whitespace-only tradable code is skipped. So is a code with no tradable, or one
   * whose tradable has no exchange; in each case the exchange name is tried next. With tradableId
   * "  " and a non-blank exchange, only the name lookup runs.
   */
  private Exchange getExchange(OrderTypeQuery query) {
    RefDataManager ref = session.getRefDataManager();
    Exchange e = null;
    if(query.tradableId != null && query.tradableId.trim().length() > 0) {
      Tradable t = ref.getTradableFromCode(query.tradableId);
      if(t != null) {
        e = t.getExchange();
      }
    }
    if(e == null && query.exchange != null && query.exchange.trim().length() > 0) {
      e = ref.getExchange(query.exchange);
    }
    return e;
  }
}
