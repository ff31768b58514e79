/*
 * Drives trade tickets end to end in a logged-in session on the first ES future. It covers
 * inactive and part-filled orders, activating and resubmitting them, saving and removing ticket
 * templates through the template dialog and panel, and the General settings screen. Every Swing
 * action goes through onEdt, which waits on the event thread and then flushes, so exchange answers
 * land before the asserts. Orders are read back from the session's order list with the newest
 * last, and tickets are found by their order on the active desktop. Templates and settings are
 * removed or reset within the tests that create or change them.
 */
package com.peltalor.tools.ticket;

import static com.peltalor.tools.ticket.TicketTestSupport.*;
import static org.junit.Assert.*;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;

import javax.swing.AbstractButton;

import org.junit.BeforeClass;
import org.junit.Test;

/** More TradeTicket jobs in an EETrader session: inactive orders, resubmit, templates, settings, margin. */
public class TicketOrderJobsTest {

    /**
     * Tool and tradable are set once for the class, and each test opens its own tickets from them.
     */
    private static TicketTool tool;
    private static Tradable es;

    @BeforeClass
    public static void start() {
        TicketTestSupport.start("eetrader", TicketTool.class);
        tool = (TicketTool) ToolBarModel.getInstance().getTool(TicketTool.TOOL_NAME);
        es = es();
    }

