/*
 * Lists prism orders from a PrismMonitorOrderListModel in single-selection mode, drawn by
 * PrismMonitorOrderListRenderer. For each order it subscribes to orderInfo, subObjects, the
 * distance's DC event and the tradable's COLOUR_CHANGE_EVENT, and repaints on any of them. Orders
 * added to the model later are subscribed through intervalAdded. An order whose info reports
 * completed is removed from the model and unsubscribed. dispose() unsubscribes the remaining
 * orders, detaches from the model and disposes it.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.api.OrderInfo;
import com.peltalor.api.PrismOrder;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class PrismMonitorOrderList 
	extends JList
	implements PropertyChangeListener, ListDataListener, Disposable
{
	public PrismMonitorOrderList()
	{
		setCellRenderer(new PrismMonitorOrderListRenderer());
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		PrismMonitorOrderListModel polm = new PrismMonitorOrderListModel();
		setModel(polm);
		
		// Elements already in the model before this listener was added produce no intervalAdded
		// event, so the loop below subscribes them directly.
		polm.addListDataListener(this);
		
		for (int i = 0; i < polm.getSize(); ++i) {
			addPropertyChangeListeners((PrismOrder)polm.getElementAt(i));
		}
	}
	
	public void dispose()
	{
		PrismMonitorOrderListModel polm = (PrismMonitorOrderListModel)getModel();
		for (int i = 0; i < polm.getSize(); ++i) {
			removePropertyChangeListeners((PrismOrder)polm.getElementAt(i));
		}
		
		polm.removeListDataListener(this);
		polm.dispose();
	}

	public void contentsChanged(ListDataEvent e)
	{
		// do nothing
	}
	
	public void intervalAdded(ListDataEvent e)
	{
		PrismMonitorOrderListModel pmol = (PrismMonitorOrderListModel)e.getSource();
		
		// The ListDataEvent range is inclusive of both ends.
		for (int i = e.getIndex0(); i <= e.getIndex1(); ++i) {
			addPropertyChangeListeners((PrismOrder)pmol.getElementAt(i));
		}
	}
	
	public void intervalRemoved(ListDataEvent e)
	{
		// not interested
	}
	
	public void propertyChange(PropertyChangeEvent evt)
	{
		String name = evt.getPropertyName();
		if ("orderInfo".equals(name)) {
			PrismOrder po = (PrismOrder)evt.getSource();
			OrderInfo oi = po.getOrderInfo();
			// The completed order is removed from the model and unsubscribed, so it triggers no
			// further repaints; the repaint below still runs for this event.
			if (oi.isCompleted()) {
				((PrismMonitorOrderListModel)getModel()).removeElement(po);				
				
				removePropertyChangeListeners(po);
			}
		}
		
		if ("orderInfo".equals(name) || "subObjects".equals(name)
			|| "DC".equals(name) || "COLOUR_CHANGE_EVENT".equals(name))
		{
			repaint();
		}
	}
	
	private void addPropertyChangeListeners(PrismOrder order)
	{
		order.addPropertyChangeListener("orderInfo", this);
		order.addPropertyChangeListener("subObjects", this);
		order.getDistance().addPropertyChangeListener("DC", this);
		order.getTradable().addPropertyChangeListener("COLOUR_CHANGE_EVENT", this);
	}
	
	/**
	 * Must remove exactly the four subscriptions made in addPropertyChangeListeners.
	 */
	private void removePropertyChangeListeners(PrismOrder order)
	{
		order.removePropertyChangeListener("orderInfo", this);
		order.removePropertyChangeListener("subObjects", this);	
		order.getDistance().removePropertyChangeListener("DC", this);	
		order.getTradable().removePropertyChangeListener("COLOUR_CHANGE_EVENT", this);	
	}
}
