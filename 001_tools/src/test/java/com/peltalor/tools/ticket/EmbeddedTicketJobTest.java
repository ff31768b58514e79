/*
 * Tests that the ticket tool's embed action docks a ticket into a DockAreaOwner at the position
 * held in StaticTicketModel, and that the action's saved preferences recreate the docked ticket in
 * a fresh owner. The Owner class puts the docked window in a BorderLayout slot and calls the
 * ticket's dock method, so the test can find the ticket by slot. The tool is looked up once, after
 * TicketTestSupport.start has set up the session.
 */
package com.peltalor.tools.ticket;

import static com.peltalor.tools.ticket.TicketTestSupport.*;
import static org.junit.Assert.*;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.Action;

import org.junit.BeforeClass;
import org.junit.Test;

/** Docking the ticket into an owning window (the embed action, Ctrl+E) and restoring it from saved state. */
public class EmbeddedTicketJobTest {

    private static TicketTool tool;
    private static Tradable es;

    /** An owning window with a dock area at its top and bottom, as the host's grids have. */
    static class Owner extends JWTWindowPane implements DockAreaOwner {
        private static final long serialVersionUID = 1L;

        /**
         * BOTTOM maps to SOUTH and every other type to NORTH; the cast to TradeTicket means only
         * ticket windows can dock here.
         */
        public boolean dock(String tabName, DockType type, DockableManagedWindow mw) {
            getContentPane().add((Component) mw, type == DockType.BOTTOM ? BorderLayout.SOUTH : BorderLayout.NORTH);
            ((TradeTicket) mw).dock(this);
            return true;
        }

        public void undock(String tabName, DockableManagedWindow mw, boolean removeInteraction) {
            getContentPane().remove((Component) mw);
        }

        /**
         * Each call builds a new handler with the es tradable selected, which the test expects the
         * docked ticket to pick up.
         */
        public TradingContext getTradingContext(String tabName, boolean floating) {
            DefaultOrderHandler h = new DefaultOrderHandler();
            h.setSelectedTradable(es);
            return new TradingContext(h, es, floating);
        }

        TradeTicket docked(String where) {
            // Returns null when no component fills the slot, which the final assertNull relies on.
            Component c = ((BorderLayout) getContentPane().getLayout()).getLayoutComponent(where);
            return (TradeTicket) c;
        }
    }

    @BeforeClass
    public static void start() {
        TicketTestSupport.start("eetrader", TicketTool.class);
        tool = (TicketTool) ToolBarModel.getInstance().getTool(TicketTool.TOOL_NAME);
        es = es();
    }

    @Test
    public void theEmbedActionDocksAnEmbeddedTicketAtTheSetPositionAndItComesBackFromSavedState() throws Exception {
        // The position is held in the shared StaticTicketModel, so it is set before the action
        // runs and reset in finally for later tests.
        StaticTicketModel.getInstance().setEmbeddedTicketPosition(TicketTool.EmbeddedTicketPosition.EMBED_BOTTOM);
        try {
            final Owner owner = new Owner();
            final Action embed = tool.getEmbedAction(owner);
            onEdt(() -> embed.actionPerformed(new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, TicketTool.EMBED_TICKET)));
            TradeTicket ticket = owner.docked(BorderLayout.SOUTH);
            assertNotNull(ticket);
            assertEquals(TradeTicketModel.TicketContextMode.EMBEDDED, ticket.getModel().getTicketContext());
            assertSame(es, ticket.getModel().getSelectedTradable());

            // Saves the action's state to a test node, then loads it through a second action bound
            // to a new owner; the load runs through onEdt and rethrows BackingStoreException
            // unchecked, since the lambda cannot throw it.
            Preferences node = Preferences.userRoot().node("/com/peltalor/tools/ticket/test/embed");
            ((com.peltalor.util.PreferenceConfigurable) embed).saveState(node);
            final Owner restored = new Owner();
            final Action again = tool.getEmbedAction(restored);
            onEdt(() -> {
                try {
                    ((com.peltalor.util.PreferenceConfigurable) again).loadState(node);
                } catch (java.util.prefs.BackingStoreException e) {
                    throw new IllegalStateException(e);
                }
            });
            assertNotNull(restored.docked(BorderLayout.SOUTH));

            // Firing the same action again on the same owner is expected to undock the ticket,
            // leaving the south slot empty.
            onEdt(() -> embed.actionPerformed(new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, TicketTool.EMBED_TICKET)));
            assertNull(owner.docked(BorderLayout.SOUTH));
        } finally {
            StaticTicketModel.getInstance().setEmbeddedTicketPosition(TicketTool.EmbeddedTicketPosition.EMBED_TOP);
        }
    }
}