    /**
     * Skips invisible buttons so that a hidden control with the same label is not clicked, and
     * fails the test instead of returning null when nothing matches.
     */
    static AbstractButton button(java.awt.Container root, String text) {
        for (AbstractButton b : find(root, AbstractButton.class)) {
            if (text.equals(b.getText()) && b.isVisible()) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Opens a new ticket, fills lots, the first price and the inactive flag, and presses Buy
     * through the model. It then returns the newest ES order, which is taken to be the one just
     * placed.
     */
    private static Order buy(final int lots, final com.peltalor.api.Price price, final boolean inactive) throws Exception {
        final TradeTicket ticket = (TradeTicket) activate(tool, es);
        onEdt(() -> {
            ticket.getModel().setLots(lots);
            ticket.getModel().setPrice(0, price);
            ticket.getModel().setInactive(inactive);
        });
        onEdt(() -> ticket.getModel().buy(ticket));
        return last(orders(es));
    }

    /**
     * Matches by identity against each window of the active desktop, so only a ticket bound to
     * this exact order object qualifies.
     */
    static TradeTicket ticketOf(Order order) {
        for (java.util.Iterator<?> it = com.peltalor.swingext.desktop.DesktopController.getInstance().getActiveDesktop().getWindows(); it.hasNext(); ) {
            Object w = it.next();
            if (w instanceof TradeTicket && ((TradeTicket) w).getModel().getOrder() == order) {
                return (TradeTicket) w;
            }
        }
        throw new AssertionError("no ticket for " + order);
    }

    @Test
    public void anInactiveOrderIsActivatedAndDeactivatedFromItsAmendTicket() throws Exception {
        // The order is placed five ticks below price 0 and marked inactive, so it rests without
        // trading.
        final Order order = buy(2, es.getPrice(0).addTicks(-5), true);
        assertTrue(order.getOrderInfo().isInactive());
        // Populating the launcher with the order and no selection opens its amend ticket, which
        // ticketOf then finds.
        onEdt(() -> new TicketLauncher().populate(order, null));
        final TradeTicket amend = ticketOf(order);
        onEdt(() -> button(amend.getContentPane(), TicketUtil.ACTIVATE).doClick());
        // Activate turns the order into a working one, and Deactivate on the same ticket makes it
        // inactive again.
        assertEquals(OrderInfo.WORKING, order.getOrderInfo().getOrderState());
        onEdt(() -> button(amend.getContentPane(), TicketUtil.DEACTIVATE).doClick());
        assertTrue(order.getOrderInfo().isInactive());
    }

    @Test
    public void resubmitBalanceLoadsTheUnfilledLotsAndTotalAllOfThem() throws Exception {
        // Buying the offered volume plus 3 at price 1 leaves a balance. With 10 offered, 13 lots
        // are sent, 10 can fill and 3 stay open, which is why the order must be part filled.
        final int offered = es.getPrice(1).getVolume();
        final Order order = buy(offered + 3, es.getPrice(1), false);
        assertEquals(OrderInfo.PART_FILLED, order.getOrderInfo().getOrderState());
        // The specification copies side, account, type, price and lots from the order, and the
        // remaining arguments are fixed for this test.
        final OrderSpecification spec = new OrderSpecification(order.getBuySell(), es, order.getOrderInfo().getTraderAccount(), order.getOrderType(),
                order.getOrderInfo().getPrice(), null, order.getOrderInfo().getLots(), false, 1, null, null);
        final TradeTicket ticket = (TradeTicket) activate(tool, es);
        // Resubmit balance loads only the 3 unfilled lots as a Buy, while resubmit total loads all
        // offered + 3.
        onEdt(() -> ticket.resubmitBalance(order, spec));
        assertEquals(3, ticket.getModel().getLots());
        assertEquals(com.peltalor.generalgui.ui.orders.OrderHandler.TicketMode.BUY, ticket.getModel().getTicketMode());
        onEdt(() -> ticket.resubmitTotal(order, spec));
        assertEquals(offered + 3, ticket.getModel().getLots());
    }

    /**
     * The click is queued with invokeLater because the dialog is modal and would otherwise block
     * the calling thread; showing then waits for it to appear.
     */
    private static TemplateDlg openTemplates(TradeTicket ticket) throws Exception {
        for (final AbstractButton b : find(ticket.getContentPane(), AbstractButton.class)) {
            if (TicketUtil.TEMPLATE_ENABLED_TOOLTIP.equals(b.getToolTipText())) {
                javax.swing.SwingUtilities.invokeLater(() -> b.doClick());
                return showing(TemplateDlg.class);
            }
        }
        throw new AssertionError("no template button");
    }

    @Test
    public void aTicketSavedAsATemplateBecomesAToolbarToolOpeningAPrefilledTicketAndIsRemoved() throws Exception {
        final TradeTicket ticket = (TradeTicket) activate(tool, es);
        onEdt(() -> ticket.getModel().setLots(6));
        final TemplateDlg dlg = openTemplates(ticket);
        // Types the name and sets a shortcut. It then includes only the table row whose first
        // column reads Lots, by setting column 2 true for that row and false for every other row.
        final TemplatePanel panel = find(dlg.getContentPane(), TemplatePanel.class).get(0);
        onEdt(() -> {
            find(panel, javax.swing.JTextField.class).get(0).setText("LOTS6X");
            find(panel, com.peltalor.generalgui.jwt.JWTKeystrokeEntryField.class).get(0).setKeyStroke(javax.swing.KeyStroke.getKeyStroke("ctrl shift F7"));
            for (int r = 0; r < panel.table.getRowCount(); r++) {
                panel.table.setValueAt(Boolean.valueOf("Lots".equals(panel.table.getValueAt(r, 0))), r, 2);
            }
            find(panel, javax.swing.JCheckBox.class).get(0).setSelected(true);
            button(dlg.getContentPane(), "Save").doClick();
        });
        // Save must close the dialog and register a toolbar tool under the template name, and that
        // tool's ticket must open with the saved 6 lots.
        assertFalse(dlg.isShowing());
        TemplateTicketTool templateTool = (TemplateTicketTool) ToolBarModel.getInstance().getTool("LOTS6X");
        assertNotNull(templateTool);
        assertEquals(6, ((TradeTicket) activate(templateTool, es)).getModel().getLots());

        final TemplateDlg again = openTemplates(ticket);
        onEdt(() -> {
            javax.swing.JList<?> existing = find(again.getContentPane(), javax.swing.JList.class).get(0);
            // Selects the last list entry, which is the template just added, then clicks every
            // button labelled Remove before disposing the dialog.
            existing.setSelectedIndex(TicketTemplate.getTemplateListModel().getSize() - 1);
            for (AbstractButton b : find(again.getContentPane(), AbstractButton.class)) {
                if ("Remove".equals(b.getText())) {
                    b.doClick();
                }
            }
            again.dispose();
        });
        // Removal must drop both the template and its toolbar tool.
        assertNull(TicketTemplate.getTemplate("LOTS6X"));
        assertNull(ToolBarModel.getInstance().getTool("LOTS6X"));
    }

    /** The host's toolbar button or Tools menu item of the tool, or null. */
    private static AbstractButton placed(java.awt.Container bar, String toolName) {
        // A JMenu keeps its items in its popup menu, so getMenuComponents is used for it. Any
        // other container is searched through its direct children only, matched by component name.
        for (java.awt.Component c : bar instanceof javax.swing.JMenu ? ((javax.swing.JMenu) bar).getMenuComponents() : bar.getComponents()) {
            if (toolName.equals(c.getName())) {
                return (AbstractButton) c;
            }
        }
        return null;
    }

    /** The ticket a click on the button opens (wherever the host shows it). */
    private static TradeTicket opened(AbstractButton b) throws Exception {
        // Collects every ticket in every window before and after the click. The first ticket in
        // the difference is the one the click opened, and the test fails with an index error if
        // none appeared.
        java.util.List<TradeTicket> before = new java.util.ArrayList<TradeTicket>(), after = new java.util.ArrayList<TradeTicket>();
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            before.addAll(find(w, TradeTicket.class));
        }
        onEdt(() -> b.doClick());
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            after.addAll(find(w, TradeTicket.class));
        }
        after.removeAll(before);
        return after.get(0);
    }

