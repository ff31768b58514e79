/*
 * Places the selected rows of the bulk-order grid as orders and reports their progress through
 * property change events. place() reads the selection through the table, so setTable must be
 * called first. Each row that passes validation becomes a specification, and the specifications go
 * out either in one batch call (contingent) or one at a time. Every order placed is wrapped in an
 * OrderWrapper that listens to it and bumps the pending-sent and finished counters. Each counter
 * change fires a count event, and a one-off completion event fires once placing has ended and a
 * counter equals the number of orders placed.
 */
package com.peltalor.tools.bulkOrders;

import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.tools.bulkOrders.model.BulkOrderModel;
import com.peltalor.tools.bulkOrders.model.BulkOrderSpecCreator;
import com.peltalor.tools.bulkOrders.validator.BulkOrderValidator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * Place bulk orders 
 *
 */
public class OrderBulk extends PropertyChangeSupport
{
	private static final long serialVersionUID = 7110376636004077192L;
	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software Ltd 2000-2005";
	
	ListModel bulkOrders;
	BulkOrderModel bulkOrderModel;
	
	DefaultListModel orders;
	
	BulkOrderGrid table;

	long startTime;
	int finnished;
	int pendingSent;
	long pendingSentTime;
	long finnishedTime;
	boolean contingent;
	boolean placeInvalidBulkOrders;
	boolean placing;

	public OrderBulk(ListModel bulkOrders, BulkOrderModel bulkOrderModel, boolean contingent)
	{
		// The bulk-order list model is the source reported on every event fired here.
		super(bulkOrders);
		orders = new DefaultListModel();
		finnished = 0;
		pendingSent = 0;
		pendingSentTime = 0;
		finnishedTime = 0;

		this.contingent = false;
		// No setter for this flag appears here, so as it stands only rows that pass
		// BulkOrderValidator are placed.
		this.placeInvalidBulkOrders = false;
		
		this.bulkOrders = bulkOrders;
		this.bulkOrderModel = bulkOrderModel;
		this.contingent = contingent;
	}
	
	public void setTable(BulkOrderGrid table)
	{
		this.table = table;
	}
	
	public void place()
			throws OrderException
	{
		OrderManager ordermanager;
		SessionContext sessionContext;

		sessionContext = SessionContext.getSessionContext();
		ordermanager = sessionContext.getSession().getOrderManager();

		startTime = System.currentTimeMillis();
		// While this is true, the completion checks stay silent, so orders that finish quickly
		// cannot end the run before the rest are submitted.
		placing = true;

		// The grid's selected row indices are turned into bulk orders by the model, which is why
		// the table must be set before placing.
		BulkOrder[] bulkOrders = bulkOrderModel.getBulkOrders(table.getSelectedRows());
		
		if (contingent)
		{
			ArrayList<OrderSpecification> specArray = new ArrayList<OrderSpecification>();
			
			for (int i = 0; i < bulkOrders.length; i++)
			{
				BulkOrder bulkOrder = bulkOrders[i];
				
				if (placeInvalidBulkOrders || BulkOrderValidator.validate(bulkOrder))
				{
					OrderSpecification spec = BulkOrderSpecCreator.getOrderSpecFromBulkOrder( bulkOrder );
					specArray.add(spec);
				}
			}
			
			// All specifications go to the order manager in a single call, and each order it
			// returns is wrapped for tracking.
			List<Order> orderArray = ordermanager.placeOrder(specArray);
			
			for (Order order: orderArray)
			{
				orders.addElement(new OrderWrapper(order));
			}
		}
		else
		{
			for (int i = 0; i < bulkOrders.length; i++)
			{
				BulkOrder bulkOrder = bulkOrders[i];
				
				if (placeInvalidBulkOrders || BulkOrderValidator.validate(bulkOrder))
				{
					OrderSpecification spec = BulkOrderSpecCreator.getOrderSpecFromBulkOrder( bulkOrder );
					final Order order;
					try
					{
						order = ordermanager.placeOrder(spec);
					}
					catch (OrderException e)
					{
						// Clears the placing flag before rethrowing, so orders placed before the
						// failure can still complete the counts; the rest of the selection is not
						// placed.
						endPlacing();
						throw e;
					}
					orders.addElement(new OrderWrapper(order));				
				}
			}
		}

		endPlacing();

		// Each wrapper is checked once by hand because its listener was only attached after
		// placeOrder returned. A state reached before then would otherwise never be counted. For
		// example, an order already completed here is counted now, and since placing is false the
		// finished event can fire.
		for (int i = 0; i < orders.getSize(); i++)
		{
			OrderWrapper order = (OrderWrapper) orders.getElementAt(i);

			order.update();
		}
	}

