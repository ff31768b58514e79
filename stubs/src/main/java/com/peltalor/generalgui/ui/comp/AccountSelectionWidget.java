// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.ListModel;

import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;

/**
 * Combo box of the session's trader accounts. With auto-commit on (the default) a choice is
 * written to the order handler's selected account; the widget follows the handler's
 * "selectedAccount" changes. An optional first entry (the null name) stands for "no account".
 */
public class AccountSelectionWidget extends SelectionComboBox implements PropertyChangeListener {
	public static final String ACCOUNT_SELECTION_ACTION = "ACCOUNT_SELECTION_ACTION";

	private final String nullName;
	private OrderHandler orderHandler;
	private final int accountIndex;
	private boolean autoCommit = true;

	public AccountSelectionWidget(String title, OrderHandler orderHandler) {
		this(title, null, orderHandler, true, -1);
	}

	public AccountSelectionWidget(String title, String nullName, OrderHandler orderHandler) {
		this(title, nullName, orderHandler, true, -1);
	}

	public AccountSelectionWidget(String title, String nullName, OrderHandler orderHandler, boolean autoCommit) {
		this(title, nullName, orderHandler, autoCommit, -1);
	}

	/**
	 * @param accountIndex for a handler carrying several accounts, which one this widget edits (-1: the main one)
	 */
	public AccountSelectionWidget(String title, String nullName, OrderHandler orderHandler, boolean autoCommit,
			int accountIndex) {
		super(title);
		this.nullName = nullName;
		this.orderHandler = orderHandler;
		this.autoCommit = autoCommit;
		this.accountIndex = accountIndex;
		setActionCommand(ACCOUNT_SELECTION_ACTION);
		reload();
		if (orderHandler != null) {
			orderHandler.addPropertyChangeListener(this);
			select(handlerAccount());
		}
	}

	/** Reloads the account list from the session. */
	private void reload() {
		List<Object> items = toList(sessionAccounts());
		if (nullName != null) items.add(0, nullName);
		setItems(items, getSelectedItem());
	}

	private static ListModel<?> sessionAccounts() {
		try {
			return SessionContext.getSessionContext().getSession().getRefDataManager().getTraderAccounts();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private TraderAccount handlerAccount() {
		if (orderHandler == null) return null;
		return accountIndex < 0 ? orderHandler.getSelectedAccount() : orderHandler.getSelectedAccount(accountIndex);
	}

	protected String selectionProperty() {
		return "selectedAccount";
	}

	protected Class<?> itemKind() {
		return TraderAccount.class;
	}

	protected void selectionChanged(Object oldValue, Object newValue) {
		if (autoCommit && orderHandler != null) {
			TraderAccount a = getAccount();
			if (a != handlerAccount()) {
				if (accountIndex < 0) orderHandler.setSelectedAccount(a);
				else orderHandler.setSelectedAccount(accountIndex, a);
			}
		}
	}

	/** The chosen account; null for the null-name entry (the any/empty placeholder when one was added). */
	public TraderAccount getAccount() {
		Object o = getSelectedItem();
		return (o instanceof TraderAccount) ? (TraderAccount) o : null;
	}

	public void setAccount(TraderAccount account) {
		if (account == null && nullName != null) {
			select(nullName);
		} else {
			select(account);
		}
	}

	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	public boolean isAutoCommit() {
		return autoCommit;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		if ("selectedAccount".equals(name) && evt.getSource() == orderHandler) {
			TraderAccount a = handlerAccount();
			if (a != getAccount()) setAccount(a);
		} else if ("DeactivatedSelectedOrders".equals(name)) {
			// Orders were deactivated: the account list may have changed.
			reload();
		}
	}

	public void dispose() {
		super.dispose();
		if (orderHandler != null) {
			orderHandler.removePropertyChangeListener(this);
			orderHandler = null;
		}
	}
}