    /** Job (README start): a saved template is on the toolbar and in the menu at once, comes back after File > Exit and a new start, and goes on Remove. */
    @Test
    public void aSavedTemplateIsOnTheToolbarAndMenuComesBackAfterARestartAndGoesOnRemove() throws Exception {
        // The desktop that is active before the main frame is created is kept and restored in
        // finally, because the helpers here look windows up on the active desktop.
        com.peltalor.swingext.desktop.Desktop before = com.peltalor.swingext.desktop.DesktopController.getInstance().getActiveDesktop();
        onEdt(() -> EETraderMain.createMainFrame());
        try {
            final TradeTicket ticket = (TradeTicket) activate(tool, es);
            onEdt(() -> {
                // Sets type 2, account ACC2, 4 lots and price 4495.00, so every field the template
                // may store has a known value.
                ticket.getModel().setOrderType(es.getExchange().getOrderType(2));
                ticket.getModel().setSelectedAccount(com.peltalor.generalgui.ui.context.SessionContext.getSessionContext().getSession().getRefDataManager().getTraderAccount("ACC2"));
                ticket.getModel().setLots(4);
                ticket.getModel().setPrice(0, new com.peltalor.api.Price(4495.00, 0, es));
            });
            final TemplateDlg dlg = openTemplates(ticket);
            final TemplatePanel panel = find(dlg.getContentPane(), TemplatePanel.class).get(0);
            onEdt(() -> {
                find(panel, javax.swing.JTextField.class).get(0).setText("ESL4");
                find(panel, com.peltalor.generalgui.jwt.JWTKeystrokeEntryField.class).get(0).setKeyStroke(javax.swing.KeyStroke.getKeyStroke("ctrl F11"));
                // Includes every table row and ticks both checkboxes; the template tool is then
                // looked for in both the Tools menu and the toolbar.
                for (int r = 0; r < panel.table.getRowCount(); r++) {
                    panel.table.setValueAt(Boolean.TRUE, r, 2);
                }
                find(panel, javax.swing.JCheckBox.class).get(0).setSelected(true);
                find(panel, javax.swing.JCheckBox.class).get(1).setSelected(true);
                button(dlg.getContentPane(), "Save").doClick();
            });
            assertNotNull(placed(EETraderMain.getToolsMenu(), "ESL4"));
            // Clicking the toolbar button opens the prefilled ticket. Buying from it must send
            // exactly 4 lots at 4495.0 for ACC2, as the concatenated string shows.
            final TradeTicket prefilled = opened(placed(EETraderMain.getToolBar(), "ESL4"));
            onEdt(() -> prefilled.getModel().buy(prefilled));
            Order order = last(orders(es));
            assertEquals("Buy 4 @4495.0 ACC2", order.getBuySell() + " " + order.getOrderInfo().getLots() + " @" + order.getOrderInfo().getPrice().getPrice()
                    + " " + order.getOrderInfo().getTraderAccount().getName());

            // File > Exit stores the template's tool; Remove takes it away; a new start makes it again
            EETraderMain.saveToolStates();
            // The stored tool list is read before Remove, so registering it again afterwards acts
            // like a new start and must bring the template tool back on the toolbar and menu.
            java.util.List<String> stored = EETraderMain.readAddedTools();
            onEdt(() -> TicketTemplate.remove(TicketTemplate.getTemplate("ESL4")));
            assertNull(placed(EETraderMain.getToolBar(), "ESL4"));
            assertNull(placed(EETraderMain.getToolsMenu(), "ESL4"));
            onEdt(() -> EETraderMain.registerTools(stored));
            assertNotNull(placed(EETraderMain.getToolBar(), "ESL4"));
            // The ticket opened from the restored menu item must still carry the lots, price and
            // account from the template.
            TradeTicketModel again = opened(placed(EETraderMain.getToolsMenu(), "ESL4")).getModel();
            assertEquals("4 @4495.0 ACC2", again.getLots() + " @" + again.getPrice(0).getPrice() + " " + again.getSelectedAccount().getName());
            // Removes the template again so it does not reach later tests.
            onEdt(() -> TicketTemplate.remove(TicketTemplate.getTemplate("ESL4")));
        } finally {
            com.peltalor.swingext.desktop.DesktopController.getInstance().setActiveDesktop(before);
        }
    }

