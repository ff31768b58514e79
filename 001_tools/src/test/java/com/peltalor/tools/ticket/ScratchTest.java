package com.peltalor.tools.ticket;

import com.peltalor.api.*;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.orders.*;
import com.peltalor.swingext.desktop.ManagedWindow;
import java.util.Arrays;
import javax.swing.*;
import java.awt.*;
import org.junit.Test;

public class ScratchTest {
    @Test
    public void scratch() throws Exception {
        org.apache.log4j.BasicConfigurator.configure();
        org.apache.log4j.Logger.getRootLogger().setLevel(org.apache.log4j.Level.WARN);
        EETraderMain.startSession();
        EETraderMain.registerTools(Arrays.asList(TicketTool.class.getName(), SellTicketTool.class.getName()));
        final TicketTool tool = (TicketTool) ToolBarModel.getInstance().getTool(TicketTool.TOOL_NAME);
        final Tradable es = SessionContext.getSessionContext().getSession().getRefDataManager().getTradableList().get(1);
        final ManagedWindow[] w = new ManagedWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            DefaultOrderHandler h = new DefaultOrderHandler();
            h.setSelectedTradable(es);
            w[0] = tool.activate(new TradingContext(h, es, false));
            EETraderMain.showWindow(w[0]);
        });
        final TradeTicket t = (TradeTicket) w[0];
        final TradeTicketModel m = t.getModel();
        System.out.println("bid=" + es.getPrice(0) + " offer=" + es.getPrice(1) + " last=" + es.getPrice(2));
        SwingUtilities.invokeAndWait(() -> { m.setLots(2); m.setPrice(0, es.getPrice(1)); });
        System.out.println("canBuy=" + m.canBuy() + " params=" + m.getParameters());
        new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                try { Thread.sleep(100); } catch (InterruptedException e) {}
                for (Window win : Window.getWindows()) {
                    if (win instanceof JDialog && win.isShowing()) {
                        JOptionPane p = (JOptionPane) find((Container) ((JDialog) win).getContentPane(), JOptionPane.class);
                        System.out.println("DIALOG: " + ((JDialog) win).getTitle() + " " + (p == null ? "" : p.getMessage()));
                        if (p != null) { p.setValue(JOptionPane.YES_OPTION); }
                        win.dispose();
                        return;
                    }
                }
            }
        }).start();
        SwingUtilities.invokeAndWait(() -> ((TicketActionPanel) find(t.getContentPane(), TicketActionPanel.class)).getBuy().doClick());
        ListModel<Order> orders = SessionContext.getSessionContext().getSession().getOrderManager().getOrders();
        for (int i = 0; i < orders.getSize(); i++) {
            Order o = orders.getElementAt(i);
            System.out.println("ORDER " + o.getBuySell() + " " + o.getOrderInfo().getLots() + " state=" + o.getOrderInfo().getOrderState() + " filled=" + o.getOrderInfo().getFilledLots() + " acct=" + o.getOrderInfo().getTraderAccount());
        }
    }
    static Component find(Container c, Class<?> k) {
        for (Component x : c.getComponents()) { if (k.isInstance(x)) return x; if (x instanceof Container) { Component r = find((Container) x, k); if (r != null) return r; } }
        return null;
    }
}
