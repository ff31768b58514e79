// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import com.peltalor.api.common.prices.DecimalPriceFormat;
import com.peltalor.api.exchange.SyntheticExchangeManager;

/**
 * The reference data of the session: exchanges, commodities, tradables, trader accounts and
 * currencies, plus the display choices the settings screen changes.
 */
public class RefDataManager {

    /** Id of the prism (synthetic strategy) exchange manager. */
    public static final int PRISM_EXCHANGE_MANAGER = 4;

    protected final Session session;
    private final DefaultListModel exchanges = new DefaultListModel();
    private final DefaultListModel tradables = new DefaultListModel();
    private final Map<String, Tradable> byCode = new HashMap<String, Tradable>();
    private final DefaultListModel traderAccounts = new DefaultListModel();
    private final DefaultListModel currencies = new DefaultListModel();
    private CommodityDisplay commodityDisplay = CommodityDisplay.SHORT_NAME;
    private boolean shortMonths = true;
    private boolean exchangeNamesShown = true;

    public RefDataManager(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    // ------------------------------------------------------------------ exchanges

    /** The exchanges (Exchange elements). */
    public ListModel getExchanges() {
        return exchanges;
    }

    public Exchange getExchange(String name) {
        for (int i = 0; i < exchanges.size(); i++) {
            Exchange e = (Exchange) exchanges.get(i);
            if (e.getName().equals(name)) {
                return e;
            }
        }
        return null;
    }

    public void addExchange(Exchange e) {
        exchanges.addElement(e);
    }

    // ------------------------------------------------------------------ tradables

    /** Every tradable (futures, options, strategies) in load order; grows when strategies are created. */
    public ListModel getTradables() {
        return tradables;
    }

    public List<Tradable> getTradableList() {
        List<Tradable> l = new ArrayList<Tradable>();
        for (int i = 0; i < tradables.size(); i++) {
            l.add((Tradable) tradables.get(i));
        }
        return l;
    }

    public synchronized Tradable getTradableFromCode(String code) {
        return code == null ? null : byCode.get(code);
    }

    /** Adds a tradable to the reference data and to its commodity. */
    public void addTradable(Tradable t) {
        synchronized (this) {
            if (byCode.containsKey(t.getCode())) {
                throw new IllegalArgumentException("Duplicate tradable code " + t.getCode());
            }
            byCode.put(t.getCode(), t);
        }
        if (t.getCommodity() != null) {
            t.getCommodity().addTradable(t);
        }
        tradables.addElement(t);
    }

    // ------------------------------------------------------------------ accounts

    public TraderAccount getTraderAccount(String name) {
        for (int i = 0; i < traderAccounts.size(); i++) {
            TraderAccount a = (TraderAccount) traderAccounts.get(i);
            if (a.getName().equals(name)) {
                return a;
            }
        }
        return null;
    }

    /** The trader accounts (TraderAccount elements). */
    public ListModel getTraderAccounts() {
        return traderAccounts;
    }

    public List<TraderAccount> getTraderAccountList() {
        List<TraderAccount> l = new ArrayList<TraderAccount>();
        for (int i = 0; i < traderAccounts.size(); i++) {
            l.add((TraderAccount) traderAccounts.get(i));
        }
        return l;
    }

    /** The account orders go to when none is chosen: the first account of the data file. */
    public TraderAccount getDefaultTraderAccount() {
        return traderAccounts.isEmpty() ? null : (TraderAccount) traderAccounts.get(0);
    }

    public void addTraderAccount(TraderAccount a) {
        traderAccounts.addElement(a);
    }

    // ------------------------------------------------------------------ currencies, formats

    /** The currencies with their rates (Currency elements). */
    public ListModel getCurrencies() {
        return currencies;
    }

    public Currency getCurrency(String name) {
        for (int i = 0; i < currencies.size(); i++) {
            Currency c = (Currency) currencies.get(i);
            if (c.getName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    public void addCurrency(Currency c) {
        currencies.addElement(c);
    }

    public PriceFormat getPriceFormat(int ticksPerPoint, double tickSize) {
        if (com.peltalor.api.common.prices.FractionalPriceFormat.suits(ticksPerPoint, tickSize)) {
            return com.peltalor.api.common.prices.FractionalPriceFormat.getInstance(ticksPerPoint, tickSize);
        }
        return DecimalPriceFormat.getInstance(ticksPerPoint, tickSize);
    }

    /** The synthetic exchange manager with that id (4: prism), or null. */
    public SyntheticExchangeManager getSyntheticExchangeManager(int id) {
        if (id == PRISM_EXCHANGE_MANAGER) {
            return session.getOrderManager().getPrismManager();
        }
        return null;
    }

    // ------------------------------------------------------------------ display choices

    public CommodityDisplay getCommodityDisplay() {
        return commodityDisplay;
    }

    public void setCommodityDisplay(CommodityDisplay d) {
        commodityDisplay = d == null ? CommodityDisplay.SHORT_NAME : d;
    }

    public boolean isShortMonths() {
        return shortMonths;
    }

    public void setShortMonths(boolean b) {
        shortMonths = b;
    }

    public boolean exchangeNamesShown() {
        return exchangeNamesShown;
    }

    public void showExchangeNames(boolean b) {
        exchangeNamesShown = b;
    }
}