	/**
	 * Each wrapper tracks one order; a time of -1 means that stage has not been reached yet.
	 */
	private class OrderWrapper implements PropertyChangeListener
	{
		Order order;
		long timeToPendingSent;
		long timeToWorking;

		public OrderWrapper(Order order)
		{
			timeToPendingSent = -1;
			timeToWorking = -1;

			this.order = order;

			order.addPropertyChangeListener(this);
		}

		public void propertyChange(PropertyChangeEvent propertyChangeEvent)
		{
			update();
		}

		public void update()
		{
			long thisTime = System.currentTimeMillis();

			// Check for event Working || Complete
			if (timeToWorking == -1
					&& (order.getOrderInfo().isCompleted() || order.getOrderInfo().getOrderState() == 7 || order.getOrderInfo().getOrderState() == 3))
			{
				// If an order jumps straight to completion or to state 7 or 3, it is counted as
				// pending sent too, so both counters can still reach the order count. For example,
				// an order whose first event shows state 7 sets both times to the same value and
				// bumps both counters.
				timeToWorking = thisTime - startTime;

				if (timeToPendingSent == -1)
				{
					timeToPendingSent = timeToWorking;
					addPendingSent();
				}

				addFinnished();

				// Once finished, the order stops notifying this wrapper, so each order adds at
				// most one to each counter.
				order.removePropertyChangeListener(this);
			}
			else if (timeToPendingSent == -1 && order.getOrderInfo().getOrderState() == 2)
			{
				// Only state 2 counts as pending sent, and only the first time it is seen.
				timeToPendingSent = thisTime - startTime;

				addPendingSent();
			}
		}
	}

	private void addFinnished()
	{
		finnished++;
		
		// The completion check runs before the count event, so IS_FINNISHED is fired ahead of the
		// final FINNISHED change.
		fireFinnishedWhenAllDone();
		
		firePropertyChange(PROPERTY_FINNISHED_COUNT, finnished - 1, finnished);
	}

	private void endPlacing()
	{
		placing = false;

		// Orders may have reached either target while placing suppressed the checks, so both are
		// re-run here.
		firePendingSentWhenAllSent();
		fireFinnishedWhenAllDone();
	}

	private void fireFinnishedWhenAllDone()
	{
		// The target is the number of orders placed; the table's list shrinks as placed rows are
		// removed, so it can't be the measure.
		if (!placing && finnished > 0 && finnished == orders.getSize())
		{
			// The time is measured from the start of place(), so it includes the submission time.
			finnishedTime = System.currentTimeMillis() - startTime;
		
			firePropertyChange(PROPERTY_FINNISHED, false, true);
		}
	}

	private void firePendingSentWhenAllSent()
	{
		if (!placing && pendingSent > 0 && pendingSent == orders.getSize())
		{
			pendingSentTime = System.currentTimeMillis() - startTime;
			
			firePropertyChange(PROPERTY_PENDINGSENT, false, true);
		}
	}

	private void addPendingSent()
	{
		pendingSent++;
		
		firePendingSentWhenAllSent();
		
		firePropertyChange(PROPERTY_PENDINGSENT_COUNT, pendingSent - 1, pendingSent);
	}

	/**
	 * Uses >= so it stays true if the count goes past the number of orders placed.
	 */
	public boolean isFinnished()
	{
		// With no orders placed, the size is 0, so this and isPendingSent both return true.
		return finnished >= orders.getSize();
	}

	public boolean isPendingSent()
	{
		return pendingSent >= orders.getSize();
	}
	
	public long getTimeToFinnish()
	{
		// Stays 0 until the finished event has fired.
		return finnishedTime;
	}

	public long getTimeToPendingSent()
	{
		return pendingSentTime;
	}
	
	public int getFinnishCount()
	{
		return finnished;
	}

	public int getPendingSentCount()
	{
		return pendingSent;
	}

	/**
	 * The IS_ names are fired once, from false to true; the other two carry the old and new count.
	 */
	public static final String PROPERTY_FINNISHED = "IS_FINNISHED";
	public static final String PROPERTY_PENDINGSENT = "IS_PENDINGSENT";
	
	public static final String PROPERTY_FINNISHED_COUNT = "FINNISHED";
	public static final String PROPERTY_PENDINGSENT_COUNT = "PENDINGSENT";
}
