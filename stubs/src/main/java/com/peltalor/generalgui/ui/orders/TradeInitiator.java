// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.BuySell;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.ProtectionOrderSpecification;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * One kind of click in a window (e.g. a left click on a bid price). Its settings (trade action,
 * side, lots type, price type, order type) start from the subclass's setDefaults, persist in
 * java.util.prefs under the initiator's name, and decide the TradeAction a click makes.
 */
public abstract class TradeInitiator {

    private static final Logger logger = Logger.getLogger(TradeInitiator.class);

    /** The host's user interface texts. */
    protected static ResourceBundle uiBundle = loadBundle();

    private static final String PREFS_ROOT = "com/peltalor/generalgui/tradeinitiators";

    private final String name;
    private boolean initialised;
    private TradeActionCreator tradeActionCreator = TradeActionCreator.NO_ACTION;
    private BuySell buySell = BuySell.BUY;
    private LotsType lotsType = LotsType.LOTS_ENTERED;
    private int priceType = -1;
    private int orderTypeId = 2;

    protected TradeInitiator(String name) {
        this.name = name;
    }

    private static ResourceBundle loadBundle() {
        try {
            return ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
        } catch (MissingResourceException e) {
            // without the bundle the keys themselves are shown
            return new ResourceBundle() {
                protected Object handleGetObject(String key) {
                    return key;
                }

                public Enumeration<String> getKeys() {
                    return java.util.Collections.emptyEnumeration();
                }
            };
        }
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }

    //////////////////////////////////////////////////////////////////// defaults and what may change

    /** Subclasses call setDefaults(creator, side, lots type, price type, order type id) here. */
    protected void setDefaults() {
    }

    /**
     * @param priceType the price side the click trades at (0 bid, 1 offer, -1 none)
     * @param orderTypeId the order type used when a price is given (1 market, 2 limit ...)
     */
    protected void setDefaults(TradeActionCreator creator, BuySell buySell, LotsType lotsType, int priceType,
                               int orderTypeId) {
        this.tradeActionCreator = creator;
        this.buySell = buySell;
        this.lotsType = lotsType;
        this.priceType = priceType;
        this.orderTypeId = orderTypeId;
    }

    /** Goes back to the subclass defaults (and stores them). */
    public void restoreDefaults() {
        initialised = true;
        setDefaults();
        store();
    }

    public boolean canChangeOrderType() {
        return true;
    }

    public boolean canChangeLotsType() {
        return true;
    }

    public boolean canChangeBuySell() {
        return true;
    }

    public boolean canChangeTradeAction() {
        return true;
    }

    public boolean canChangePriceType() {
        return true;
    }

    /** The initiator whose side is the opposite of this one (changed together), or null. */
    public TradeInitiator getBuySellLinked() {
        return null;
    }

    public boolean supportsTradeActionCreator(TradeActionCreator creator) {
        return creator != TradeActionCreator.CANCEL_ORDERS_ACTION;
    }

    public boolean supportsPriceTicker() {
        return false;
    }

    public boolean supportsOrderType(int orderTypeId) {
        return true;
    }

    public boolean allowZeroLots() {
        return false;
    }

    //////////////////////////////////////////////////////////////////// settings

    private synchronized void ensureInitialised() {
        if (!initialised) {
            initialised = true;
            setDefaults();
            load();
        }
    }

    public TradeActionCreator getTradeActionCreator() {
        ensureInitialised();
        return tradeActionCreator;
    }

    public void setTradeActionCreator(TradeActionCreator creator) {
        ensureInitialised();
        if (creator != null) {
            tradeActionCreator = creator;
            store();
        }
    }

    public BuySell getBuySell() {
        ensureInitialised();
        return buySell;
    }

    public void setBuySell(BuySell buySell) {
        ensureInitialised();
        if (buySell != null && buySell != this.buySell) {
            this.buySell = buySell;
            store();
            TradeInitiator linked = getBuySellLinked();
            if (linked != null && linked.getBuySell() == buySell) {
                linked.setBuySell(buySell == BuySell.BUY ? BuySell.SELL : BuySell.BUY);
            }
        }
    }

    public LotsType getLotsType() {
        ensureInitialised();
        return lotsType;
    }

