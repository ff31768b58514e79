// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.context;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

import com.peltalor.api.TraderAccount;

/**
 * An account group: the accounts a user picked for a window (or the whole session) and the
 * group's default account, which new tickets and panels select. Changes fire property changes
 * ("traderAccounts", "selectedDefaultTraderAccount", "activeScreens").
 */
public class TraderAccountGroupContext {

    public static final String TRADER_ACCOUNTS_PROPERTY = "traderAccounts";
    public static final String DEFAULT_ACCOUNT_PROPERTY = "selectedDefaultTraderAccount";
    public static final String ACTIVE_SCREENS_PROPERTY = "activeScreens";

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private final List<TraderAccount> traderAccounts = new ArrayList<TraderAccount>();
    private TraderAccount selectedDefaultTraderAccount;

    public TraderAccountGroupContext() {
    }

    /** The group's accounts (a copy). */
    public synchronized List<TraderAccount> getTraderAccounts() {
        return new ArrayList<TraderAccount>(traderAccounts);
    }

    /** Replaces the group's accounts with the list's; the default account is kept if still in it. */
    public void setTraderAccounts(ListModel accounts) {
        List<TraderAccount> old;
        synchronized (this) {
            old = getTraderAccounts();
            traderAccounts.clear();
            if (accounts != null) {
                for (int i = 0; i < accounts.getSize(); i++) {
                    Object o = accounts.getElementAt(i);
                    if (o instanceof TraderAccount) {
                        traderAccounts.add((TraderAccount) o);
                    }
                }
            }
        }
        pcs.firePropertyChange(TRADER_ACCOUNTS_PROPERTY, old, getTraderAccounts());
        if (selectedDefaultTraderAccount != null && !traderAccounts.isEmpty()
                && !traderAccounts.contains(selectedDefaultTraderAccount)) {
            setSelectedDefaultTraderAccount(null);
        }
    }

    /** Replaces the group's accounts and sets its default account. */
    public void setTraderAccounts(ListModel accounts, TraderAccount defaultAccount) {
        setTraderAccounts(accounts);
        setSelectedDefaultTraderAccount(defaultAccount);
    }

    public synchronized boolean contains(TraderAccount account) {
        return traderAccounts.contains(account);
    }

    public synchronized TraderAccount getSelectedDefaultTraderAccount() {
        return selectedDefaultTraderAccount;
    }

    public void setSelectedDefaultTraderAccount(TraderAccount account) {
        TraderAccount old;
        synchronized (this) {
            old = selectedDefaultTraderAccount;
            selectedDefaultTraderAccount = account;
        }
        pcs.firePropertyChange(DEFAULT_ACCOUNT_PROPERTY, old, account);
    }

    /** Tells the open screens of the group to pick up the group's (new) default account. */
    public void alterActiveScreens() {
        pcs.firePropertyChange(ACTIVE_SCREENS_PROPERTY, null, getSelectedDefaultTraderAccount());
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener l) {
        pcs.addPropertyChangeListener(property, l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener l) {
        pcs.removePropertyChangeListener(property, l);
    }
}
