package com.peltalor.tools.strategies;

import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPositionEvent;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.tools.strategies.model.DefaultTradableTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ListModel;

/**
 * Table model for the one-line strategies grid that also repaints a strategy's row when its
 * position changes for the selected account.
 */
public class OneLineGridModel extends DefaultTradableTableModel implements PropertyChangeListener {
	private OrderHandler orderHandler = null;

	public OneLineGridModel(ListModel tradables) {
		super(tradables);
	}

	/**
	 * Settings the order handler so that we know what account we're dealing with (for position listening).
	 * 
	 * @param orderHandler
	 */
	public void setOrderHandler(OrderHandler orderHandler) {
		// Only a change of handler resets listeners, so setting the same handler twice leaves the
		// current subscriptions as they are.
		if (this.orderHandler != orderHandler) {
			// Deactivate until next selection state is known
			if (orderHandler != null)
				removeAllListeners();
			
			this.orderHandler = orderHandler;
			
			// A null handler is stored as is, and entryRemoved then skips removing position
			// listeners.
			if (orderHandler != null) {
				this.orderHandler.addPropertyChangeListener("selectedAccount", this);
			}
		}
	}

	/**
	 * When a new account is selected, strategies stop listening to the old account's positions and start
	 * listening to the new one's.
	 * 
	 * @param e
	 */
	public void propertyChange(final PropertyChangeEvent e) {
		String name = e.getPropertyName();
		if (name.equals("selectedAccount")) {
			if (e.getNewValue() == null) {
				return;
			}
			// Listeners are moved per row from the old account to the new one, so a row never
			// keeps reporting the previous account's positions.
			for (int t = 0; t < getRowCount(); t++) {
				Tradable trad = getTradable(t);
				if (trad != null) {
					trad.removeTraderPositionListener((TraderAccount) e.getOldValue(), this);
					trad.addTraderPositionListener((TraderAccount) e.getNewValue(), this);
				}
			}
		} 
		// Runs for every property, including the account change, so the parent model still sees
		// each event.
		super.propertyChange(e);
	}

	public void startPositionListening() {
		if (orderHandler != null 
				&& orderHandler.getSelectedAccount() != null)
			for (int i = 0; i < getRowCount(); i ++) {
				Tradable t = getTradable(i);
				if (t != null) 
					t.addTraderPositionListener(orderHandler.getSelectedAccount(), this);
			}
	}

	public void stopPositionListening() {
		if (orderHandler != null 
				&& orderHandler.getSelectedAccount() != null)
			for (int i = 0; i < getRowCount(); i ++) {
				Tradable t = getTradable(i);
				if (t != null)
					t.removeTraderPositionListener(orderHandler.getSelectedAccount(), this);
			}
	}

	/**
	 * Called when the position of a strategy instrument is changed, finds the strategy and update
	 * the corresponding row.
	 * 
	 * @param evt
	 */
	public void positionChanged(TraderPositionEvent evt) {
		Tradable tradable = evt.getTradable();
		// Finds the first row holding this exact tradable object (identity, not equals) and
		// repaints only that row.
		int s = rowMap.size();
		for (int i = 0; i < s; i ++) {
			AbstractCompoundObjectTableModel.TableRowEntry entry = (AbstractCompoundObjectTableModel.TableRowEntry) rowMap.get(i);
			if (entry.getObject() == tradable) {
				fireTableRowsUpdated(i, i);
				break;
			}
		}
	}

	protected void entryAdded(Object object) {
		super.entryAdded(object);

		if (object instanceof Tradable) {
			// Unlike entryRemoved there is no null check on orderHandler here, so rows added
			// before setOrderHandler has been called will throw.
			TraderAccount account = orderHandler.getSelectedAccount();
			if (account != null)
				((Tradable) object).addTraderPositionListener(account, this);
		}
	}

	protected void entryRemoved(Object object) {
		super.entryRemoved(object);

		if (object instanceof Tradable && orderHandler != null) {
			((Tradable) object).removeTraderPositionListener(orderHandler.getSelectedAccount(), this);
		}
	}
}
