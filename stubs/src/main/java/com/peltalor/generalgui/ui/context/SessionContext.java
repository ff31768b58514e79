// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.context;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.peltalor.api.Commodity;
import com.peltalor.api.Session;
import com.peltalor.api.StandInSession;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.TradableTreeModel;
import com.peltalor.api.model.TraderAccountTableModel;
import com.peltalor.util.help.HelpManager;

/**
 * What the host knows about the running session: the logged-in session, the session kind
 * (system property session.kind: eetrader, the default, or jtrader), the account groups, the
 * exported orders and the help manager. When nothing has set a session yet (a test, say), the
 * first {@link #getSession()} logs into the stand-in session.
 */
public class SessionContext {

    /** System property naming the session kind. */
    public static final String SESSION_KIND_PROPERTY = "session.kind";
    public static final String KIND_EETRADER = "eetrader";
    public static final String KIND_JTRADER = "jtrader";

    private static final SessionContext INSTANCE = new SessionContext();

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private Session session;
    private TraderAccountGroupContext traderAccountGroupContext;
    private final Map<Component, TraderAccountGroupContext> groupContexts =
            new WeakHashMap<Component, TraderAccountGroupContext>();
    private final OrderExportContext orderExportContext = new OrderExportContext();
    private final HelpManager helpManager = new HelpManager();
    private final Set<String> preloads = new LinkedHashSet<String>();
    private TraderAccountTableModel traderAccounts;
    private TradableTreeModel tradables;

    protected SessionContext() {
    }

    public static SessionContext getSessionContext() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- session

    /** The logged-in session; logs into the stand-in session on first use when none was set. */
    public synchronized Session getSession() {
        if (session == null) {
            setSession(StandInSession.login());
        }
        return session;
    }

    public boolean hasSession() {
        return session != null;
    }

    public synchronized void setSession(Session session) {
        Session old = this.session;
        this.session = session;
        traderAccounts = null;
        tradables = null;
        traderAccountGroupContext = null;
        groupContexts.clear();
        pcs.firePropertyChange("session", old, session);
    }

    public UserContext getUserContext() {
        return new UserContext(getSession());
    }

    // ---------------------------------------------------------------- session kind

    /** The session kind from the system property session.kind (eetrader when unset). */
    public static String getSessionKind() {
        String kind = System.getProperty(SESSION_KIND_PROPERTY, KIND_EETRADER);
        return kind == null || kind.trim().length() == 0 ? KIND_EETRADER : kind.trim().toLowerCase();
    }

    public boolean isJTrader() {
        return KIND_JTRADER.equals(getSessionKind());
    }

    public boolean isEETrader() {
        return !isJTrader();
    }

    /** Whether the session's server runs the synthetic (prism) strategies. */
    public boolean isPrismEnabled() {
        Session s = getSession();
        return s != null && s.isPrismServerEnabled();
    }

    // ---------------------------------------------------------------- accounts and tradables

    /** The session's trader accounts as a table (one account a row). */
    public synchronized TraderAccountTableModel getTraderAccounts() {
        if (traderAccounts == null) {
            traderAccounts = new TraderAccountTableModel(getSession());
        }
        return traderAccounts;
    }

    /** The session's tradables as a tree (exchange, commodity, tradable). */
    public synchronized TradableTreeModel getTradables() {
        if (tradables == null) {
            tradables = new TradableTreeModel(getSession());
        }
        return tradables;
    }

    /** The session-wide account group. */
    public synchronized TraderAccountGroupContext getTraderAccountGroupContext() {
        if (traderAccountGroupContext == null) {
            traderAccountGroupContext = new TraderAccountGroupContext();
        }
        return traderAccountGroupContext;
    }

    /**
     * The account group of the component: the one registered for it or for the nearest component
     * above it, else the session-wide group.
     */
    public synchronized TraderAccountGroupContext getTraderAccountGroupContext(Component component) {
        for (Component c = component; c != null; c = c.getParent()) {
            TraderAccountGroupContext ctx = groupContexts.get(c);
            if (ctx != null) {
                return ctx;
            }
        }
        return getTraderAccountGroupContext();
    }

    /** Gives a window (or panel) its own account group. */
    public synchronized void setTraderAccountGroupContext(Component component, TraderAccountGroupContext context) {
        if (component == null) {
            return;
        }
        if (context == null) {
            groupContexts.remove(component);
        } else {
            groupContexts.put(component, context);
        }
    }

    // ---------------------------------------------------------------- misc

    public OrderExportContext getOrderExportContext() {
        return orderExportContext;
    }

    public HelpManager getHelpManager() {
        return helpManager;
    }

    /** Remembers that prices for the commodity's tradables of this type are wanted at login. */
    public synchronized void preloadAtLogin(Commodity commodity, Tradable.Type type) {
        if (commodity == null) {
            return;
        }
        preloads.add(commodity + "|" + type);
    }

    public synchronized boolean isPreloadedAtLogin(Commodity commodity, Tradable.Type type) {
        return commodity != null && preloads.contains(commodity + "|" + type);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }
}
