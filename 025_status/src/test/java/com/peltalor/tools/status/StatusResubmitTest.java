/*
 * Checks that the Resubmit menu on a completed order opens a TradeTicket filled in from that
 * order. tickets() gathers the TradeTickets in every window. resubmit(frame, order, item) selects
 * the order, picks the menu item and compares the ticket lists from before and after, so the one
 * new ticket is found even while earlier tickets stay open. The test registers the ticket tool on
 * the event thread before starting the Status tool.
 */
package com.peltalor.tools.status;

import static org.junit.Assert.*;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.PopupButton;
import com.peltalor.tools.ticket.TicketTool;
import com.peltalor.tools.ticket.TradeTicket;

/** Resubmit (Balance, Total and their inactive variants) opens the TradeTicket tool with the order. */
public class StatusResubmitTest {

    /** The tickets open in any window (a floating ticket has a frame of its own). */
    private static java.util.List<TradeTicket> tickets() {
        // Every window is searched, not just the Status frame, because find only walks one
        // component tree.
        java.util.List<TradeTicket> l = new java.util.ArrayList<TradeTicket>();
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            l.addAll(StatusTestSupport.find(w, TradeTicket.class));
        }
        return l;
    }

    /** The ticket the menu item opened. */
    private static TradeTicket resubmit(StatusFrame frame, Order order, String item) throws Exception {
        java.util.List<TradeTicket> before = tickets();
        StatusTestSupport.select(StatusTestSupport.gridPanel(frame, CompletedOrderGrid.class), order);
        resubmit(frame, item);
        java.util.List<TradeTicket> opened = tickets();
        // Leaves only the tickets that appeared during this menu pick; exactly one is required.
        opened.removeAll(before);
        assertEquals(1, opened.size());
        return opened.get(0);
    }

    /** Picks the item of the Resubmit button's menu. */
    private static void resubmit(StatusFrame frame, String item) throws Exception {
        // Finds the PopupButton by its text and presses the item by name inside its popup
        // component. It fails if no Resubmit button exists.
        for (PopupButton b : StatusTestSupport.find(frame, PopupButton.class)) {
            if ("Resubmit".equals(b.getText())) {
                StatusTestSupport.press(b.getPopupComponent(), item);
                return;
            }
        }
        throw new AssertionError("no Resubmit button");
    }

    @Test
    public void resubmitTotalAndBalanceInactiveOpenTheTicketWithTheOrder() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                StatusTestSupport.session();
                EETraderMain.registerTools(Collections.singletonList(TicketTool.class.getName()));
            }
        });
        StatusTestSupport.startTool();
        // A 3-lot market sell (type 1) on the third tradable for ACC3, which the later assertion
        // treats as fully filled.
        Order filled = StatusTestSupport.place(BuySell.SELL, StatusTestSupport.session().getRefDataManager()
                .getTradableList().get(2), "ACC3", 1, 0, 3);
        StatusFrame frame = StatusTestSupport.open();
        TradeTicket total = resubmit(frame, filled, "Resubmit total");
        assertEquals(3, total.getModel().getLots());
        // The ticket's mode follows the order's side: a SELL order gives SELL mode.
        assertEquals(OrderHandler.TicketMode.SELL, total.getModel().getTicketMode());
        assertSame(filled.getTradable(), total.getModel().getSelectedTradable());
        assertFalse(total.getModel().getInactive());

        // The before list now contains the total ticket, so the difference isolates the balance
        // ticket alone.
        TradeTicket balance = resubmit(frame, filled, "Resubmit balance as inactive");
        assertEquals(0, balance.getModel().getLots()); // all 3 lots filled: no balance
        assertTrue(balance.getModel().getInactive());
    }
}
