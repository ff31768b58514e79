package com.peltalor.tools.wholesale;

import static com.peltalor.tools.wholesale.WholesaleTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.BuySell;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.util.MessageHandler;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.BeforeClass;
import org.junit.Test;

/** The wholesale jobs, each through its tool and ticket as the host joins them. */
public class WholesaleJobsTest {

    @BeforeClass
    public static void startHost() {
        start();
    }

    private static void type(WholeSaleTicket ticket, int field, String text) throws Exception {
        onEdt(() -> {
            // Only fields without a transfer handler count, and field indexes among them: 0 is the
            // first such field.
            find(ticket, JTextField.class).stream().filter(f -> f.getTransferHandler() == null)
                .skip(field).findFirst().get().setText(text);
            return null;
        });
    }

    /** Block: two accounts, references and open/close; both sides trade each other at the price. */
    @Test
    public void blockTradeFillsBothAccounts() throws Exception {
        // Each test takes a different ES tradable, so orders(es) lists only that test's orders.
        Tradable es = tradable("ES", 3);
        LiffeBlockTicket ticket = (LiffeBlockTicket) activate(tool("Block"), es);
        assertEquals("Block trade " + es.getFullDisplayName(), ticket.getWindowName());
        chooseAccounts(ticket, "ACC1", "ACC2");
        type(ticket, 0, "R1");
        type(ticket, 1, "R2");
        AtomicReference<String> confirm = trade(ticket, 4537.00, 7);
        assertTrue(confirm.get(), confirm.get().startsWith("Confirm order"));
        assertEquals(list("Buy ACC1 7@4537.0 44 R1 Filled", "Sell ACC2 7@4537.0 44 R2 Filled"), describe(orders(es)));
        // Close after trade is left on here, unlike in the cross test.
        assertTrue("closes after the trade", ticket.isWindowClosed());
    }

    /** Basis: one account and the basis fields; the basis order works in the session. */
    @Test
    public void basisTradeWorks() throws Exception {
        Tradable es = tradable("ES", 4);
        LiffeBasisTicket ticket = (LiffeBasisTicket) activate(tool("Basis"), es);
        chooseAccounts(ticket, "ACC3");
        type(ticket, 0, "B1");
        type(ticket, 1, "XS0000000001");
        trade(ticket, 4549.00, 2);
        assertEquals(list("Buy ACC3 2@4549.0 43 B1 Working"), describe(orders(es)));
    }

    /** EFS: the change button turns the ticket to sell; the EFS order goes in as a sell. */
    @Test
    public void efsTradeSellsAfterChange() throws Exception {
        Tradable es = tradable("ES", 5);
        EFSTicket ticket = (EFSTicket) activate(tool("EFS"), es);
        chooseAccounts(ticket, "ACC2");
        onEdt(() -> {
            // Change turns the ticket to the sell side, which the trade button's text then shows.
            ticket.changeButton.doClick();
            return null;
        });
        assertEquals("Sell EFS", ticket.tradeButton.getText());
        trade(ticket, 4563.00, 1);
        assertEquals(list("Sell ACC2 1@4563.0 46  Working"), describe(orders(es)));
    }

    /** Against actuals: the ticket opens on the sell side; the AA order goes in with its reference. */
    @Test
    public void againstActualsTradeWorks() throws Exception {
        Tradable es = tradable("ES", 6);
        LiffeAATicket ticket = (LiffeAATicket) activate(tool("AA"), es);
        chooseAccounts(ticket, "ACC1");
        type(ticket, 0, "AA1");
        trade(ticket, 4575.50, 4);
        assertEquals(list("Sell ACC1 4@4575.5 45 AA1 Working"), describe(orders(es)));
    }

    /** Asset allocation: the ticket shows the ITM fields and sends the asset-allocation order. */
    @Test
    public void assetAllocationTradeWorks() throws Exception {
        Tradable es = tradable("ES", 7);
        AssetAllocationTicket ticket = (AssetAllocationTicket) activate(tool("AssetAllocation"), es);
        // The ITM sequence label must be on the ticket before its field is filled.
        assertTrue(texts(ticket).contains("ITM sequence"));
        chooseAccounts(ticket, "ACC4");
        onEdt(() -> {
            ticket.ITMSequence.setText("17");
            return null;
        });
        trade(ticket, 4587.00, 3);
        assertEquals(list("Buy ACC4 3@4587.0 49  Working"), describe(orders(es)));
    }

