/*
 * Mirrors the PrismOrder entries of the session's working-orders list. The constructor copies the
 * existing ones and listens for later additions. Only additions are mirrored, and removals and
 * content changes in the source list are ignored. dispose() detaches the listener.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.api.Order;
import com.peltalor.api.PrismOrder;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.util.Disposable;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class PrismMonitorOrderListModel 
	extends DefaultListModel
	implements ListDataListener, Disposable
{
	public PrismMonitorOrderListModel()
	{
		ListModel lm = SessionContext.getSessionContext().getSession().getOrderManager().getWorkingOrders();
		lm.addListDataListener(this);
		
		// With an empty source list the end index is -1, so nothing is added.
		addPrismOrders(lm, 0, lm.getSize() - 1);
	}
	
	public void dispose()
	{
		// Fetches the working-orders list again, so detaching only succeeds if this returns the
		// same ListModel instance that was subscribed.
		SessionContext.getSessionContext().getSession().getOrderManager().getWorkingOrders().removeListDataListener(this);
	}

	public void intervalAdded(ListDataEvent e)
	{
		addPrismOrders((ListModel)e.getSource(), e.getIndex0(), e.getIndex1());
	}

	public void intervalRemoved(ListDataEvent e)
	{
		// do nothing
	}

	public void contentsChanged(ListDataEvent e)
	{
		// do nothing
	}

	private void addPrismOrders(ListModel lm, int startIndex, int endIndex)
	{
		for (int i = startIndex; i <= endIndex; ++i) {
			Order order = (Order)lm.getElementAt(i);
			// Non-prism orders are skipped, and contains() stops an order already present from
			// being added twice.
			if (order instanceof PrismOrder && !contains(order)) {
				addElement(order);
			}
		}
	}
}
