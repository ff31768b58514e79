/*
 * Tests the refusal paths and the save and restore of wholesale tickets, after
 * WholesaleTestSupport.start has set up the host once. Each refusal test arms answerNextDialog
 * before the action that shows a dialog, because that action runs through onEdt and blocks in the
 * modal dialog until it is answered. It then checks the captured "title: message" text and what
 * the ticket kept selected. The last test saves a block ticket to a preferences node, loads it
 * into a newly activated ticket and closes that ticket through its Escape binding.
 */
package com.peltalor.tools.wholesale;

import static com.peltalor.tools.wholesale.WholesaleTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.Session;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.shared.TradingContext;

import java.awt.event.KeyEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules and error paths the wholesale tickets rest on. */
public class WholesaleRulesTest {

    @BeforeClass
    public static void startHost() {
        // start() checks whether the tools are already registered, so this class and the jobs test
        // can each call it.
        start();
    }

    /**
     * Boxed because answerNextDialog sets this object as the option pane's value.
     */
    private static final Integer OK = Integer.valueOf(JOptionPane.OK_OPTION);

    /** Buy/sell opened with nothing selected shows an empty ticket; a dropped tradable brings its last price. */
    @Test
    public void buySellOpensEmptyAndTakesADroppedTradable() throws Exception {
        // With no tradable the name ends in a bare space, which is then followed by the tradable's
        // display name once one is added.
        BuySellTicket ticket = (BuySellTicket) activate(tool("BuySell"), null);
        assertEquals("Buy/sell ", ticket.getWindowName());
        Tradable es = tradable("ES", 9);
        onEdt(() -> {
            ticket.addTradables(new ArrayList<Tradable>(Collections.singletonList(es)));
            return null;
        });
        assertEquals("Buy/sell " + es.getFullDisplayName(), ticket.getWindowName());
        // The expected price is the tradable's price at index 5, compared with a tolerance of
        // 1e-9.
        assertEquals(es.getPrice(5).getPrice(), ticket.tradePanel.getPrice().getPrice(), 1e-9);
    }

