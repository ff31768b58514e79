package com.peltalor.tools.options;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.Commodity;
import com.peltalor.api.Option;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.strategy.StrategyTemplate;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.options.tradeinitiators.OptionsTradeInitiators;
import com.peltalor.util.interconnect.Bus;

/** The Options window joined as the host joins it: session, registered tool, activate(context). */
public class OptionsToolTest {

    static Session session;
    static OptionsTool tool;
    static Option call;
    static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    final List<ManagedWindow> opened = new ArrayList<ManagedWindow>();

    @BeforeClass
    public static void start() {
        session = EETraderMain.startSession();
        EETraderMain.registerTools(Arrays.asList(OptionsTool.class.getName()));
        tool = (OptionsTool) ToolBarModel.getInstance().getTool(OptionsTool.NAME);
        for (Tradable t : session.getRefDataManager().getTradableList()) {
            if (t instanceof Option && ((Option) t).isCall()) {
                call = (Option) t;
                break;
            }
        }
    }

    @After
    public void close() throws Exception {
        System.clearProperty("session.kind");
        EventQueue.invokeAndWait(() -> {
            for (ManagedWindow w : opened) {
                ((OptionsFrame) w).closed();
            }
        });
    }

    static void flush() throws Exception {
        for (int i = 0; i < 3; i++) {
            EventQueue.invokeAndWait(() -> { });
        }
    }

    OptionsFrame open(TradingContext cxt) throws Exception {
        final ManagedWindow[] w = new ManagedWindow[1];
        EventQueue.invokeAndWait(() -> w[0] = tool.activate(cxt));
        opened.add(w[0]);
        flush();
        return (OptionsFrame) w[0];
    }

