/*
 * Tests the Messages tool as the host runs it, with one session and one tool started once for
 * every test. Each test activates the same shared window, posts messages through MessagePoster or
 * by placing orders, and calls flush before reading rows from the grid's JTable. The tests also
 * share the global MessageHandler list and MessagePoster's message-bar flags. For that reason one
 * test clears the messages when it ends, and the others set the fills flag back to true after they
 * change it. Helpers walk the Swing component tree to find the FilterGrid and find the "Message"
 * column by its header text.
 */
package com.peltalor.tools.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.filteredgrid.GridListFilter;
import com.peltalor.swingext.guigrid.FilterGrid;
import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;

public class MessageToolTest {

    private static Session session;
    private static MessageTool tool;

    @BeforeClass
    public static void start() {
        session = EETraderMain.startSession();
        // The window subscribes the exchanges when it is built, by whichever test comes first.
        GUISettings.getContractSettings().setBroadcastMessage(session.getRefDataManager().getExchange("CME"), true);
        // ICE is turned off so the first test can check that CME is subscribed and ICE is not.
        GUISettings.getContractSettings().setBroadcastMessage(session.getRefDataManager().getExchange("ICE"), false);
        EETraderMain.registerTools(Collections.singletonList(MessageTool.class.getName()));
        // The registered tool is looked up by its toolbar name, so the cast fails if another tool
        // is registered under that name.
        tool = (MessageTool) ToolBarModel.getInstance().getTool(MessageTool.TOOLNAME);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> all(Component c, Class<T> type, List<T> out) {
        if (type.isInstance(c)) {
            out.add((T) c);
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                all(k, type, out);
            }
        }
        return out;
    }

    private static FilterGrid grid() {
        // Takes the first FilterGrid found under the shared window, so it throws
        // IndexOutOfBoundsException if the window has not been built yet.
        return all(MessageTool.theWindow, FilterGrid.class, new ArrayList<FilterGrid>()).get(0);
    }

    /**
     * Finds the column by its header text instead of a fixed index and returns a view index, which
     * is what JTable.getValueAt expects. The message in the AssertionError gives the column count
     * and the first header to help find a layout mismatch.
     */
    private static int textColumn(JTable t) {
        for (int c = 0; c < t.getColumnCount(); c++) {
            if ("Message".equals(t.getColumnModel().getColumn(c).getHeaderValue())) {
                return c;
            }
        }
        throw new AssertionError("no Message column: " + t.getColumnCount() + " " + (t.getColumnCount() > 0 ? t.getColumnModel().getColumn(0).getHeaderValue() : ""));
    }

    private static void flush() throws Exception {
        Thread.sleep(600); // the model's timer
        // Runs after the sleep so that an empty runnable waits for every event queued before it,
        // including the updates the timer has just posted.
        EventQueue.invokeAndWait(() -> { });
    }

    /** Messages lists the posted messages (newest flashing), is reused, subscribes exchanges per the settings. */
    @Test
    public void opensWithThePostedMessagesAndSubscribesExchanges() throws Exception {
        Exchange cme = session.getRefDataManager().getExchange("CME");
        Exchange ice = session.getRefDataManager().getExchange("ICE");
        MessagePoster.alert("Order 7 rejected", "Order", 1);
        // Posted last, so it becomes the newest row, and it is kept to check flashing.
        Message fill = MessagePoster.info("Filled 2 @ 70.00", "Fill", 1);

        MessagesWindow w = (MessagesWindow) EETraderMain.activateTool(tool);
        // Activating the tool again must return the window the host created, not a new one.
        assertSame(w, tool.activate((com.peltalor.generalgui.ui.shared.TradingContext) null));
        flush();
        JTable table = grid().getGrid().getTable();
        int n = table.getRowCount();
        // Messages left by earlier tests may already be listed, so the test only needs at least
        // the two posted here and checks them as the last two rows in the order they were posted.
        assertTrue(n >= 2);
        assertEquals("Filled 2 @ 70.00", table.getValueAt(n - 1, textColumn(table)));
        assertEquals("Order 7 rejected", table.getValueAt(n - 2, textColumn(table)));
        assertTrue(((MessageTableModel) grid().getModel()).shouldFlash(fill));
        assertTrue(cme.isSubscribed());
        assertFalse(ice.isSubscribed());
    }

    /** Buys 1 lot on the event thread, as a window does; with cancel true the order is cancelled at once. */
    private static Order buy(Tradable t, Price price, boolean cancel) throws Exception {
        // A one-element array carries the order out of the lambda.
        Order[] o = new Order[1];
        EventQueue.invokeAndWait(() -> {
            try {
                o[0] = session.getOrderManager().placeOrder(new OrderSpecification(BuySell.BUY, t,
                        session.getRefDataManager().getTraderAccount("ACC1"), t.getExchange().getOrderType(2), price, null, 1, false, -1, null, null));
                if (cancel) {
                    // The cancel runs in the same event-thread runnable, right after the order is
                    // placed.
                    session.getOrderManager().cancel(o[0]);
                }
            } catch (Exception e) {
                // invokeAndWait cannot pass on checked exceptions from the runnable, so they are
                // wrapped here. invokeAndWait rethrows them as InvocationTargetException.
                throw new RuntimeException(e);
            }
        });
        flush();
        return o[0];
    }

