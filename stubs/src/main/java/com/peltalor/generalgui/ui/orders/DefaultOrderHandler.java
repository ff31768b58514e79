// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.BuySell;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.InactiveType;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.SpeculativeHedgeType;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.BasicAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * The plain order context: it stores every order field, fires a property change for each change
 * and sends orders, amendments and cancels to the session's OrderManager.
 */
public class DefaultOrderHandler implements OrderHandler, PropertyChangeListener {

    private static final Logger logger = Logger.getLogger(DefaultOrderHandler.class);

    /** Property name under which trade action events are fired. */
    public static final String TRADE_ACTION_EVENT = "TradeActionEvent";
    public static final String IMPLIEDS = "IMPLIEDS";

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    /** The window the handler works for (dialogs are shown over it). */
    protected Component parentComponent;
    /** Order (ticket) types a ticket may offer; null means all. */
    protected int[] supportedOrderTypes;

    private Tradable selectedTradable;
    private final Map<Integer, TraderAccount> accounts = new TreeMap<Integer, TraderAccount>();
    private Order[] selectedOrders;
    private int lots;
    private int minLots;
    private boolean autoLots;
    private boolean lotsEdited;
    private final Price[] prices = new Price[2];
    private String reference;
    private String bigReference;
    private boolean updateReference = true;
    private boolean impliedPrices;
    private int clipSize;
    private int minClipSize;
    private int hiddenVolume;
    private int priority;
    private Date triggerTime;
    private Date goodTillDate;
    private OrderType orderType;
    private int openClose;
    private SpeculativeHedgeType speculativeHedgeType;
    private TicketMode ticketMode = TicketMode.BUY_OR_SELL;
    private IcebergType icebergType = IcebergType.FIXED;
    private boolean defaultLotsEnabled;
    private String selectedPositionFilter;
    private boolean domeControlSelected;
    private int orderSpecificationType;
    private boolean orderTypeOCO;
    private boolean synchronous;
    private int refCount = 1;
    private final Map<String, BasicAction> actions = new LinkedHashMap<String, BasicAction>();

    public DefaultOrderHandler() {
        this(null);
    }

    public DefaultOrderHandler(Component parent) {
        this.parentComponent = parent;
    }

