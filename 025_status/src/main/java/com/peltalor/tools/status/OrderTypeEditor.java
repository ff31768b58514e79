/*
 * Provides the order-type column editor for the order table: when editing starts,
 * getTableCellEditorComponent resolves the clicked row to its order and order handler, then pops
 * up a selection widget at the cell that offers the order's current type plus the types it may be
 * amended to. The widget is installed only through setComponent, which also wires the shared
 * action listener. When the user picks a type whose id differs from the current one, the listener
 * sends an amendment through the order handler and ends editing. A failed amendment is logged and
 * shown to the user in a dialog.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderType;
import com.peltalor.generalgui.ui.comp.AbstractWidget;
import com.peltalor.generalgui.ui.comp.OrderTypeSelectionWidget;
import com.peltalor.generalgui.ui.editing.BasicCellEditor;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Disposable;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * This class will pop up editor for order type values in the order table.
 * 
 */
public class OrderTypeEditor extends BasicCellEditor implements Disposable
{
	private static Logger logger = Logger.getLogger(OrderTypeEditor.class);

	/**
	 * Widget of the current edit, replaced on each edit; null when no popup is shown.
	 */
	private OrderTypeSelectionWidget widget;
	/**
	 * Type the order had when editing began, compared against the user's pick.
	 */
	private OrderType orderType;

	private ActionListener listener = new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			OrderTypeSelectionWidget widget = getComponent();
			if (widget != null && evt.getActionCommand().equals("ORDERTYPE_SELECTION_ACTION"))
			{
				OrderType orderType = widget.getOrderType();
				// Choosing the type the order already has sends nothing and leaves the popup open.
				if (orderType.getOrderTypeId() != OrderTypeEditor.this.orderType.getOrderTypeId())
				{
					// Only the order type, and when needed the good-till date, are set on this
					// amendment.
					OrderAmendment orderAmendment = new OrderAmendment(null, null, null, -1, -1);
					orderAmendment.setOrderType(orderType);
					// Types that need a date carry the order's existing GTD, or the current time
					// if it has none.
					if (orderType.getNumDatesReqd() > 0)
					{
						Date gtd = order.getOrderInfo().getGTD();
						if (gtd == null)
							gtd = Calendar.getInstance().getTime();
						orderAmendment.setGoodTillDate(gtd);
					}
					try
					{
						orderHandler.amendOrder(order, orderAmendment, widget);
						// Editing is stopped only after the amendment call returns without an
						// exception.
						stopCellEditing();
					}
					catch (OrderException ex)
					{
						logger.error("Exception when amending order type", ex);
						// The message is shown in a dialog owned by the widget's top-level
						// component.
						reportError(ex);
					}
				}
			}
		}
	};
	private OrderHandler orderHandler;
	private Order order;

	private void reportError(Exception e)
	{
		Component component = GuiUtils.getTopLevelComponent(getComponent());
		DialogPane.showMessageDialog(component, e.getMessage());
	}

	public OrderTypeSelectionWidget getComponent()
	{
		return widget;
	}

	@Override
	public void setComponent(JComponent component)
	{
		// The old widget is detached and hidden before the swap, so a stale popup cannot fire the
		// listener for a new edit.
		if (widget != null)
		{
			widget.removeActionListener(listener);
			widget.dispose();
			widget.setPopupVisible(null, null, false);
			widget.setVisible(false);
		}
		widget = (OrderTypeSelectionWidget) component;
		if (widget != null)
			widget.addActionListener(listener);
	}

	@Override
	public OrderType getCellEditorValue()
	{
		// Returns the widget's selected type, or null if no widget was built for this edit.
		return getComponent() == null ? null : getComponent().getOrderType();
	}

	@Override
	public boolean isCellEditable(EventObject e)
	{
		/*
		 * Don't pop up on right-click
		 */
		if (e instanceof MouseEvent)
		{
			// BUTTON3 is normally the right mouse button.
			if (((MouseEvent) e).getButton() == MouseEvent.BUTTON3)
				return false;
		}
		return super.isCellEditable(e);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// Clears the previous edit first, so null is returned when the order has no amendable
		// types.
		setComponent(null);
		if (table.getModel() instanceof MappedTableModel)
		{
			MappedTableModel mappedTableModel = (MappedTableModel) table.getModel();
			DefaultOrderTableModel orderTableModel = (DefaultOrderTableModel) mappedTableModel.getModel();
			// The view row can differ from the model row when the table is sorted or filtered, so
			// it is mapped before the order is looked up.
			int realRow = mappedTableModel.mappedRowToRealRow(row);
			orderHandler = orderTableModel.getOrderHandler();
			order = orderTableModel.getOrder(realRow);
			Exchange exchange = order.getTradable().getExchange();

			orderType = order.getOrderType();
			String amendableOrderTypes[] = orderType.getAmendableOrderTypes();
			if (amendableOrderTypes != null && amendableOrderTypes.length > 0)
			{
				// Slot 0 holds the current type and the amendable types follow; for example, 2
				// names give an array of 3. Names the exchange cannot resolve leave their slot at
				// 0.
				int amendableOrderTypeIDs[] = new int[amendableOrderTypes.length + 1];
				amendableOrderTypeIDs[0] = orderType.getOrderTypeId();
				for (int i = 0; i < amendableOrderTypes.length; i++)
				{
					OrderType ot = exchange.getOrderType(amendableOrderTypes[i]);
					if (ot != null)
						amendableOrderTypeIDs[i + 1] = ot.getOrderTypeId();
				}
				OrderTypeSelectionWidget widget = new OrderTypeSelectionWidget(orderHandler, exchange, orderType,
						"Amend Order Type:", OrderType.ALL_TICKET_TYPES, amendableOrderTypeIDs,
						AbstractWidget.TradeTicketType.PROMARK);
				setComponent(widget);
				// The popup opens over the table's window at the cell's screen position.
				widget.setPopupVisible(SwingUtilities.getWindowAncestor(table), getLocationOnScreen(table, row, column), true);
			}
		}
		return getComponent();
	}

	public void dispose()
	{
		if (getComponent() != null)
		{
			getComponent().removeActionListener(listener);
			getComponent().dispose();
		}
	}

	private Point getLocationOnScreen(JTable table, int row, int col)
	{
		// Cell bounds include intercell spacing and are relative to the table; shifting them by
		// the table's screen origin gives screen coordinates, e.g. cell (40, 20) on a table at
		// (100, 300) gives (140, 320).
		Rectangle rect = table.getCellRect(row, col, true);
		rect.translate(table.getLocationOnScreen().x, table.getLocationOnScreen().y);
		return rect.getLocation();
	}
}
