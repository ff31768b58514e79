/*
 * Tests the charts tool against the session the host's main starts. Each test opens the charts
 * window through the tool, finds the chart widget inside it and subscribes to contracts. It then
 * places orders whose fills feed the widget's last values. start() sets the session and tool once
 * for all tests, so each contract's order book carries over between tests, and the tests use
 * different futures to keep their checks apart. Every trade waits two event-queue round trips so
 * the exchange replies reach the widget before values are read.
 */
package com.peltalor.tools.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.futuresource.imaf.IMAFStatus;
import com.futuresource.imaf.widget.extintegration.ExtPriceSubscriber.ExtField;
import com.futuresource.imaf.widget.extintegration.Instrument;
import com.futuresource.imaf.widget.extintegration.InstrumentExpiry;
import com.futuresource.livecharts.pats.PatsMQWidget;
import com.peltalor.api.BuySell;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;

public class ChartsToolTest {

    /**
     * Shared by every test and set in start().
     */
    private static Session session;
    private static ChartsTool tool;

    @BeforeClass
    public static void start() {
        // Reuses a session another test class already started in the same JVM.
        if (SessionContext.getSessionContext().getSession() == null) {
            EETraderMain.startSession();
        }
        session = SessionContext.getSessionContext().getSession();
        EETraderMain.registerTools(Collections.singletonList(ChartsTool.class.getName()));
        tool = (ChartsTool) ToolBarModel.getInstance().getTool(ChartsTool.TOOL_NAME);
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

    /** The open Charts window (logging in first when needed). */
    private static ManagedWindow open() {
        // Sets a login when none is saved, so activate opens the window without asking for one.
        if (GUISettings.getGeneralSettings().getChartsUsername() == null
                || GUISettings.getGeneralSettings().getChartsUsername().isEmpty()) {
            GUISettings.getGeneralSettings().setChartsDomain("charts.example");
            GUISettings.getGeneralSettings().setChartsUsername("trader1");
        }
        return tool.activate(new TradingContext(null, null, false));
    }

    private static PatsMQWidget widget(ManagedWindow w) {
        // The first chart widget in the window's component tree; a window without one throws
        // IndexOutOfBoundsException.
        return all((Component) w, PatsMQWidget.class, new ArrayList<PatsMQWidget>()).get(0);
    }

    private static Tradable tradable(String code) {
        return session.getRefDataManager().getTradableFromCode(code);
    }

    private static Tradable future(String commodity, int n) {
        for (Tradable t : session.getRefDataManager().getTradableList()) {
            // The code must be the commodity followed by one letter and two digits; n counts down
            // over matches in list order, so ES with n 2 gives the third matching code.
            if (t.getCode().matches(commodity + "[A-Z][0-9][0-9]") && n-- == 0) {
                return t;
            }
        }
        throw new AssertionError("no future " + commodity);
    }

    private static InstrumentExpiry expiry(Tradable t) {
        // Builds the widget's key for a contract from exchange name, commodity name and code, and
        // the tradable's date.
        return new InstrumentExpiry(new Instrument(t.getExchange().getName(), t.getCommodity().getName(),
                t.getCommodity().getCommodityCode()), t.getDate());
    }

    private static void trade(Tradable t, String account, BuySell side, int type, double price) throws Exception {
        trade(t, account, side, type, price, 1);
    }

    /**
     * Order type 1 is placed with no price; any other type gets the tradable's price for the given
     * value.
     */
    private static void trade(Tradable t, String account, BuySell side, int type, double price, int lots) throws Exception {
        session.getOrderManager().placeOrder(new OrderSpecification(side, t, session.getRefDataManager().getTraderAccount(account),
                t.getExchange().getOrderType(type), type == 1 ? null : t.getPriceFor(price), null, lots, false, -1, null, "charts"));
        // Two empty round trips let the exchange answer and the fill reach the widget before the
        // caller reads values.
        EventQueue.invokeAndWait(() -> { });
        EventQueue.invokeAndWait(() -> { });
    }

    /** Job: with no chart login the dialog asks for it, then the window shows the widget with the session's instruments. */
    @Test
    public void asksForTheLoginThenShowsTheInstruments() throws Exception {
        // Closes a window an earlier test left open, so the activation below has to go through the
        // login dialog.
        ManagedWindow old = MQWidgetManager.getInstance().getMQWidget() == null ? null : open();
        if (old != null) {
            old.close(false);
        }
        // An empty domain and user make activation ask for the login.
        GUISettings.getGeneralSettings().setChartsDomain("");
        GUISettings.getGeneralSettings().setChartsUsername("");
        final ManagedWindow[] opened = new ManagedWindow[1];
        // Runs later on the event thread because the modal login dialog would otherwise block
        // here; the window lands in opened.
        EventQueue.invokeLater(() -> opened[0] = EETraderMain.activateTool(tool));
        JDialog login = null;
        // Polls up to 100 times at 50 ms for a showing dialog; if several show, the last in the
        // window list is kept.
        for (int i = 0; i < 100 && login == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    login = (JDialog) w;
                }
            }
        }
        final JDialog dialog = login;
        EventQueue.invokeAndWait(() -> {
            List<JTextField> fields = all(dialog, JTextField.class, new ArrayList<JTextField>());
            // The first text field takes the domain and the second the user name, then the first
            // button in tree order confirms.
            fields.get(0).setText("charts.example");
            fields.get(1).setText("trader1");
            all(dialog, JButton.class, new ArrayList<JButton>()).get(0).doClick();
        });
        // One more round trip lets the activation that waited on the dialog finish.
        EventQueue.invokeAndWait(() -> { });
        assertEquals("trader1", GUISettings.getGeneralSettings().getChartsUsername());
        PatsMQWidget widget = widget(opened[0]);
        assertEquals("charts.example", widget.getInitProperties().get("home"));
        Map<String, List<Instrument>> instruments = widget.getInstruments();
        assertEquals("[CME, ICE, MATBA]", instruments.keySet().toString());
        assertTrue(instruments.get("CME").contains(new Instrument("CME", "ES", "ES")));
        // A second activation returns the same window instead of opening another.
        assertSame(opened[0], open());
    }

    /** Job: a subscribed contract gets last, volume, trade size, open/high/low, bid/ask and times as it trades. */
    @Test
    public void subscribedContractGetsPricesAsItTrades() throws Exception {
        PatsMQWidget widget = widget(open());
        // The third ES future; the volume test uses the fourth, so their trades do not mix.
        Tradable es = future("ES", 2);
        InstrumentExpiry ie = expiry(es);
        widget.subscribe(ie);
        trade(es, "ACC1", BuySell.BUY, 1, 0);
        Map<ExtField, Object> v = widget.getLastValues(ie);
        assertEquals(es.getPrice(5).getPrice(), (Double) v.get(ExtField.LAST), 1e-9);
        assertEquals(1, v.get(ExtField.TRADESIZE));
        assertEquals(es.getPrice(0).getPrice(), (Double) v.get(ExtField.BID), 1e-9);
        assertEquals(es.getPrice(1).getPrice(), (Double) v.get(ExtField.ASK), 1e-9);
        assertNotNull(v.get(ExtField.OPEN));
        assertNotNull(v.get(ExtField.HIGH));
        assertNotNull(v.get(ExtField.LOW));
        // The last trade time is text with slash-separated fields of two, two and four digits,
        // then hours, minutes and seconds.
        assertTrue(String.valueOf(v.get(ExtField.LASTTRADETIME)).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
    }

    /** The chart's volume is the contract's total traded volume, not the size of the last trade. */
    @Test
    public void volumeIsTheTotalTradedVolume() throws Exception {
        PatsMQWidget widget = widget(open());
        Tradable es = future("ES", 3);
        InstrumentExpiry ie = expiry(es);
        widget.subscribe(ie);
        // Trades of 2 lots and then 1: volume must equal the tradable's own total, while trade
        // size is only the last trade's 1.
        trade(es, "ACC1", BuySell.BUY, 1, 0, 2);
        trade(es, "ACC1", BuySell.BUY, 1, 0);
        assertEquals(es.getPrice(25).getVolume(), widget.getLastValues(ie).get(ExtField.VOLUME));
        assertEquals(1, widget.getLastValues(ie).get(ExtField.TRADESIZE));
    }

    /** Job: the settings screen configures the chart server login. */
    @Test
    public void settingsScreenConfiguresTheLogin() {
        // The tool's first settings screen is the one named General.
        ChartsSettingsScreen screen = (ChartsSettingsScreen) tool.getSettingsScreens().get(0);
        assertEquals("General", screen.getName());
        GUISettings.getGeneralSettings().setChartsDomain("a.example");
        // load copies the saved settings into the fields; commit below writes the edited fields
        // back.
        screen.load();
        List<JTextField> fields = all(screen, JTextField.class, new ArrayList<JTextField>());
        assertEquals("a.example", fields.get(0).getText());
        fields.get(0).setText("b.example");
        fields.get(1).setText("someone");
        screen.commit();
        assertEquals("b.example", GUISettings.getGeneralSettings().getChartsDomain());
        assertEquals("someone", GUISettings.getGeneralSettings().getChartsUsername());
    }

    /** Job: closing stops the widget and inactivates the tool, so the next activation opens a new window. */
    @Test
    public void closeStopsTheWidgetAndInactivatesTheTool() {
        ManagedWindow w = open();
        PatsMQWidget widget = widget(w);
        // Closing logs the widget out and clears the manager's widget.
        w.close(false);
        assertEquals(IMAFStatus.LOGGEDOUT, widget.getStatus());
        assertNull(MQWidgetManager.getInstance().getMQWidget());
        // With the tool inactive, activation builds a new window.
        assertNotSame(w, open());
    }

    /** Slips mended: no instrument is ignored, and a trade that empties one side of the book still reaches the chart. */
    @Test
    public void missingInstrumentOrPricesAreSkipped() throws Exception {
        PatsMQWidget widget = widget(open());
        ChartDataProvider provider = (ChartDataProvider) widget.getExtPriceProvider();
        // A null instrument must pass through subscribe and unsubscribe without an exception.
        provider.subscribePrice(null);
        provider.unsubscribePrice(null);
        // The first SOJ future, which no other test here trades.
        Tradable soj = future("SOJ", 0);
        InstrumentExpiry ie = expiry(soj);
        widget.subscribe(ie);
        trade(soj, "ACC1", BuySell.BUY, 1, 0, 1000); // takes every offer
        assertNull(soj.getPrice(1));
        trade(soj, "ACC2", BuySell.SELL, 1, 0, 1); // trades with no offer left
        // Last still updates from the sell even though one side of the book is empty.
        assertEquals(soj.getPrice(5).getPrice(), (Double) widget.getLastValues(ie).get(ExtField.LAST), 1e-9);
        assertEquals(1, widget.getLastValues(ie).get(ExtField.TRADESIZE));
    }
}
