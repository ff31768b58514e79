/*
 * Covers opening Reflector windows and what they show: an empty context, a contract's ladder
 * around its inside market, opening a list of contracts, reusing a caller's order handler,
 * floating, retargeting to another contract and account, the header pull and flatten buttons, and
 * wheel scrolling and resizing. Windows are opened with RflrTestSupport.open, and orders are
 * entered with its simulated cell clicks. settle then waits for the window's update timer before
 * the ladder tables, order state or positions are read.
 */
package com.peltalor.tools.reflector;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.reflector.model.RflrTableModel;

/** Opening, choosing the contract, pull/flatten and navigating the ladder. */
public class RflrToolTest {

    @Test
    public void openForAContractShowsTheLadderAroundTheInsideMarket() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        // A default TradingContext carries no contract, so the window opens with none selected.
        RflrWindow blank = (RflrWindow) tool.activate(new TradingContext());
        assertNull(blank.getOrderHandler().getSelectedTradable());

        Tradable es = RflrTestSupport.tradable("ES");
        RflrWindow w = RflrTestSupport.open(tool, es, "ACC1", 1);
        assertTrue(w.getTitle().contains(es.getFullDisplayName()));
        RflrTableModel upper = w.domPricesPanel.getModel().getUpperTableModel();
        RflrTableModel lower = w.domPricesPanel.getModel().getLowerTableModel();
        // best offer at the bottom of the upper half, best bid at the top of the lower half
        assertEquals("0 4500.25 12", RflrTestSupport.rows(upper).get(upper.getRowCount() - 1));
        // Row 0 of the lower table is the best bid, 4499.75 with volume 10, one 0.25 tick below
        // the best offer 4500.25 in the upper table's last row; row 1 is the next bid down,
        // 4499.5.
        assertEquals("10 4499.75 0", RflrTestSupport.rows(lower).get(0));
        assertEquals("17 4499.5 0", RflrTestSupport.rows(lower).get(1));
    }

    @Test
    public void aListOpensAtMostEightWindowsAndTheCallersHandlerIsUsed() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        // Nine contracts are passed but only eight windows are added to the desktop, and the
        // window returned is the one for the eighth contract, at index 7.
        ArrayList<Tradable> list = new ArrayList<Tradable>(
                RflrTestSupport.session().getRefDataManager().getTradableList().subList(0, 9));
        int before = com.peltalor.swingext.desktop.DesktopController.getInstance().getActiveDesktop().getWindowList().size();
        ManagedWindow last = tool.activate(list);
        int after = com.peltalor.swingext.desktop.DesktopController.getInstance().getActiveDesktop().getWindowList().size();
        assertEquals(8, after - before);
        assertSame(list.get(7), ((RflrWindow) last).getOrderHandler().getSelectedTradable());

        // A handler passed in the context is used as it is. Floating the window keeps that handler
        // and records the first window as the floating parent.
        DefaultOrderHandler handler = new DefaultOrderHandler();
        handler.setSelectedTradable(list.get(0));
        RflrWindow w = (RflrWindow) tool.activate(new TradingContext(handler, list.get(0), false));
        assertSame(handler, w.getOrderHandler());
        RflrWindow floated = (RflrWindow) tool.floatTool(handler, w);
        assertSame(handler, floated.getOrderHandler());
        assertSame(w, floated.getFloatingParent());
    }

    @Test
    public void droppingAContractAndChoosingAnAccountRetargetTheWindow() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        RflrWindow w = RflrTestSupport.open(tool, RflrTestSupport.tradable("ES"), "ACC1", 1);
        Tradable cl = RflrTestSupport.tradable("CL");
        // Adding a contract to an open window retargets it, and both the title and the ladder
        // model switch to CL.
        w.addTradable(cl);
        RflrTestSupport.settle();
        assertTrue(w.getTitle().contains(cl.getFullDisplayName()));
        assertEquals(cl, w.domPricesPanel.getModel().getTradable());

        TraderAccount acc3 = RflrTestSupport.session().getRefDataManager().getTraderAccount("ACC3");
        // The account is changed after opening, so the next order from a bid-volume click must
        // carry ACC3.
        w.getOrderHandler().setSelectedAccount(acc3);
        RflrTestSupport.settle();
        RflrTable lower = RflrTestSupport.table(w, false);
        // A left click on row 1 of the bid volume column places a buy, which then shows in the
        // same row's bid order-state cell.
        RflrTestSupport.click(lower, 1, RflrTableModel.VOLUME_BID_COLUMN, false, false);
        Order o = RflrTestSupport.orderStateAt((RflrTableModel) lower.getModel(), 1, RflrTableModel.ORDER_STATE_BID_COLUMN)
                .getOrders().get(0);
        assertEquals(acc3, o.getOrderInfo().getTraderAccount());
    }

    @Test
    public void headerPullAndFlattenButtons() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        Tradable zn = RflrTestSupport.tradable("ZN");
        RflrWindow w = RflrTestSupport.open(tool, zn, "ACC2", 2);
        RflrTable lower = RflrTestSupport.table(w, false);
        // A working bid is placed at row 3 so that the header Bid button has something to pull.
        RflrTestSupport.click(lower, 3, RflrTableModel.VOLUME_BID_COLUMN, false, false);
        Order bid = RflrTestSupport.orderStateAt((RflrTableModel) lower.getModel(), 3, RflrTableModel.ORDER_STATE_BID_COLUMN)
                .getOrders().get(0);
        // The header button is searched within the ladder panel only.
        RflrTestSupport.button(w.domPricesPanel, "Bid").doClick();
        RflrTestSupport.settle();
        assertTrue(bid.getOrderInfo().isCompleted());

        // A market buy of 3 lots gives the net position that makes the flatten button show.
        RflrTestSupport.place(BuySell.BUY, zn, "ACC2", 1, 0, 3);
        RflrTestSupport.settle();
        TraderAccount acc2 = RflrTestSupport.session().getRefDataManager().getTraderAccount("ACC2");
        assertEquals(3, zn.getTraderPosition(acc2).getNetPosition());
        // DIRECT_TRADE lets flatten trade without a confirmation dialog, so doClick does not
        // block.
        tool.setFlatten(RflrTool.TradeAction.DIRECT_TRADE);
        javax.swing.AbstractButton flatten = RflrTestSupport.button(w.getContentPane(), "FLATTEN");
        assertTrue("flatten shows with a net position", flatten.isVisible());
        flatten.doClick();
        RflrTestSupport.settle();
        assertEquals(0, zn.getTraderPosition(acc2).getNetPosition());
    }

    @Test
    public void wheelScrollsTheLadderAndCtrlWheelChangesTheRows() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        RflrWindow w = RflrTestSupport.open(tool, RflrTestSupport.tradable("B"), "ACC1", 1);
        RflrTableModel upper = w.domPricesPanel.getModel().getUpperTableModel();
        double top = RflrTestSupport.priceAt(upper, 0);
        int rows = w.domPricesPanel.getNumOfRows();
        // Two notches with no modifier scroll the prices; with CTRL_DOWN_MASK the same two notches
        // add two rows instead.
        RflrTestSupport.wheel(w.domPricesPanel, 2, 0);
        assertNotEquals(top, RflrTestSupport.priceAt(upper, 0), 1e-9);
        RflrTestSupport.wheel(w.domPricesPanel, 2, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        assertEquals(rows + 2, w.domPricesPanel.getNumOfRows());
    }
}
