// Stand-in for the host application's main class (the host application is not in the repo).
package com.peltalor.eetrader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.RFQ;
import com.peltalor.api.Session;
import com.peltalor.api.StandInSession;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.FloatableTool;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.jwt.GlobalHotkeyManager;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.TradingDockable;
import com.peltalor.swingext.desktop.AbstractManagedWindow;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;

/**
 * The host stand-in's start: it takes the session kind from the system property session.kind
 * (eetrader, the default, or jtrader; a first argument "eetrader" / "jtrader" sets it too), logs
 * into the stand-in session, creates the tools named in the class path resource
 * /toolbar-tools.txt, registers them with {@link ToolBarModel}, gives them their state from
 * java.util.prefs and shows the main frame: a toolbar, a Tools menu and a desktop where the
 * tools' windows open; the windows open at exit open again at the next start. The steps are
 * public so tests can run them without a frame.
 */
public final class EETraderMain {

    private static final Logger logger = Logger.getLogger(EETraderMain.class);

    /** The class path resource listing the tool classes, one a line ('#' starts a comment). */
    public static final String TOOL_LIST_RESOURCE = "/toolbar-tools.txt";

    private static final String PREFS_ROOT = "com/peltalor/eetrader";
    private static final String ADDED_TOOLS_KEY = "addedTools";

    private static JFrame mainFrame;
    private static Desktop desktop;
    private static JToolBar toolBar;
    private static JMenu toolsMenu;
    /** The windows the host has shown and not seen closed, in that order, each with the tool that opened it (or null). */
    private static final Map<ManagedWindow, TradingTool> openWindows = new LinkedHashMap<ManagedWindow, TradingTool>();
    /** The window in a frame of its own that was active last (JTrader's selection: its desktop is empty). */
    private static ManagedWindow framedWindow;

    private EETraderMain() {
    }

    // ---------------------------------------------------------------- session

    /** Logs into the stand-in session and hands it to the session context. */
    public static Session startSession() {
        Session session = StandInSession.login();
        SessionContext.getSessionContext().setSession(session);
        postTradingMessages(session);
        logger.info("Logged into the stand-in session (" + SessionContext.getSessionKind() + ")");
        return session;
    }

