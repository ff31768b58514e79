/*
 * Checks reflector windows while a JTrader session is selected, covering protection orders, the
 * market buttons, the protection panel settings and the last-price stop list. Each test starts the
 * tool and opens a window for a tradable and account through the shared test support, switches
 * panels on through private fields reached by reflection, then clicks and drains the event queue
 * before asserting. Order confirmations and messages are modal, so they are clicked with
 * invokeLater and then answered by finding the showing dialog. The session kind property is set
 * before each test and cleared after it, so other test classes get the default session.
 */
package com.peltalor.tools.reflector;

import static org.junit.Assert.*;

import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.tools.reflector.model.RflrTableModel;
import com.peltalor.tools.reflector.panels.ReflectorProtectionPanel;

/** The JTrader session's protection panel: a click then places a protection order (type 134). */
public class RflrJTraderTest {

    @Before
    public void jtrader() {
        // Must be set before the tool starts a session, since the session kind is read from this
        // property.
        System.setProperty(SessionContext.SESSION_KIND_PROPERTY, SessionContext.KIND_JTRADER);
    }

    @After
    public void eetrader() {
        System.clearProperty(SessionContext.SESSION_KIND_PROPERTY);
    }

    @Test
    public void clickWithProtectionOnPlacesAProtectionOrder() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        RflrWindow w = RflrTestSupport.open(tool, RflrTestSupport.tradable("CL"), "ACC1", 2);
        // The protection menu item is private to the window, so it is reached by reflection.
        java.lang.reflect.Field f = RflrWindow.class.getDeclaredField("miProtection");
        f.setAccessible(true);
        ((JCheckBoxMenuItem) f.get(w)).doClick();
        RflrTestSupport.settle();
        ReflectorProtectionPanel panel = RflrTestSupport.find(w.getContentPane(), ReflectorProtectionPanel.class);
        assertTrue("the protection panel shows", panel.isShowing());
        // Ticks the panel's first check box, which arms protection for the next click.
        RflrTestSupport.find(panel, JCheckBox.class).doClick();

