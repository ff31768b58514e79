/*
 * Tests the web reports tool against a session started through EETraderMain with only this tool
 * registered, taking the tool from the toolbar model. The settings test types a URL into the
 * settings screen, saves it to the tool's preferences node and reloads it into a fresh instance.
 * The activate test checks the warning for an unconfigured URL, then that the "web.report.url"
 * system property wins over the saved URL. Because the launch task runs on another thread,
 * launch() polls LaunchReportsTask's list of opened addresses instead of reading it straight after
 * activate.
 */
package com.peltalor.tools.webreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.util.Collections;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.Session;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.util.LaunchReportsTask;
import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;

public class WebReportsToolTest {

    /**
     * Shared by every test, so a URL set on the tool by one test is still there for the tests that
     * run after it.
     */
    private static Session session;
    private static WebReportsTool tool;

    @BeforeClass
    public static void start() {
        // The session is kept because user() needs its user name to build the expected query.
        session = EETraderMain.startSession();
        EETraderMain.registerTools(Collections.singletonList(WebReportsTool.class.getName()));
        // This is the instance the host registered, not a new one, so the tests drive what a
        // toolbar click would.
        tool = (WebReportsTool) ToolBarModel.getInstance().getTool(WebReportsTool.TOOL_NAME);
    }

    @After
    public void clearProperty() {
        // Runs after each test, so the property set in the activate test cannot override the saved
        // URL elsewhere.
        System.clearProperty("web.report.url");
    }

    /**
     * Depth-first search that returns the first JTextField in component order, or null if there is
     * none; the settings test relies on the URL field being the first one.
     */
    static JTextField field(Component c) {
        if (c instanceof JTextField) {
            return (JTextField) c;
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                JTextField f = field(k);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Launches as the host does: activate with the current context; the task runs on its own thread. */
    static String launch() throws Exception {
        // The baseline count lets launch() tell a new entry from addresses opened earlier.
        int before = LaunchReportsTask.getOpenedAddresses().size();
        assertNull(tool.activate(new TradingContext(null, null, false)));
        // Polls at most 100 times at 20 ms, about two seconds, and stops as soon as the list
        // grows.
        for (int i = 0; i < 100 && LaunchReportsTask.getOpenedAddresses().size() == before; i++) {
            Thread.sleep(20);
        }
        List<String> opened = LaunchReportsTask.getOpenedAddresses();
        // Gives null if nothing opened in time, otherwise the newest address.
        return opened.size() == before ? null : opened.get(opened.size() - 1);
    }

    static String user() {
        // Encoded as UTF-8 to match the query value the tool appends; for example, a space in the
        // name becomes "+".
        return java.net.URLEncoder.encode(session.getUserName(), java.nio.charset.StandardCharsets.UTF_8);
    }

    static String lastMessage() {
        ListModel<Message> m = MessageHandler.getMessageHandler().getMessages();
        // The warning is read as the newest entry in the handler's message list.
        return m.getElementAt(m.getSize() - 1).getMessageText();
    }

    /** The settings screen, prefilled "http://", sets the URL, which is saved under "URL". */
    @Test
    public void settingsScreenConfiguresAndSavesTheUrl() throws Exception {
        assertFalse(tool.isEnabled()); // shown disabled, as the host shows a disabled tool
        SettingsScreen screen = tool.getSettingsScreens().get(0);
        JTextField url = field(screen);
        assertEquals("http://", url.getText());
        screen.load();
        // The spaces around the URL are there to show that commit trims them, since the saved
        // value checked below has none.
        url.setText(" http://reports.example.com/r ");
        screen.commit();

        Preferences node = EETraderMain.toolNode(WebReportsTool.TOOL_NAME);
        tool.saveState(node);
        assertEquals("http://reports.example.com/r", node.get("URL", null));

        // A separate instance loading the same node shows that the URL survives a save and load,
        // not just the shared tool's memory.
        WebReportsTool other = new WebReportsTool();
        other.loadState(node);
        SettingsScreen again = other.getSettingsScreens().get(0);
        again.load();
        assertEquals("http://reports.example.com/r", field(again).getText());
    }

    /** activate opens the reports for the session's user, from the JNLP property or the saved URL. */
    @Test
    public void activateLaunchesTheReportsOrWarns() throws Exception {
        // A URL that is only a scheme prefix counts as unconfigured, so activate warns and opens
        // nothing.
        tool.setReportsURL("https://");
        int opened = LaunchReportsTask.getOpenedAddresses().size();
        assertNull(tool.activate(new TradingContext(null, null, false)));
        assertEquals("Please configure web reports URL.", lastMessage());
        // Gives a launch thread time to run, so an unchanged count means nothing was opened.
        Thread.sleep(100);
        assertEquals(opened, LaunchReportsTask.getOpenedAddresses().size());

        tool.setReportsURL("http://saved.example.com/r");
        assertEquals("http://saved.example.com/r?user=" + user(), launch());

        // The saved URL is still set here, so this checks that the property takes precedence.
        System.setProperty("web.report.url", "http://jnlp.example.com/r");
        assertEquals("http://jnlp.example.com/r?user=" + user(), launch());
    }

    /** Saving before any URL was loaded or set stores an empty URL instead of failing. */
    @Test
    public void saveStateWithoutUrl() throws Exception {
        WebReportsTool fresh = new WebReportsTool();
        // A node separate from the tool's own node, so this result does not depend on what other
        // tests saved.
        Preferences node = Preferences.userRoot().node("webreports-test");
        fresh.saveState(node);
        assertEquals("", node.get("URL", null));
    }
}