    static <T> List<T> find(Component c, Class<T> type) {
        List<T> l = new ArrayList<T>();
        if (type.isInstance(c)) {
            l.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                l.addAll(find(k, type));
            }
        }
        if (c instanceof javax.swing.JMenu) {
            for (Component k : ((javax.swing.JMenu) c).getMenuComponents()) {
                l.addAll(find(k, type));
            }
        }
        return l;
    }

    static OptionsGrid shownGrid(OptionsFrame f) {
        return find(f, OptionsGridPanel.class).get(0).getOptionsGrid();
    }

    static void click(OptionsGrid grid, int modelRow, int modelColumn, boolean right) throws Exception {
        EventQueue.invokeAndWait(() -> {
            JTable table = grid.getTable();
            Rectangle r = table.getCellRect(grid.modelRowToViewRow(modelRow), grid.modelColumnToViewColumn(modelColumn), true);
            grid.mouseClicked(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                    right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK,
                    r.x + 2, r.y + 2, 1, false, right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
        });
        flush();
    }

    @Test
    public void opensTheOptionsMonthGridWithStrikesBetweenCallsAndPuts() throws Exception {
        OptionsFrame f = open(new TradingContext(null, call, false));
        assertEquals("ES", find(f, OptionsPanel.class).get(0).getName());
        OptionsGrid grid = shownGrid(f);
        OptionsTableModel m = (OptionsTableModel) grid.getModel();
        assertEquals(5, m.getRowCount());
        // the strike column shown between calls and puts is the model's strike column
        int[] shown = grid.getVisibleModelColumns();
        assertEquals(OptionsTableModel.STRIKE_PRICE, shown[shown.length / 2]);
        // the strike column's id and class are those of the values getValueAt gives there
        assertEquals("StrikePrice", m.getColumnName(OptionsTableModel.STRIKE_PRICE));
        assertEquals(Price.class, m.getColumnClass(OptionsTableModel.STRIKE_PRICE));
        assertEquals("CallRFQTCrossVolume", m.getColumnName(OptionsTableModel.CALL_RFQT_CROSS_VOLUME));
        assertEquals(Integer.class, m.getColumnClass(OptionsTableModel.CALL_RFQI_BID_VOLUME));
        assertEquals("PutBidVolume", m.getColumnName(OptionsTableModel.PUT_BID_VOLUME));
        Option rowCall = (Option) m.getTradable(0, OptionsTableModel.CALL_BID_PRICE);
        assertEquals(rowCall.getStrikePrice().getStringValue(), ((Price) m.getValueAt(0, OptionsTableModel.STRIKE_PRICE)).getStringValue());
    }

    @Test
    public void commodityContextOpensItsFirstFourMonths() throws Exception {
        Commodity es = call.getCommodity();
        OptionsFrame f = open(new TradingContext(new ArrayList<Tradable>(), Collections.singletonList(es)));
        flush();
        assertEquals(4, find(f, OptionsGridPanel.class).size());
    }

    @Test
    public void leftClickOnTheCallOfferBuysTheCall() throws Exception {
        OptionsFrame f = open(new TradingContext(null, call, false));
        OptionsGrid grid = shownGrid(f);
        OptionsTableModel m = (OptionsTableModel) grid.getModel();
        int row = 0;
        Option option = (Option) m.getTradable(row, OptionsTableModel.CALL_OFFER_PRICE);
        int before = session.getOrderManager().getOrders().getSize();
        OptionsTradeInitiators.CLICK_ON_CALL_OFFER_PRICE_INITIATOR.setTradeActionCreator(TradeActionCreator.DIRECT_TRADE);
        try {
            f.getOrderHandler().setLots(3);
            click(grid, row, OptionsTableModel.CALL_OFFER_PRICE, false);
        } finally {
            OptionsTradeInitiators.CLICK_ON_CALL_OFFER_PRICE_INITIATOR.restoreDefaults();
        }
        assertEquals(before + 1, session.getOrderManager().getOrders().getSize());
        Order o = session.getOrderManager().getOrders().getElementAt(before);
        assertSame(option, o.getTradable());
        assertEquals(com.peltalor.api.BuySell.BUY, o.getBuySell());
        assertEquals(3, o.getOrderInfo().getLots());
        assertEquals(3, o.getOrderInfo().getFilledLots());
    }

    @Test
    public void rightClickPostsTheOptionToTheStrategyBuilder() throws Exception {
        OptionsFrame f = open(new TradingContext(null, call, false));
        OptionsGrid grid = shownGrid(f);
        final Object[] posted = new Object[1];
        Bus.Listener l = (key, value) -> posted[0] = value;
        Bus.getTypedAccessor().addListener(StrategyTemplate.class, l);
        try {
            click(grid, 1, OptionsTableModel.PUT_BID_PRICE, true);
            for (int i = 0; i < 50 && posted[0] == null; i++) {
                Thread.sleep(20);
            }
        } finally {
            Bus.getTypedAccessor().removeListener(StrategyTemplate.class, l);
        }
        Tradable put = ((OptionsTableModel) grid.getModel()).getTradable(1, OptionsTableModel.PUT_BID_PRICE);
        assertFalse(((Option) put).isCall());
        assertSame(put, posted[0]);
        assertSame(put, f.getOrderHandler().getSelectedTradable());
    }

    @Test
    public void impliedsBoxFollowsTheOrderHandler() throws Exception {
        OptionsFrame f = open(new TradingContext(null, call, false));
        JCheckBox implieds = null;
        for (JCheckBox b : find(f, JCheckBox.class)) {
            if (bundle.getString("Implieds").equals(b.getText())) {
                implieds = b;
            }
        }
        boolean was = f.getOrderHandler().getImpliedPrices();
        EventQueue.invokeAndWait(() -> f.getOrderHandler().setImpliedPrices(!was));
        assertEquals(!was, implieds.isSelected());
    }

    @Test
    public void navigatorStillRebuildsAfterTradablesOfNoListedMonth() throws Exception {
        OptionsFrame f = open(new TradingContext(null, call, false));
        final OptionsPanel panel = find(f, OptionsPanel.class).get(0);
        Tradable other = session.getRefDataManager().getTradableFromCode("SOJ" + call.getCode().substring(2, 5));
        assertNotNull(other);
        final JList months = find(panel, JList.class).get(0);
        EventQueue.invokeAndWait(() -> {
            panel.setTradables(Collections.singletonList(other));
            months.setSelectedIndex(0);
        });
        flush();
        List<OptionsGridPanel> shown = find(f, OptionsGridPanel.class);
        assertEquals(1, shown.size());
        assertSame(panel.optionGrids.get(months.getModel().getElementAt(0)), shown.get(0));
    }

    @Test
    public void reflectorPopupOpensTheReflectorToolForTheCall() throws Exception {
        final TradingContext[] got = new TradingContext[1];
        if (ToolBarModel.getInstance().getTool("Reflector") == null) {
            ToolBarModel.getInstance().register(new AbstractTradingTool() {
                public String getToolName() { return "Reflector"; }
                public ManagedWindow activate(TradingContext cxt) { got[0] = cxt; return null; }
            });
        }
        System.setProperty("session.kind", "jtrader");
        OptionsFrame f = open(new TradingContext(null, call, false));
        OptionsGrid grid = shownGrid(f);
        click(grid, 0, OptionsTableModel.STRIKE_PRICE, false);
        Option rowCall = (Option) ((OptionsTableModel) grid.getModel()).getTradable(0, OptionsTableModel.CALL_BID_PRICE);
        AbstractButton item = null;
        for (JMenuItem i : find(find(f, OptionsPanel.class).get(0).reflectorPopupButton.getPopupComponent(), JMenuItem.class)) {
            if (bundle.getString("CallReflector").equals(i.getText())) {
                item = i;
            }
        }
        final AbstractButton callItem = item;
        EventQueue.invokeAndWait(() -> callItem.getAction().actionPerformed(new ActionEvent(callItem, 0, "")));
        assertSame(rowCall, got[0].getTradable());
    }

    @Test
    public void layoutIsSavedAndLoadedAndTheNavigatorWorksAfterAnEmptyMonthList() throws Exception {
        OptionsPanel saved = find(open(new TradingContext(null, call, false)), OptionsPanel.class).get(0);
        java.util.prefs.Preferences node = java.util.prefs.Preferences.userRoot().node("options-tool-test");
        saved.saveState(node);
        OptionsFrame f = open(new TradingContext());
        final OptionsPanel panel = find(f, OptionsPanel.class).get(0);
        EventQueue.invokeAndWait(() -> {
            try {
                panel.loadState(node);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        flush();
        assertSame(call.getCommodity(), panel.getCommodity());
        List<OptionsGridPanel> shown = find(f, OptionsGridPanel.class);
        assertEquals(1, shown.size());
        assertEquals(call.getDeliveryMonth(), shown.get(0).getDeliveryMonth());
        // a layout saved with no month selected still leaves the navigator rebuilding the grids
        node.put("selected_delivery_months", "");
        final JList months = find(panel, JList.class).get(0);
        EventQueue.invokeAndWait(() -> {
            try {
                panel.loadState(node);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            months.setSelectedIndex(2);
        });
        flush();
        assertSame(months.getModel().getElementAt(2), find(f, OptionsGridPanel.class).get(0).getDeliveryMonth());
        node.removeNode();
    }
}