    /**
     * Cross: at a free price both sides trade at once; at the bid the cross-check dialog offers
     * Notify, the ticket waits iconified, and when the bid is taken it restores itself and alerts.
     */
    @Test
    public void crossTradesOrWaitsForTheMarketToClear() throws Exception {
        Tradable es = tradable("ES", 0);
        CrossTicket ticket = (CrossTicket) activate(tool("Cross"), es);
        chooseAccounts(ticket, "ACC1", "ACC2");
        onEdt(() -> {
            // Close after trade is turned off so the ticket stays open for the second trade.
            ticket.closeAfterTradeCheckBox.setSelected(false);
            return null;
        });
        trade(ticket, 4500.00, 5);
        assertEquals(list("Buy ACC1 5@4500.0 42  Filled", "Sell ACC2 5@4500.0 42  Filled"), describe(orders(es)));

        // At 4499.75 the cross meets the bid, and the check dialog is answered with Notify when
        // ready.
        AtomicReference<String> dialogs = trade(ticket, 4499.75, 5, "Notify when ready");
        assertTrue(dialogs.get(), dialogs.get().contains("A bid of 10 lots at"));
        assertTrue(ticket.isIconified());
        assertFalse(ticket.tradeButton.isEnabled());
        // While waiting, no new order goes in; the two are from the first cross.
        assertEquals(2, orders(es).size());

        // A 10-lot sell from ACC3 takes the 10-lot bid the dialog named, which lets the ticket go
        // ahead.
        onEdt(() -> new DefaultOrderHandler().newOrder(new OrderSpecification(BuySell.SELL, es, account("ACC3"),
                es.getExchange().getOrderType(1), null, null, 10, false, 0, null, null), false, null));
        flush();
        assertFalse(ticket.isIconified());
        assertTrue(ticket.tradeButton.isEnabled());
        assertTrue(ticket.isEnabled());
        ListModel<com.peltalor.util.Message> messages = MessageHandler.getMessageHandler().getMessages();
        boolean notified = false; // the host's order and fill messages come with it
        for (int i = 0; i < messages.getSize(); i++) {
            String text = messages.getElementAt(i).getMessageText();
            // Any message may match, since the host's own messages arrive around it.
            notified |= text.startsWith("The cross of ") && text.contains(" lots of " + es.getFullDisplayName() + " at ");
        }
        assertTrue(notified);
    }

    /** Cross: Rfq sends a request for quote that the session's RFQ monitor (the List Ticker's) shows. */
    @Test
    public void crossRfqReachesTheRfqMonitor() throws Exception {
        Tradable es = tradable("ES", 1);
        CrossTicket ticket = (CrossTicket) activate(tool("Cross"), es);
        chooseAccounts(ticket, "ACC1", "ACC2");
        // The monitor is fetched before Rfq is pressed, so the request arrives while it exists.
        ListModel<?> rfqs = SessionContext.getSessionContext().getSession().getRfqMonitor("rfq-test");
        onEdt(() -> {
            ticket.orderHandler.setLots(3);
            ticket.tradePanel.setPrice(es.getPrice(0));
            return null;
        });
        // invokeLater, because the click may open a modal dialog that would block invokeAndWait.
        javax.swing.SwingUtilities.invokeLater(() -> find(ticket, javax.swing.AbstractButton.class).stream()
                .filter(b -> WholeSaleTicket.bundle.getString("RfqButton").equals(b.getText())).findFirst().get().doClick());
        flush();
        for (java.awt.Window w : java.awt.Window.getWindows()) { // an error dialog is not left in later tests' way
            if (w instanceof javax.swing.JDialog && w.isShowing()) {
                w.dispose();
            }
        }
        assertEquals("[RFQ TRADABLE BID 3 " + es + "]", rfqs.toString());
    }

    /** Buy/sell: after Change the first account sells to the second at the one price. */
    @Test
    public void buySellTradesTheChosenSides() throws Exception {
        Tradable es = tradable("ES", 8);
        BuySellTicket ticket = (BuySellTicket) activate(tool("BuySell"), es);
        chooseAccounts(ticket, "ACC1", "ACC2");
        onEdt(() -> {
            ticket.changeButton.doClick();
            return null;
        });
        // After Change, the button offers the way back to buying on the first side.
        assertEquals("Buy first side", ticket.changeButton.getText());
        trade(ticket, 4600.00, 6);
        List<String> orders = describe(orders(es));
        assertEquals(list("Buy ACC2 6@4600.0 2  Filled", "Sell ACC1 6@4600.0 2  Filled"), orders); // each other's fill
    }
}
