package com.peltalor.tools.ticket;

import static com.peltalor.tools.ticket.TicketTestSupport.*;
import static org.junit.Assert.*;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;

import javax.swing.AbstractButton;

import org.junit.BeforeClass;
import org.junit.Test;

/** More TradeTicket jobs in an EETrader session: inactive orders, resubmit, templates, settings, margin. */
public class TicketOrderJobsTest {

    private static TicketTool tool;
    private static Tradable es;

    @BeforeClass
    public static void start() {
        TicketTestSupport.start("eetrader", TicketTool.class);
        tool = (TicketTool) ToolBarModel.getInstance().getTool(TicketTool.TOOL_NAME);
        es = es();
    }

    static AbstractButton button(java.awt.Container root, String text) {
        for (AbstractButton b : find(root, AbstractButton.class)) {
            if (text.equals(b.getText()) && b.isVisible()) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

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
        final Order order = buy(2, es.getPrice(0).addTicks(-5), true);
        assertTrue(order.getOrderInfo().isInactive());
        onEdt(() -> new TicketLauncher().populate(order, null));
        final TradeTicket amend = ticketOf(order);
        onEdt(() -> button(amend.getContentPane(), TicketUtil.ACTIVATE).doClick());
        assertEquals(OrderInfo.WORKING, order.getOrderInfo().getOrderState());
        onEdt(() -> button(amend.getContentPane(), TicketUtil.DEACTIVATE).doClick());
        assertTrue(order.getOrderInfo().isInactive());
    }

    @Test
    public void resubmitBalanceLoadsTheUnfilledLotsAndTotalAllOfThem() throws Exception {
        final int offered = es.getPrice(1).getVolume();
        final Order order = buy(offered + 3, es.getPrice(1), false);
        assertEquals(OrderInfo.PART_FILLED, order.getOrderInfo().getOrderState());
        final OrderSpecification spec = new OrderSpecification(order.getBuySell(), es, order.getOrderInfo().getTraderAccount(), order.getOrderType(),
                order.getOrderInfo().getPrice(), null, order.getOrderInfo().getLots(), false, 1, null, null);
        final TradeTicket ticket = (TradeTicket) activate(tool, es);
        onEdt(() -> ticket.resubmitBalance(order, spec));
        assertEquals(3, ticket.getModel().getLots());
        assertEquals(com.peltalor.generalgui.ui.orders.OrderHandler.TicketMode.BUY, ticket.getModel().getTicketMode());
        onEdt(() -> ticket.resubmitTotal(order, spec));
        assertEquals(offered + 3, ticket.getModel().getLots());
    }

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
        assertFalse(dlg.isShowing());
        TemplateTicketTool templateTool = (TemplateTicketTool) ToolBarModel.getInstance().getTool("LOTS6X");
        assertNotNull(templateTool);
        assertEquals(6, ((TradeTicket) activate(templateTool, es)).getModel().getLots());

        final TemplateDlg again = openTemplates(ticket);
        onEdt(() -> {
            javax.swing.JList<?> existing = find(again.getContentPane(), javax.swing.JList.class).get(0);
            existing.setSelectedIndex(TicketTemplate.getTemplateListModel().getSize() - 1);
            for (AbstractButton b : find(again.getContentPane(), AbstractButton.class)) {
                if ("Remove".equals(b.getText())) {
                    b.doClick();
                }
            }
            again.dispose();
        });
        assertNull(TicketTemplate.getTemplate("LOTS6X"));
        assertNull(ToolBarModel.getInstance().getTool("LOTS6X"));
    }

    @Test
    public void theGeneralSettingsScreenCommitsItsValuesAndTheyComeBackFromTheSavedState() throws Exception {
        final com.peltalor.generalgui.ui.settings.SettingsScreen general = tool.getSettingsScreens().get(0);
        assertEquals("General", general.getName());
        onEdt(() -> {
            general.load();
            button(general, TicketUtil.ENTER_KEY_PLACES_ORDER).setSelected(true);
            general.commit();
        });
        assertTrue(StaticTicketModel.getInstance().isTradeOnEnterKey());
        com.peltalor.eetrader.EETraderMain.saveToolStates();
        StaticTicketModel.getInstance().setTradeOnEnterKey(false);
        tool.loadState(com.peltalor.eetrader.EETraderMain.toolNode(TicketTool.TOOL_NAME));
        assertTrue(StaticTicketModel.getInstance().isTradeOnEnterKey());
        StaticTicketModel.getInstance().setTradeOnEnterKey(false);
        com.peltalor.eetrader.EETraderMain.saveToolStates();
    }

    @Test
    public void aTemplateNameOfSevenLettersIsRefusedWithAMessage() throws Exception {
        final TemplatePanel panel = new TemplatePanel(((TradeTicket) activate(tool, es)).getModel());
        final java.util.concurrent.atomic.AtomicBoolean saved = new java.util.concurrent.atomic.AtomicBoolean(true);
        java.util.concurrent.atomic.AtomicReference<String> message = answerNextDialog(javax.swing.JOptionPane.OK_OPTION);
        onEdt(() -> {
            find(panel, javax.swing.JTextField.class).get(0).setText("SEVEN77");
            saved.set(panel.commit());
        });
        assertFalse(saved.get());
        assertTrue(message.get(), message.get().contains("1 to 6 letters"));
        assertNull(ToolBarModel.getInstance().getTool("SEVEN77"));
    }
}
