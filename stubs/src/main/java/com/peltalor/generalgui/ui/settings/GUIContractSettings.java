// Stand-in for the host's class com.peltalor.generalgui.ui.settings.GUIContractSettings (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.context.SessionContext;

/**
 * Per-contract settings, kept on four levels: global (object null), exchange, commodity and
 * tradable. The two-argument getters take (object, inherit): with inherit false they answer the
 * value stored on that level only (a negative number or null when none); with inherit true they
 * walk tradable -> commodity -> exchange -> global -> built-in default. The one-argument getters
 * always inherit. Values are stored in java.util.prefs; every change fires "Contract" on
 * {@link GUISettings}.
 */
public class GUIContractSettings extends AbstractSettingsGroup {

    public static final String DEFAULT_LOTS_BUTTONS = "1:2:3:4:5:6:7:8:9:10:20:50:100:200:500";
    public static final int DEFAULT_QUANTITY = 1;
    public static final int DEFAULT_SHORT_PRICE = 0;
    public static final int DEFAULT_SHORT_PRICE_ORDERS = 0;
    public static final int DEFAULT_PRICE_CHECK = 0;
    public static final int DEFAULT_LOW_FAT_FINGER = 100;
    public static final int DEFAULT_MEDIUM_FAT_FINGER = 500;
    public static final int DEFAULT_HIGH_FAT_FINGER = 1000;

    private static final String TRADABLE = "tradable";
    private static final String COMMODITY = "commodity";
    private static final String EXCHANGE = "exchange";
    private static final String GLOBAL = "global";

    GUIContractSettings(Preferences node) {
        super(node, GUISettings.CONTRACT);
    }

    // ------------------------------------------------------------------ levels

