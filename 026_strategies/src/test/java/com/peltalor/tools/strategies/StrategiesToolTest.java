/*
 * Runs the strategies tool through the host's own startup. startTool starts a session only when
 * SessionContext has none, registers StrategiesTool and fetches it from the toolbar model. open
 * activates the tool with a TradingContext and then flushes the event queue, so the frame and grid
 * are built before any assertion runs. Tests read the grid's table model, simulate cell clicks and
 * popup items, and change tool settings. Global settings they change are reset before the test
 * ends.
 */
package com.peltalor.tools.strategies;

import static com.peltalor.tools.strategies.model.DefaultTradableTableModel.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.table.TableModel;

import org.junit.Test;

import com.peltalor.api.Commodity;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.contracttable.ContractTableGrid;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.tools.strategies.tradeinitiators.StrategiesLeftClickBidPriceTradeInitiator;

public class StrategiesToolTest {

    /**
     * Localised UI strings, so menu items and checkboxes are matched by their displayed text
     * rather than by position.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    static StrategiesTool startTool() {
        // A session is started only once; later calls reuse the one already in the context.
        if (SessionContext.getSessionContext().getSession() == null) {
            EETraderMain.startSession();
        }
        EETraderMain.registerTools(Collections.singletonList(StrategiesTool.class.getName()));
        return (StrategiesTool) ToolBarModel.getInstance().getTool(StrategiesTool.NAME);
    }

    static Session session() {
        return SessionContext.getSessionContext().getSession();
    }

    /** The n-th strategy of the data file. */
    static Tradable strategy(int n) {
        for (Tradable t : session().getRefDataManager().getTradableList()) {
            // Because of &&, n is decremented only for STRATEGY entries, and the post-decrement
            // compares the old value. For example, n = 2 skips two strategies and returns the
            // third.
            if (t.getType() == Tradable.Type.STRATEGY && n-- == 0) {
                return t;
            }
        }
        // Reached when the data holds n or fewer strategies.
        throw new AssertionError("no strategy");
    }

    static StrategiesFrame open(TradingContext cxt) throws Exception {
        StrategiesFrame f = (StrategiesFrame) startTool().activate(cxt);
        flush();
        return f;
    }

    /**
     * The varargs are copied into a list and passed with null commodities.
     */
    static StrategiesFrame open(Tradable... strategies) throws Exception {
        ArrayList<Tradable> list = new ArrayList<Tradable>();
        Collections.addAll(list, strategies);
        return open(new TradingContext(list, null));
    }

    static StrategiesGrid grid(StrategiesFrame f) {
        return (StrategiesGrid) f.getCurrentPanel().getCurrentGrid();
    }

    static void flush() throws Exception {
        // invokeAndWait on an empty runnable returns only after every event queued before it has
        // run.
        EventQueue.invokeAndWait(() -> { });
    }