    @Test
    public void theGeneralSettingsScreenCommitsItsValuesAndTheyComeBackFromTheSavedState() throws Exception {
        // The first settings screen is expected to be the one named General.
        final com.peltalor.generalgui.ui.settings.SettingsScreen general = tool.getSettingsScreens().get(0);
        assertEquals("General", general.getName());
        onEdt(() -> {
            general.load();
            // load fills the screen from the current values, the checkbox is ticked, and commit
            // writes it to the static ticket model.
            button(general, TicketUtil.ENTER_KEY_PLACES_ORDER).setSelected(true);
            general.commit();
        });
        assertTrue(StaticTicketModel.getInstance().isTradeOnEnterKey());
        com.peltalor.eetrader.EETraderMain.saveToolStates();
        // Clearing the in-memory flag and then reloading from the saved tool node proves that the
        // true value came from the saved state and not from memory.
        StaticTicketModel.getInstance().setTradeOnEnterKey(false);
        tool.loadState(com.peltalor.eetrader.EETraderMain.toolNode(TicketTool.TOOL_NAME));
        assertTrue(StaticTicketModel.getInstance().isTradeOnEnterKey());
        // Puts the flag back to false and saves again, so the stored state does not carry it into
        // later starts.
        StaticTicketModel.getInstance().setTradeOnEnterKey(false);
        com.peltalor.eetrader.EETraderMain.saveToolStates();
    }

