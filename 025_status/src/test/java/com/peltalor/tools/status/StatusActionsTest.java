/*
 * Drives the status tool's order book through its GUI and then checks the state of the order
 * objects themselves. Each test starts the tool, places orders for named accounts, opens the frame
 * and acts through buttons or grid cells. A helper thread answers any dialog the action raises: it
 * is started before the press and interrupted after it. The flash test changes tool-wide flash
 * settings and puts the old values back in a finally block, so later tests are not affected.
 */
package com.peltalor.tools.status;

import static org.junit.Assert.*;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.tools.status.model.DefaultOrderTableModel;

/** Bulk actions, grid cells and flashing rows of the order book. */
public class StatusActionsTest {

    /**
     * Every test in this class uses the entry at index 7 of the session's tradable list.
     */
    private static Tradable tradable() {
        return StatusTestSupport.session().getRefDataManager().getTradableList().get(7);
    }

    /**
     * A hidden column has no cell that a click can reach, so the column is made visible first, on
     * the event thread.
     */
    private static void showColumn(final StatusGridPanel panel, final int modelColumn) throws Exception {
        StatusTestSupport.onEdt(new Runnable() {
            public void run() {
                panel.getGrid().setColumnVisible(modelColumn, true);
            }
        });
    }

    @Test
    public void pullAllPullsTheChosenAccountsOrdersOnly() throws Exception {
        StatusTestSupport.startTool();
        Order mine = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC4", 2, 1000, 1);
        Order other = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC1", 2, 1000, 1);
        StatusFrame frame = StatusTestSupport.open();
        // The frame's first account selector decides which account PullAll acts on.
        final AccountSelectionWidget accounts = StatusTestSupport.find(frame, AccountSelectionWidget.class).get(0);
        StatusTestSupport.onEdt(new Runnable() {
            public void run() {
                accounts.setSelectedItem(StatusTestSupport.session().getRefDataManager().getTraderAccount("ACC4"));
            }
        });
        // The answering thread has to be running before the press so that a confirmation raised by
        // PullAll gets answered; it is stopped as soon as the press returns.
        Thread user = StatusTestSupport.answerDialogs(null);
        StatusTestSupport.press(frame, "OrderBook.PullAll");
        user.interrupt();

        // The ACC4 order is cancelled while the ACC1 order still works, which shows that the pull
        // is limited to the selected account.
        assertEquals(OrderInfo.CANCELLED, mine.getOrderInfo().getOrderState());
        assertEquals(OrderInfo.WORKING, other.getOrderInfo().getOrderState());
    }

    @Test
    public void deactivateAndActivateSelected() throws Exception {
        StatusTestSupport.startTool();
        Order order = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC1", 2, 1000, 1);
        StatusFrame frame = StatusTestSupport.open();
        StatusGridPanel w = StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class);
        // Deactivate and Activate act on the selected rows, so the order is selected again before
        // each press.
        StatusTestSupport.select(w, order);
        StatusTestSupport.press(frame, "Deactivate");
        assertTrue(order.getOrderInfo().isInactive());
        // An inactive order still stays in the working grid.
        assertTrue(StatusTestSupport.rows(w).contains(order));

        StatusTestSupport.select(w, order);
        StatusTestSupport.press(frame, "Activate");
        assertEquals(OrderInfo.WORKING, order.getOrderInfo().getOrderState());
    }

    @Test
    public void exportedGoToMarketAndCheckedCells() throws Exception {
        StatusTestSupport.startTool();
        Order order = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC2", 2, 1000, 2);
        SessionContext.getSessionContext().getOrderExportContext().markOrderAsExported(order);
        StatusFrame frame = StatusTestSupport.open();
        StatusGridPanel w = StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class);
        // Model columns 3 and 23 are made visible before the clicks below target them.
        showColumn(w, 3);
        showColumn(w, 23);
        Thread user = StatusTestSupport.answerDialogs(null); // yes, unmark it
        StatusTestSupport.click(w, order, 3); // Exported
        user.interrupt();
        assertFalse(SessionContext.getSessionContext().getOrderExportContext().isOrderExported(order));

        StatusTestSupport.click(w, order, 23); // Go to market
        // Go to market fills the order straight away, and the filled order then appears in the
        // completed grid.
        assertEquals(OrderInfo.FILLED, order.getOrderInfo().getOrderState());
        StatusGridPanel c = StatusTestSupport.gridPanel(frame, CompletedOrderGrid.class);
        assertTrue(StatusTestSupport.rows(c).contains(order));

        // The completed grid shows the same order, so its Checked cell can be clicked there.
        showColumn(c, 2);
        StatusTestSupport.click(c, order, 2); // Checked
        assertTrue(order.isChecked());
    }

    @Test
    public void aChangedRowFlashes() throws Exception {
        StatusTool tool = StatusTestSupport.startTool();
        // The current settings are kept so the finally block can restore them.
        int rate = tool.getFlashRate(), flashes = tool.getNumberOfFlashes();
        tool.setFlashRate(600000); // no tick of the flash timer during the test
        try {
            Order changed = StatusTestSupport.place(BuySell.SELL, tradable(), "ACC3", 2, 99000, 1);
            Order still = StatusTestSupport.place(BuySell.SELL, tradable(), "ACC3", 2, 99001, 1);
            StatusFrame frame = StatusTestSupport.open();
            StatusGridPanel w = StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class);
            // Only the first order is amended, and flush lets the update reach the grid model
            // before any row is read.
            StatusTestSupport.session().getOrderManager().amend(changed, new OrderAmendment(3));
            StatusTestSupport.flush();

            DefaultOrderTableModel m = (DefaultOrderTableModel) w.getGrid().getModel();
            // The order's position in the panel's rows is used as the model row index for
            // getTableRowEntry.
            assertTrue(m.getTableRowEntry(StatusTestSupport.rows(w).indexOf(changed)).isFlashing());
            assertFalse(m.getTableRowEntry(StatusTestSupport.rows(w).indexOf(still)).isFlashing());

            tool.setNumberOfFlashes(0); // the open grids follow the setting at once
            StatusTestSupport.session().getOrderManager().amend(still, new OrderAmendment(3));
            StatusTestSupport.flush();
            // With the flash count at zero, an amendment no longer marks its row as flashing.
            assertFalse(m.getTableRowEntry(StatusTestSupport.rows(w).indexOf(still)).isFlashing());
        } finally {
            // Runs even when an assertion fails, so the flash rate and count go back to their old
            // values.
            tool.setFlashRate(rate);
            tool.setNumberOfFlashes(flashes);
        }
    }
}
