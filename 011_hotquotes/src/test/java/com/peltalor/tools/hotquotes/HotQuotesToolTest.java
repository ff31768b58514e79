/*
 * Drives the Hot Quotes board through the tool as the host registers it, and checks what the grid
 * shows and what clicks on its cells do to orders and positions. Each test opens a frame on
 * futures picked by commodity code and position, then reads the grid's table model by the column
 * constants of DefaultTradableTableModel. Clicks go through the support class, which maps model
 * cells to view cells, sends mouse events and waits on the event queue. Several tests change
 * shared singletons (trade initiators, the amend action, tool state, the static tool name), and
 * the bid-click and name tests put theirs back in finally blocks.
 */
package com.peltalor.tools.hotquotes;

import static com.peltalor.tools.hotquotes.HotQuotesTestSupport.*;
import static com.peltalor.tools.hotquotes.model.DefaultTradableTableModel.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.table.TableModel;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.generalgui.ui.orders.AmendAction;
import com.peltalor.generalgui.ui.orders.AmendActionProvider;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.tools.hotquotes.tradeinitiators.HQLeftClickBidPriceTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQLeftClickOfferPriceTradeInitiator;

public class HotQuotesToolTest {

    /**
     * The frame's current panel holds the grid the tests read and click; the cast fails the test
     * if that grid is not a HotQuotesGrid.
     */
    private static HotQuotesGrid grid(HotQuotesFrame f) {
        return (HotQuotesGrid) f.getCurrentPanel().getCurrentGrid();
    }

    private static TraderAccount account(String name) {
        return session().getRefDataManager().getTraderAccount(name);
    }

    /**
     * Places a priced order straight through the session's order manager, outside any Hot Quotes
     * window, then flushes the event queue so listeners have seen it before the order is returned.
     */
    private static Order placeLimit(BuySell side, Tradable t, TraderAccount a, double price, int lots) throws Exception {
        OrderSpecification spec = new OrderSpecification(side, t, a, t.getExchange().getOrderType(2),
                new Price(price, 0, t), null, lots, false, -1, null, "T");
        Order o = session().getOrderManager().placeOrder(spec);
        flush();
        return o;
    }

    @Test
    public void opensOneAndTwoLineBoardOnTheTradablesGiven() throws Exception {
        // future("ES", 0) is the first tradable in the reference list whose code is ES plus a
        // month letter and two digits; future("SOJ", 1) is the second such SOJ future.
        Tradable es = future("ES", 0);
        HotQuotesFrame f = open(es, future("SOJ", 1));
        TableModel m = grid(f).getModel();
        assertEquals(2, grid(f).getRowCount());
        assertEquals(es.getFullDisplayName(), m.getValueAt(0, TRADABLE_NAME));
        // Price cells carry both a price and a volume: the best bid in the session data is 4499.75
        // for 10 lots.
        Price bid = (Price) m.getValueAt(0, BID_PRICE);
        assertEquals(4499.75, bid.getPrice(), 1e-9);
        assertEquals(10, bid.getVolume());
        assertEquals(4500.25, ((Price) m.getValueAt(0, OFFER_PRICE)).getPrice(), 1e-9);
        assertEquals(4500.00, ((Price) m.getValueAt(0, LAST_TRADED_PRICE)).getPrice(), 1e-9);

        // Two-line mode gives each tradable two grid rows, so the two tradables fill 4 rows.
        f.getCurrentPanel().setTwoLineMode(true);
        assertEquals(4, f.getCurrentPanel().getCurrentGrid().getRowCount());
    }

    @Test
    public void clickOnOfferPriceBuysAndShowsTheNetPosition() throws Exception {
        // With DIRECT_TRADE the left click on the offer places the buy itself, with the lots and
        // account set on the window's order handler.
        HQLeftClickOfferPriceTradeInitiator.INSTANCE.setTradeActionCreator(TradeActionCreator.DIRECT_TRADE);
        Tradable cl = future("CL", 0);
        HotQuotesFrame f = open(cl);
        OrderHandler h = f.getOrderHandler();
        h.setSelectedAccount(account("ACC2"));
        h.setLots(2);

        click(grid(f), 0, OFFER_PRICE, false);
        flush();

        assertEquals(2, cl.getTraderPosition(account("ACC2")).getBoughtLots());
        assertEquals("+2", grid(f).getModel().getValueAt(0, NET_POSITION));
    }

