/*
 * Turns each order in a ListModel into one table row, with columns defined by the static
 * OrderColumnInfo instances in COLUMN_INFOS. getValueAt and action both fetch the row's order and
 * pass it to the column at that index, so a column's position in COLUMN_INFOS is its table index.
 * Clicks are routed by column. The OrderID column opens an amend ticket, BestPrice amends the
 * order to the current fill price, and SendToMarket calls gotoMarket on the shared OrderHandler.
 * An OrderException from a column action is posted as an alert and logged rather than thrown to
 * the table.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.generalgui.ui.orders.AmendAction;
import com.peltalor.generalgui.ui.orders.AmendActionProvider;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.util.Message;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class PrismMonitorHungTableModel extends AbstractCompoundObjectTableModel<ActionListener>
{
	private static final Logger logger = Logger.getLogger(PrismMonitorLegComponent.class);

	public static final OrderColumnInfo ORDER_ID_COLUMN = 
		new OrderColumnInfo("OrderID") {
		public void action(Order order, int clickCount, Component c, OrderHandler orderHandler) throws OrderException {
			// Only a click count of exactly 5 opens the ticket; every other count on this column
			// does nothing.
			if (clickCount == 5) {
				launchAmendTicket(order, c);
			}
		}
		
		public Object getValue(Order order)
		{
			return order.getOrderInfo().getPATSId();
		}
		
		private void launchAmendTicket(Order order, Component comp)
		{
			// Every exception from building or activating the ticket is caught here, shown to the
			// user against comp and logged, so none reaches action(), whose catch only handles
			// OrderException.
			try
			{
				AmendAction action = 
					AmendActionProvider.getAmendAction();
				action.populate(order, comp);
				action.activate(DesktopController.getInstance().getActiveDesktop());
			}
			catch(Exception e)
			{
				String msg = "Failed to launch amend ticket";
				MessagePoster.userMessage(msg, Message.MessageSeverity.ALERT, comp);
				logger.error(msg, e);
			}
		}
	};

	public static final OrderColumnInfo TRADABLE_NAME_COLUMN = 
		new OrderColumnInfo("Tradable") {
		public Object getValue(Order order)
		{
			return order.getTradable().getFullDisplayName();
		}
	};
	
	public static final OrderColumnInfo BUY_SELL_COLUMN =
		new OrderColumnInfo("BuySell") {
		public Object getValue(Order order)
		{
			return order.getBuySell(); 
		}
	};

	public static final OrderColumnInfo HUNG_LOTS_COLUMN =
		new OrderColumnInfo("HungLots") {
		public Object getValue(Order order)
		{
			return order.getOrderInfo().getWorkingLots(); 
		}
	};

	public static final OrderColumnInfo HUNG_PRICE_COLUMN =
		new OrderColumnInfo("HungPrice") {
		public Object getValue(Order order)
		{
			return order.getOrderInfo().getPrice(); 
		}
	};

	public static final OrderColumnInfo BEST_PRICE_COLUMN =
		new OrderColumnInfo("BestPrice") {
		public void action(Order order, int clickCount, Component c, OrderHandler orderHandler) throws OrderException {
			// The amendment price is recomputed at click time by the same helper the cell
			// displays, so it reflects the tradable's price now rather than when the cell was last
			// painted.
			orderHandler.amendOrder(order, 
				new OrderAmendment(getPriceWhereOrderWouldFill(order)), c);
		}
		
		public Object getValue(Order order)
		{
			return getPriceWhereOrderWouldFill(order); 
		}
	};

	public static final OrderColumnInfo GOTO_MARKET_COLMN =
		new OrderColumnInfo("SendToMarket") {
		public void action(Order order, int clickCount, Component c, OrderHandler orderHandler) throws OrderException {
			orderHandler.gotoMarket(order, c);
		}
		
		public Object getValue(Order order)
		{
			// Returns the order itself rather than a flag, and null when the order is null or
			// going to market is not allowed.
			if (order != null && order.isGotoMarketAllowed()) {
				return order;
			}
			
			return null; 
		}
	};

	// Buy orders fill at the opposite side (index 1), sell orders at index 0
	private static Price getPriceWhereOrderWouldFill(Order order)
	{
		// Which side is used depends only on BUY versus anything else, so any non-BUY value takes
		// index 0.
		Tradable t = order.getTradable();
		if (order.getBuySell() == BuySell.BUY) {
			return t.getPrice(1, true);
		} else {
			return t.getPrice(0, true);
		}
		
	}	
	
	/**
	 * Array position is the column index used by getValueAt and action, so reordering entries
	 * changes which column runs which action.
	 */
	public static final OrderColumnInfo[] COLUMN_INFOS = {
		ORDER_ID_COLUMN,
		TRADABLE_NAME_COLUMN,
		BUY_SELL_COLUMN,
		HUNG_LOTS_COLUMN,
		HUNG_PRICE_COLUMN,
		BEST_PRICE_COLUMN,
		GOTO_MARKET_COLMN,	 
	};

	/**
	 * Used only to pass to each column's action when a cell is clicked.
	 */
	private OrderHandler orderHandler;

	public PrismMonitorHungTableModel(ListModel listModel, OrderHandler orderHandler)
	{
		super(listModel, COLUMN_INFOS, false);
		this.orderHandler = orderHandler;
	}
	
	/**
	 * Rows are keyed by the order's PATS id; a null object yields the literal "null", and any
	 * non-Order object fails the cast.
	 */
	public String getUniqueName(Object object)
	{
		if (object == null) {
			return "null";
		}

		Order order = (Order)object;		
		return order.getOrderInfo().getPATSId();
	}

	protected void entryAdded(Object object)
	{
		// do nothing
	}
	
	protected void tableRowEntryAdded(TableRowEntry tre)
	{
		// do nothing		
	}

	protected void tableRowEntryRemoved(TableRowEntry tre)
	{
		// do nothing
	}

	protected void entryRemoved(Object object)
	{
		// do nothing
	}

	protected int drillDown(int tableRowIndex)
	{
		return 0;
	}

	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		Order order = (Order)getListModel().getElementAt(rowIndex);
		// A null element or a column index outside COLUMN_INFOS gives a null cell value instead of
		// an exception.
		if (order != null && columnIndex >= 0 && columnIndex < COLUMN_INFOS.length) { 
			return COLUMN_INFOS[columnIndex].getValue(order);
		}
		
		return null;
	}

	protected int getDomChildCount()
	{
		return 0;
	}

	public void action(int rowIndex, int columnIndex, int clickCount, Component c)
	{
		try
		{
			Order order = (Order)getListModel().getElementAt(rowIndex);
			// Uses the same bounds check as getValueAt. Only OrderException is caught below; other
			// runtime exceptions from a column action propagate to the caller.
			if (order != null && columnIndex >= 0 && columnIndex < COLUMN_INFOS.length) {
				COLUMN_INFOS[columnIndex].action(order, clickCount, c, orderHandler);
			}
		}
		catch(OrderException e)
		{
			String msg = e.getLocalizedMessage();
			MessagePoster.alert(msg, ProMarkMessageSubTypes.ORDER, 3);			
			logger.warn(msg, e);
		}
	}
	
	/**
	 * Subclasses must supply getValue. The default action is a no-op, so columns that only display
	 * data ignore clicks.
	 */
	public static abstract class OrderColumnInfo extends com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo<ActionListener>
	{
		public OrderColumnInfo(String name)
		{
			super(name);
		}
		
		public OrderColumnInfo(String name, Class clazz, ActionListener l, ActionListener r)
		{
			super(name, clazz, l, r);			
		}
		
		public abstract Object getValue(Order order);

		public String getName()
		{
			return name;
		}
		
		public void action(Order order, int clickCount, Component c, OrderHandler orderHandler) throws OrderException
		{
			// do nothing by default
		}
	}
}
