/*
 * Drives a reflector ladder window with mouse clicks and its buttons, then checks the orders that
 * result, both in the session and in the table model's order-state cells. Each test starts the
 * tool and opens a window for one tradable and account through RflrTestSupport. It then takes the
 * upper or lower RflrTable and its RflrTableModel, clicks or drags a cell by row and column, and
 * reads the result back through orderStateAt, workingAt or the session's order manager. Going by
 * the test names, the two boolean arguments of click choose a right click and a Ctrl click. Tests
 * that change shared state (the CL tick size and the synthetic bracket order type) undo it in a
 * finally block, so later tests see the contracts and exchanges as they were.
 */
package com.peltalor.tools.reflector;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.List;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
import com.peltalor.tools.reflector.model.RflrTableModel;

/** Submit, cancel and amend orders by clicking the ladder. */
public class RflrOrderJobsTest {

    @Test
    public void leftClickOnBidVolumeSubmitsABuyShownInTheOrderStateColumn() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        Tradable es = RflrTestSupport.tradable("ES");
        // The last argument, 3, is the quantity that comes back below as the working lots of the
        // order placed by the click.
        RflrWindow w = RflrTestSupport.open(tool, es, "ACC2", 3);
        RflrTable lower = RflrTestSupport.table(w, false);
        RflrTableModel m = (RflrTableModel) lower.getModel();
        // The row is found from the price, so the test does not depend on where the ladder
        // centres; the lower table holds the bid side.
        int row = RflrTestSupport.rowOf(m, 4498.50);
        RflrTestSupport.click(lower, row, RflrTableModel.VOLUME_BID_COLUMN, false, false);
        // One left click gives one order of 3 lots in the bid order-state cell of the clicked row.
        assertEquals(3, RflrTestSupport.orderStateAt(m, row, RflrTableModel.ORDER_STATE_BID_COLUMN).getWorkingLots());
        Order o = RflrTestSupport.orderStateAt(m, row, RflrTableModel.ORDER_STATE_BID_COLUMN).getOrders().get(0);
        // The order's price must equal the clicked row's price to within 1e-9, which allows for
        // double rounding.
        assertEquals(4498.50, o.getOrderInfo().getPrice().getPrice(), 1e-9);
    }

    /** With two ticks a row, own buys at both prices of one row are shown together in its order-state cell. */
    @Test
    public void ownLotsOfARowSumOrdersAtEveryPriceItHolds() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        Tradable cl = RflrTestSupport.tradable("CL");
        RflrWindow w = RflrTestSupport.open(tool, cl, "ACC4", 1);
        try {
            // Pressing the tick-increase button widens every row to two ticks, so one row covers
            // the price at row 3 and the price one tick above it.
            RflrTestSupport.button(w.getContentPane(), com.peltalor.tools.reflector.panels.TickPanel.C_INCREASE_TICKS).doClick();
            // Flushes the event queue so the rebuilt rows are in place before the model is read.
            RflrTestSupport.flush();
            RflrTableModel m = w.domPricesPanel.getModel().getLowerTableModel();
            double row = RflrTestSupport.priceAt(m, 3);
            RflrTestSupport.place(BuySell.BUY, cl, "ACC4", 2, row, 2);
            // The second order sits one tick above the first but in the same row; the last
            // arguments, 2 and 3, add up to the 5 asserted below.
            RflrTestSupport.place(BuySell.BUY, cl, "ACC4", 2, row + cl.getTickSize(), 3);
            // Waits for both placements to reach the model before the cell is read.
            RflrTestSupport.settle();
            assertEquals(5, RflrTestSupport.orderStateAt(m, 3, RflrTableModel.ORDER_STATE_BID_COLUMN).getOwnWorkingLots());
        } finally {
            // Clears the per-contract tick size even when an assertion fails, so other tests that
            // open CL get one tick a row.
            com.peltalor.generalgui.ui.settings.GUISettings.getContractSettings().setTickSize(cl, null); // kept per contract
        }
    }

    @Test
    public void leftClickOnAnOrderStateCellCancelsTheOrdersAtThatPrice() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        RflrWindow w = RflrTestSupport.open(tool, RflrTestSupport.tradable("CL"), "ACC3", 2);
        RflrTable upper = RflrTestSupport.table(w, true);
        RflrTableModel m = (RflrTableModel) upper.getModel();
        // Row 0 of the upper table is used; a click on its offer volume cell gives a sell order.
        int row = 0;
        RflrTestSupport.click(upper, row, RflrTableModel.VOLUME_OFFER_COLUMN, false, false);
        Order o = RflrTestSupport.orderStateAt(m, row, RflrTableModel.ORDER_STATE_OFFER_COLUMN).getOrders().get(0);
        assertEquals(BuySell.SELL, o.getBuySell());
        // The order must still be working before the cancel click, or the later isCompleted check
        // would prove nothing.
        assertFalse(o.getOrderInfo().isCompleted());

        // A plain left click on the same row's order-state cell cancels every order at that price.
        RflrTestSupport.click(upper, row, RflrTableModel.ORDER_STATE_OFFER_COLUMN, false, false);
        assertTrue(o.getOrderInfo().isCompleted());
        // After the cancel, the order is completed and the cell counts no working lots.
        assertEquals(0, RflrTestSupport.workingAt(m, row, RflrTableModel.ORDER_STATE_OFFER_COLUMN));
    }

    @Test
    public void rightClickVolumeAmenderCutsTheLatestOrderFirst() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        // FIFO_AMEND chooses which orders the amender cuts when the total is lowered.
        tool.setVolumeAmendMethod(RflrTool.FIFO_AMEND); // the settings' "queue based" option
        RflrWindow w = RflrTestSupport.open(tool, RflrTestSupport.tradable("B"), "ACC1", 3);
        RflrTable lower = RflrTestSupport.table(w, false);
        RflrTableModel m = (RflrTableModel) lower.getModel();
        // The last row of the lower table is used, so both clicks add to the same price.
        int row = m.getRowCount() - 1;
        RflrTestSupport.click(lower, row, RflrTableModel.VOLUME_BID_COLUMN, false, false);
        // The first order is kept so that, after the amend, the test can check it was left alone.
        Order first = RflrTestSupport.orderStateAt(m, row, RflrTableModel.ORDER_STATE_BID_COLUMN).getOrders().get(0);
        RflrTestSupport.click(lower, row, RflrTableModel.VOLUME_BID_COLUMN, false, false);
        List<Order> orders = RflrTestSupport.orderStateAt(m, row, RflrTableModel.ORDER_STATE_BID_COLUMN).getOrders();
        // Two clicks at one price give two separate orders in one cell, not one larger order.
        assertEquals(2, orders.size());

        // A right click (third argument true) on the order-state cell opens the VolumeAmender as
        // its own window.
        RflrTestSupport.click(lower, row, RflrTableModel.ORDER_STATE_BID_COLUMN, true, false);
        VolumeAmender amender = null;
        // The amender is found by scanning every AWT window for a visible VolumeAmender; the last
        // match wins.
        for (java.awt.Window win : java.awt.Window.getWindows()) {
            if (win instanceof VolumeAmender && win.isVisible()) {
                amender = (VolumeAmender) win;
            }
        }
        assertNotNull("the volume amender opens", amender);
        // Worked numbers: two orders of 3 lots give the spinner a starting total of 6.
        assertEquals(6, amender.spinner.getValue());
        amender.spinner.setValue(4);
        // Confirming a total of 4 must take 2 lots off the 6.
        amender.confirm.doClick();
        RflrTestSupport.settle();
        assertEquals(4, RflrTestSupport.orderStateAt(m, row, RflrTableModel.ORDER_STATE_BID_COLUMN).getWorkingLots());
        // The first order keeps its 3 lots, so the whole cut of 2 came from the later order, which
        // drops from 3 to 1.
        assertEquals(3, first.getOrderInfo().getWorkingLots());
    }

    @Test
    public void rightDragOfAnOrderStateCellAmendsThePrice() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        RflrWindow w = RflrTestSupport.open(tool, RflrTestSupport.tradable("ES"), "ACC4", 1);
        RflrTable lower = RflrTestSupport.table(w, false);
        RflrTableModel m = (RflrTableModel) lower.getModel();
        // The third argument is the column; the click on row 0's bid volume places the single lot
        // given when the window opened.
        RflrTestSupport.click(lower, 0, RflrTableModel.VOLUME_BID_COLUMN, false, false);
        Order o = RflrTestSupport.orderStateAt(m, 0, RflrTableModel.ORDER_STATE_BID_COLUMN).getOrders().get(0);
        RflrTestSupport.settle();
        // The row is looked up again from the order's own price after settling, so the drag starts
        // at the row where the order now sits.
        int from = RflrTestSupport.rowOf(m, o.getOrderInfo().getPrice().getPrice());
        // The target is the price of the next row down in the lower table.
        double to = RflrTestSupport.priceAt(m, from + 1);

        // Dragging one row with the right button amends the price of the order in place.
        RflrTestSupport.rightDrag(lower, from, from + 1, RflrTableModel.ORDER_STATE_BID_COLUMN);
        assertEquals(to, o.getOrderInfo().getPrice().getPrice(), 1e-9);
        // The order's price must now be the target price, and that row's cell must count its 1
        // working lot.
        assertEquals(1, RflrTestSupport.workingAt(m, RflrTestSupport.rowOf(m, to), RflrTableModel.ORDER_STATE_BID_COLUMN));
    }

    /** With the Bracket# type (10010) on the exchange, a Ctrl-click pair places a bracket with its limit and stop. */
    @Test
    public void ctrlClickPairPlacesABracketWithItsLimitAndStop() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        com.peltalor.eetrader.EETraderMain.registerTools(java.util.Collections.singletonList(
                com.peltalor.tools.conditional.ConditionalTicketTool.class.getName())); // adds Bracket# to the exchanges
        Tradable es = RflrTestSupport.tradable("ES");
        // Type 10010 is read after registration; the finally block needs it to remove the type
        // again.
        com.peltalor.api.OrderType bracket = es.getExchange().getOrderType(10010);
        try {
            RflrWindow w = RflrTestSupport.open(tool, es, "ACC3", 2);
            RflrTable lower = RflrTestSupport.table(w, false);
            RflrTable upper = RflrTestSupport.table(w, true);
            // The limit is 3 ticks beyond getPrice(0), so it lands in the lower table; the stop is
            // 3 ticks beyond getPrice(1), so it lands in the upper one.
            double limit = es.getPrice(0).getPrice() - 3 * es.getTickSize();
            double stop = es.getPrice(1).getPrice() + 3 * es.getTickSize();
            RflrTestSupport.click(lower, RflrTestSupport.rowOf((RflrTableModel) lower.getModel(), limit),
                    RflrTableModel.VOLUME_BID_COLUMN, false, true); // anchor
            // The second Ctrl click, in the other table, completes the pair that the anchor
            // started.
            RflrTestSupport.click(upper, RflrTestSupport.rowOf((RflrTableModel) upper.getModel(), stop),
                    RflrTableModel.VOLUME_BID_COLUMN, false, true);
            javax.swing.ListModel<Order> orders = RflrTestSupport.session().getOrderManager().getOrders();
            // The bracket is taken to be the newest order, the last element of the session's order
            // list.
            Order placed = orders.getElementAt(orders.getSize() - 1);
            assertEquals("Bracket#", placed.getOrderType().getName());
            List<String> children = new java.util.ArrayList<String>();
            for (Object o : placed.getSubObjects()) {
                com.peltalor.api.OrderInfo oi = ((Order) o).getOrderInfo();
                // Each child is summarised as side, lots, order type id and price, so a single
                // list comparison checks all four.
                children.add(((Order) o).getBuySell() + " " + oi.getLots() + " " + oi.getOrderType().getOrderTypeId() + " @" + oi.getPrice().getPrice());
            }
            // The limit child must come first, then the stop child, each buying the 2 lots given
            // when the window opened.
            assertEquals(java.util.Arrays.asList("Buy 2 2 @" + limit, "Buy 2 27 @" + stop), children);
        } finally {
            // The type is removed from every exchange in the ref data, not only from the ES
            // exchange.
            for (int i = 0; i < RflrTestSupport.session().getRefDataManager().getExchanges().getSize(); i++) {
                ((com.peltalor.api.Exchange) RflrTestSupport.session().getRefDataManager().getExchanges().getElementAt(i))
                        .removeSyntheticOrderType(bracket); // the other tests' exchanges have no bracket type
            }
        }
    }

    @Test
    public void ctrlClickBracketNeedsTheBracketOrderTypeAndDimeJoinsOneTickBetter() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        Tradable es = RflrTestSupport.tradable("ES");
        RflrWindow w = RflrTestSupport.open(tool, es, "ACC3", 1);
        RflrTable lower = RflrTestSupport.table(w, false);
        RflrTableModel m = (RflrTableModel) lower.getModel();
        // The order count is taken first, to show later that the refused bracket placed nothing.
        int placed = RflrTestSupport.session().getOrderManager().getOrders().getSize();
        RflrTestSupport.click(lower, 1, RflrTableModel.VOLUME_BID_COLUMN, false, true); // anchor
        // The first Ctrl click only sets the bid-side anchor; no order is placed yet.
        assertNotNull(w.domPricesPanel.getModel().getAnchor(true));
        RflrTestSupport.click(lower, 3, RflrTableModel.VOLUME_BID_COLUMN, false, true);
        // the stand-in exchanges have no bracket type (10010): the user is told, nothing is placed
        javax.swing.ListModel<?> messages = com.peltalor.util.MessageHandler.getMessageHandler().getMessages();
        // The user's message is the newest entry in the message handler's list.
        assertEquals("Bracket orders are not supported for this contract",
                ((com.peltalor.util.Message) messages.getElementAt(messages.getSize() - 1)).getMessageText());
        // The refusal also clears the anchor, so the next Ctrl click starts a new pair.
        assertNull(w.domPricesPanel.getModel().getAnchor(true));
        assertEquals(placed, RflrTestSupport.session().getOrderManager().getOrders().getSize());

        // a quote change (here the user's own order joining the bid) sets the sentiment bars and the Dime buttons
        RflrTestSupport.click(lower, 2, RflrTableModel.VOLUME_BID_COLUMN, false, false);
        // The best bid is read after the own order joins the bid and before Dime is pressed, so it
        // is the price Dime improves on.
        double bestBid = es.getPrice(0, false).getPrice();
        javax.swing.AbstractButton dimeBid = RflrTestSupport.button(w.domPricesPanel, "Dime");
        // The Dime button is enabled only once a quote change has set it, which the click above
        // supplies.
        assertTrue(dimeBid.isEnabled());
        dimeBid.doClick();
        RflrTestSupport.settle();
        javax.swing.ListModel<Order> orders = RflrTestSupport.session().getOrderManager().getOrders();
        Order dime = orders.getElementAt(orders.getSize() - 1);
        assertEquals(BuySell.BUY, dime.getBuySell());
        // Dime buys one tick better than the best bid: for a bid of P the order's price is P plus
        // the tick size.
        assertEquals(bestBid + es.getTickSize(), dime.getOrderInfo().getPrice().getPrice(), 1e-9);
    }
}