    /** The lots and account chosen in the window go into the order of a bid click. */
    @Test
    public void bidClickSellsTheLotsOnTheAccountChosenInTheWindow() throws Exception {
        HQLeftClickBidPriceTradeInitiator.INSTANCE.setTradeActionCreator(TradeActionCreator.DIRECT_TRADE);
        // The bid initiator is a static INSTANCE shared by every board, so its defaults are
        // restored even when an assertion fails.
        try {
            Tradable es = future("ES", 4);
            HotQuotesFrame f = open(es);
            // Sets the lots and account through the window's own spinner and account widget
            // instead of the order handler, so the test follows the path from those widgets into
            // the order.
            find(f, MagnifyingLotsSpinner.class).setValue(3);
            find(f, AccountSelectionWidget.class).setSelectedItem(account("ACC4"));
            click(grid(f), 0, BID_PRICE, false);
            flush();
            assertEquals(3, es.getTraderPosition(account("ACC4")).getSoldLots());
        } finally {
            HQLeftClickBidPriceTradeInitiator.INSTANCE.restoreDefaults();
        }
    }

    @Test
    public void workingOrderCellsCancelOnLeftClickAndAmendOnRightClick() throws Exception {
        Tradable es = future("ES", 1);
        TraderAccount acc = account("ACC3");
        // Both orders exist before the window opens, so the board must pick up working orders that
        // were already in the session.
        Order buy = placeLimit(BuySell.BUY, es, acc, 4500.00, 3);
        Order sell = placeLimit(BuySell.SELL, es, acc, 4530.00, 4);
        final Order[] amended = new Order[1];
        // Replaces the shared amend action with one that only records the order it is handed, so
        // the right click can be checked without an amend window.
        AmendActionProvider.setAmendAction(new AmendAction() {
            public void populate(Order order, Component parent) {
                amended[0] = order;
            }

            public void activate(Desktop desktop) {
            }
        });
        HotQuotesFrame f = open(es);
        f.getOrderHandler().setSelectedAccount(acc);
        HotQuotesGrid g = grid(f);
        g.setColumnVisible(WORKING_BUY_ORDERS, true);
        g.setColumnVisible(WORKING_SELL_ORDERS, true);
        assertSame(buy, g.getModel().getValueAt(0, WORKING_BUY_ORDERS));
        assertSame(sell, g.getModel().getValueAt(0, WORKING_SELL_ORDERS));

        // A right click on a working order amends it: the sell order reaches populate and is still
        // working afterwards.
        click(g, 0, WORKING_SELL_ORDERS, true);
        assertSame(sell, amended[0]);
        assertEquals(OrderInfo.WORKING, sell.getOrderInfo().getOrderState());

        // A left click cancels the working buy; once it is cancelled its cell holds no order.
        click(g, 0, WORKING_BUY_ORDERS, false);
        flush();
        assertEquals(OrderInfo.CANCELLED, buy.getOrderInfo().getOrderState());
        assertNull(g.getModel().getValueAt(0, WORKING_BUY_ORDERS));
    }

    /** The indicative offer volume column shows the offer volume, not the bid volume. */
    @Test
    public void indicativeOfferVolumeColumnShowsTheOfferVolume() throws Exception {
        // The column is looked up by its full name from the resource bundle, not by index; the
        // loop keeps the model index of the last matching column, and -1 stays when none matches.
        String offerVolume = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources").getString("TradableIndicativeOfferVolumeFullName");
        int modelColumn = -1;
        for (com.peltalor.swingext.grid.ExtendedTableColumn c : grid(open(future("ES", 0))).getColumns()) {
            if (offerVolume.equals(c.getColumnDefinition().getFullColumnName())) {
                modelColumn = c.getModelIndex();
            }
        }
        assertEquals(INDICATIVE_OFFER_VOLUME, modelColumn);
    }