    /** The block ticket refuses a tradable type it can't trade with the unsupported-tradable message. */
    @Test
    public void blockRefusesAnUnsupportedTradableType() throws Exception {
        Tradable es = tradable("ES", 9);
        // The proxy forwards every call to es with its own arguments, except getType, which
        // reports SPOT; so the ticket sees the same tradable with a type it refuses.
        Tradable spot = (Tradable) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Tradable.class},
            (p, m, a) -> m.getName().equals("getType") ? Tradable.Type.SPOT : m.invoke(es, a));
        LiffeBlockTicket ticket = (LiffeBlockTicket) activate(tool("Block"), es);
        // Armed before addTradable, whose refusal dialog blocks the onEdt call until it is
        // answered.
        AtomicReference<String> seen = answerNextDialog(OK);
        onEdt(() -> {
            ticket.addTradable(spot);
            return null;
        });
        assertEquals("Block not supported: Block trades are not supported for " + es.getFullDisplayName() + ".", seen.get());
        // The refused tradable leaves the earlier selection in place.
        assertSame(es, ticket.orderHandler.getSelectedTradable());
    }

    /** The asset-allocation ticket refuses a strategy with the unsupported-tradable message. */
    @Test
    public void assetAllocationRefusesAStrategy() throws Exception {
        Tradable spread = null;
        for (Tradable t : SessionContext.getSessionContext().getSession().getRefDataManager().getTradableList()) {
            // Takes the first strategy in ref-data order whose exchange has order type 49; later
            // matches are ignored.
            if (spread == null && t instanceof Strategy && t.getExchange().getOrderType(49) != null) {
                spread = t;
            }
        }
        // Armed before activate, because the refusal is shown while the ticket opens.
        AtomicReference<String> seen = answerNextDialog(OK);
        AssetAllocationTicket ticket = (AssetAllocationTicket) activate(tool("AssetAllocation"), spread);
        assertEquals("Asset allocation not supported: Asset allocation is not supported for " + spread.getFullDisplayName() + ".", seen.get());
        // The ticket still opens, but with no tradable selected.
        assertNull(ticket.orderHandler.getSelectedTradable());
    }

    /** A tool whose exchange lacks the order type, or whose session lacks the feature, says so and opens nothing. */
    @Test
    public void toolsSayWhatIsMissing() throws Exception {
        AtomicReference<String> seen = answerNextDialog(OK);
        // Basis refuses at the tool level: activate gives null, and the message names the exchange
        // instead of the tradable.
        assertNull(activate(tool("Basis"), tradable("B", 1)));
        assertEquals("Basis not supported: Basis trades are not supported on ICE.", seen.get());

        TradingTool cross = tool("Cross");
        // A session built here, which the assertion below shows lacks cross trading.
        cross.setSession(new Session("u", "u", ""));
        try {
            // A fresh answerer is needed, since the first one's thread stops after its one dialog.
            seen = answerNextDialog(OK);
            assertNull(activate(cross, tradable("ES", 9)));
            assertEquals("Cross not available: Cross trades are not enabled for this user.", seen.get());
        } finally {
            // Put back in finally, so a failed assertion cannot leave the shared Cross tool on the
            // temporary session.
            cross.setSession(SessionContext.getSessionContext().getSession());
        }
    }

    /** A ticket saved with the desktop comes back with its tradable, accounts, references, open/close and fold-out; Esc closes it. */
    @Test
    public void blockTicketRestoresAndClosesOnEscape() throws Exception {
        Tradable es = tradable("ES", 10);
        LiffeBlockTicket saved = (LiffeBlockTicket) activate(tool("Block"), es);
        chooseAccounts(saved, "ACC3", "ACC4");
        Preferences node = Preferences.userRoot().node("wholesale-test/block");
        onEdt(() -> {
            // The reference field is picked out by its column count of 15, since it has no other
            // distinguishing property here.
            find(saved, JTextField.class).stream().filter(f -> f.getColumns() == 15).findFirst().get().setText("REF3");
            for (AbstractButton b : find(saved, AbstractButton.class)) {
                if ("Open".equals(b.getText())) {
                    b.doClick();
                    break;
                }
            }
            // Opens the fold-out before saving, so the restore can be checked to bring it back
            // visible.
            westButton(saved).doClick();
            saved.saveState(node);
            return null;
        });
        assertTrue(saved.lotsPanel.getParent().isVisible());

        // Activated with an empty context, so the tradable can come only from loadState.
        LiffeBlockTicket restored = (LiffeBlockTicket) onEdt(() -> tool("Block").activate(new TradingContext(null, null, false)));
        onEdt(() -> {
            restored.loadState(node);
            return null;
        });
        assertSame(es, restored.orderHandler.getSelectedTradable());
        assertEquals("ACC3", restored.orderHandler.getSelectedAccount().getName());
        // Accounts are compared in selector order, top to bottom.
        assertEquals(list("ACC3", "ACC4"), list(find(restored, com.peltalor.generalgui.ui.comp.AccountSelectionWidget.class)
            .stream().map(w -> w.getAccount().getName()).toArray(String[]::new)));
        assertEquals("REF3", find(restored, JTextField.class).stream().filter(f -> f.getColumns() == 15).findFirst().get().getText());
        assertTrue(find(restored, AbstractButton.class).stream().anyMatch(b -> "Close".equals(b.getText()) && b.isSelected()));
        assertTrue(restored.lotsPanel.getParent().isVisible());

        onEdt(() -> {
            // The Escape action is looked up through the window-wide input map and run with a null
            // event, so no key press or focus is needed.
            Object key = restored.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
            restored.getActionMap().get(key).actionPerformed(null);
            return null;
        });
        assertTrue(restored.isWindowClosed());
        // Removing the node keeps the saved ticket from carrying over into later runs.
        node.removeNode();
    }

    /**
     * The fold-out button is recognised by the simple class name of its action; throws
     * AssertionError if no button has it.
     */
    private static AbstractButton westButton(WholeSaleTicket ticket) {
        for (AbstractButton b : find(ticket, AbstractButton.class)) {
            if (b.getAction() != null && b.getAction().getClass().getSimpleName().equals("WestPanelAction")) {
                return b;
            }
        }
        throw new AssertionError("no fold-out button");
    }
}
