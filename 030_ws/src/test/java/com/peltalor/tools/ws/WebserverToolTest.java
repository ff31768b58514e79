/*
 * Runs the web server tool inside a started session and talks to it over HTTP on localhost, the
 * way a client would, posting XML queries and reading XML replies. start() runs once, before any
 * test: it reserves a free port, writes it to the tool's cleared preferences node, registers the
 * tool and keeps the instance it creates. post() sends each query as a form-encoded xmlmessage to
 * the servlet, and field() pulls single elements out of the reply. Most tests call ensureStarted()
 * and then login() to get a session id, which later queries carry. The server, session, tool and
 * port are static and shared, so a test that changes the port or user name puts them back in a
 * finally block.
 */
package com.peltalor.tools.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.Order;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.tools.ws.webserver.ProMarkServer;

/** The web server tool as the host joins it, with a client talking XML over HTTP on localhost. */
public class WebserverToolTest {

    /**
     * Expected label and button texts are read from the same bundle the window uses, so the
     * assertions follow the UI's wording.
     */
    private static final ResourceBundle UI = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static Session session;
    private static WebserverTool tool;
    /**
     * The server's port, shared by every test; the settings test points it at another port for a
     * while and then restores it.
     */
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        session = EETraderMain.startSession();
        // Port 0 makes the system pick a free port; the socket closes at the end of the try, so
        // the server can bind that port later.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Preferences node = EETraderMain.toolNode(WebserverTool.TOOL_NAME);
        // The node is cleared first, so the port written next is the only setting left in it from
        // this class.
        node.clear();
        node.putInt("PortNumber", port);
        EETraderMain.registerTools(Collections.singletonList(WebserverTool.class.getName()));
        // Registration creates the tool; the test then fetches that same instance from the toolbar
        // model by its name.
        tool = (WebserverTool) ToolBarModel.getInstance().getTool(WebserverTool.TOOL_NAME);
    }

    @AfterClass
    public static void stop() {
        // Stops the server only if a test left it running.
        if (ProMarkServer.getInstance().isStarted()) {
            ProMarkServer.getInstance().stop();
        }
    }

    /**
     * Two empty tasks wait on the Swing thread: the first drains events queued before it, and the
     * second drains events those events posted. invokeAndWait throws if it is called on the Swing
     * thread itself.
     */
    static void flush() throws Exception {
        EventQueue.invokeAndWait(() -> { });
        EventQueue.invokeAndWait(() -> { });
    }

    /**
     * Searches depth-first, checking a component before its children, so the list is in tree order
     * and get(0) is the first match in the tree.
     */
    static <T extends Component> List<T> find(Component c, Class<T> type) {
        List<T> l = new ArrayList<T>();
        if (type.isInstance(c)) {
            l.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                l.addAll(find(k, type));
            }
        }
        return l;
    }

    static List<String> texts(Component c) {
        List<String> l = new ArrayList<String>();
        for (JLabel label : find(c, JLabel.class)) {
            l.add(label.getText());
        }
        return l;
    }

    /** Posts one xmlmessage to the servlet on this machine and returns the reply text. */
    static String post(String xml) throws Exception {
        // Every query goes as a POST to /promarkservlet on the shared port.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/promarkservlet").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // The XML is URL-encoded under the form key xmlmessage, to match the form content type
            // set above.
            out.write(("xmlmessage=" + URLEncoder.encode(xml, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole reply and decodes it as UTF-8; an HTTP error status makes getInputStream
        // throw, so the test fails there.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString("UTF-8");
        }
    }

    static String field(String xml, String name) {
        // Matches only elements with no nested tags, returns the first match, and gives null when
        // the element is missing; entities in the text are left as sent.
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static String login() throws Exception {
        // ADMIN with password admin is the login the tool accepts by default.
        String reply = post("<loginQuery><id>1</id><name>ADMIN</name><password>admin</password></loginQuery>");
        String id = field(reply, "sessionId");
        // The whole reply is the assertion message, so a failed login shows what the server
        // answered.
        assertNotNull(reply, id);
        // The id comes back XML-escaped; replacing &amp; with & gives the form that later queries
        // embed.
        return id.replace("&amp;", "&");
    }

    /** The first trader account the server lists for the session. */
    static String firstAccount(String sid) throws Exception {
        // Gives null when the reply holds no string element.
        return field(post("<accountQuery><sessionId>" + sid + "</sessionId></accountQuery>"), "string");
    }

    static void ensureStarted() throws Exception {
        if (!ProMarkServer.getInstance().isStarted()) {
            // startWebServer returns true when the server came up; otherwise the test fails here.
            assertTrue(tool.startWebServer());
        }
    }

    static List<Tradable> esFutures() {
        List<Tradable> l = new ArrayList<Tradable>();
        for (Tradable t : session.getRefDataManager().getTradableList()) {
            // Keeps codes made of ES, one capital letter and two digits, in ref-data order; tests
            // use indexes 0 to 3, so at least four must exist.
            if (t.getCode().matches("ES[A-Z][0-9][0-9]")) {
                l.add(t);
            }
        }
        return l;
    }

    /** Opens the window, starts the server with its button, logs in with the default settings, stops. */
    @Test
    public void windowStartsServesAndStopsTheServer() throws Exception {
        // The server is stopped first, so the window opens in its not-started state.
        if (ProMarkServer.getInstance().isStarted()) {
            ProMarkServer.getInstance().stop();
        }
        javax.swing.AbstractButton icon = tool.getToolBarButton(com.peltalor.swingext.desktop.DesktopController.getInstance());
        // The icon shown while the server is off is kept; it is compared by identity later.
        javax.swing.Icon off = icon.getIcon();
        WebServerWindow w = (WebServerWindow) tool.activate(EETraderMain.currentContext(tool));
        assertNotNull(w);
        assertTrue(texts(w).contains(UI.getString("WebServerNotStarted")));
        // The first JButton in tree order is the start/stop button.
        JButton button = find(w, JButton.class).get(0);
        // The click runs on the Swing thread, and flush then lets the UI updates it triggers
        // finish.
        EventQueue.invokeAndWait(button::doClick);
        flush();
        assertTrue(ProMarkServer.getInstance().isStarted());
        assertTrue(texts(w).contains(UI.getString("WebServerRunning")));
        assertEquals(UI.getString("WebServerStop"), button.getText());
        javax.swing.Icon on = icon.getIcon();
        // A running server shows a different icon object than the stopped one.
        assertTrue(on != off);

        login();
        flush();
        // One login makes exactly one client, and the label shows that count through
        // MessageFormat.
        assertEquals(1, ProMarkServer.getInstance().getNumberOfClients());
        assertTrue(texts(w).contains(java.text.MessageFormat.format(UI.getString("WebServerNumberClients"), 1)));
        // With a client connected the icon is a third one, neither the running nor the stopped
        // icon.
        assertTrue(icon.getIcon() != on && icon.getIcon() != off);

        EventQueue.invokeAndWait(button::doClick);
        flush();
        assertFalse(ProMarkServer.getInstance().isStarted());
        assertTrue(texts(w).contains(UI.getString("WebServerNotStarted")));
        // Stopping brings back the very same stopped icon object.
        assertTrue(icon.getIcon() == off);
    }

    /** The login settings go to Preferences (password hashed) and a server running when saved starts again on load. */
    @Test
    public void loginSettingsAreSavedAndTheServerRestartsOnLoad() throws Exception {
        WebServerLoginScreen screen = null;
        for (com.peltalor.generalgui.ui.settings.SettingsScreen s : tool.getSettingsScreens()) {
            if (s instanceof WebServerLoginScreen) {
                screen = (WebServerLoginScreen) s;
            }
        }
        // load fills the fields from the tool's current settings before they are edited.
        screen.load();
        List<javax.swing.JTextField> fields = find(screen, javax.swing.JTextField.class);
        int newPort;
        try (ServerSocket s = new ServerSocket(0)) {
            newPort = s.getLocalPort();
        }
        // Fields 0, 1 and 2 hold the user name, port and max order limit, matching the keys
        // asserted after saving.
        fields.get(0).setText("");
        // The name is typed in lower case through the document, and committing gives upper-case
        // TRADER.
        fields.get(0).getDocument().insertString(0, "trader", null);
        fields.get(1).setText(String.valueOf(newPort));
        fields.get(2).setText("7");
        screen.commit();
        assertEquals("TRADER", tool.getUserName());
        // The server must be running when state is saved, so that WebserverRunning is stored as
        // true.
        ensureStarted();
        // A separate user node is used, and the finally block removes it.
        Preferences node = Preferences.userRoot().node("/s8-test/webserver");
        tool.saveState(node);
        assertEquals("TRADER", node.get("UserName", null));
        // The password is saved as encrypt("admin"), not as plain text.
        assertEquals(WebserverTool.encrypt("admin"), node.get("Password", null));
        assertEquals(7, node.getInt("MaxOrderLimit", 0));
        assertTrue(node.getBoolean("WebserverRunning", false));

        ProMarkServer.getInstance().stop();
        // Loading a state saved while the server ran starts the server again, on the new port.
        tool.loadState(node);
        int oldPort = port;
        // post uses the static port, so it is switched to the new port while the restarted server
        // is checked.
        port = newPort;
        try {
            assertTrue(ProMarkServer.getInstance().isStarted());
            // The server accepts the saved user name TRADER with the unchanged password.
            String reply = post("<loginQuery><name>TRADER</name><password>admin</password></loginQuery>");
            assertNotNull(reply, field(reply, "sessionId"));
        } finally {
            // Restores the ADMIN user, the old port and the static field, because later tests log
            // in as ADMIN on the old port.
            ProMarkServer.getInstance().stop();
            tool.setUserName("ADMIN");
            tool.setPortNumber(oldPort);
            port = oldPort;
            node.removeNode();
        }
    }

    /** An order entered through the server is placed in the session; its fill comes back in a poll. */
    @Test
    public void orderEnteredThroughTheServerFillsAndIsPolled() throws Exception {
        ensureStarted();
        String sid = login();
        String accounts = post("<accountQuery><sessionId>" + sid + "</sessionId></accountQuery>");
        String account = field(accounts, "string");
        assertNotNull(accounts, account);
        // The completed filter under subscription id orders1 means the fill shows up in a later
        // poll tagged with that id.
        post("<orderSubscribeQuery><sessionId>" + sid + "</sessionId><filter>completed</filter><subscriptionId>orders1</subscriptionId></orderSubscribeQuery>");

        Tradable es = esFutures().get(0);
        // The offer is formatted with the tradable's own price format, so the server can parse it
        // back.
        String offer = es.getPriceFormat().format(es.getPrice(com.peltalor.api.AbstractTradable.OFFER));
        // The count taken before placing makes the new order the element at index before.
        int before = session.getOrderManager().getOrders().getSize();
        String reply = post("<orderEntryQuery><sessionId>" + sid + "</sessionId><tempOrderId>T1</tempOrderId><tradableId>" + es.getCode()
                + "</tradableId><traderAccount>" + account + "</traderAccount><side>Buy</side><lots>2</lots><price>" + offer
                + "</price><orderType>Limit</orderType><active>A</active></orderEntryQuery>");
        // The reply must carry orderPlaced true, and it is shown as the message if not.
        assertEquals(reply, "true", field(reply, "orderPlaced"));
        flush();
        assertEquals(before + 1, session.getOrderManager().getOrders().getSize());
        Order o = session.getOrderManager().getOrders().getElementAt(before);
        // A buy limit at the offer fills all 2 lots, which the session's order shows.
        assertEquals(2, o.getOrderInfo().getFilledLots());

        String update = post("<updateQuery><sessionId>" + sid + "</sessionId></updateQuery>");
        // The poll names the order by its PATS id and reports its 2 filled lots.
        assertTrue(update, update.contains("<orderId>" + o.getOrderInfo().getPATSId() + "</orderId>"));
        assertTrue(update, update.contains("<filledLots>2</filledLots>"));
        assertTrue(update, update.contains("<subscriptionId>orders1</subscriptionId>"));
    }

    /** An order the order manager refuses (a limit order without a price) is answered with its error, not as placed. */
    @Test
    public void orderRefusedWhenPlacedIsAnsweredAsAnError() throws Exception {
        ensureStarted();
        String sid = login();
        String account = firstAccount(sid);
        Thread.sleep(1100); // the server takes at most a few orders a second
        String reply = post("<orderEntryQuery><sessionId>" + sid + "</sessionId><tempOrderId>R1</tempOrderId><tradableId>" + esFutures().get(0).getCode()
                + "</tradableId><traderAccount>" + account + "</traderAccount><side>Buy</side><lots>2</lots><orderType>Limit</orderType><active>A</active></orderEntryQuery>");
        // A limit order sent without a price element is answered with the order manager's error,
        // not as placed.
        assertTrue(reply, reply.contains("need a price"));
    }

    /** The same temp id sent twice before the first placement is done gives one order and one refusal. */
    @Test
    public void sameTempIdSentTwiceAtOncePlacesOneOrder() throws Exception {
        ensureStarted();
        String sid = login();
        String account = firstAccount(sid);
        Tradable es = esFutures().get(1);
        // The price is 20 ticks below the bid, so the buy rests unfilled and stays cancellable.
        String low = es.getPriceFormat().format(es.getPrice(com.peltalor.api.AbstractTradable.BID).addTicks(-20));
        String xml = "<orderEntryQuery><sessionId>" + sid + "</sessionId><tempOrderId>D1</tempOrderId><tradableId>" + es.getCode()
                + "</tradableId><traderAccount>" + account + "</traderAccount><side>Buy</side><lots>1</lots><price>" + low
                + "</price><orderType>Limit</orderType><active>A</active></orderEntryQuery>";
        int before = session.getOrderManager().getOrders().getSize();
        Thread.sleep(1100); // the server takes at most a few orders a second
        // A task parked on the Swing thread blocks it until the latch is counted down, so neither
        // request's work on that thread can finish before both requests are sent.
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        EventQueue.invokeLater(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newFixedThreadPool(2);
        // Two threads send the same XML, with the same temp id D1, at the same time.
        java.util.concurrent.Future<String> first = pool.submit(() -> post(xml));
        java.util.concurrent.Future<String> second = pool.submit(() -> post(xml));
        Thread.sleep(500); // both requests are in while the Swing thread is held
        hold.countDown();
        // Each get waits for its reply; the two replies are joined so one assertion can look for
        // the refusal in either.
        String replies = first.get() + second.get();
        pool.shutdown();
        flush();
        // Only one order is added, and one reply says the id is a duplicate.
        assertEquals(replies, before + 1, session.getOrderManager().getOrders().getSize());
        assertTrue(replies, replies.contains("Duplicate order id"));
        // The resting order is cancelled by temp id, so no working order is left for later tests.
        post("<orderCancelQuery><sessionId>" + sid + "</sessionId><tempOrderId>D1</tempOrderId></orderCancelQuery>");
        flush();
    }

    /** A working order entered through the server is amended and cancelled through it; the polls carry the subscription id. */
    @Test
    public void workingOrderIsAmendedAndCancelledThroughTheServer() throws Exception {
        ensureStarted();
        String sid = login();
        String account = firstAccount(sid);
        // The working filter under subscription id w1 makes later polls report this order's
        // changes.
        post("<orderSubscribeQuery><sessionId>" + sid + "</sessionId><filter>working</filter><subscriptionId>w1</subscriptionId></orderSubscribeQuery>");
        Tradable es = esFutures().get(1);
        String low = es.getPriceFormat().format(es.getPrice(com.peltalor.api.AbstractTradable.BID).addTicks(-20));
        post("<orderEntryQuery><sessionId>" + sid + "</sessionId><tempOrderId>W1</tempOrderId><tradableId>" + es.getCode()
                + "</tradableId><traderAccount>" + account + "</traderAccount><side>Buy</side><lots>3</lots><price>" + low
                + "</price><orderType>Limit</orderType><active>A</active></orderEntryQuery>");
        flush();
        // A poll here consumes the entry update, so the next poll reflects only the amend.
        post("<updateQuery><sessionId>" + sid + "</sessionId></updateQuery>");
        // The newest working order is taken to be the one just entered: 3 lots, 20 ticks under the
        // bid.
        Order o = session.getOrderManager().getWorkingOrders().getElementAt(session.getOrderManager().getWorkingOrders().getSize() - 1);
        assertEquals(3, o.getOrderInfo().getLots());

        // The amend is addressed by temp id W1 and changes only the lots, from 3 to 5.
        String reply = post("<orderAmendQuery><sessionId>" + sid + "</sessionId><tempOrderId>W1</tempOrderId><tradableId>" + es.getCode()
                + "</tradableId><traderAccount>" + account + "</traderAccount><lots>5</lots></orderAmendQuery>");
        flush();
        assertEquals(reply, 5, o.getOrderInfo().getLots());
        String update = post("<updateQuery><sessionId>" + sid + "</sessionId></updateQuery>");
        assertTrue(update, update.contains("<lots>5</lots>"));
        assertTrue(update, update.contains("<subscriptionId>w1</subscriptionId>"));

        post("<orderCancelQuery><sessionId>" + sid + "</sessionId><tempOrderId>W1</tempOrderId></orderCancelQuery>");
        flush();
        // After a cancel by temp id the order is cancelled in the session, and the next poll still
        // carries w1.
        assertTrue(o.getOrderInfo().isCancelled());
        update = post("<updateQuery><sessionId>" + sid + "</sessionId></updateQuery>");
        assertTrue(update, update.contains("<subscriptionId>w1</subscriptionId>"));
    }

    /** A price subscription takes a comma-separated list of codes. */
    @Test
    public void priceSubscriptionTakesAListOfCodes() throws Exception {
        ensureStarted();
        String sid = login();
        List<Tradable> es = esFutures();
        // Both codes go in one tradableIDs element, separated by a comma.
        post("<priceSubscribeQuery><sessionId>" + sid + "</sessionId><subscriptionId>p1</subscriptionId><tradableIDs>"
                + es.get(0).getCode() + "," + es.get(1).getCode() + "</tradableIDs></priceSubscribeQuery>");
        String update = post("<updateQuery><sessionId>" + sid + "</sessionId></updateQuery>");
        // A poll mentioning both codes shows that both entries of the list were subscribed.
        assertTrue(update, update.contains(es.get(0).getCode()));
        assertTrue(update, update.contains(es.get(1).getCode()));
    }

    /** The algo type 502 is looked up on the exchange under its own name (VWAP, not TWAP). */
    @Test
    public void algoOrderTypeNameMapsToTheExchangeName() throws Exception {
        ensureStarted();
        String sid = login();
        String account = firstAccount(sid);
        Tradable es = esFutures().get(0);
        com.peltalor.api.OrderType vwap = new com.peltalor.api.OrderType("VWAP Slidi", es.getExchange().getName(), 502,
                new com.peltalor.api.OrderPriceType[] {com.peltalor.api.OrderPriceType.LIMIT_PRICE}, 1);
        // The type is added to the ES exchange under its own name, and the finally block removes
        // it again.
        es.getExchange().addOrderType(vwap);
        try {
            // The client sends the order type name from the api resource bundle, not the name the
            // exchange holds.
            String name = ResourceBundle.getBundle("com.peltalor.api.api_resources").getString("OrderType_502");
            String reply = post("<orderEntryQuery><sessionId>" + sid + "</sessionId><tempOrderId>A1</tempOrderId><tradableId>" + es.getCode()
                    + "</tradableId><traderAccount>" + account + "</traderAccount><side>Buy</side><lots>1</lots><orderType>" + name
                    + "</orderType><active>A</active></orderEntryQuery>");
            // An error about the start date time, and not about an unknown type, shows the name
            // was mapped to the exchange's type 502.
            assertTrue(reply, reply.contains("Invalid Start Date Time"));
        } finally {
            es.getExchange().removeSyntheticOrderType(vwap);
        }
    }

    /** The price and position metadata queries answer their data objects' field lists. */
    @Test
    public void priceAndPositionMetaDataQueriesAnswerTheirFields() throws Exception {
        ensureStarted();
        String sid = login();
        String reply = post("<priceMetaDataQuery><sessionId>" + sid + "</sessionId></priceMetaDataQuery>");
        // Each query lists field names such as offerPrice for prices and netPosition for
        // positions.
        assertTrue(reply, reply.contains("<name>offerPrice</name>"));
        reply = post("<positionMetaDataQuery><sessionId>" + sid + "</sessionId></positionMetaDataQuery>");
        assertTrue(reply, reply.contains("<name>netPosition</name>"));
    }

    /** A tool whose state was never loaded saves its other settings without a user name or password. */
    @Test
    public void stateIsSavedWhenNoLoginSettingsWereLoaded() throws Exception {
        Preferences node = Preferences.userRoot().node("/s8-test/webserver-unloaded");
        try {
            // A new, unregistered tool that never loaded state saves 0 for port and max order
            // limit and no UserName key.
            new WebserverTool().saveState(node);
            assertEquals(0, node.getInt("PortNumber", -1));
            assertEquals(0, node.getInt("MaxOrderLimit", -1));
            assertEquals(null, node.get("UserName", null));
        } finally {
            node.removeNode();
        }
    }

    /** Lots that are not a number are refused, not dropped from an amend reported as done. */
    @Test
    public void amendWithInvalidLotsIsRefused() throws Exception {
        ensureStarted();
        String sid = login();
        String account = firstAccount(sid);
        Tradable es = esFutures().get(1);
        String low = es.getPriceFormat().format(es.getPrice(com.peltalor.api.AbstractTradable.BID).addTicks(-20));
        post("<orderEntryQuery><sessionId>" + sid + "</sessionId><tempOrderId>L1</tempOrderId><tradableId>" + es.getCode()
                + "</tradableId><traderAccount>" + account + "</traderAccount><side>Buy</side><lots>3</lots><price>" + low
                + "</price><orderType>Limit</orderType><active>A</active></orderEntryQuery>");
        flush();
        String reply = post("<orderAmendQuery><sessionId>" + sid + "</sessionId><tempOrderId>L1</tempOrderId><tradableId>" + es.getCode()
                + "</tradableId><traderAccount>" + account + "</traderAccount><lots>two</lots></orderAmendQuery>");
        assertTrue(reply, reply.contains("Invalid lots"));
        // The order is cancelled by temp id, so later tests don't find it working.
        post("<orderCancelQuery><sessionId>" + sid + "</sessionId><tempOrderId>L1</tempOrderId></orderCancelQuery>");
        flush();
    }

    /** Changes of two positions between two polls both come in the second poll. */
    @Test
    public void changesOfSeveralPositionsAreAllPolled() throws Exception {
        ensureStarted();
        String sid = login();
        String account = firstAccount(sid);
        // Takes the third and fourth ES futures, so this test trades contracts apart from those
        // the earlier tests use.
        List<Tradable> es = esFutures().subList(2, 4);
        for (int round = 0; round < 2; round++) {
            Thread.sleep(1100); // the server takes at most a few orders a second
            for (Tradable t : es) {
                String offer = t.getPriceFormat().format(t.getPrice(com.peltalor.api.AbstractTradable.OFFER));
                // The temp id joins P, the round number and the code, so all four orders get
                // different ids.
                post("<orderEntryQuery><sessionId>" + sid + "</sessionId><tempOrderId>P" + round + t.getCode() + "</tempOrderId><tradableId>"
                        + t.getCode() + "</tradableId><traderAccount>" + account + "</traderAccount><side>Buy</side><lots>1</lots><price>"
                        + offer + "</price><orderType>Limit</orderType><active>A</active></orderEntryQuery>");
            }
            flush();
            // After the first round, the position subscription is made and polled once, so the
            // second poll holds only the second round's changes.
            if (round == 0) {
                post("<positionSubscribeQuery><sessionId>" + sid + "</sessionId><subscriptionId>pos1</subscriptionId><traderAccount>"
                        + account + "</traderAccount></positionSubscribeQuery>");
                post("<updateQuery><sessionId>" + sid + "</sessionId></updateQuery>");
            }
        }
        String update = post("<updateQuery><sessionId>" + sid + "</sessionId></updateQuery>");
        for (Tradable t : es) {
            // DOTALL lets the lazy match run across lines to the first netPosition after each
            // tradableId.
            Matcher m = Pattern.compile("<tradableId>" + t.getCode() + "</tradableId>.*?<netPosition>(-?\\d+)</netPosition>", Pattern.DOTALL).matcher(update);
            assertTrue(update, m.find());
            // Each polled net position must equal the session's trader position for that tradable
            // and account.
            assertEquals(update, t.getTraderPosition(WsUtil.getTraderAccount(account)).getNetPosition(), Integer.parseInt(m.group(1)));
        }
    }

    /** The session cleaner thread ends when the server stops and a new one runs after a restart. */
    @Test
    public void sessionCleanerEndsWithTheServerAndComesBackOnRestart() throws Exception {
        ensureStarted();
        login();
        ProMarkServer.getInstance().stop();
        // The old cleaner thread is given up to 2000 ms to end, checked every 50 ms.
        long end = System.currentTimeMillis() + 2000;
        while (cleaners() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(0, cleaners());
        ensureStarted();
        login();
        // After a restart and a login exactly one cleaner thread is running.
        assertEquals(1, cleaners());
    }

    static int cleaners() {
        int n = 0;
        // Counts live threads named Memory Cleaner across the whole JVM.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().equals("Memory Cleaner")) {
                n++;
            }
        }
        return n;
    }

    /** A wrong password and an unknown session are refused. */
    @Test
    public void wrongPasswordAndUnknownSessionAreRefused() throws Exception {
        ensureStarted();
        // The right name with a wrong password is refused.
        String reply = post("<loginQuery><name>ADMIN</name><password>nope</password></loginQuery>");
        assertTrue(reply, reply.contains("Invalid Name Or Password"));
        // A session id the server never handed out is refused as expired or never allocated.
        reply = post("<accountQuery><sessionId>XYZ</sessionId></accountQuery>");
        assertTrue(reply, reply.contains("expired or was never allocated"));
    }
}