    //////////////////////////////////////////////////////////////////// listeners

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
        watchOrders();
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener l) {
        support.addPropertyChangeListener(property, l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener l) {
        support.removePropertyChangeListener(property, l);
    }

    public void firePropertyChange(String name, Object oldValue, Object newValue) {
        support.firePropertyChange(name, oldValue, newValue);
        fireOrderContextChange();
    }

    public void firePropertyChange(String name, boolean oldValue, boolean newValue) {
        support.firePropertyChange(name, oldValue, newValue);
    }

    public void firePropertyChange(String name, int oldValue, int newValue) {
        support.firePropertyChange(name, oldValue, newValue);
        fireOrderContextChange();
    }

    /** Tells the listeners of TRADE_ACTION_EVENT that a trade action completed. */
    public void fireTradeActionEvent(TradeActionEvent event) {
        support.firePropertyChange(new PropertyChangeEvent(this, TRADE_ACTION_EVENT, null, event));
    }

    /** Follows the selected tradable: a purged tradable is dropped from the selection. */
    public void propertyChange(PropertyChangeEvent evt) {
        if ("ExpiryStatus".equals(evt.getPropertyName()) && evt.getSource() == selectedTradable
            && selectedTradable != null && selectedTradable.getExpiryStatus() == ExpiryStatus.PURGED) {
            setSelectedTradable(null);
        }
    }

    //////////////////////////////////////////////////////////////////// life cycle

    public synchronized void addRef() {
        refCount++;
    }

    /** Releases the handler once every user that called addRef has disposed it. */
    public void dispose() {
        synchronized (this) {
            refCount--;
            if (refCount > 0) {
                return;
            }
        }
        if (selectedTradable != null) {
            selectedTradable.removePropertyChangeListener("ExpiryStatus", this);
        }
        unwatchOrders();
    }

    @Override
    public OrderHandler clone() {
        DefaultOrderHandler h = new DefaultOrderHandler(parentComponent);
        h.copy(this);
        return h;
    }

    public OrderHandler getCopy() {
        return clone();
    }

    /** Takes over the other handler's selection and order fields (firing the changes). */
    public void copy(OrderHandler other) {
        if (other == null || other == this) {
            return;
        }
        if (parentComponent == null) {
            parentComponent = other.getParent();
        }
        setSelectedTradable(other.getSelectedTradable(), false);
        Map<Integer, TraderAccount> map = other.getTraderAcctMap();
        if (map.isEmpty()) {
            setSelectedAccount(other.getSelectedAccount());
        } else {
            for (Map.Entry<Integer, TraderAccount> e : map.entrySet()) {
                setSelectedAccount(e.getKey().intValue(), e.getValue());
            }
        }
        setLots(other.getLots());
        setReference(other.getReference());
        setBigReference(other.getBigReference());
        setImpliedPrices(other.getImpliedPrices());
        setAutoLots(other.getAutoLots());
        setSelectedOrders(other.getSelectedOrders());
        if (other instanceof DefaultOrderHandler) {
            DefaultOrderHandler d = (DefaultOrderHandler) other;
            setSelectedPositionFilter(d.getSelectedPositionFilter());
            domeControlSelected = d.domeControlSelected;
        }
    }

    /**
     * Takes over the other handler's tradable, accounts, lots and references without firing and
     * without calling overridable setters (safe from a constructor).
     */
    protected final void copyFieldsQuietly(OrderHandler other) {
        if (other == null || other == this) {
            return;
        }
        if (parentComponent == null) {
            parentComponent = other.getParent();
        }
        setSelectedTradableSilently(other.getSelectedTradable());
        accounts.clear();
        for (Map.Entry<Integer, TraderAccount> e : other.getTraderAcctMap().entrySet()) {
            if (e.getValue() != null) {
                accounts.put(e.getKey(), e.getValue());
            }
        }
        lots = other.getLots();
        reference = other.getReference();
        bigReference = other.getBigReference();
        impliedPrices = other.getImpliedPrices();
        autoLots = other.getAutoLots();
    }

    public Component getParent() {
        return parentComponent;
    }

    public void setParent(Component parent) {
        this.parentComponent = parent;
    }

    public void loadState(Preferences node) throws BackingStoreException {
        setLots(node.getInt("lots", getLots()));
        setAutoLots(node.getBoolean("autoLots", autoLots));
        setImpliedPrices(node.getBoolean("implieds", impliedPrices));
        setReference(node.get("reference", reference));
        setBigReference(node.get("bigReference", bigReference));
        setSelectedPositionFilter(node.get("positionFilter", selectedPositionFilter));
        domeControlSelected = node.getBoolean("domeControl", domeControlSelected);
        String account = node.get("account", null);
        Session session = getSession();
        if (account != null && session != null) {
            TraderAccount ta = session.getRefDataManager().getTraderAccount(account);
            if (ta != null) {
                setSelectedAccount(ta);
            }
        }
    }

    public void saveState(Preferences node) throws BackingStoreException {
        node.putInt("lots", lots);
        node.putBoolean("autoLots", autoLots);
        node.putBoolean("implieds", impliedPrices);
        putOrRemove(node, "reference", reference);
        putOrRemove(node, "bigReference", bigReference);
        putOrRemove(node, "positionFilter", selectedPositionFilter);
        node.putBoolean("domeControl", domeControlSelected);
        TraderAccount ta = getSelectedAccount();
        putOrRemove(node, "account", ta == null ? null : ta.getName());
    }

    private static void putOrRemove(Preferences node, String key, String value) {
        if (value == null) {
            node.remove(key);
        } else {
            node.put(key, value);
        }
    }

    //////////////////////////////////////////////////////////////////// selection

    public Tradable getSelectedTradable() {
        return selectedTradable;
    }

    public void setSelectedTradable(Tradable tradable) {
        setSelectedTradable(tradable, autoLots || defaultLotsEnabled);
    }

    /**
     * Selects the tradable; with changeDefaults the lots go back to the contract's default
     * quantity, unless lots were set since the last reset (lots a user typed stay).
     */
    public void setSelectedTradable(Tradable tradable, boolean changeDefaults) {
        Tradable old = selectedTradable;
        if (old != tradable) {
            if (old != null) {
                old.removePropertyChangeListener("ExpiryStatus", this);
            }
            selectedTradable = tradable;
            if (tradable != null) {
                tradable.addPropertyChangeListener("ExpiryStatus", this);
            }
        }
        if (changeDefaults && tradable != null && !lotsEdited) {
            resetLotsToDefault();
        }
        if (old != tradable) {
            firePropertyChange("selectedTradable", old, tradable);
        }
    }

    /** Sets the tradable without firing (used when following a master handler). */
    protected void setSelectedTradableSilently(Tradable tradable) {
        if (selectedTradable != null) {
            selectedTradable.removePropertyChangeListener("ExpiryStatus", this);
        }
        selectedTradable = tradable;
        if (tradable != null) {
            tradable.addPropertyChangeListener("ExpiryStatus", this);
        }
    }

    public TraderAccount getSelectedAccount() {
        return accounts.get(Integer.valueOf(0));
    }

    public TraderAccount getSelectedAccount(int index) {
        return accounts.get(Integer.valueOf(index));
    }

    public void setSelectedAccount(TraderAccount account) {
        setSelectedAccount(0, account);
    }

    /** Index 0 is the main account; other indexes hold the extra accounts of a multi account ticket. */
    public void setSelectedAccount(int index, TraderAccount account) {
        TraderAccount old = accounts.get(Integer.valueOf(index));
        if (account == null) {
            accounts.remove(Integer.valueOf(index));
        } else {
            accounts.put(Integer.valueOf(index), account);
        }
        if (old != account) {
            firePropertyChange("selectedAccount", old, account);
        }
    }

    /** Every account set, by index; index 0 is always present (possibly null). */
    public Map<Integer, TraderAccount> getTraderAcctMap() {
        Map<Integer, TraderAccount> map = new TreeMap<Integer, TraderAccount>(accounts);
        if (!map.containsKey(Integer.valueOf(0))) {
            map.put(Integer.valueOf(0), null);
        }
        return map;
    }

    /** Selects the session's default trader account when none is selected. */
    public void checkDefaultTraderAccount() {
        if (getSelectedAccount() == null) {
            Session session = getSession();
            if (session != null) {
                setSelectedAccount(session.getRefDataManager().getDefaultTraderAccount());
            }
        }
    }

    public Order[] getSelectedOrders() {
        return selectedOrders;
    }

    public void setSelectedOrders(Order[] orders) {
        Order[] old = selectedOrders;
        selectedOrders = orders;
        if (!java.util.Arrays.equals(old, orders) && !(isEmpty(old) && isEmpty(orders))) {
            firePropertyChange("selectedOrders", old, orders);
        }
    }

    /** True when a tradable and an account are chosen and lots are set. */
    public boolean hasValidOrderContext() {
        return selectedTradable != null && getSelectedAccount() != null && lots > 0;
    }

    public String getSelectedPositionFilter() {
        return selectedPositionFilter;
    }

    public void setSelectedPositionFilter(String filter) {
        String old = selectedPositionFilter;
        selectedPositionFilter = filter;
        if (old == null ? filter != null : !old.equals(filter)) {
            firePropertyChange("selectedPositionFilter", old, filter);
        }
    }

    public boolean isDomeControlSelected() {
        return domeControlSelected;
    }

    public void setDomeControlSelected(boolean selected) {
        boolean old = domeControlSelected;
        domeControlSelected = selected;
        firePropertyChange("domeControlSelected", old, selected);
    }

    //////////////////////////////////////////////////////////////////// order fields

    public int getLots() {
        return lots;
    }

    public void setLots(int newLots) {
        if (newLots < minLots) {
            newLots = minLots;
        }
        int old = lots;
        lots = newLots;
        lotsEdited = true;
        firePropertyChange("lots", old, newLots);
    }

    public void setLots(Integer newLots) {
        setLots(newLots == null ? 0 : newLots.intValue());
    }

    /** Lots go back to the contract default quantity of the selected tradable. */
    public void resetLotsToDefault() {
        if (selectedTradable != null) {
            setLots(GUISettings.getContractSettings().getContractDefaultQuantity(selectedTradable));
        }
        lotsEdited = false;
    }

    public boolean getAutoLots() {
        return autoLots;
    }

    public void setAutoLots(boolean autoLots) {
        boolean old = this.autoLots;
        this.autoLots = autoLots;
        if (autoLots) {
            lotsEdited = false;
        }
        firePropertyChange("autoLots", old, autoLots);
    }

    public boolean isLotsEdited() {
        return lotsEdited;
    }

    public void setMinValue(int min) {
        minLots = min;
        if (lots < min) {
            setLots(min);
        }
    }

    /** The most lots an order may have here (no limit for a plain handler). */
    public int getMaxLots() {
        return Integer.MAX_VALUE;
    }

    public int getMinValue() {
        return minLots;
    }

    public Price getPrice(int index) {
        return index >= 0 && index < prices.length ? prices[index] : null;
    }

    public void setPrice(int index, Price price) {
        Price old = prices[index];
        prices[index] = price;
        firePropertyChange("price" + index, old, price);
    }

    public void resetPrices() {
        for (int i = 0; i < prices.length; i++) {
            setPrice(i, null);
        }
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        String old = this.reference;
        this.reference = reference;
        firePropertyChange("reference", old, reference);
    }

    public String getBigReference() {
        return bigReference;
    }

    public void setBigReference(String reference) {
        String old = this.bigReference;
        this.bigReference = reference;
        firePropertyChange("bigReference", old, reference);
    }

    /** With false, the next orders leave the stored reference unchanged. */
    public void setUpdateReference(boolean update) {
        this.updateReference = update;
    }

    public boolean isUpdateReference() {
        return updateReference;
    }

    public boolean getImpliedPrices() {
        return impliedPrices;
    }

    public void setImpliedPrices(boolean implieds) {
        boolean old = impliedPrices;
        impliedPrices = implieds;
        firePropertyChange(IMPLIEDS, old, implieds);
    }

    public int getClipSize() {
        return clipSize;
    }

    public void setClipSize(Integer size) {
        int old = clipSize;
        clipSize = size == null ? 0 : size.intValue();
        firePropertyChange("clipsize", old, clipSize);
    }

    public int getMinClipSize() {
        return minClipSize;
    }

    public void setMinClipSize(Integer size) {
        int old = minClipSize;
        minClipSize = size == null ? 0 : size.intValue();
        firePropertyChange("minclipsize", old, minClipSize);
    }

    public int getHiddenVolume() {
        return hiddenVolume;
    }

    public void setHiddenVolume(int volume) {
        int old = hiddenVolume;
        hiddenVolume = volume;
        firePropertyChange("hiddenVolume", old, volume);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        int old = this.priority;
        this.priority = priority;
        firePropertyChange("syomsPriority", old, priority);
    }

    public void setPriority(Integer priority) {
        setPriority(priority == null ? 0 : priority.intValue());
    }

    public Date getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(Date time) {
        Date old = triggerTime;
        triggerTime = time;
        firePropertyChange("syomsTriggerTime", old, time);
    }

    public Date getGoodTillDate() {
        return goodTillDate;
    }

    public void setGoodTillDate(Date date) {
        Date old = goodTillDate;
        goodTillDate = date;
        firePropertyChange("gtd", old, date);
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType type) {
        OrderType old = orderType;
        orderType = type;
        firePropertyChange("orderType", old, type);
    }

    public int getOpenClose() {
        return openClose;
    }

    public void setOpenClose(int openClose) {
        int old = this.openClose;
        this.openClose = openClose;
        firePropertyChange("OPEN_CLOSE_CHANGED", old, openClose);
    }

    public SpeculativeHedgeType getSpeculativeHedgeType() {
        return speculativeHedgeType;
    }

    public void setSpeculativeHedgeType(SpeculativeHedgeType type) {
        setSpeculativeHedgeType(type, true);
    }

    public void setSpeculativeHedgeType(SpeculativeHedgeType type, boolean fire) {
        SpeculativeHedgeType old = speculativeHedgeType;
        speculativeHedgeType = type;
        if (fire) {
            firePropertyChange("speculativeHedgeType", old, type);
        }
    }

    public TicketMode getTicketMode() {
        return ticketMode;
    }

    public IcebergType getIcebergType() {
        return icebergType;
    }

    public void setIcebergType(IcebergType type) {
        IcebergType old = icebergType;
        icebergType = type;
        firePropertyChange("icebergType", old, type);
    }

    /** With default lots enabled a newly selected tradable brings its contract default lots. */
    public void enableDefaultLots(boolean enable) {
        defaultLotsEnabled = enable;
    }

    public boolean isDefaultLotsEnabled() {
        return defaultLotsEnabled;
    }

    public int[] getSupportedTicketTypes() {
        return supportedOrderTypes;
    }

    public int[] getSupportedOrderTypes(Exchange exchange) {
        return null;
    }

    /** Asks the listeners to re-check what is enabled. */
    public void checkEnabled() {
        firePropertyChange("CHECK_ENABLED", false, true);
    }

    /** One of the OrderSpecification kinds: 0 plain, 1 fixed iceberg, 2 random iceberg, 3 reserved, 4 hidden. */
    public void setOrderSpecificationType(int type) {
        orderSpecificationType = type;
    }

    public int getOrderSpecificationType() {
        return orderSpecificationType;
    }

    public boolean isOrderTypeOCO() {
        return orderTypeOCO;
    }

    public void setOrderTypeOCO(boolean oco) {
        boolean old = orderTypeOCO;
        orderTypeOCO = oco;
        firePropertyChange("orderTypeOCO", old, oco);
    }

    public boolean isSynchronous() {
        return synchronous;
    }

    public void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }

    /**
     * A trade can be started when a tradable with an exchange, a firm (non indicative) price and
     * an account (or a session default account) are there.
     */
    public boolean canTrade(Tradable tradable, Price price, int priceType) {
        if (tradable == null || price == null || price.isIndicative() || tradable.getExchange() == null) {
            return false;
        }
        if (tradable.getExpiryStatus() == ExpiryStatus.PURGED) {
            return false;
        }
        if (getSelectedAccount() != null) {
            return true;
        }
        Session session = getSession();
        return session != null && session.getRefDataManager().getDefaultTraderAccount() != null;
    }

    //////////////////////////////////////////////////////////////////// actions

    /**
     * The handler's named actions: PullAllAccountOrders, PullContractAll, PullContractBids,
     * PullContractOffers, PullSelectedOrders, ActivateSelectedOrders, DeactivatedSelectedOrders,
     * TransferSelectedOrders, BidMarket (sell the lots at market) and OfferMarket (buy at market).
     */
    public synchronized BasicAction getAction(String name) {
        BasicAction a = actions.get(name);
        if (a == null) {
            a = createAction(name);
            if (a != null) {
                actions.put(name, a);
            }
        }
        return a;
    }

    public BasicAction[] getPullActions() {
        return new BasicAction[] {getAction("PullContractAll"), getAction("PullContractBids"),
                                  getAction("PullContractOffers"), getAction("PullAllAccountOrders")};
    }

    /** Binds the pull keys on the component: F11 pulls the contract's orders, F12 all account orders. */
    public void setShortKeys(JComponent component) {
        bindKey(component, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0), "PullContractAll");
        bindKey(component, KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), "PullAllAccountOrders");
    }

    private void bindKey(JComponent c, KeyStroke ks, String name) {
        c.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, name);
        c.getActionMap().put(name, getAction(name));
    }

    private BasicAction createAction(final String name) {
        final String label = actionLabel(name);
        if (label == null) {
            return null;
        }
        return new BasicAction(label) {
            public void actionPerformed(ActionEvent e) {
                Component comp = e != null && e.getSource() instanceof Component
                    ? (Component) e.getSource() : parentComponent;
                try {
                    runAction(name, comp);
                } catch (OrderException ex) {
                    logger.error(name, ex);
                    JOptionPane.showMessageDialog(comp, ex.getMessage(), label, JOptionPane.ERROR_MESSAGE);
                }
            }
        };
    }

    private static String actionLabel(String name) {
        if ("PullAllAccountOrders".equals(name)) return "Pull All";
        if ("PullContractAll".equals(name)) return "Pull Contract";
        if ("PullContractBids".equals(name)) return "Pull Bids";
        if ("PullContractOffers".equals(name)) return "Pull Offers";
        if ("PullSelectedOrders".equals(name)) return "Pull";
        if ("ActivateSelectedOrders".equals(name)) return "Activate";
        if ("DeactivatedSelectedOrders".equals(name)) return "Deactivate";
        if ("TransferSelectedOrders".equals(name)) return "Transfer";
        if ("BidMarket".equals(name)) return "Bid Market";
        if ("OfferMarket".equals(name)) return "Offer Market";
        return null;
    }

    private void runAction(String name, Component comp) throws OrderException {
        if ("PullAllAccountOrders".equals(name)) {
            cancelOrders(null, null, null, getSelectedAccount(), comp);
        } else if ("PullContractAll".equals(name)) {
            requireTradable();
            cancelOrders(null, selectedTradable, null, getSelectedAccount(), comp);
        } else if ("PullContractBids".equals(name)) {
            requireTradable();
            cancelOrders(BuySell.BUY, selectedTradable, null, getSelectedAccount(), comp);
        } else if ("PullContractOffers".equals(name)) {
            requireTradable();
            cancelOrders(BuySell.SELL, selectedTradable, null, getSelectedAccount(), comp);
        } else if ("PullSelectedOrders".equals(name)) {
            for (Order o : selectedOrList()) {
                if (!o.getOrderInfo().isCompleted()) {
                    getOrderManager().cancel(o);
                }
            }
        } else if ("ActivateSelectedOrders".equals(name)) {
            for (Order o : selectedOrList()) {
                activateOrder(o);
            }
        } else if ("DeactivatedSelectedOrders".equals(name)) {
            for (Order o : selectedOrList()) {
                deactivateOrder(o, InactiveType.LOCAL_INACTIVE);
            }
            firePropertyChange("DeactivatedSelectedOrders", null, selectedOrders);
        } else if ("TransferSelectedOrders".equals(name)) {
            TraderAccount target = getSelectedAccount();
            if (target == null) {
                throw new OrderException("No account selected");
            }
            for (Order o : selectedOrList()) {
                if (o.getOrderInfo().getTraderAccount() != target) {
                    getOrderManager().amend(o, new OrderAmendment(target, null, null, -1, -1, null, null));
                }
            }
        } else if ("BidMarket".equals(name) || "OfferMarket".equals(name)) {
            requireTradable();
            checkDefaultTraderAccount();
            BuySell bs = "BidMarket".equals(name) ? BuySell.SELL : BuySell.BUY;
            OrderSpecification spec = createOrderSpecification(bs, selectedTradable, getSelectedAccount(), 1,
                                                               null, null, lots, false, openClose, null, reference);
            newOrder(spec, true, comp);
        }
    }

    private void requireTradable() throws OrderException {
        if (selectedTradable == null) {
            throw new OrderException("No contract selected");
        }
    }

    private List<Order> selectedOrList() {
        List<Order> l = new ArrayList<Order>();
        if (selectedOrders != null) {
            for (Order o : selectedOrders) {
                if (o != null) {
                    l.add(o);
                }
            }
        }
        return l;
    }

    //////////////////////////////////////////////////////////////////// orders

    protected static Session getSession() {
        SessionContext sc = SessionContext.getSessionContext();
        return sc == null ? null : sc.getSession();
    }

    protected static OrderManager getOrderManager() throws OrderException {
        Session session = getSession();
        if (session == null) {
            throw new OrderException("Not logged in");
        }
        return session.getOrderManager();
    }

    /**
     * Builds a specification for the order type with the given id on the tradable's exchange; the
     * hidden kind (4) carries the hidden volume.
     */
    protected OrderSpecification createOrderSpecification(BuySell buySell, Tradable tradable, TraderAccount account,
                                                          int orderTypeId, Price price, Price price2, int lots,
                                                          boolean inactive, int openClose, Date gtd,
                                                          String reference) {
        OrderType type = tradable == null ? null : tradable.getExchange().getOrderType(orderTypeId);
        OrderSpecification spec = new OrderSpecification(buySell, tradable, account, type, price, price2, lots,
                                                         inactive, openClose, gtd, reference);
        if (orderSpecificationType == 4) {
            spec.setHiddenVolume(hiddenVolume);
        }
        return spec;
    }

    /**
     * Checks the lots against the contract's fat finger limits: above the high limit the order is
     * refused, above the medium (or low) limit the user must confirm when confirm is set.
     */
    public boolean verifyFatFingerLimits(boolean confirm, OrderSpecification spec, OrderSpecification spec2,
                                         Component comp) {
        if (spec == null) {
            return false;
        }
        Tradable t = spec.getTradable();
        int lotsToCheck = spec.getLots();
        int high = GUISettings.getContractSettings().getHighFatFingerLimit(t, true);
        int medium = GUISettings.getContractSettings().getMediumFatFingerLimit(t, true);
        int low = GUISettings.getContractSettings().getLowFatFingerLimit(t, true);
        if (high > 0 && lotsToCheck > high) {
            JOptionPane.showMessageDialog(comp, "Order of " + lotsToCheck + " lots is above the limit of " + high
                                          + " lots", "Fat finger limit", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        int warn = medium > 0 ? medium : low;
        if (confirm && warn > 0 && lotsToCheck > warn) {
            return JOptionPane.showConfirmDialog(comp, "Order of " + lotsToCheck + " lots is above " + warn
                                                 + " lots. Send it?", "Fat finger limit",
                                                 JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
        }
        return true;
    }

    private void checkSpec(OrderSpecification spec) throws OrderException {
        if (spec == null) {
            throw new OrderException("No order specification");
        }
        if (spec.getTradable() == null) {
            throw new OrderException("No contract selected");
        }
        if (spec.getTraderAccount() == null) {
            throw new OrderException("No account selected");
        }
        if (spec.getLots() <= 0) {
            throw new OrderException("Lots must be greater than zero");
        }
        if (spec.getOrderType() == null) {
            throw new OrderException("The exchange does not offer the order type");
        }
    }

    /** Confirms (when asked) and places the order through the session's OrderManager. */
    public Order newOrder(OrderSpecification spec, boolean confirm, Component comp) throws OrderException {
        return newOrder(spec, null, confirm, comp);
    }

    /**
     * Places an order whose second specification (OCO leg or opposing wholesale side) is attached
     * to the first: both are confirmed together and the first is sent (the server places its OCO leg with it).
     */
    public Order newOrder(OrderSpecification spec, OrderSpecification spec2, boolean confirm, Component comp)
        throws OrderException {
        checkSpec(spec);
        if (!verifyFatFingerLimits(confirm, spec, spec2, comp)) {
            return null;
        }
        if (!OrderConfirmation.confirmNewOrder(spec, spec2, comp, confirm)) {
            return null;
        }
        Order order = getOrderManager().placeOrder(spec);
        if (order != null && updateReference && spec.getReference() != null) {
            reference = spec.getReference();
        }
        return order;
    }

    /** Places a sell and a buy order together (confirmed together). */
    public Order[] newBuySellOrders(OrderSpecification sellSpec, OrderSpecification buySpec, boolean confirm,
                                    Component comp) throws OrderException {
        checkSpec(sellSpec);
        checkSpec(buySpec);
        if (!OrderConfirmation.confirmNewOrder(sellSpec, buySpec, comp, confirm)) {
            return null;
        }
        OrderManager om = getOrderManager();
        Order sell = om.placeOrder(sellSpec);
        Order buy = om.placeOrder(buySpec);
        return new Order[] {sell, buy};
    }

    public boolean amendOrder(Order order, OrderAmendment amendment, Component comp) throws OrderException {
        return amendOrder(order, amendment, comp, false);
    }

    /** Amends the order (after confirming when asked); false when the user declined. */
    public boolean amendOrder(Order order, OrderAmendment amendment, Component comp, boolean confirm)
        throws OrderException {
        if (order == null || amendment == null) {
            throw new OrderException("Nothing to amend");
        }
        if (!OrderConfirmation.confirmAmendment(order, amendment, comp, confirm)) {
            return false;
        }
        getOrderManager().amend(order, amendment);
        return true;
    }

    public boolean amendOrders(List<Order> orders, OrderAmendment amendment, Component comp) throws OrderException {
        if (orders == null) {
            return false;
        }
        for (Order o : orders) {
            if (!o.getOrderInfo().isCompleted()) {
                getOrderManager().amend(o, amendment);
            }
        }
        return true;
    }

    /**
     * Brings the working orders to a new total of lots, spread evenly: each keeps its share, the
     * first ones taking the remainder. Orders left with no lots are cancelled.
     */
    public boolean splitAmendOrders(List<Order> orders, int totalLots, Component comp) throws OrderException {
        List<Order> working = working(orders);
        if (working.isEmpty()) {
            return false;
        }
        int n = working.size();
        int each = totalLots / n;
        int rest = totalLots % n;
        for (int i = 0; i < n; i++) {
            int target = each + (i < rest ? 1 : 0);
            setWorkingLots(working.get(i), target);
        }
        return true;
    }

    /**
     * Brings the working orders to a new total of lots, last in first out: the latest orders in
     * the list are reduced (or cancelled) first; an increase goes to the latest order.
     */
    public boolean lifoAmendOrders(List<Order> orders, int totalLots, Component comp) throws OrderException {
        List<Order> working = working(orders);
        if (working.isEmpty()) {
            return false;
        }
        int current = 0;
        for (Order o : working) {
            current += o.getOrderInfo().getWorkingLots();
        }
        int diff = totalLots - current;
        if (diff > 0) {
            Order last = working.get(working.size() - 1);
            setWorkingLots(last, last.getOrderInfo().getWorkingLots() + diff);
            return true;
        }
        for (int i = working.size() - 1; i >= 0 && diff < 0; i--) {
            Order o = working.get(i);
            int wl = o.getOrderInfo().getWorkingLots();
            int cut = Math.min(wl, -diff);
            setWorkingLots(o, wl - cut);
            diff += cut;
        }
        return true;
    }

    private static List<Order> working(List<Order> orders) {
        List<Order> l = new ArrayList<Order>();
        if (orders != null) {
            for (Order o : orders) {
                if (o != null && !o.getOrderInfo().isCompleted()) {
                    l.add(o);
                }
            }
        }
        return l;
    }

    /** Amends the order so that it works the given lots (total lots = filled + working). */
    private void setWorkingLots(Order o, int workingLots) throws OrderException {
        int wl = o.getOrderInfo().getWorkingLots();
        if (workingLots == wl) {
            return;
        }
        if (workingLots <= 0) {
            getOrderManager().cancel(o);
        } else {
            int total = o.getOrderInfo().getFilledLots() + workingLots;
            getOrderManager().amend(o, new OrderAmendment(null, null, null, total, -1, null, null));
        }
    }

    public boolean cancelOrder(Order order, Component comp) throws OrderException {
        if (order == null) {
            return false;
        }
        getOrderManager().cancel(order);
        return true;
    }

    /**
     * Cancels the working orders that match: side (null both), tradable (null any), price (null
     * any) and account (null any). Returns how many were cancelled.
     */
    public int cancelOrders(BuySell side, Tradable tradable, Price price, TraderAccount account, Component comp)
        throws OrderException {
        OrderManager om = getOrderManager();
        ListModel lm = om.getWorkingOrders();
        List<Order> toCancel = new ArrayList<Order>();
        for (int i = 0; i < lm.getSize(); i++) {
            Object el = lm.getElementAt(i);
            if (!(el instanceof Order)) {
                continue;
            }
            Order o = (Order) el;
            if (o.getOrderInfo().isCompleted()) {
                continue;
            }
            if (side != null && o.getBuySell() != side) {
                continue;
            }
            if (tradable != null && o.getTradable() != tradable) {
                continue;
            }
            if (account != null && o.getOrderInfo().getTraderAccount() != account) {
                continue;
            }
            if (price != null && !price.equals(o.getOrderInfo().getPrice())) {
                continue;
            }
            toCancel.add(o);
        }
        for (Order o : toCancel) {
            om.cancel(o);
        }
        return toCancel.size();
    }

    public void gotoMarket(Order order, Component comp) throws OrderException {
        if (order == null) {
            throw new OrderException("No order");
        }
        getOrderManager().gotoMarket(order);
    }

    /** Makes an inactive order work again; returns the working order. */
    public Order activateOrder(Order order) throws OrderException {
        if (order == null) {
            throw new OrderException("No order");
        }
        return getOrderManager().activate(order);
    }

    /** Holds a working order back (inactive) the given way. */
    public void deactivateOrder(Order order, InactiveType type) throws OrderException {
        if (order == null) {
            throw new OrderException("No order");
        }
        getOrderManager().deactivate(order, type);
    }

    /** Marks the order as checked (ticked off) by the user, or clears the mark. */
    public void checkOrder(Order order, boolean checked) throws OrderException {
        if (order == null) {
            throw new OrderException("No order");
        }
        order.setChecked(checked);
    }

    /**
     * Cancels the order when it is still pending (not yet accepted) after the timeout in seconds;
     * no timer for a timeout of 0 or less.
     */
    protected void setOrderQueuedTimer(final Order order, int timeoutSeconds) {
        if (order == null || timeoutSeconds <= 0) {
            return;
        }
        javax.swing.Timer timer = new javax.swing.Timer(timeoutSeconds * 1000, new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int state = order.getOrderInfo().getOrderState();
                if (state == com.peltalor.api.OrderInfo.QUEUED || state == com.peltalor.api.OrderInfo.SENT) {
                    try {
                        getOrderManager().cancel(order);
                    } catch (OrderException ex) {
                        logger.warn("could not cancel queued order", ex);
                    }
                }
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    /** Sends a request for quote: an RFQ order (type 15) for the selected contract and lots. */
    public void rfq() throws OrderException {
        requireTradable();
        checkDefaultTraderAccount();
        OrderType rfqType = selectedTradable.getExchange().getOrderType(15);
        if (rfqType == null) {
            throw new OrderException("The exchange does not take requests for quote");
        }
        OrderSpecification spec = new OrderSpecification(BuySell.BUY, selectedTradable, getSelectedAccount(), rfqType,
                                                          null, null, Math.max(lots, 1), false, openClose, null,
                                                          reference);
        getOrderManager().placeOrder(spec);
    }

    /** A request for quote ahead of a cross on an exchange that asks for one. */
    public void rfqCMECross() throws OrderException {
        rfq();
    }

    private static boolean isEmpty(Order[] orders) {
        return orders == null || orders.length == 0;
    }

    /** Whether the order context was valid when the listeners were last told (hasOrderContext). */
    private boolean orderContextValid;

    /** Fires "hasOrderContext" when a change of tradable, account or lots makes the context valid or not. */
    private void fireOrderContextChange() {
        boolean valid = hasValidOrderContext();
        if (valid != orderContextValid) {
            orderContextValid = valid;
            support.firePropertyChange("hasOrderContext", !valid, valid);
        }
    }

    /**
     * Like the host's handler, a change to an order of the selected tradable fires
     * "updateActionStates", so windows refresh what depends on the working orders.
     */
    private PropertyChangeListener orderWatcher;
    private OrderManager watchedOrderManager;

    private synchronized void watchOrders() {
        Session s = SessionContext.getSessionContext().getSession();
        if (orderWatcher != null || s == null) {
            return;
        }
        orderWatcher = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                Object o = e.getNewValue() != null ? e.getNewValue() : e.getOldValue();
                if (o instanceof Order && selectedTradable != null && ((Order) o).getTradable() == selectedTradable) {
                    firePropertyChange("updateActionStates", null, o);
                }
            }
        };
        watchedOrderManager = s.getOrderManager();
        watchedOrderManager.addPropertyChangeListener(orderWatcher);
    }

    private synchronized void unwatchOrders() {
        if (orderWatcher != null && watchedOrderManager != null) {
            watchedOrderManager.removePropertyChangeListener(orderWatcher);
        }
        orderWatcher = null;
        watchedOrderManager = null;
    }
}