    public void setLotsType(LotsType lotsType) {
        ensureInitialised();
        if (lotsType != null) {
            this.lotsType = lotsType;
            store();
        }
    }

    public int getPriceType() {
        ensureInitialised();
        return priceType;
    }

    public void setPriceType(int priceType) {
        ensureInitialised();
        this.priceType = priceType;
        store();
    }

    public int getOrderTypeId() {
        ensureInitialised();
        return orderTypeId;
    }

    public void setOrderTypeId(int orderTypeId) {
        ensureInitialised();
        this.orderTypeId = orderTypeId;
        store();
    }

    private Preferences node() {
        String key = name == null ? "unnamed" : name.replace('/', '_');
        if (key.length() > Preferences.MAX_NAME_LENGTH) {
            key = key.substring(0, Preferences.MAX_NAME_LENGTH);
        }
        return Preferences.userRoot().node(PREFS_ROOT).node(key);
    }

    public void loadState(Preferences node) {
        TradeActionCreator c = TradeActionCreator.forName(node.get("tradeAction", tradeActionCreator.getName()));
        if (c != null) {
            tradeActionCreator = c;
        }
        String bs = node.get("buySell", null);
        if (bs != null) {
            buySell = "SELL".equals(bs) ? BuySell.SELL : BuySell.BUY;
        }
        try {
            lotsType = LotsType.valueOf(node.get("lotsType", lotsType.name()));
        } catch (IllegalArgumentException e) {
            // keep the default
        }
        priceType = node.getInt("priceType", priceType);
        orderTypeId = node.getInt("orderType", orderTypeId);
    }

    public void saveState(Preferences node) {
        node.put("tradeAction", tradeActionCreator.getName());
        node.put("buySell", buySell == BuySell.SELL ? "SELL" : "BUY");
        node.put("lotsType", lotsType.name());
        node.putInt("priceType", priceType);
        node.putInt("orderType", orderTypeId);
    }

    private void load() {
        try {
            Preferences n = node();
            if (n.keys().length > 0) {
                loadState(n);
            }
        } catch (BackingStoreException e) {
            logger.warn("cannot read settings of " + name, e);
        } catch (IllegalStateException e) {
            logger.warn("cannot read settings of " + name, e);
        }
    }

    private void store() {
        try {
            saveState(node());
        } catch (IllegalStateException e) {
            logger.warn("cannot store settings of " + name, e);
        }
    }

    //////////////////////////////////////////////////////////////////// what a click does

    public BuySell getBuySell(OrderHandler orderHandler) {
        return getBuySell();
    }

    /** Entered lots come from the handler; entire lots are the volume of the clicked price. */
    public int getLots(OrderHandler orderHandler, Price price) {
        if (getLotsType() == LotsType.LOTS_ENTIRE && price != null) {
            return price.getVolume();
        }
        return orderHandler == null ? 0 : orderHandler.getLots();
    }

    /**
     * The order type for a click with that many prices: with no price a market order, with two the
     * exchange's bracket (10010), otherwise the initiator's order type (falling back to a limit order).
     */
    public OrderType getOrderType(Exchange exchange, int priceCount, OrderHandler orderHandler) {
        if (exchange == null) {
            return null;
        }
        OrderType type = null;
        if (priceCount == 0) {
            type = exchange.getOrderType(1);
        } else {
            type = exchange.getOrderType(priceCount == 2 ? 10010 : getOrderTypeId());
            if (type == null) {
                type = exchange.getOrderType(2);
            }
        }
        if (type == null && orderHandler != null) {
            type = orderHandler.getOrderType();
        }
        return type;
    }

    public TradeAction getTradeAction(OrderHandler orderHandler, Price price) {
        TradeAction action = getTradeActionCreator().createTradeAction();
        action.populate(orderHandler, this, price);
        return action;
    }

    public TradeAction getTradeAction(OrderHandler orderHandler, Price price, Price price2) {
        TradeAction action = getTradeActionCreator().createTradeAction();
        action.populate(orderHandler, this, price, price2);
        return action;
    }

    public TradeAction getTradeAction(OrderHandler orderHandler, ProtectionOrderSpecification spec) {
        TradeAction action = getTradeActionCreator().createTradeAction();
        action.populate(orderHandler, spec);
        return action;
    }
}