        RflrTable lower = RflrTestSupport.table(w, false);
        // A click on row 2 of the lower table in the bid volume column places the order; the
        // newest order in the session is the one checked.
        RflrTestSupport.click(lower, 2, RflrTableModel.VOLUME_BID_COLUMN, false, false);
        ListModel<Order> orders = RflrTestSupport.session().getOrderManager().getOrders();
        Order last = orders.getElementAt(orders.getSize() - 1);
        assertEquals(134, last.getOrderType().getOrderTypeId());
        assertEquals(2, last.getOrderInfo().getLots());
    }

    /** A filled protection order works its stop and targets, Widen moves them out, a target's fill shrinks the stop. */
    @Test
    public void aFilledProtectionOrderWorksItsStopAndTargets() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        com.peltalor.api.Tradable es = RflrTestSupport.tradable("ES");
        RflrWindow w = RflrTestSupport.open(tool, es, "ACC1", 2);
        ((JCheckBoxMenuItem) RflrTestSupport.field(w, "miProtection")).doClick();
        RflrTestSupport.flush();
        ReflectorProtectionPanel panel = RflrTestSupport.find(w.getContentPane(), ReflectorProtectionPanel.class);
        ((javax.swing.AbstractButton) RflrTestSupport.field(panel, "cbProtect")).doClick();
        ((javax.swing.AbstractButton) RflrTestSupport.field(panel, "rbStop")).doClick();
        ((javax.swing.JSpinner) RflrTestSupport.field(panel, "sbStopTicks")).setValue(4);
        ((javax.swing.AbstractButton) RflrTestSupport.field(panel, "cbProfitOne")).doClick();
        ((javax.swing.AbstractButton) RflrTestSupport.field(panel, "cbProfitTwo")).doClick();
        ((javax.swing.JSpinner) RflrTestSupport.field(panel, "sbProfitOneTicks")).setValue(6);
        ((javax.swing.JSpinner) RflrTestSupport.field(panel, "sbProfitTwoTicks")).setValue(10);
        // The order should still take its account from the window.
        w.getOrderHandler().setSelectedAccount(null); // the account box left at its default

        RflrTable upper = RflrTestSupport.table(w, true);
        double offer = es.getPrice(1).getPrice();
        // Clicks the upper-table row holding the current offer price, so the buy fills at once.
        RflrTestSupport.click(upper, RflrTestSupport.rowOf((RflrTableModel) upper.getModel(), offer),
                RflrTableModel.VOLUME_BID_COLUMN, false, false); // buy 2 at the offer
        RflrTestSupport.flush();
        ListModel<Order> orders = RflrTestSupport.session().getOrderManager().getOrders();
        Order protection = null;
        for (int i = 0; i < orders.getSize(); i++) {
            Order o = orders.getElementAt(i);
            // Keeps the last order on this tradable with type 134, so a protection order from an
            // earlier test is passed over.
            protection = o.getTradable() == es && o.getOrderType().getOrderTypeId() == 134 ? o : protection;
        }
        assertEquals("ACC1", protection.getOrderInfo().getTraderAccount().getName());
        assertEquals(2, protection.getOrderInfo().getFilledLots());
        // Stop 4 ticks below the fill for both lots, targets at 6 and 10 ticks for one lot each,
        // all working.
        assertEquals("[Sell 2 Stop @-4 W, Sell 1 Limit @6 W, Sell 1 Limit @10 W]", children(protection, offer, es));

        // Widen moves each child one tick further from the fill: stop -4 to -5, targets 6 to 7 and
        // 10 to 11.
        answerYes((javax.swing.AbstractButton) RflrTestSupport.field(panel, "ibWiden"));
        assertEquals("[Sell 2 Stop @-5 W, Sell 1 Limit @7 W, Sell 1 Limit @11 W]", children(protection, offer, es));

        // Sends the first target to market so it fills.
        RflrTestSupport.session().getOrderManager().gotoMarket(protection.getSubObjects().get(1)); // target 1 fills
        RflrTestSupport.flush();
        // The stop shrinks from 2 lots to 1 to match the lots still open, and the order stays
        // incomplete while the stop and second target work.
        assertEquals("[Sell 1 Stop @-5 W, Sell 1 Limit @7 F, Sell 1 Limit @11 W]", children(protection, offer, es));
        assertFalse(protection.getOrderInfo().isCompleted());
    }

    /** The protection order's children as "side lots type @ticks-from-the-fill state". */
    private static String children(Order protection, double fill, com.peltalor.api.Tradable t) {
        // Each child's price is given in ticks from the fill, rounded; with a fill of 100.00 and a
        // tick of 0.25, a stop at 99.00 reads -4.
        java.util.List<String> l = new java.util.ArrayList<String>();
        for (Object o : protection.getSubObjects()) {
            com.peltalor.api.OrderInfo oi = ((Order) o).getOrderInfo();
            l.add(((Order) o).getBuySell() + " " + oi.getLots() + " " + oi.getOrderType().getShortDisplayName() + " @"
                    + Math.round((oi.getPrice().getPrice() - fill) / t.getTickSize()) + " " + oi.getShortDescription());
        }
        return l.toString();
    }

    @Test
    public void bidAndOfferMarketButtonsTradeTheLotsAtTheMarket() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        com.peltalor.api.Tradable zn = RflrTestSupport.tradable("ZN");
        com.peltalor.api.TraderAccount acc1 = RflrTestSupport.session().getRefDataManager().getTraderAccount("ACC1");
        RflrWindow w = RflrTestSupport.open(tool, zn, "ACC1", 2);
        // A trader with no position yet counts as net 0.
        int net = zn.getTraderPosition(acc1) == null ? 0 : zn.getTraderPosition(acc1).getNetPosition();
        // Bid Market sells the window's 2 lots, so the net position falls by 2.
        answerYes((javax.swing.AbstractButton) RflrTestSupport.field(w.domPricesPanel, "leftMktBtn")); // Bid Market
        assertEquals(net - 2, zn.getTraderPosition(acc1).getNetPosition());
        ListModel<Order> orders = RflrTestSupport.session().getOrderManager().getOrders();
        // The market button's order has type id 1.
        assertEquals(1, orders.getElementAt(orders.getSize() - 1).getOrderType().getOrderTypeId());
        answerYes((javax.swing.AbstractButton) RflrTestSupport.field(w.domPricesPanel, "rightMktBtn")); // Offer Market
        // Offer Market buys the 2 lots back, returning the net position to its starting value.
        assertEquals(net, zn.getTraderPosition(acc1).getNetPosition());
    }

    /** Opens a CL reflector on ACC2 and shows its protection panel. */
    private static RflrWindow openWithProtectionPanel() throws Exception {
        // ACC2 with 1 lot keeps these panel tests apart from the orders on ACC1 and ACC3.
        RflrWindow w = RflrTestSupport.open(RflrTestSupport.startTool(), RflrTestSupport.tradable("CL"), "ACC2", 1);
        ((JCheckBoxMenuItem) RflrTestSupport.field(w, "miProtection")).doClick();
        RflrTestSupport.flush();
        return w;
    }

    @Test
    public void protectionPanelSetsTheStopAndTargetsAndWidenNeedsAWorkingProtectionOrder() throws Exception {
        RflrWindow w = openWithProtectionPanel();
        ReflectorProtectionPanel panel = RflrTestSupport.find(w.getContentPane(), ReflectorProtectionPanel.class);
        com.peltalor.tools.reflector.model.RflrModel model = w.domPricesPanel.getModel();
        ((javax.swing.AbstractButton) RflrTestSupport.field(panel, "rbTrailingStop")).doClick();
        // Choosing trailing stop is written straight into the model's protection attributes.
        assertEquals(com.peltalor.api.ProtectionOrderSpecification.StopType.TRAILING_STOP,
                model.getProtectionAttributes().getStopType());
        assertTrue(((javax.swing.JSpinner) RflrTestSupport.field(panel, "sbTrailingStopFreq")).isEnabled());
        ((javax.swing.JSpinner) RflrTestSupport.field(panel, "sbStopTicks")).setValue(5);
        // The stop ticks spinner sets the loss limit.
        assertEquals(5, model.getProtectionAttributes().getLossLimit());
        JCheckBox one = (JCheckBox) RflrTestSupport.field(panel, "cbProfitOne");
        JCheckBox two = (JCheckBox) RflrTestSupport.field(panel, "cbProfitTwo");
        JCheckBox three = (JCheckBox) RflrTestSupport.field(panel, "cbProfitThree");
        one.doClick();
        two.doClick();
        three.doClick();
        // All three targets ticked give a target count of 3.
        assertEquals(3, model.getProtectionAttributes().getNumbOfProfitTargets());
        one.doClick(); // unticking level 1 unticks and disables the levels below it
        assertFalse(two.isSelected() || three.isSelected() || two.isEnabled());

        // no working protection order: the user is told and nothing is amended
        javax.swing.SwingUtilities.invokeLater(((javax.swing.AbstractButton) RflrTestSupport.field(panel, "ibWiden"))::doClick);
        RflrTestSupport.flush();
        javax.swing.JOptionPane pane = RflrTestSupport.find(showingDialog().getContentPane(), javax.swing.JOptionPane.class);
        assertEquals("There is no working protection order to widen", pane.getMessage());
        // Disposed on the event thread so the modal dialog is gone before later tests look for
        // showing dialogs.
        javax.swing.SwingUtilities.invokeAndWait(() -> javax.swing.SwingUtilities.getWindowAncestor(pane).dispose());
    }

    @Test
    public void loadingTheProtectionPanelKeepsTwoProfitTargets() throws Exception {
        RflrWindow w = openWithProtectionPanel();
        ReflectorProtectionPanel panel = RflrTestSupport.find(w.getContentPane(), ReflectorProtectionPanel.class);
        com.peltalor.tools.reflector.model.RflrModel model = w.domPricesPanel.getModel();
        ((javax.swing.AbstractButton) RflrTestSupport.field(panel, "cbProfitOne")).doClick();
        ((javax.swing.AbstractButton) RflrTestSupport.field(panel, "cbProfitTwo")).doClick();
        ((javax.swing.JSpinner) RflrTestSupport.field(panel, "sbProfitOneTicks")).setValue(6);
        ((javax.swing.JSpinner) RflrTestSupport.field(panel, "sbProfitTwoTicks")).setValue(10);
        // Reloading must not reset the two ticked targets or their tick values.
        javax.swing.SwingUtilities.invokeAndWait(panel::loadContent); // as a saved window is restored
        assertEquals(2, model.getProtectionAttributes().getNumbOfProfitTargets());
        assertEquals(6, model.getProtectionAttributes().getProtectionTarget1()[0]);
        assertEquals(10, model.getProtectionAttributes().getProtectionTarget2()[0]);
        assertEquals(10, ((javax.swing.JSpinner) RflrTestSupport.field(panel, "sbProfitTwoTicks")).getValue());
    }

    @Test
    public void lastPricePanelListsTheWorkingStopsAndCancelsOneByClick() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        com.peltalor.api.Tradable es = RflrTestSupport.tradable("ES");
        // A 3-lot sell placed 20 ticks below price level 0 on ACC3, to be listed as a working
        // stop.
        Order stop = RflrTestSupport.place(com.peltalor.api.BuySell.SELL, es, "ACC3", 3,
                es.getPrice(0, false).getPrice() - 20 * es.getTickSize(), 1);
        // The window opens on ACC3, the account whose stops the panel lists.
        RflrWindow w = RflrTestSupport.open(tool, es, "ACC3", 1); // the panel lists the account's stops
        ((javax.swing.AbstractButton) RflrTestSupport.field(w, "btnLastPricePanel")).doClick();
        RflrTestSupport.flush();
        java.awt.Component last = (java.awt.Component) RflrTestSupport.field(w, "lastPricePanel");
        assertTrue(last.isVisible());
        StopOrderGrid grid = RflrTestSupport.find((java.awt.Container) last, StopOrderGrid.class);
        assertEquals(1, grid.getRowCount());

        javax.swing.JTable table = grid.getTable();
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            // Model column 15 is mapped to its view column, and the click lands 2 pixels inside
            // that cell.
            java.awt.Rectangle r = table.getCellRect(0, grid.modelColumnToViewColumn(15), true);
            table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_CLICKED, 0,
                    java.awt.event.InputEvent.BUTTON1_MASK, r.x + 2, r.y + 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
        });
        RflrTestSupport.flush();
        // Clicking that cell cancels the stop, and the grid drops its row.
        assertTrue(stop.getOrderInfo().isCompleted());
        assertEquals(0, grid.getRowCount()); // the panel follows the account chosen after it was built
    }

    /** Clicks the button and answers Yes to the order confirmation it shows. */
    private static void answerYes(javax.swing.AbstractButton b) throws Exception {
        // invokeLater, because the confirmation is modal and an invokeAndWait would block until it
        // closed.
        javax.swing.SwingUtilities.invokeLater(b::doClick);
        RflrTestSupport.flush(); // the confirmation is showing (its own event loop runs)
        // Finds a button captioned "Yes" in whichever dialog is showing.
        javax.swing.AbstractButton yes = RflrTestSupport.button(showingDialog().getContentPane(), "Yes");
        javax.swing.SwingUtilities.invokeAndWait(yes::doClick);
        RflrTestSupport.flush();
    }

    /**
     * Returns the first showing JDialog in Window.getWindows order, so only one dialog should be
     * open at a time.
     */
    private static javax.swing.JDialog showingDialog() {
        for (java.awt.Window win : java.awt.Window.getWindows()) {
            if (win instanceof javax.swing.JDialog && win.isShowing()) {
                return (javax.swing.JDialog) win;
            }
        }
        throw new AssertionError("no dialog showing");
    }
}