    /** Each panel of the General settings screen has a cell of its own. */
    @Test
    public void theGeneralSettingsPanelsEachHaveTheirOwnCell() throws Exception {
        final com.peltalor.generalgui.ui.settings.SettingsScreen general = tool.getSettingsScreens().get(0);
        // Takes the first panel inside the screen that uses GridBagLayout; the test fails if there
        // is none.
        javax.swing.JPanel grid = find(general, javax.swing.JPanel.class).stream().filter(p -> p.getLayout() instanceof java.awt.GridBagLayout).findFirst().get();
        java.util.Set<String> cells = new java.util.HashSet<String>();
        for (java.awt.Component c : grid.getComponents()) {
            java.awt.GridBagConstraints at = ((java.awt.GridBagLayout) grid.getLayout()).getConstraints(c);
            // Set.add returns false for a repeat. If two components both sit at gridx 0, gridy 1,
            // they give the same key 0,1, and the second fails with its class name in the message.
            assertTrue(c.getClass().getSimpleName() + " shares " + at.gridx + "," + at.gridy, cells.add(at.gridx + "," + at.gridy));
        }
    }

    /** A template panel filled in with the name and shortcut, the first value included, on the toolbar. */
    private static TemplatePanel templatePanel(TradeTicketModel model, final String name, final String key) throws Exception {
        // The panel is built directly on the model without a dialog, and its commit returns
        // whether the template was saved.
        final TemplatePanel panel = new TemplatePanel(model);
        onEdt(() -> {
            find(panel, javax.swing.JTextField.class).get(0).setText(name);
            find(panel, com.peltalor.generalgui.jwt.JWTKeystrokeEntryField.class).get(0).setKeyStroke(javax.swing.KeyStroke.getKeyStroke(key));
            // Only row 0 of the table is included, and the first checkbox is ticked.
            panel.table.setValueAt(Boolean.TRUE, 0, 2);
            find(panel, javax.swing.JCheckBox.class).get(0).setSelected(true);
        });
        return panel;
    }

    /** Closing the "override existing?" question without an answer keeps the template and its tool. */
    @Test
    public void closingTheOverrideQuestionKeepsTheExistingTemplate() throws Exception {
        final TradeTicketModel model = ((TradeTicket) activate(tool, es)).getModel();
        final TemplatePanel first = templatePanel(model, "KEEP1", "ctrl shift F8");
        // Both panels use the name KEEP1 with different shortcuts, so committing the second raises
        // the override question.
        final TemplatePanel second = templatePanel(model, "KEEP1", "ctrl shift F9");
        final java.util.concurrent.atomic.AtomicBoolean saved = new java.util.concurrent.atomic.AtomicBoolean();
        try {
            onEdt(() -> saved.set(first.commit()));
            assertTrue(saved.get());
            com.peltalor.eetrader.ui.toolbar.Tool existing = ToolBarModel.getInstance().getTool("KEEP1");
            // A null answer closes the question without choosing an option. The second commit must
            // then report false and leave the tool object from the first commit in place.
            java.util.concurrent.atomic.AtomicReference<String> question = answerNextDialog(null);
            onEdt(() -> saved.set(second.commit()));
            assertTrue(question.get(), question.get().contains("override"));
            assertFalse(saved.get());
            assertSame(existing, ToolBarModel.getInstance().getTool("KEEP1"));
        } finally {
            // The template is removed whatever the outcome, so KEEP1 does not linger.
            onEdt(() -> TicketTemplate.remove(TicketTemplate.getTemplate("KEEP1")));
        }
    }

    @Test
    public void aTemplateNameOfSevenLettersIsRefusedWithAMessage() throws Exception {
        final TemplatePanel panel = new TemplatePanel(((TradeTicket) activate(tool, es)).getModel());
        final java.util.concurrent.atomic.AtomicBoolean saved = new java.util.concurrent.atomic.AtomicBoolean(true);
        // The refusal message is dismissed with OK and its text is captured.
        java.util.concurrent.atomic.AtomicReference<String> message = answerNextDialog(javax.swing.JOptionPane.OK_OPTION);
        onEdt(() -> {
            // Seven characters is one more than the six the message allows, so the name must be
            // refused and no tool registered.
            find(panel, javax.swing.JTextField.class).get(0).setText("SEVEN77");
            saved.set(panel.commit());
        });
        assertFalse(saved.get());
        assertTrue(message.get(), message.get().contains("1 to 6 letters"));
        assertNull(ToolBarModel.getInstance().getTool("SEVEN77"));
    }
}
