// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api.japi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.swing.ListModel;

import com.peltalor.api.BuySell;
import com.peltalor.api.Contract;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.stas.OrderSide;
import com.peltalor.stas.StasOrderInfo;

/** The reference data manager of the Java client API, which also serves the day's order reports. */
public class JRefDataManager extends RefDataManager {

    public JRefDataManager(Session session) {
        super(session);
    }

    /**
     * The order reports of the day, built from the session's working and completed orders
     * (filled lots, average price, last fill time) as the server's report service would send them.
     */
    public List<StasOrderInfo> getReports() {
        List<StasOrderInfo> reports = new ArrayList<StasOrderInfo>();
        if (!session.isReportsRequested()) {
            return reports;
        }
        OrderManager om = session.getOrderManager();
        addReports(reports, om.getWorkingOrders());
        addReports(reports, om.getCompletedOrders());
        return reports;
    }

    private void addReports(List<StasOrderInfo> reports, ListModel orders) {
        if (orders == null) {
            return;
        }
        for (int i = 0; i < orders.getSize(); i++) {
            Object o = orders.getElementAt(i);
            if (o instanceof Order) {
                reports.add(toReport((Order) o));
            }
        }
    }

    private StasOrderInfo toReport(Order order) {
        OrderInfo info = order.getOrderInfo();
        Tradable t = order.getTradable();
        Date lastFill = null;
        ListModel fills = order.getFills();
        for (int i = 0; fills != null && i < fills.getSize(); i++) {
            Fill f = (Fill) fills.getElementAt(i);
            if (lastFill == null || f.getTimeFilled().after(lastFill)) {
                lastFill = f.getTimeFilled();
            }
        }
        Order parent = order.getParentOrder();
        boolean compound = order.getSubObjectCount() > 0;
        String typeName = order.getOrderType() == null ? "" : order.getOrderType().getName();
        if (compound) {
            typeName = typeName + "!";
        }
        double avg = info.getAveragePrice(true);
        String avgText = null;
        if (info.getFilledLots() > 0 && t != null) {
            avgText = t.getPriceFormat().format(new com.peltalor.api.Price(avg, 0, t));
        }
        return new StasOrderInfo(info.getPATSId(), parent == null ? null : parent.getOrderInfo().getPATSId(),
                t == null ? null : t.getCode(),
                t == null || t.getExchange() == null ? null : t.getExchange().getName(),
                t == null || t.getCommodity() == null ? null : t.getCommodity().getName(),
                t instanceof Contract && ((Contract) t).getDeliveryMonth() != null
                        ? ((Contract) t).getDeliveryMonth().getShortDisplayName() : (t == null ? null : t.getName()),
                order.getBuySell() == BuySell.BUY ? OrderSide.BUY : OrderSide.SELL, typeName, info.getFilledLots(),
                avg, avgText, lastFill, info.getStartTime() != null ? info.getStartTime() : (info.getTime() != null ? info.getTime() : new Date()), info.getReference(),
                info.getTraderAccount() == null ? null : info.getTraderAccount().getName(), info.getUser());
    }
}
