package com.peltalor.tools.ticket;

import static com.peltalor.tools.ticket.TicketTestSupport.*;
import static org.junit.Assert.*;

import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.tools.common.MultipleAccountsPanel;
import com.peltalor.tools.jtticket.JTTradeTicket;

import java.text.NumberFormat;
import java.util.List;

import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** JT ticket jobs: margin per account, the Ticket menu's wholesale and linked orders, the cross tool. */
public class JTWholesaleJobsTest {

    private static TicketTool tool;
    private static Tradable es;

    @BeforeClass
    public static void start() {
        TicketTestSupport.start("jtrader", TicketTool.class, JTBlockTicketTool.class, JTCrossTicketTool.class);
        tool = (TicketTool) ToolBarModel.getInstance().getTool(TicketTool.TOOL_NAME);
        es = es();
    }

    @AfterClass
    public static void stop() {
        System.clearProperty(SessionContext.SESSION_KIND_PROPERTY);
    }

    /** The figure after each label with the text, row by row. */
    private static List<String> after(java.awt.Container panel, String label) {
        List<String> values = new java.util.ArrayList<String>();
        java.awt.Component[] cs = panel.getComponents();
        for (int i = 0; i + 1 < cs.length; i++) {
            if (cs[i] instanceof JLabel && label.equals(((JLabel) cs[i]).getText().trim())) {
                values.add(((JLabel) cs[i + 1]).getText());
            }
        }
        return values;
    }

    /** The first future of the exchange (margins show on NORMAL exchanges' tickets). */
    private static Tradable future(String exchange) {
        for (Tradable t : SessionContext.getSessionContext().getSession().getRefDataManager().getTradableList()) {
            if (t.getType() == Tradable.Type.FUTURE && t.getExchange().getName().equals(exchange)) {
                return t;
            }
        }
        throw new AssertionError("no future on " + exchange);
    }

    @Test
    public void eachAccountRowShowsItsMarginCountingAnAccountRepeatedInEarlierRows() throws Exception {
        StaticTicketModel.getInstance().setMultipleAccounts(true);
        try {
            final Tradable brent = future("ICE");
            final JTTradeTicket ticket = (JTTradeTicket) activate(tool, brent);
            final TraderAccount a = SessionContext.getSessionContext().getSession().getRefDataManager().getTraderAccountList().get(1);
            final MultipleAccountsPanel rows = find(ticket.getContentPane(), MultipleAccountsPanel.class).get(0);
            onEdt(() -> {
                rows.setAccount(0, a);
                rows.setAccount(1, a);
                ticket.getModel().setLots(2);
                ticket.getModel().setPrice(0, brent.getPrice(1));
            });
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setGroupingUsed(false);
            double one = brent.getMarginForTrade(a, brent.getPrice(1), 2);
            assertTrue(one > 0);
            List<String> margins = after(rows, "Trade ticket margin");
            assertEquals(list(nf.format(one), nf.format(2 * one)), margins.subList(0, 2));
            assertEquals(nf.format(a.getMargin() + 2 * one), after(rows, "Trade ticket total margin").get(1));
        } finally {
            StaticTicketModel.getInstance().setMultipleAccounts(false);
        }
    }
}
