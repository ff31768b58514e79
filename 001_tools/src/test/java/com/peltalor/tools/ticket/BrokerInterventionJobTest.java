/*
 * Drives a trade ticket through the split of a held order. The class setup starts the ticket tool
 * with feature 26 enabled. In each test, buyHeldOrder places a fresh held order,
 * TicketLauncher.populate reopens that order, and TicketOrderJobsTest.ticketOf finds the ticket it
 * opened. Model setters and button clicks run through onEdt so they happen on the Swing event
 * thread, and assertions read the state after each onEdt returns. The tool and tradable are shared
 * by all tests, but each test places its own held order rather than reusing one.
 */
package com.peltalor.tools.ticket;

import static com.peltalor.tools.ticket.TicketTestSupport.*;
import static org.junit.Assert.*;

import com.peltalor.api.BrokerInterventionManager;
import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.tools.ticket.brokerintervention.BrokerInterventionAddButton;
import com.peltalor.tools.ticket.brokerintervention.BrokerInterventionSubmitButton;
import com.peltalor.tools.ticket.brokerintervention.BrokerInterventionTableModel;

import org.junit.BeforeClass;
import org.junit.Test;

/** Broker intervention (session feature 26): a held type-202 order is split into parts from the ticket. */
public class BrokerInterventionJobTest {

    private static TicketTool tool;
    private static Tradable es;

    @BeforeClass
    public static void start() {
        TicketTestSupport.start("eetrader", TicketTool.class);
        // The feature is added after the session starts and before the tool is looked up or any
        // ticket opens, so every ticket in the class sees it as supported.
        SessionContext.getSessionContext().getSession().addSupportedFeature(26);
        tool = (TicketTool) ToolBarModel.getInstance().getTool(TicketTool.TOOL_NAME);
        es = es();
    }

    /** Buys 5 lots from a ticket, three ticks under the bid, with the held (broker intervention) type. */
    private Order buyHeldOrder() throws Exception {
        final TradeTicket ticket = (TradeTicket) activate(tool, es);
        // The order type is set before lots and price inside one event-thread task, so the later
        // setters act on a ticket already switched to that type.
        onEdt(() -> {
            ticket.getModel().setOrderType(es.getExchange().getOrderType(202));
            ticket.getModel().setLots(5);
            ticket.getModel().setPrice(0, es.getPrice(0).addTicks(-3));
        });
        // The buy runs as its own event-thread task after the fields are set, so it reads the
        // finished ticket state.
        onEdt(() -> ticket.getModel().buy(ticket));
        // The order the buy placed is taken to be the last one in the tradable's order list.
        return last(orders(es));
    }

    @Test
    public void aHeldOrderIsSplitIntoTwoPartsAndSubmitted() throws Exception {
        final Order held = buyHeldOrder();
        BrokerInterventionManager broker = SessionContext.getSessionContext().getSession().getBrokerInterventionManager();
        // This checks the precondition: the order is still held before the ticket works on it.
        assertTrue(broker.isPendingBrokerIntervention(held));

        // Reopening the held order with a null second argument is what yields a ticket in
        // BROKER_INTERVENTION mode, as the next assertion checks.
        onEdt(() -> new TicketLauncher().populate(held, null));
        final TradeTicket split = TicketOrderJobsTest.ticketOf(held);
        assertEquals(OrderHandler.TicketMode.BROKER_INTERVENTION, split.getModel().getTicketMode());
        // Add stores the 2 lots being edited as a part row. The ticket is then set to 3 lots, and
        // Submit sends that edited row together with the stored one.
        onEdt(() -> split.getModel().setLots(2));
        onEdt(() -> find(split.getContentPane(), BrokerInterventionAddButton.class).get(0).doClick());
        onEdt(() -> split.getModel().setLots(3));
        onEdt(() -> find(split.getContentPane(), BrokerInterventionSubmitButton.class).get(0).doClick());
        // Lot counts are collected in the order of the held order's sub-objects. The 3 lots still
        // being edited at Submit come first, then the 2 lots added earlier.
        java.util.List<Object> parts = new java.util.ArrayList<Object>();
        for (Order part : held.getSubObjects()) {
            parts.add(part.getOrderInfo().getLots());
        }
        assertEquals(list(3, 2), parts); // the row being edited goes first

        // Once the parts are submitted, the held order is no longer pending intervention.
        assertFalse(broker.isPendingBrokerIntervention(held));
    }

    @Test
    public void aBuyAfterLeavingBrokerInterventionTakesAPriceAboveTheHeldOrdersLimit() throws Exception {
        final Order held = buyHeldOrder();

        onEdt(() -> new TicketLauncher().populate(held, null));
        final TradeTicket split = TicketOrderJobsTest.ticketOf(held);
        // The held limit is 3 ticks under the bid, so 2 ticks above it is 1 tick under the bid.
        final com.peltalor.api.Price above = held.getOrderInfo().getPrice().addTicks(2);
        onEdt(() -> {
            // The mode leaves BROKER_INTERVENTION before the price is set, so the price is applied
            // under BUY mode.
            split.getModel().setTicketMode(OrderHandler.TicketMode.BUY);
            split.getModel().setPrice(0, above);
        });
        assertEquals(above, split.getModel().getPrice(0));
    }

    /** With the grid's selection cleared (a negative current row), a part added later still reaches the grid as a new row. */
    @Test
    public void aPartAddedAfterTheSelectionIsClearedStillReachesTheGrid() throws Exception {
        final Order held = buyHeldOrder();
        onEdt(() -> new TicketLauncher().populate(held, null));
        final TradeTicket split = TicketOrderJobsTest.ticketOf(held);
        // The first ProMarkGrid in the ticket holds the part rows; its model is cast to reach
        // setCurrentRow.
        final BrokerInterventionTableModel rows = (BrokerInterventionTableModel) find(split.getContentPane(), ProMarkGrid.class).get(0).getModel();
        final java.util.List<Integer> inserted = new java.util.ArrayList<Integer>();
        // Each INSERT event's first row is recorded. The listener is added before any change, so
        // the add below is seen.
        rows.addTableModelListener(e -> { if (e.getType() == javax.swing.event.TableModelEvent.INSERT) inserted.add(e.getFirstRow()); });
        // A current row of -1 clears the grid's selection before the part is added.
        onEdt(() -> rows.setCurrentRow(-1));
        onEdt(() -> split.getModel().setLots(2));
        onEdt(() -> find(split.getContentPane(), BrokerInterventionAddButton.class).get(0).doClick());
        // Exactly one insert at row 0 means the added part became the grid's first row, despite
        // there being no current row.
        assertEquals(list(0), inserted);
    }
}