    @Test
    public void orderDepthToggleShowsOnlyForMatbaAndGivesFirmIds() throws Exception {
        // The order-depth toggle is found by its tooltip text from the component resource bundle.
        String tip = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources").getString("tt_nonaggregated_orders");
        assertFalse(aggregateButton(open(future("ES", 2)), tip).isVisible());

        HotQuotesFrame f = open(future("SOJ", 0));
        JToggleButton button = aggregateButton(f, tip);
        assertTrue(button.isVisible());
        // Clicking the toggle takes the panel out of aggregate mode, after which the model has
        // columns for the firm of the best bid and offer.
        button.doClick();
        HotQuotesPanel p = (HotQuotesPanel) f.getCurrentPanel();
        assertFalse(p.isAggregate());
        TableModel m = grid(f).getModel();
        // The columns named for the bid and the offer firm show the firm of the best bid and offer.
        assertEquals("F01", m.getValueAt(0, m.getColumnCount() > 0 ? findColumn(m, BID_FIRM_ID_COLUMN_NAME) : -1));
        assertEquals("F03", m.getValueAt(0, findColumn(m, OFFER_FIRM_ID_COLUMN_NAME)));
    }

    private static int findColumn(TableModel m, String name) {
        for (int c = 0; c < m.getColumnCount(); c++) {
            if (name.equals(m.getColumnName(c))) {
                return c;
            }
        }
        return -1;
    }

    private static JToggleButton aggregateButton(HotQuotesFrame f, String tip) {
        return findToggle(f.getCurrentPanel(), tip);
    }

    /**
     * Depth-first search like find in the support class, but matching a toggle button by its
     * tooltip; returns null when none matches.
     */
    private static JToggleButton findToggle(java.awt.Container c, String tip) {
        for (Component child : c.getComponents()) {
            if (child instanceof JToggleButton && tip.equals(((JToggleButton) child).getToolTipText())) {
                return (JToggleButton) child;
            }
            if (child instanceof java.awt.Container) {
                JToggleButton b = findToggle((java.awt.Container) child, tip);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void settingsScreenSetsDomDepthAndTheToolKeepsItInItsState() throws Exception {
        HotQuotesTool tool = startTool();
        // Takes the third settings screen and builds its panels only when it has none, since
        // startTool can return a tool whose screens were already set up by an earlier test.
        HQSettings screen = (HQSettings) tool.getSettingsScreens().get(2);
        if (screen.getPanels().isEmpty()) {
            screen.init();
        }
        screen.load();
        find(screen, JSpinner.class).setValue(7);
        // commit writes the spinner's value into the tool; the depth is read back from the tool,
        // not the screen.
        screen.commit();
        assertEquals(7, tool.getDomDepth());

        HotQuotesFrame f = open(future("ES", 3));
        // Clicking the tradable name opens its depth rows: one tradable row plus 7 depth rows
        // gives 8.
        click(grid(f), 0, TRADABLE_NAME, false);
        assertEquals(1 + 7, grid(f).getRowCount());

        // Round trip through the tool's preferences node: 7 is saved, overwritten with 2, and
        // loadState must bring 7 back.
        Preferences node = EETraderMain.toolNode(tool.getToolName());
        tool.saveState(node);
        tool.setDomDepth(2);
        tool.loadState(node);
        assertEquals(7, tool.getDomDepth());
        tool.setDomDepth(5);
    }

    @Test
    public void jtraderNameGetsJtOnceHoweverManyToolsAreMade() {
        // NAME is a static field that the tool adjusts when session.kind is jtrader; building two
        // tools checks the suffix is added once, giving HotQuotesJT rather than HotQuotesJTJT.
        String kind = System.getProperty("session.kind");
        System.setProperty("session.kind", "jtrader");
        try {
            new HotQuotesTool();
            new HotQuotesTool();
            assertEquals("HotQuotesJT", HotQuotesTool.NAME);
        } finally {
            // Puts back the property and the static NAME so later tests find the tool under
            // HotQuotes again.
            if (kind == null) {
                System.clearProperty("session.kind");
            } else {
                System.setProperty("session.kind", kind);
            }
            HotQuotesTool.NAME = "HotQuotes";
        }
    }
}