    /** The host posts orders, fills and cancels to Messages; the message bar shows fills only when set. */
    @Test
    public void listsOrdersFillsAndCancelsAndTheBarShowsFillsOnlyWhenSet() throws Exception {
        JLabel[] bar = new JLabel[1];
        // The message bar is the component in the SOUTH region of the main frame's BorderLayout
        // content pane.
        EventQueue.invokeAndWait(() -> bar[0] = (JLabel) ((BorderLayout) EETraderMain.createMainFrame().getContentPane().getLayout())
                .getLayoutComponent(BorderLayout.SOUTH));
        tool.activate((com.peltalor.generalgui.ui.shared.TradingContext) null);
        // Picks the first tradable whose code is ES followed by one capital letter and two digits.
        Tradable es = session.getRefDataManager().getTradableList().stream().filter(t -> t.getCode().matches("ES[A-Z][0-9]{2}")).findFirst().get();
        // With fills hidden, the bar's last text must be the placement of order a, even though a
        // also fills.
        MessagePoster.setFillsShownInMessageBar(false);
        Order a = buy(es, es.getPrice(1), false);
        assertTrue(bar[0].getText(), bar[0].getText().contains("Order " + a + " placed"));
        MessagePoster.setFillsShownInMessageBar(true);
        Order b = buy(es, es.getPrice(1), false);
        assertTrue(bar[0].getText(), bar[0].getText().contains("Order " + b + " filled"));
        // Priced eight ticks off getPrice(0) and cancelled at once, so its rows include a cancel
        // message.
        Order c = buy(es, es.getPrice(0).addTicks(-8), true);
        JTable table = grid().getGrid().getTable();
        List<String> texts = new ArrayList<String>();
        for (int r = 0; r < table.getRowCount(); r++) {
            // Everything from the first colon on is removed, so a row such as "Order 12 filled: 1
            // @ 70.00" becomes "Order 12 filled".
            texts.add(String.valueOf(table.getValueAt(r, textColumn(table))).replaceAll(":.*", ""));
        }
        // containsAll ignores row order and any other rows.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Order " + a + " placed", "Order " + a + " filled", "Order " + c + " cancelled")));
        MessageHandler.getMessageHandler().clear(); // the other tests count the rows they post
    }

    /** A column filter narrows the rows, rows past the filtered list read as empty, clear restores. */
    @Test
    public void filtersAColumnAndClearsTheFilters() throws Exception {
        tool.activate((com.peltalor.generalgui.ui.shared.TradingContext) null);
        // ZZTOP gives the filter a token that no other message holds.
        MessagePoster.warn("Price alarm ZZTOP reached", "Alarm", 1);
        flush();
        FilterGrid grid = grid();
        MessageTableModel model = (MessageTableModel) grid.getModel();
        int all = grid.getGrid().getTable().getRowCount();
        // The text filter is taken from the column definition at fixed index 3.
        TextFilter text = (TextFilter) grid.getGrid().getGridDefinition().getColumnDefinitions()[3].getColActionFilterFactory();
        // The lower-case "zztop" must match the upper-case text, so this checks that the filter
        // ignores case.
        text.setFilterText(model, "zztop");
        flush();
        assertEquals(1, grid.getGrid().getTable().getRowCount());
        assertEquals("Price alarm ZZTOP reached", model.getValueAt(0, MessageTableModel.TEXT_COLUMN_INDEX));
        // Reading a model row past the end of the filtered list returns null instead of throwing.
        assertNull(model.getValueAt(1, MessageTableModel.TEXT_COLUMN_INDEX));

        // The clear action is called with a null event.
        GridListFilter.find(model).getClearFilterAction().actionPerformed(null);
        flush();
        assertEquals(all, grid.getGrid().getTable().getRowCount());
    }

    /** The toolbar can be hidden and the window's toolbar and filter-row state is saved and loaded. */
    @Test
    public void togglesToolbarAndSavesItsState() throws Exception {
        MessagesWindow w = (MessagesWindow) tool.activate((com.peltalor.generalgui.ui.shared.TradingContext) null);
        // The states are set, saved, flipped and then loaded, so the asserts prove that loading
        // overrides the flipped values.
        w.setToolbarVisible(false);
        w.setFilterVisible(true);
        Preferences node = EETraderMain.toolNode("MessageTest");
        w.saveContent(node);
        w.setToolbarVisible(true);
        w.setFilterVisible(false);
        w.loadContent(node);
        assertFalse(w.isToolBarVisiable());
        assertTrue(w.isFilterVisiable());
        // The window is shared, so the toolbar is shown again for the tests that follow.
        w.setToolbarVisible(true);
        node.removeNode();
    }

    /** The "General" settings screen sets which events reach the message bar, and the tool saves them. */
    @Test
    public void settingsChooseTheMessageBarEventsAndAreSaved() throws Exception {
        MessageSettingsScreen screen = (MessageSettingsScreen) tool.getSettingsScreens().get(0);
        assertEquals("General", screen.getName());
        // init is called only when the screen has no panels yet, so a screen already built is not
        // built twice.
        if (screen.getPanels().isEmpty()) {
            screen.init();
        }
        // The flag is set to true before load, so the checkbox must come up selected.
        MessagePoster.setFillsShownInMessageBar(true);
        screen.load();
        for (JCheckBox box : all(screen, JCheckBox.class, new ArrayList<JCheckBox>())) {
            if (box.getText().equals("Show fill messages")) {
                assertTrue(box.isSelected());
                box.setSelected(false);
            }
        }
        // commit writes the checkbox back to MessagePoster, and only the fills flag changes.
        screen.commit();
        assertFalse(MessagePoster.isFillsShownInMessageBar());
        assertTrue(MessagePoster.isOrdersShownInMessageBar());

        Preferences node = EETraderMain.toolNode("MessageSettingsTest");
        tool.saveState(node);
        MessagePoster.setFillsShownInMessageBar(true);
        // Loading the saved state must bring back false, overriding the true set just above.
        tool.loadState(node);
        assertFalse(MessagePoster.isFillsShownInMessageBar());
        // Set back to true for the other tests, which share the flag.
        MessagePoster.setFillsShownInMessageBar(true);
        node.removeNode();
    }
}