    private static String enc(String s) {
        try {
            String e = URLEncoder.encode(s == null ? "" : s, "UTF-8");
            return e.length() > 80 ? e.substring(0, 80) : e;
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(s);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String nameOf(Exchange e) {
        return String.valueOf(e.getName());
    }

    /** The preferences node of the object's level; null object = global level. */
    private Preferences levelNode(Object obj) {
        if (obj == null) {
            return node.node(GLOBAL);
        }
        if (obj instanceof Tradable) {
            return node.node(TRADABLE).node(enc(((Tradable) obj).getCode()));
        }
        if (obj instanceof Commodity) {
            Commodity c = (Commodity) obj;
            Exchange e = c.getExchange();
            return node.node(COMMODITY).node(enc((e == null ? "" : nameOf(e)) + ":" + c.getName()));
        }
        if (obj instanceof Exchange) {
            return node.node(EXCHANGE).node(enc(nameOf((Exchange) obj)));
        }
        return node.node("other").node(enc(obj.toString()));
    }

    /** The next level up: tradable -> commodity -> exchange -> global (null). */
    private static Object parentOf(Object obj) {
        if (obj instanceof Tradable) {
            Object c = ((Tradable) obj).getCommodity();
            if (c != null) {
                return c;
            }
            return ((Tradable) obj).getExchange();
        }
        if (obj instanceof Commodity) {
            return ((Commodity) obj).getExchange();
        }
        return null;
    }

    private String raw(Object obj, String key) {
        return levelNode(obj).get(key, null);
    }

    /** The stored string on the object's level, or (inherit) on the nearest level up. */
    private String lookup(Object obj, String key, boolean inherit) {
        Object o = obj;
        while (true) {
            String v = raw(o, key);
            if (v != null || !inherit || o == null) {
                return v;
            }
            o = parentOf(o);
        }
    }

    private void store(Object obj, String key, String value) {
        Preferences p = levelNode(obj);
        String old = p.get(key, null);
        if (value == null) {
            p.remove(key);
        } else {
            p.put(key, value);
        }
        changed(key, old, value);
    }

    private int lookupInt(Object obj, String key, boolean inherit, int builtIn) {
        String v = lookup(obj, key, inherit);
        if (v != null) {
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                // ignore bad value
            }
        }
        return inherit || obj == null ? builtIn : -1;
    }

    private void storeInt(Object obj, String key, int value) {
        store(obj, key, value < 0 ? null : Integer.toString(value));
    }

    private int defaultInt(Object obj, boolean root, int builtIn) {
        return (obj == null || root) ? builtIn : -1;
    }

    // ------------------------------------------------------------------ colours

    private Color lookupColor(Object obj, String key, boolean inherit) {
        String v = lookup(obj, key, inherit);
        if (v == null) {
            return null;
        }
        try {
            return new Color(Integer.parseInt(v), true);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Color getBackground(Object obj) {
        return getBackground(obj, true);
    }

    public Color getBackground(Object obj, boolean inherit) {
        return lookupColor(obj, "background", inherit);
    }

    public Color getDefaultBackground(Object obj, boolean inherit) {
        return null;
    }

    public void setBackground(Object obj, Color c) {
        store(obj, "background", c == null ? null : Integer.toString(c.getRGB()));
    }

    public Color getForeground(Object obj) {
        return getForeground(obj, true);
    }

    public Color getForeground(Object obj, boolean inherit) {
        return lookupColor(obj, "foreground", inherit);
    }

    public Color getDefaultForeground(Object obj, boolean inherit) {
        return null;
    }

    public void setForeground(Object obj, Color c) {
        store(obj, "foreground", c == null ? null : Integer.toString(c.getRGB()));
    }

    // ------------------------------------------------------------------ broadcast messages

    public boolean getBroadcastMessage(Object obj, boolean inherit) {
        String v = lookup(obj, "broadcastMessage", inherit);
        return v != null ? Boolean.parseBoolean(v) : getDefaultBroadcastMessage();
    }

    public boolean getDefaultBroadcastMessage() {
        return false;
    }

    public void setBroadcastMessage(Object obj, boolean b) {
        store(obj, "broadcastMessage", Boolean.toString(b));
    }

    // ------------------------------------------------------------------ commission

    /** The commission per lot for the tradable, 0 when none is set on any level. */
    public double getCommission(Tradable tradable) {
        double d = getCommission(tradable, true);
        return d < 0 ? 0.0 : d;
    }

    public double getCommission(Object obj, boolean inherit) {
        String v = lookup(obj, "commission", inherit);
        if (v != null) {
            try {
                return Double.parseDouble(v);
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        return inherit || obj == null ? 0.0 : -1.0;
    }

    public double getDefaultCommission(Object obj, boolean inherit) {
        return obj == null || inherit ? 0.0 : -1.0;
    }

    /** A negative commission clears the level's value. */
    public void setCommission(Object obj, double commission) {
        store(obj, "commission", commission < 0 ? null : Double.toString(commission));
    }

    // ------------------------------------------------------------------ quantities

    public int getContractDefaultQuantity(Tradable tradable) {
        return getContractDefaultQuantity(tradable, true);
    }

    public int getContractDefaultQuantity(Object obj, boolean inherit) {
        return lookupInt(obj, "defaultQuantity", inherit, DEFAULT_QUANTITY);
    }

    public int getDefaultContractDefaultQuantity(Object obj, boolean inherit) {
        return defaultInt(obj, inherit, DEFAULT_QUANTITY);
    }

    public void setContractDefaultQuantity(Object obj, int qty) {
        storeInt(obj, "defaultQuantity", qty);
    }

    public int getContractDefaultQuantityReflector(Object obj, boolean inherit) {
        return lookupInt(obj, "defaultQuantityReflector", inherit, DEFAULT_QUANTITY);
    }

    public int getDefaultContractDefaultQuantityReflector(Object obj, boolean inherit) {
        return defaultInt(obj, inherit, DEFAULT_QUANTITY);
    }

    public void setContractDefaultQuantityReflector(Object obj, int qty) {
        storeInt(obj, "defaultQuantityReflector", qty);
    }

    // ------------------------------------------------------------------ short prices

    public int getShortPrice(Object obj, boolean inherit) {
        return lookupInt(obj, "shortPrice", inherit, DEFAULT_SHORT_PRICE);
    }

    public int getDefaultShortPrice(Object obj, boolean root) {
        return defaultInt(obj, root, DEFAULT_SHORT_PRICE);
    }

    public void setShortPrice(Object obj, int digits) {
        storeInt(obj, "shortPrice", digits);
    }

    public int getShortPriceOrders(Object obj, boolean inherit) {
        return lookupInt(obj, "shortPriceOrders", inherit, DEFAULT_SHORT_PRICE_ORDERS);
    }

    public int getDefaultShortPriceOrders(Object obj, boolean root) {
        return defaultInt(obj, root, DEFAULT_SHORT_PRICE_ORDERS);
    }

    public void setContractShortPriceOrders(Object obj, int digits) {
        storeInt(obj, "shortPriceOrders", digits);
    }

    // ------------------------------------------------------------------ order type and price check

    /** The order type name or id stored for the object (a String), or null. */
    public String getOrderType(Object obj, boolean inherit) {
        return lookup(obj, "orderType", inherit);
    }

    public String getDefaultOrderType(Object obj, boolean inherit) {
        return null;
    }

    public void setOrderType(Object obj, String orderType) {
        store(obj, "orderType", orderType);
    }

    /**
     * The default order type for the tradable: the stored id or name looked up among the
     * tradable's exchange order types; null when none is set or it is not offered.
     */
    public OrderType getOrderType(Tradable tradable) {
        if (tradable == null) {
            return null;
        }
        String v = getOrderType(tradable, true);
        if (v == null) {
            return null;
        }
        Exchange exchange = tradable.getExchange();
        if (exchange == null) {
            return null;
        }
        try {
            return exchange.getOrderType(Integer.parseInt(v.trim()));
        } catch (NumberFormatException e) {
            // not an id: match by name
        }
        ListModel types = exchange.getOrderTypes();
        if (types != null) {
            for (int i = 0; i < types.getSize(); i++) {
                Object o = types.getElementAt(i);
                if (o instanceof OrderType) {
                    OrderType ot = (OrderType) o;
                    if (v.equals(ot.getShortDisplayName()) || v.equals(ot.toString())
                            || v.equals(String.valueOf(ot.getOrderTypeId()))) {
                        return ot;
                    }
                }
            }
        }
        return null;
    }

    public int getOrderPriceCheck(Object obj, boolean inherit) {
        return lookupInt(obj, "orderPriceCheck", inherit, DEFAULT_PRICE_CHECK);
    }

    public int getDefaultOrderPriceCheck(Object obj, boolean inherit) {
        return defaultInt(obj, inherit, DEFAULT_PRICE_CHECK);
    }

    public void setOrderPriceCheck(Object obj, Integer ticks) {
        storeInt(obj, "orderPriceCheck", ticks == null ? -1 : ticks.intValue());
    }

    // ------------------------------------------------------------------ tick size and width

    /** The tick size override (a decimal string), or null. */
    public String getTickSize(Object obj, boolean inherit) {
        return lookup(obj, "tickSize", inherit);
    }

    public String getDefaultTickSize(Object obj, boolean inherit) {
        return null;
    }

    public void setTickSize(Object obj, String tickSize) {
        store(obj, "tickSize", tickSize);
    }

    /** Tick width; 0 = the default width, negative = not set on that level. */
    public int getTickWidth(Object obj, boolean inherit) {
        return lookupInt(obj, "tickWidth", inherit, 0);
    }

    public int getDefaultTickWidth(Object obj, boolean inherit) {
        return defaultInt(obj, inherit, 0);
    }

    public void setTickWidth(Object obj, int width) {
        storeInt(obj, "tickWidth", width);
    }

    // ------------------------------------------------------------------ lots buttons

    /** The colon separated lots button values for the tradable (15 values). */
    public String getLotsButtons(Tradable tradable) {
        String s = getLotsButtons(tradable, true);
        return s != null ? s : DEFAULT_LOTS_BUTTONS;
    }

    public String getLotsButtons(Object obj, boolean inherit) {
        String s = lookup(obj, "lotsButtons", inherit);
        if (s == null && (inherit || obj == null)) {
            return DEFAULT_LOTS_BUTTONS;
        }
        return s;
    }

    public String getDefaultLotsButtons(Object obj, boolean inherit) {
        return obj == null || inherit ? DEFAULT_LOTS_BUTTONS : null;
    }

    public void setLotsButtons(Object obj, String buttons) {
        store(obj, "lotsButtons", buttons);
    }

    // ------------------------------------------------------------------ accounts

    public TraderAccount getTraderAccount(Tradable tradable) {
        return getTraderAccount(tradable, true);
    }

    /** The default trader account stored for the object (by name), looked up in the session. */
    public TraderAccount getTraderAccount(Object obj, boolean inherit) {
        String name = lookup(obj, "traderAccount", inherit);
        if (name == null) {
            return null;
        }
        try {
            return SessionContext.getSessionContext().getSession().getRefDataManager().getTraderAccount(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void setTraderAccount(Object obj, TraderAccount account) {
        store(obj, "traderAccount", account == null ? null : account.getName());
    }

    /** The name of the global default account (null when none is stored). */
    public String getDefaultTraderAccount() {
        return raw(null, "traderAccount");
    }

    // ------------------------------------------------------------------ fat finger limits

    public int getLowFatFingerLimit(Object obj, boolean inherit) {
        return lookupInt(obj, "lowFatFinger", inherit, DEFAULT_LOW_FAT_FINGER);
    }

    public int getDefaultLowFatFingerLimit() {
        return DEFAULT_LOW_FAT_FINGER;
    }

    public void setLowFatFingerLimit(Object obj, int limit) {
        storeInt(obj, "lowFatFinger", limit);
    }

    public int getMediumFatFingerLimit(Object obj, boolean inherit) {
        return lookupInt(obj, "mediumFatFinger", inherit, DEFAULT_MEDIUM_FAT_FINGER);
    }

    public int getDefaultMediumFatFingerLimit() {
        return DEFAULT_MEDIUM_FAT_FINGER;
    }

    public void setMediumFatFingerLimit(Object obj, int limit) {
        storeInt(obj, "mediumFatFinger", limit);
    }

    public int getHighFatFingerLimit(Object obj, boolean inherit) {
        return lookupInt(obj, "highFatFinger", inherit, DEFAULT_HIGH_FAT_FINGER);
    }

    public int getDefaultHighFatFingerLimit() {
        return DEFAULT_HIGH_FAT_FINGER;
    }

    public void setHighFatFingerLimit(Object obj, int limit) {
        storeInt(obj, "highFatFinger", limit);
    }

    // ------------------------------------------------------------------ listing

    /** The codes of the tradables that have settings of their own (a new, modifiable set). */
    public Set<String> getTradablesWithContractSettings() {
        Set<String> codes = new HashSet<String>();
        try {
            Preferences t = node.node(TRADABLE);
            for (String child : t.childrenNames()) {
                if (t.node(child).keys().length > 0) {
                    codes.add(dec(child));
                }
            }
        } catch (BackingStoreException e) {
            // nothing readable: empty set
        }
        return codes;
    }
}
