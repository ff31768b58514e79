// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.DefaultListModel;

import com.peltalor.api.japi.JRefDataManager;
import com.peltalor.strategy.StrategyManager;

/**
 * The logged-in session of the stand-in trading server: the user, the features the server
 * supports, the reference data and the order manager. Built by {@link StandInSession#login()}.
 */
public class Session {

    private final String userID;
    private final String userName;
    private final String password;
    private final Set<Integer> features = new LinkedHashSet<Integer>();
    private boolean prismServerEnabled;
    private boolean globalTrading;
    private boolean reportsRequested = true;
    private boolean loaded;
    private final JRefDataManager refDataManager;
    private final List<SettingsItem> settingItems = new ArrayList<SettingsItem>();
    private final Map<String, DefaultListModel> blockTradeMonitors = new HashMap<String, DefaultListModel>();
    private final Map<String, DefaultListModel> rfqMonitors = new HashMap<String, DefaultListModel>();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private OrderManager orderManager;
    private StrategyCreator strategyCreator;
    private StrategyManager strategyManager;

    public Session(String userID, String userName, String password) {
        this.userID = userID;
        this.userName = userName;
        this.password = password;
        this.refDataManager = new JRefDataManager(this);
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    // ------------------------------------------------------------------ features

    public boolean isFeatureSupported(int feature) {
        return features.contains(Integer.valueOf(feature));
    }

    public void addSupportedFeature(int feature) {
        features.add(Integer.valueOf(feature));
    }

    public Set<Integer> getSupportedFeatures() {
        return Collections.unmodifiableSet(features);
    }

    public boolean isPrismServerEnabled() {
        return prismServerEnabled;
    }

    public void setPrismServerEnabled(boolean b) {
        prismServerEnabled = b;
    }

    public boolean isGlobalTrading() {
        return globalTrading;
    }

    public void setGlobalTrading(boolean b) {
        globalTrading = b;
    }

    /** True when the server sends the order reports (STAS) at login. */
    public boolean isReportsRequested() {
        return reportsRequested;
    }

    public void setReportsRequested(boolean b) {
        reportsRequested = b;
    }

    /** True once the reference data is loaded. */
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean b) {
        boolean old = loaded;
        loaded = b;
        changes.firePropertyChange("loaded", old, b);
        if (b && !old) {
            // the server's own event for "reference data loaded"
            changes.firePropertyChange("STATE_LOADED", false, true);
        }
    }

    // ------------------------------------------------------------------ parts

    public RefDataManager getRefDataManager() {
        return refDataManager;
    }

    public synchronized OrderManager getOrderManager() {
        if (orderManager == null) {
            orderManager = new OrderManager(this);
        }
        return orderManager;
    }

    public BrokerInterventionManager getBrokerInterventionManager() {
        return getOrderManager().getBrokerInterventionManager();
    }

    public synchronized StrategyCreator getStrategyCreator() {
        if (strategyCreator == null) {
            strategyCreator = new StrategyCreator(this);
        }
        return strategyCreator;
    }

    public synchronized StrategyManager getStrategyManager() {
        if (strategyManager == null) {
            strategyManager = new StrategyManager(this);
        }
        return strategyManager;
    }

    public List<TraderAccount> getTraderAccounts() {
        return refDataManager.getTraderAccountList();
    }

    /** The server's own settings shown in the settings screen. */
    public List<SettingsItem> getSettingItems() {
        return settingItems;
    }

    public void addSettingItem(SettingsItem item) {
        settingItems.add(item);
    }

    /** The block trades reported on the named monitor (BlockTradeVolume elements). */
    public synchronized DefaultListModel getBlockTradeMonitor(String monitorName) {
        DefaultListModel m = blockTradeMonitors.get(monitorName);
        if (m == null) {
            m = new DefaultListModel();
            blockTradeMonitors.put(monitorName, m);
        }
        return m;
    }

    /** Reports a block trade: on the tradable and on every block trade monitor. */
    public void reportBlockTrade(BlockTradeVolume block) {
        if (block.getTradable() instanceof AbstractTradable) {
            ((AbstractTradable) block.getTradable()).setBlockTrade(block);
        }
        List<DefaultListModel> ms;
        synchronized (this) {
            ms = new ArrayList<DefaultListModel>(blockTradeMonitors.values());
        }
        for (DefaultListModel m : ms) {
            m.addElement(block);
        }
    }

    /** The RFQs seen on the named monitor (RFQ elements). */
    public synchronized DefaultListModel getRfqMonitor(String monitorName) {
        DefaultListModel m = rfqMonitors.get(monitorName);
        if (m == null) {
            m = new DefaultListModel();
            rfqMonitors.put(monitorName, m);
        }
        return m;
    }

    /** Reports an RFQ: on the tradable and on every RFQ monitor. */
    public void reportRFQ(RFQ rfq) {
        if (rfq.getTradable() instanceof AbstractTradable) {
            ((AbstractTradable) rfq.getTradable()).recordRFQ(rfq);
        }
        List<DefaultListModel> ms;
        synchronized (this) {
            ms = new ArrayList<DefaultListModel>(rfqMonitors.values());
        }
        for (DefaultListModel m : ms) {
            m.addElement(rfq);
        }
    }

    private final List<Fill> fills = new ArrayList<Fill>();
    private final Map<String, DefaultListModel> fillsMonitors = new HashMap<String, DefaultListModel>();
    private final List<com.peltalor.api.common.ExpiryDelegate> expired =
            new ArrayList<com.peltalor.api.common.ExpiryDelegate>();

    /**
     * A fills monitor: a list of the session's fills (Fill elements), holding the day's fills so
     * far and growing with each new one until released.
     */
    public synchronized DefaultListModel getFillsMonitor(String monitorName) {
        DefaultListModel m = fillsMonitors.get(monitorName);
        if (m == null) {
            m = new DefaultListModel();
            for (Fill f : fills) {
                m.addElement(f);
            }
            fillsMonitors.put(monitorName, m);
        }
        return m;
    }

    public synchronized void releaseFillsMonitor(String monitorName) {
        fillsMonitors.remove(monitorName);
    }

    /** The order engine reports each fill here; every fills monitor gets it. */
    public void reportFill(Fill fill) {
        List<DefaultListModel> ms;
        synchronized (this) {
            fills.add(fill);
            ms = new ArrayList<DefaultListModel>(fillsMonitors.values());
        }
        for (DefaultListModel m : ms) {
            m.addElement(fill);
        }
    }

    public synchronized List<Fill> getAllFills() {
        return new ArrayList<Fill>(fills);
    }

    /** Client-side objects (conditional orders) that expired; kept so they can be purged at the end of day. */
    public synchronized void registerExpired(com.peltalor.api.common.ExpiryDelegate delegate) {
        if (!expired.contains(delegate)) {
            expired.add(delegate);
        }
    }

    public synchronized List<com.peltalor.api.common.ExpiryDelegate> getExpired() {
        return new ArrayList<com.peltalor.api.common.ExpiryDelegate>(expired);
    }

    // ------------------------------------------------------------------ events

    public void addPropertyChangeListener(String property, PropertyChangeListener l) {
        changes.addPropertyChangeListener(property, l);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener l) {
        changes.removePropertyChangeListener(property, l);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

    /** Fires a session property (for example "stasStrategyMessage"). */
    public void firePropertyChange(String property, Object oldValue, Object newValue) {
        changes.firePropertyChange(property, oldValue, newValue);
    }
}
