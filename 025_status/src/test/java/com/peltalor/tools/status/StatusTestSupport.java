package com.peltalor.tools.status;

import java.util.Collections;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;

/** Starts the stand-in session and registers the Status tool the way the host main does. */
final class StatusTestSupport {
    private StatusTestSupport() {
    }

    static StatusTool startTool() {
        if (SessionContext.getSessionContext().getSession() == null) {
            EETraderMain.startSession();
        }
        EETraderMain.registerTools(Collections.singletonList(StatusTool.class.getName()));
        return (StatusTool) ToolBarModel.getInstance().getTool(StatusTool.TOOL_NAME);
    }

    static Session session() {
        return SessionContext.getSessionContext().getSession();
    }

    static Tradable tradable(String code) {
        return session().getRefDataManager().getTradableFromCode(code);
    }

    /** Places an order: type 2 limit, 1 market. */
    static Order place(BuySell side, Tradable t, String account, int type, double price, int lots) throws Exception {
        Session s = session();
        OrderSpecification spec = new OrderSpecification(side, t, s.getRefDataManager().getTraderAccount(account),
                t.getExchange().getOrderType(type), type == 1 ? null : new Price(price, 0, t), null, lots, false, -1,
                null, "T");
        return s.getOrderManager().placeOrder(spec);
    }
}