    static void click(ContractTableGrid grid, int modelRow, int modelColumn) throws Exception {
        // Model row and column are mapped to view indices before the cell rectangle is taken.
        Rectangle r = grid.getTable().getCellRect(grid.modelRowToViewRow(modelRow), grid.modelColumnToViewColumn(modelColumn), false);
        // mouseClicked is called on the grid directly, at a point 2 pixels inside the cell's
        // top-left corner, and the queue is flushed afterwards.
        grid.mouseClicked(new MouseEvent(grid.getTable(), MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
        flush();
    }

    /**
     * A depth-first walk over children only, adding matches to the caller's list. Matches nested
     * inside a match are collected too.
     */
    static <T extends Component> List<T> findAll(Container c, Class<T> type, List<T> into) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                into.add(type.cast(child));
            }
            if (child instanceof Container) {
                findAll((Container) child, type, into);
            }
        }
        return into;
    }

    @Test
    public void opensTheStrategiesOfTheCommoditiesAndCopiesTheContextsHandler() throws Exception {
        Tradable esSpread = strategy(0);
        List<Commodity> commodities = Collections.singletonList(esSpread.getCommodity());
        // An empty tradable list plus one commodity lists that commodity's strategies; three rows
        // are expected.
        StrategiesFrame f = open(new TradingContext(new ArrayList<Tradable>(), commodities));
        TableModel m = grid(f).getModel();
        assertEquals(3, grid(f).getRowCount());
        assertEquals(esSpread.getFullDisplayName(), m.getValueAt(0, TRADABLE_NAME));
        assertEquals(-37.75, ((Price) m.getValueAt(0, BID_PRICE)).getPrice(), 1e-9);
        assertEquals(-37.25, ((Price) m.getValueAt(0, OFFER_PRICE)).getPrice(), 1e-9);

        // The lots set on the caller's handler must show up on the new frame's handler, and only
        // the context's single strategy is listed.
        OrderHandler caller = new DefaultOrderHandler();
        caller.setLots(7);
        StrategiesFrame g = open(new TradingContext(caller, strategy(1), false));
        assertEquals(7, g.getOrderHandler().getLots());
        assertEquals(1, grid(g).getRowCount());
    }

    @Test
    public void clickOnBidPriceSellsTheStrategy() throws Exception {
        // The bid initiator is switched to DIRECT_TRADE, so a single click produces a trade that
        // shows in the position.
        StrategiesLeftClickBidPriceTradeInitiator.INSTANCE.setTradeActionCreator(TradeActionCreator.DIRECT_TRADE);
        Tradable spread = strategy(3);
        TraderAccount acc = session().getRefDataManager().getTraderAccount("ACC2");
        StrategiesFrame f = open(spread);
        f.getOrderHandler().setSelectedAccount(acc);
        f.getOrderHandler().setLots(1);

        click(grid(f), 0, BID_PRICE);
        flush();

        // Clicking the bid with one lot on ACC2 sells, so ACC2's position shows one sold lot.
        assertEquals(1, spread.getTraderPosition(acc).getSoldLots());
    }

    @Test
    public void popupRollSelectsTheStrategyAndFilterShowsTheSelector() throws Exception {
        Tradable spread = strategy(6);
        StrategiesFrame f = open(spread);
        // The filter is hidden first, so that isFilterShown can later show the Filter item's
        // effect.
        f.getCurrentPanel().showFilter(false);
        StrategiesGrid g = grid(f);
        g.setSelectedRow(0);
        // A MOUSE_PRESSED event with popup trigger set and button 3, passed straight to
        // raisePopupMenu.
        g.raisePopupMenu(new MouseEvent(g.getTable(), MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, true, MouseEvent.BUTTON3));
        // The popup menu is private to ContractTableGrid and is read by reflection.
        java.lang.reflect.Field field = ContractTableGrid.class.getDeclaredField("popupMenu");
        field.setAccessible(true);
        JPopupMenu popup = (JPopupMenu) field.get(g);
        JMenuItem roll = null;
        JMenuItem filter = null;
        // Items are matched by localised label; roll and filter stay null if no label matches.
        for (Component c : popup.getComponents()) {
            if (c instanceof JMenuItem && BUNDLE.getString("RollAction").equals(((JMenuItem) c).getText())) {
                roll = (JMenuItem) c;
            } else if (c instanceof JMenuItem && BUNDLE.getString("StrategiesFilter").equals(((JMenuItem) c).getText())) {
                filter = (JMenuItem) c;
            }
        }
        // The selected tradable is cleared first, so the assertSame shows that Roll set it.
        f.getOrderHandler().setSelectedTradable(null);
        roll.doClick();
        assertSame(spread, f.getOrderHandler().getSelectedTradable());
        filter.doClick();
        assertTrue(f.getCurrentPanel().isFilterShown());
    }

    @Test
    public void settingsScreenSetsDomDepthAndSelectedItemOnly() throws Exception {
        StrategiesTool tool = startTool();
        // The settings screen at index 2 is used, and init runs only if its panels have not been
        // built yet.
        StrategiesSettings screen = (StrategiesSettings) tool.getSettingsScreens().get(2);
        if (screen.getPanels().isEmpty()) {
            screen.init();
        }
        screen.load();
        // The first spinner is set to 3, which must become the tool's DOM depth.
        findAll(screen, JSpinner.class, new ArrayList<JSpinner>()).get(0).setValue(3);
        // Every checkbox is cleared except the one labelled for displaying the selected item only,
        // so price tickers end up off.
        for (JCheckBox b : findAll(screen, JCheckBox.class, new ArrayList<JCheckBox>())) {
            b.setSelected(b.getText().equals(BUNDLE.getString("SettingsDisplaySelectedItem")));
        }
        screen.commit();
        assertEquals(3, tool.getDomDepth());
        assertTrue(tool.isSelectedItemOnly());
        assertFalse(tool.isPriceTickersShow());

        StrategiesFrame f = open(strategy(7));
        click(grid(f), 0, TRADABLE_NAME);
        // One row for the strategy plus one row per depth level: with depth 3 that gives 1 + 3 =
        // 4.
        assertEquals(1 + 3, grid(f).getRowCount());
        // Defaults are restored and committed, so later tests do not inherit depth 3 or the
        // checkbox state.
        screen.resetToDefaults(false);
        screen.commit();
    }

    @Test
    public void alwaysOnTopFollowsTheStrategiesSettingNotHotQuotes() throws Exception {
        startTool();
        try {
            // Only the strategies flag may lift a new StrategiesFrame to PALETTE_LAYER; the
            // hot-quotes flag leaves it on DEFAULT_LAYER. Both flags are cleared in finally.
            GUISettings.getGeneralSettings().setAlwaysOnTop("hotQuotesOnTop", true);
            assertEquals(JLayeredPane.DEFAULT_LAYER.intValue(), new StrategiesFrame().getLayer());
            GUISettings.getGeneralSettings().setAlwaysOnTop("strategiesOnTop", true);
            assertEquals(JLayeredPane.PALETTE_LAYER.intValue(), new StrategiesFrame().getLayer());
        } finally {
            GUISettings.getGeneralSettings().setAlwaysOnTop("hotQuotesOnTop", false);
            GUISettings.getGeneralSettings().setAlwaysOnTop("strategiesOnTop", false);
        }
    }
}
