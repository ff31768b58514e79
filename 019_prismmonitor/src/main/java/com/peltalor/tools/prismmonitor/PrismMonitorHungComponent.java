/*
 * Keeps a list model of the prism order's sub-orders whose parent is a VirtualStrategyShadowOrder
 * and that are not completed, and shows it in the hung-order grid. A "subObjects" listener on the
 * prism order adds new qualifying orders. A "state" listener on each listed order removes it once
 * it completes. setOrder unhooks these listeners from the old order and clears the list before
 * attaching to the new one.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.api.Order;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.VirtualStrategyShadowOrder;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;

public class PrismMonitorHungComponent extends JComponent implements PropertyChangeListener 
{
	private PrismOrder prismOrder;

	private DefaultListModel hungOrders = new DefaultListModel();
	
	private PrismMonitorHungTableGrid grid;
	
	public PrismMonitorHungComponent(PrismOrder order, OrderHandler orderHandler) 
	{
		// The grid is built first so that its model wraps the same hungOrders list that setOrder
		// then fills.
		grid = new PrismMonitorHungTableGrid(new PrismMonitorHungTableModel(hungOrders, orderHandler));
		setOrder(order);
		
		setLayout(new BorderLayout());
		add(grid, BorderLayout.CENTER);
	}
	
	public void setOrder(PrismOrder order)
	{
		if(prismOrder != null)
		{	
			prismOrder.removePropertyChangeListener("subObjects", this);
			// The loop runs over a snapshot copy of the current sub-orders and removes the state
			// listener from each one.
			AbstractList<Order> allSubOrders = new ArrayList<Order>(prismOrder.getSubObjects());
			for(int i = 0; i < allSubOrders.size(); ++i)
			{
				Order o = allSubOrders.get(i);
				o.removePropertyChangeListener("state", this);
			}
			hungOrders.clear();
		}
		
		prismOrder = order;
		
		if(prismOrder != null)
		{	
			prismOrder.addPropertyChangeListener("subObjects", this);
			updateHungOrders();
		}
		
		repaint();
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		String name = evt.getPropertyName();
		if("subObjects".equals(name))
		{
			updateHungOrders();
		}
		else if("state".equals(name))
		{
			// A completed order is dropped from the list and no longer listened to. Other state
			// changes only repaint.
			Order order = (Order)evt.getSource();
			if(order.getOrderInfo().isCompleted())
			{
				hungOrders.removeElement(order);
				order.removePropertyChangeListener("state", this);
			}
		}
		repaint();
	}
	
	private void updateHungOrders()
	{
		if(prismOrder != null)
		{
			AbstractList<Order> allSubOrders = new ArrayList<Order>(prismOrder.getSubObjects());
			for(int i = 0; i < allSubOrders.size(); ++i)
			{
				Order order = allSubOrders.get(i);
				// The contains check prevents duplicate rows and double listener registration when
				// "subObjects" fires again for orders already listed.
				if((order.getParentOrder() instanceof VirtualStrategyShadowOrder) &&
					!order.getOrderInfo().isCompleted() && 
					!hungOrders.contains(order))
				{
					hungOrders.addElement(order);
					order.addPropertyChangeListener("state", this);
				}
			}
		}
	}
}
