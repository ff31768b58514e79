/*
 * Tests for the amend counter window. A session is started and the tool registered once, and
 * orders are placed, amended and cancelled through the session's OrderManager. The counts are then
 * read from the JTable of the window's AmendCounterGrid. Each order helper waits for the event
 * queue to drain, so the grid has caught up before any cell is read.
 */
package com.peltalor.tools.amendcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.Collections;

import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;

public class AmendCounterToolTest {

    /**
     * Shared by the helpers and the test; both are set once in start.
     */
    private static Session session;
    private static AmendCounterTool tool;

    @BeforeClass
    public static void start() {
        session = EETraderMain.startSession();
        EETraderMain.registerTools(Collections.singletonList(AmendCounterTool.class.getName()));
        tool = (AmendCounterTool) ToolBarModel.getInstance().getTool(AmendCounterTool.TOOL_NAME);
    }

    /**
     * Returns the table of the first AmendCounterGrid found depth first, or null if the container
     * holds none.
     */
    private static JTable table(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof AmendCounterGrid) {
                return ((AmendCounterGrid) k).getTable();
            }
            if (k instanceof Container) {
                JTable t = table((Container) k);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Builds a one-lot order on account ACC1 with the exchange's order type 2 at the given price.
     * The empty invokeAndWait waits until the events queued by the placement have run.
     */
    private static Order place(String code, BuySell side, double price) throws Exception {
        Tradable t = session.getRefDataManager().getTradableFromCode(code);
        Order o = session.getOrderManager().placeOrder(new OrderSpecification(side, t,
                session.getRefDataManager().getTraderAccount("ACC1"), t.getExchange().getOrderType(2),
                t.getPriceFor(price), null, 1, false, 0, null, "amend counter test"));
        EventQueue.invokeAndWait(() -> { });
        return o;
    }

    /** Job: the window counts the session's orders per exchange, newest exchange on top, and is reused. */
    @Test
    public void countsOrdersPerExchange() throws Exception {
        ManagedWindow w = EETraderMain.activateTool(tool);
        // Activating again with a context, a null tradable or an empty list returns the same
        // window each time.
        assertSame(w, tool.activate(new TradingContext(null, null, false)));
        assertSame(w, tool.activate((Tradable) null));
        assertSame(w, tool.activate(new java.util.ArrayList<Object>()));
        JTable table = table((Container) w);
        String cl = future("CL", 1);

        OrderManager om = session.getOrderManager();
        Order resting = place(cl, BuySell.BUY, 70.00);
        om.amend(resting, new OrderAmendment(2));
        om.cancel(resting);
        place(cl, BuySell.BUY, 90.00); // through the offer: fills
        place(future("B", 1), BuySell.BUY, 1.00);

        // Exchange B's future was ordered last, and its row is expected on top as ICE, with the
        // CME row below it.
        assertEquals("ICE", table.getValueAt(0, 0));
        assertEquals("CME", table.getValueAt(1, 0));
        // The CME row counts the two CL orders placed in column 1 and one each in columns 2 to 4.
        assertEquals(2, table.getValueAt(1, 1));
        assertEquals(1, table.getValueAt(1, 2));
        assertEquals(1, table.getValueAt(1, 3));
        assertEquals(1, table.getValueAt(1, 4));
        assertEquals(1, table.getValueAt(0, 1));
        assertEquals(2, table.getRowCount());
    }

    /** The code of the n-th future (0 the front month) of a commodity code. */
    static String future(String commodity, int n) {
        for (Tradable t : session.getRefDataManager().getTradableList()) {
            // n-- runs only when a code matches, because && short-circuits, so n counts matching
            // codes. For n = 1, the second code that matches commodity plus a letter and two
            // digits is returned, in list order.
            if (t.getCode().matches(commodity + "[A-Z][0-9][0-9]") && n-- == 0) {
                return t.getCode();
            }
        }
        // Reached when fewer than n + 1 futures of the commodity exist.
        throw new AssertionError("no future " + commodity);
    }
}
