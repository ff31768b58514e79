/*
 * Tests for the Block, Basis and AA tickets, whose tools are built and activated directly. A
 * session is started only when the context has none, so one already running is reused. Each test
 * counts the ticket's text fields, minus those inside its trade panel, to check the fields each
 * ticket type adds.
 */
package com.peltalor.tools.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.ticket.IndividualLegTradePanel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.shared.TradingContext;

/** 005_block's tools are not registered (029_wholesale owns their names): the tests call them directly. */
public class BlockToolTest {

    @BeforeClass
    public static void start() {
        // Reuses a running session, because startSession is called only when none is set.
        if (SessionContext.getSessionContext().getSession() == null) {
            EETraderMain.startSession();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> all(Component c, Class<T> type, List<T> out) {
        if (type.isInstance(c)) {
            out.add((T) c);
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                all(k, type, out);
            }
        }
        return out;
    }

    /** Job: Block opened on a tradable builds the ticket with the trade panel showing it (one price field a leg). */
    @Test
    public void blockTicketShowsTheTradableInItsTradePanel() {
        // Takes the first Strategy in list order as the spread. If there is none, spread stays
        // null.
        Tradable spread = null;
        for (Tradable t : SessionContext.getSessionContext().getSession().getRefDataManager().getTradableList()) {
            if (spread == null && t instanceof Strategy) {
                spread = t;
            }
        }
        BlockTicket ticket = (BlockTicket) new BlockTool().activate(spread);
        assertEquals("Block Trade", ticket.getWindowName());
        IndividualLegTradePanel panel = all(ticket, IndividualLegTradePanel.class, new ArrayList<IndividualLegTradePanel>()).get(0);
        assertSame(spread, panel.getTradable());
        assertSame(spread, ticket.orderHandler.getSelectedTradable());
        // The trade panel has one price field for each leg of the strategy.
        assertEquals(((Strategy) spread).getLegs().size(), panel.getLegPrices().size());
        List<String> buttons = new ArrayList<String>();
        for (JButton b : all(ticket, JButton.class, new ArrayList<JButton>())) {
            buttons.add(b.getText());
        }
        assertTrue(buttons.toString(), buttons.containsAll(java.util.Arrays.asList("Send", "Cancel", "Sell First")));
        // The ticket's text fields outside the trade panel are its total minus the panel's own,
        // which is 4 for a block ticket.
        assertEquals(4, all(ticket, JTextField.class, new ArrayList<JTextField>()).size() - fieldsOf(panel));
    }

    /** Basis and AA open the same ticket with their own fields, empty when no tradable is given. */
    @Test
    public void basisAndAATicketsHaveTheirOwnFields() {
        BlockTicket basis = (BlockTicket) new BasisTool().activate(new TradingContext(null, null, false));
        assertEquals("Basis Trade", basis.getWindowName());
        // The Basis ticket adds 6 fields outside its panel. Its panel has no tradable, because the
        // context had none.
        assertEquals(6, all(basis, JTextField.class, new ArrayList<JTextField>()).size() - fieldsOf(basis.tradePanel));
        assertNull(basis.tradePanel.getTradable());
        BlockTicket aa = (BlockTicket) new AATool().activate(new ArrayList<Tradable>());
        assertEquals("Against Actuals", aa.getWindowName());
        // The AA ticket, activated with an empty list, adds 4 fields outside its panel.
        assertEquals(4, all(aa, JTextField.class, new ArrayList<JTextField>()).size() - fieldsOf(aa.tradePanel));
    }

    /**
     * Counts every JTextField inside the component, nested ones included.
     */
    private static int fieldsOf(Component panel) {
        return all(panel, JTextField.class, new ArrayList<JTextField>()).size();
    }
}