    /** Posts an info message for each order placed, amended, cancelled or rejected, each fill and each RFQ. */
    private static void postTradingMessages(Session session) {
        final Set<Order> seen = new HashSet<Order>();
        session.getOrderManager().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getNewValue() instanceof Fill) {
                    Fill f = (Fill) e.getNewValue();
                    MessagePoster.info("Order " + f.getOrder().getOrderInfo().getPATSId() + " filled: " + f, ProMarkMessageSubTypes.FILL, 1);
                } else if (e.getNewValue() instanceof Order) {
                    Order o = (Order) e.getNewValue();
                    OrderInfo oi = o.getOrderInfo();
                    String what = seen.add(o) ? "placed" : oi.isCompleted() ? oi.getStateDescription().toLowerCase() : "amended";
                    MessagePoster.info("Order " + oi.getPATSId() + " " + what + ": " + o.getBuySell() + " " + oi.getLots() + " "
                            + o.getTradable() + (oi.getPrice() == null ? "" : " @ " + oi.getPrice()), ProMarkMessageSubTypes.ORDER, 1);
                }
            }
        });
        final DefaultListModel rfqs = session.getRfqMonitor("Messages");
        rfqs.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                RFQ r = (RFQ) rfqs.getElementAt(e.getIndex0());
                MessagePoster.info("RFQ " + r.getType() + " " + r.getSide() + " " + r.getVolume() + " " + r.getTradable(), ProMarkMessageSubTypes.RFQ, 1);
            }

            public void intervalRemoved(ListDataEvent e) {
            }

            public void contentsChanged(ListDataEvent e) {
            }
        });
    }

    // ---------------------------------------------------------------- tool list

    /** The tool class names of /toolbar-tools.txt (empty when the resource is missing). */
    public static List<String> readToolList() {
        InputStream in = EETraderMain.class.getResourceAsStream(TOOL_LIST_RESOURCE);
        if (in == null) {
            logger.warn("No " + TOOL_LIST_RESOURCE + " on the class path: no tools");
            return new ArrayList<String>();
        }
        try {
            return readToolList(in);
        } catch (IOException e) {
            logger.error("Can't read " + TOOL_LIST_RESOURCE, e);
            return new ArrayList<String>();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /** One class name a line; blank lines and text after '#' are ignored. */
    public static List<String> readToolList(InputStream in) throws IOException {
        List<String> names = new ArrayList<String>();
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = r.readLine()) != null) {
            int hash = line.indexOf('#');
            if (hash >= 0) {
                line = line.substring(0, hash);
            }
            line = line.trim();
            if (line.length() > 0) {
                names.add(line);
            }
        }
        return names;
    }

    // ---------------------------------------------------------------- tools

    /**
     * Creates each named tool (no-argument constructor), registers it with the toolbar model under
     * its tool name (a name already registered is skipped: the first wins), gives it the session,
     * its state from java.util.prefs and calls initialise() where the tool has one. A class that
     * is not on the class path, or that fails to build, is skipped with a log line.
     *
     * @return the tools registered by this call, in list order
     */
    public static List<Tool> registerTools(List<String> classNames) {
        List<Tool> registered = new ArrayList<Tool>();
        if (classNames == null) {
            return registered;
        }
        ToolBarModel model = ToolBarModel.getInstance();
        installActivator();
        // As in the host, the tools exist before the session announces its reference data: the
        // session counts as loading while they are built and is marked loaded afterwards.
        Session session = SessionContext.getSessionContext().getSession();
        boolean wasLoaded = session != null && session.isLoaded();
        if (wasLoaded) {
            session.setLoaded(false);
        }
        try {
            createTools(classNames, model, registered);
        } finally {
            if (session != null && (wasLoaded || !session.isLoaded())) {
                session.setLoaded(true);
            }
        }
        return registered;
    }

    private static void createTools(List<String> classNames, ToolBarModel model, List<Tool> registered) {
        for (String className : classNames) {
            Object o;
            try {
                // "class name": a tool a part added (a ticket template's), made again under its name
                int sp = className.indexOf(' ');
                Class<?> c = Class.forName(sp < 0 ? className : className.substring(0, sp));
                o = sp < 0 ? c.getDeclaredConstructor().newInstance() : c.getConstructor(String.class).newInstance(className.substring(sp + 1));
            } catch (ClassNotFoundException | NoClassDefFoundError e) {
                logger.info("Tool " + className + " is not on the class path: skipped");
                continue;
            } catch (Throwable t) {
                logger.error("Tool " + className + " could not be created: skipped", t);
                continue;
            }
            if (!(o instanceof Tool)) {
                logger.warn(className + " is not a tool: skipped");
                continue;
            }
            Tool tool = (Tool) o;
            String name = tool.getToolName();
            if (model.getTool(name) != null) {
                logger.info("Tool name " + name + " (" + className + ") is registered already: skipped");
                continue;
            }
            if (tool instanceof TradingTool) {
                TradingTool tt = (TradingTool) tool;
                try {
                    tt.setSession(SessionContext.getSessionContext().getSession());
                } catch (RuntimeException e) {
                    logger.warn("Tool " + name + ": setSession failed", e);
                }
                try {
                    tt.loadState(toolNode(name));
                } catch (BackingStoreException | RuntimeException e) {
                    logger.warn("Tool " + name + ": its saved state could not be read", e);
                }
            }
            model.register(tool);
            callInitialise(tool);
            registerHotkey(tool);
            registered.add(tool);
            logger.info("Registered tool " + name + " (" + className + ")");
        }
    }

    private static void callInitialise(Tool tool) {
        try {
            Method m = tool.getClass().getMethod("initialise");
            m.invoke(tool);
        } catch (NoSuchMethodException e) {
            // the tool has nothing to initialise
        } catch (Exception e) {
            logger.warn("Tool " + tool.getToolName() + ": initialise failed", e);
        }
    }

    private static void registerHotkey(Tool tool) {
        if (!(tool instanceof TradingTool)) {
            return;
        }
        final TradingTool tt = (TradingTool) tool;
        final AbstractAction action = new AbstractAction(tt.getToolName()) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                ToolBarModel.getInstance().activateTool(tt);
            }
        };
        try {
            if (tt.getShortcutKey() != null && !GlobalHotkeyManager.getInstance().isKeyStrokeInUse(tt.getShortcutKey())) {
                GlobalHotkeyManager.getInstance().register(tt.getShortcutKey(), action);
            }
        } catch (RuntimeException e) {
            logger.warn("Tool " + tool.getToolName() + ": its shortcut key could not be bound", e);
        }
        // a key set later (Settings > Function keys) is bound in place of the tool's old one
        tt.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (AbstractTradingTool.SHORTCUT_KEY.equals(e.getPropertyName())) {
                    if (GlobalHotkeyManager.getInstance().getAction((KeyStroke) e.getOldValue()) == action) {
                        GlobalHotkeyManager.getInstance().remove((KeyStroke) e.getOldValue());
                    }
                    GlobalHotkeyManager.getInstance().register((KeyStroke) e.getNewValue(), action);
                    rebuildToolsMenu();
                }
            }
        });
    }

    /** The preferences node of a tool's state (per session kind). */
    public static Preferences toolNode(String toolName) {
        String safe = String.valueOf(toolName).replace('/', '_');
        if (safe.length() > 60) {
            safe = safe.substring(0, 60);
        }
        return toolsNode().node(safe);
    }

    /** The node holding the tools' states and the list of the tools a part added (per session kind). */
    private static Preferences toolsNode() {
        return Preferences.userRoot().node(PREFS_ROOT + "/" + SessionContext.getSessionKind() + "/tools");
    }

    /**
     * Stores every registered trading tool's state, and beside them the tools a part added (those
     * whose state records their class, a ticket template's) for {@link #readAddedTools()}.
     */
    public static void saveToolStates() {
        StringBuilder added = new StringBuilder();
        for (Tool t : ToolBarModel.getInstance().getTools()) {
            if (t instanceof TradingTool) {
                try {
                    Preferences node = toolNode(t.getToolName());
                    ((TradingTool) t).saveState(node);
                    node.flush();
                    String addedClass = node.get("class", null);
                    if (addedClass != null) {
                        added.append(addedClass).append(' ').append(t.getToolName()).append('\n');
                    }
                } catch (BackingStoreException | RuntimeException e) {
                    logger.warn("Tool " + t.getToolName() + ": its state could not be saved", e);
                }
            }
        }
        toolsNode().put(ADDED_TOOLS_KEY, added.toString());
    }

    /** The tools a part added that {@link #saveToolStates()} stored, each "class name", for {@link #registerTools(List)}. */
    public static List<String> readAddedTools() {
        List<String> names = new ArrayList<String>();
        for (String line : toolsNode().get(ADDED_TOOLS_KEY, "").split("\n")) {
            if (line.length() > 0) {
                names.add(line);
            }
        }
        return names;
    }

    // ---------------------------------------------------------------- activation

    private static void installActivator() {
        ToolBarModel.getInstance().setToolActivator(new ToolBarModel.ToolActivator() {
            public ManagedWindow activate(TradingTool tool) {
                return activateTool(tool);
            }
        });
    }

    /**
     * The trading context of the current selection: what the selected window answers to
     * getSelectedObject (a trading context, or a tradable), else an empty context.
     */
    public static TradingContext currentContext(TradingTool tool) {
        boolean floating = tool != null && tool.isFloating();
        ManagedWindow selected = DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
        if (selected == null && framedWindow != null && framedWindow.getDesktop() != null) {
            selected = framedWindow;
        }
        Object o = null;
        if (selected instanceof JWTWindowPane) {
            try {
                o = ((JWTWindowPane) selected).getSelectedObject(floating);
            } catch (RuntimeException e) {
                logger.warn("The selected window's selection could not be read", e);
            }
        }
        if (o instanceof TradingContext) {
            return (TradingContext) o;
        }
        if (o instanceof Tradable) {
            return new TradingContext(null, (Tradable) o, floating);
        }
        return new TradingContext(null, null, floating);
    }

    /**
     * Activates the tool the way the host does: activate(TradingContext) with the current
     * selection, then the returned window is shown on the active desktop.
     */
    public static ManagedWindow activateTool(TradingTool tool) {
        if (tool == null) {
            return null;
        }
        ManagedWindow window;
        try {
            window = tool.activate(currentContext(tool));
        } catch (RuntimeException e) {
            logger.error("Tool " + tool.getToolName() + " failed to open", e);
            MessagePoster.alert(tool.getLocalizedName() + " failed to open: " + e, ProMarkMessageSubTypes.INTERNAL_ERROR, 3);
            return null;
        }
        showWindow(window);
        if (window != null) {
            openWindows.put(window, tool);
        }
        return window;
    }

    /**
     * Shows the window on the active desktop (brings it forward when it is already there). A window
     * shown for the first time is kept in the list of open windows until it closes, and gets its
     * postRealisation() where it has one.
     */
    public static void showWindow(final ManagedWindow window) {
        if (window == null) {
            return;
        }
        Desktop active = DesktopController.getInstance().getActiveDesktop();
        if (window.getDesktop() == null) {
            active.addWindow(window);
        } else {
            window.setIconified(false);
            window.setWindowVisible(true);
            window.moveToFront();
            Window own = SwingUtilities.getWindowAncestor((Component) window);
            if (own != null && own != mainFrame) {
                own.setVisible(true); // its frame of its own, which the part may have hidden
            }
        }
        if (!openWindows.containsKey(window)) {
            openWindows.put(window, null);
            if (window instanceof JInternalFrame) {
                ((JInternalFrame) window).addInternalFrameListener(new InternalFrameAdapter() {
                    public void internalFrameClosed(InternalFrameEvent e) {
                        openWindows.remove(window);
                    }
                });
            }
            try {
                Method m = window.getClass().getMethod("postRealisation");
                ((Component) window).validate();
                m.invoke(window);
            } catch (NoSuchMethodException e) {
                // the window has nothing to do once shown
            } catch (Exception e) {
                logger.warn("Window " + window.getWindowName() + ": postRealisation failed", e);
            }
        }
    }

    // ---------------------------------------------------------------- open windows

    /** The preferences node of the open windows (per session kind), beside the tools' states. */
    public static Preferences workspaceNode() {
        return Preferences.userRoot().node(PREFS_ROOT + "/" + SessionContext.getSessionKind() + "/workspace");
    }

    /**
     * Stores each open window a tool opened (not the closed or hidden ones, nor those that are not
     * restorable) under the workspace node, one child node a window in the order shown: the tool's
     * name and the window's own state.
     */
    public static void saveWindows() {
        try {
            Preferences workspace = workspaceNode();
            for (String child : workspace.childrenNames()) {
                workspace.node(child).removeNode();
            }
            int i = 0;
            for (Map.Entry<ManagedWindow, TradingTool> e : openWindows.entrySet()) {
                ManagedWindow w = e.getKey();
                if (e.getValue() == null || !(w.isWindowVisible() || w.isIconified())
                        || (w instanceof AbstractManagedWindow && !((AbstractManagedWindow) w).isRestorable())) {
                    continue;
                }
                try {
                    Preferences node = workspace.node(String.valueOf(i++));
                    node.put("tool", e.getValue().getToolName());
                    w.saveState(node);
                } catch (BackingStoreException | RuntimeException ex) {
                    logger.warn("Window " + w.getWindowName() + ": its state could not be saved", ex);
                }
            }
            workspace.flush();
        } catch (BackingStoreException e) {
            logger.warn("The open windows could not be saved", e);
        }
    }

    /**
     * Opens again each window {@link #saveWindows()} stored: its tool activates with an empty
     * context, the window loads its state and is shown as the toolbar's windows are.
     *
     * @return the windows opened
     */
    public static List<ManagedWindow> restoreWindows() {
        List<ManagedWindow> restored = new ArrayList<ManagedWindow>();
        Preferences workspace = workspaceNode();
        try {
            for (int i = 0; workspace.nodeExists(String.valueOf(i)); i++) {
                Preferences node = workspace.node(String.valueOf(i));
                Tool tool = ToolBarModel.getInstance().getTool(node.get("tool", null));
                if (!(tool instanceof TradingTool)) {
                    continue;
                }
                try {
                    ManagedWindow window = ((TradingTool) tool).activate(new TradingContext(null, null, false));
                    if (window != null) {
                        window.loadState(node);
                        showWindow(window);
                        openWindows.put(window, (TradingTool) tool);
                        restored.add(window);
                    }
                } catch (BackingStoreException | RuntimeException e) {
                    logger.warn("A window of tool " + tool.getToolName() + " could not be opened again", e);
                }
            }
        } catch (BackingStoreException e) {
            logger.warn("The saved windows could not be read", e);
        }
        return restored;
    }

    /**
     * JTrader hosts each window, and EETrader a floating (unpinned) ticket, in a frame of its own:
     * the window moves from the main desktop onto a desktop that fills the new frame, which goes
     * when the window is hidden or leaves it. A ticket's frame has a Float menu.
     */
    private static void showInFrame(final ManagedWindow window) {
        final JInternalFrame w = (JInternalFrame) window;
        final Desktop own = new Desktop(String.valueOf(window.getWindowName()));
        final JFrame frame = new JFrame(w.getTitle());
        Point at = w.getLocation();
        SwingUtilities.convertPointToScreen(at, w.getParent());
        DesktopController.getInstance().moveWindow(window, own);
        own.setPreferredSize(w.getSize());
        frame.setContentPane(own);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                framedWindow = window;
            }

            public void windowClosing(WindowEvent e) {
                w.doDefaultCloseAction();
            }
        });
        own.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                w.setBounds(0, 0, own.getWidth(), own.getHeight());
            }
        });
        // hidden (the window or, by the part, its frame), the frame is disposed: shown again, the
        // window is attached anew, which reloads what a part loads then
        ComponentAdapter hidden = new ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
                if (!e.getComponent().isVisible()) {
                    frame.dispose();
                }
            }
        };
        w.addComponentListener(hidden);
        frame.addComponentListener(hidden);
        w.addPropertyChangeListener(JInternalFrame.TITLE_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                frame.setTitle(w.getTitle());
            }
        });
        w.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0 && w.getParent() != own && !w.isIcon()) {
                    frame.dispose();
                }
            }
        });
        Object cxt = window instanceof TradingDockable && window instanceof JWTWindowPane
                ? ((JWTWindowPane) window).getSelectedObject(true) : null;
        if (cxt instanceof TradingContext && ((TradingContext) cxt).getOrderHandler() != null) {
            frame.setJMenuBar(floatMenu(((TradingContext) cxt).getOrderHandler(), window));
        }
        frame.pack();
        frame.setLocation(at);
        Object placed = w.getClientProperty(AbstractManagedWindow.FRAME_BOUNDS);
        if (placed instanceof java.awt.Rectangle) { // where its frame was when its state was saved
            w.putClientProperty(AbstractManagedWindow.FRAME_BOUNDS, null);
            frame.setBounds((java.awt.Rectangle) placed);
        }
        frame.setVisible(true);
        window.moveToFront();
    }

    /** Float: each supported floatable tool opens a window tied to the ticket (its order handler). */
    private static JMenuBar floatMenu(final OrderHandler handler, final ManagedWindow ticket) {
        JMenu menu = new JMenu("Float");
        for (final Tool t : ToolBarModel.getInstance().getTools()) {
            if (t instanceof FloatableTool && t instanceof TradingTool && isSupported((TradingTool) t)) {
                JMenuItem item = new JMenuItem(name(t));
                item.setName(t.getToolName());
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        showWindow(((FloatableTool) t).floatTool(handler, ticket));
                    }
                });
                menu.add(item);
            }
        }
        JMenuBar bar = new JMenuBar();
        bar.add(menu);
        return bar;
    }

    // ---------------------------------------------------------------- main frame

    /** Builds the main frame (not shown): toolbar, Tools menu, desktop and a message line. */
    public static JFrame createMainFrame() {
        desktop = new Desktop("Desktop 1");
        DesktopController.getInstance().setActiveDesktop(desktop);
        desktop.addPropertyChangeListener(Desktop.WINDOWS_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                ManagedWindow w = (ManagedWindow) e.getNewValue();
                if (w != null && (SessionContext.getSessionContext().isJTrader() || w instanceof TradingDockable)) {
                    showInFrame(w);
                }
            }
        });
        final JFrame frame = new JFrame("Trading front end (stand-in host) - " + SessionContext.getSessionKind());
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolsMenu = new JMenu("Tools");
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
        });
        fileMenu.add(exit);
        menuBar.add(fileMenu);
        menuBar.add(toolsMenu);
        frame.setJMenuBar(menuBar);

        final JLabel messageLine = new JLabel(" ");
        MessageHandler.getMessageHandler().getMessages().addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                showLast();
            }

            public void intervalRemoved(ListDataEvent e) {
                showLast();
            }

            public void contentsChanged(ListDataEvent e) {
                showLast();
            }

            private void showLast() {
                // the newest message of a kind the message bar settings show
                Message shown = null;
                for (int i = MessageHandler.getMessageHandler().getMessages().getSize() - 1; i >= 0 && shown == null; i--) {
                    Message m = MessageHandler.getMessageHandler().getMessages().getElementAt(i);
                    shown = isShownInMessageBar(m.getMessageSubtype()) ? m : null;
                }
                final Object last = shown;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        messageLine.setText(last instanceof Message ? last.toString() : " ");
                    }
                });
            }
        });

        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(toolBar, BorderLayout.NORTH);
        frame.getContentPane().add(desktop, BorderLayout.CENTER);
        frame.getContentPane().add(messageLine, BorderLayout.SOUTH);
        frame.setSize(new Dimension(1400, 900));

        rebuildToolBar();
        rebuildToolsMenu();
        ToolBarModel.getInstance().addToolbarChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                rebuildToolBar();
                saveToolStates();
            }
        });
        ToolBarModel.getInstance().addMenuChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                rebuildToolsMenu();
                saveToolStates();
            }
        });
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                saveWindows();
                saveToolStates();
            }

            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
        });
        mainFrame = frame;
        return frame;
    }

    /** Orders, fills, RFQs and tag alerts show in the message bar as the message settings say; the rest always. */
    private static boolean isShownInMessageBar(String subtype) {
        return ProMarkMessageSubTypes.ORDER.equals(subtype) ? MessagePoster.isOrdersShownInMessageBar()
                : ProMarkMessageSubTypes.FILL.equals(subtype) ? MessagePoster.isFillsShownInMessageBar()
                : ProMarkMessageSubTypes.RFQ.equals(subtype) ? MessagePoster.isRFQsShownInMessageBar()
                : !ProMarkMessageSubTypes.TAG_ALERT.equals(subtype) || MessagePoster.isTagAlertsShownInMessageBar();
    }

    public static JFrame getMainFrame() {
        return mainFrame;
    }

    public static JToolBar getToolBar() {
        return toolBar;
    }

    public static JMenu getToolsMenu() {
        return toolsMenu;
    }

    /** The supported trading tools placed on the toolbar or in the menu, by location. */
    private static List<TradingTool> orderedTools(boolean menu) {
        ToolBarModel model = ToolBarModel.getInstance();
        return new ArrayList<TradingTool>(menu ? model.getMenuTools() : model.getToolBarTools());
    }

    private static boolean isSupported(TradingTool t) {
        try {
            return t.isToolSupported();
        } catch (RuntimeException e) {
            logger.warn("Tool " + t.getToolName() + ": isToolSupported failed", e);
            return false;
        }
    }

    /** Toolbar: each placed tool's own button, or a plain button when it has none. */
    public static void rebuildToolBar() {
        if (toolBar == null) {
            return;
        }
        toolBar.removeAll();
        for (final TradingTool tool : orderedTools(false)) {
            AbstractButton b = null;
            try {
                b = tool.getToolBarButton(DesktopController.getInstance());
            } catch (RuntimeException e) {
                logger.warn("Tool " + tool.getToolName() + ": getToolBarButton failed", e);
            }
            if (b == null) {
                b = new JButton(shortName(tool));
                b.setToolTipText(tooltip(tool));
                b.setName(tool.getToolName());
                b.setFocusable(false);
                b.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        ToolBarModel.getInstance().activateTool(tool);
                    }
                });
            }
            toolBar.add(b);
        }
        toolBar.revalidate();
        toolBar.repaint();
    }

    /** Tools menu: one item a placed tool. */
    public static void rebuildToolsMenu() {
        if (toolsMenu == null) {
            return;
        }
        toolsMenu.removeAll();
        for (final TradingTool tool : orderedTools(true)) {
            JMenuItem item = new JMenuItem(name(tool));
            item.setName(tool.getToolName());
            item.setToolTipText(tooltip(tool));
            if (tool.getShortcutKey() != null) {
                item.setAccelerator(tool.getShortcutKey());
            }
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ToolBarModel.getInstance().activateTool(tool);
                }
            });
            toolsMenu.add(item);
        }
    }

    private static String name(Tool t) {
        try {
            return t.getLocalizedName();
        } catch (RuntimeException e) {
            return t.getToolName();
        }
    }

    private static String shortName(Tool t) {
        try {
            return t.getLocalizedShortName();
        } catch (RuntimeException e) {
            return t.getToolName();
        }
    }

    private static String tooltip(Tool t) {
        try {
            return t.getTooltip();
        } catch (RuntimeException e) {
            return name(t);
        }
    }

    // ---------------------------------------------------------------- main

    public static void main(String[] args) throws Exception {
        if (args != null && args.length > 0 && args[0] != null) {
            String a = args[0].trim().toLowerCase();
            if (a.equals(SessionContext.KIND_JTRADER) || a.equals(SessionContext.KIND_EETRADER)) {
                System.setProperty(SessionContext.SESSION_KIND_PROPERTY, a);
            }
        }
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            BasicConfigurator.configure();
        }
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println("The host needs a display (set DISPLAY, e.g. run under Xvfb).");
            System.exit(1);
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                startSession();
                registerTools(readToolList());
                registerTools(readAddedTools());
                JFrame frame = createMainFrame();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
                restoreWindows();
            }
        });
    }
}
