package com.peltalor.tools.ticket;

import com.peltalor.api.*;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.orders.*;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.jtticket.*;
import java.util.Arrays;
import javax.swing.*;
import java.awt.*;
import org.junit.Test;

public class ScratchJTTest {
    @Test
    public void scratch() throws Exception {
        System.setProperty("session.kind", "jtrader");
        org.apache.log4j.BasicConfigurator.configure();
        org.apache.log4j.Logger.getRootLogger().setLevel(org.apache.log4j.Level.WARN);
        EETraderMain.startSession();
        EETraderMain.registerTools(Arrays.asList(TicketTool.class.getName(), JTBlockTicketTool.class.getName()));
        final TicketTool tool = (TicketTool) ToolBarModel.getInstance().getTool(TicketTool.TOOL_NAME);
        final Tradable es = SessionContext.getSessionContext().getSession().getRefDataManager().getTradableList().get(1);
        final ManagedWindow[] w = new ManagedWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            DefaultOrderHandler h = new DefaultOrderHandler();
            h.setSelectedTradable(es);
            w[0] = tool.activate(new TradingContext(h, es, false));
            EETraderMain.showWindow(w[0]);
        });
        System.out.println("WINDOW " + w[0].getClass());
        final JTTradeTicket t = (JTTradeTicket) w[0];
        final TradeTicketModel m = t.getModel();
        SwingUtilities.invokeAndWait(() -> {});
        System.out.println("tradable=" + m.getSelectedTradable() + " ot=" + m.getOrderType() + " lots=" + m.getLots() + " p0=" + m.getPrice(0) + " acct=" + m.getSelectedAccount() + " mode=" + m.getTicketMode());
        dump(t.getContentPane(), "");
    }
    static void dump(Container c, String ind) {
        for (Component x : c.getComponents()) {
            String txt = x instanceof AbstractButton ? ((AbstractButton) x).getText() : x instanceof JLabel ? ((JLabel) x).getText() : x instanceof JTextField ? ((JTextField) x).getText() : x instanceof JComboBox ? String.valueOf(((JComboBox) x).getSelectedItem()) : "";
            if (x.isVisible() && txt != null && !txt.isEmpty()) System.out.println(ind + x.getClass().getSimpleName() + " " + x.getName() + " '" + txt + "'");
            if (x instanceof Container && x.isVisible()) dump((Container) x, ind + " ");
        }
    }
}
