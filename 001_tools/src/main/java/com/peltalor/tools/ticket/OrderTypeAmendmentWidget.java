package com.peltalor.tools.ticket;

import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.icons.TriangleIcon;
import com.peltalor.swingext.PopupButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * <ul>
 * Displays the following
 * <li/>  A label with the current order type
 * <li/>  A rollover arrow to change the orderType to another one if applicable
 * 
 * <p/> If the user selects
 * an order type from the dropdown that amends the OrderType of the model. 
 * This class uses the amendable OrderTypes information from the model
 * to construct its menu of new OrderTypes.
 */

public class OrderTypeAmendmentWidget extends JPanel implements
		PropertyChangeListener
{
	private JPopupMenu popup = new JPopupMenu();
	private PopupButton popupButton = new PopupButton();
	private JLabel orderTypeLabel = new JLabel();
	private TradeTicketModel model;

	public OrderTypeAmendmentWidget(TradeTicketModel model)
	{
		this.model = model;
		// Listens only for "orderType", so the label and menu refresh when the model's order type
		// changes.
		model.addPropertyChangeListener("orderType", this);
		setUp();
	}

	public void propertyChange(final PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equals("orderType"))
		{
			OrderType newOrderType = (OrderType) evt.getNewValue();
			setOrderType(newOrderType);
		}
	}

	public void setOrderType(OrderType orderType)
	{
		if (orderType != null)
		{
			orderTypeLabel.setText(" " + orderType.getFullDisplayName());
			// The menu is rebuilt from scratch on each change, one item per amendable type, and
			// each item sets that type on the model.
			final List amendableOrderTypes = model.getAmendableOrderTypes();
			// The arrow button is hidden when there is nothing to amend to.
			popupButton.setVisible(model.getAmendableOrderTypes().size() > 0);
			popup.removeAll();
			for (int i = 0; i < amendableOrderTypes.size(); i++)
			{
				final OrderType ot = (OrderType) amendableOrderTypes.get(i);
				Action a = new AbstractAction(ot.getFullDisplayName())
				{
					public void actionPerformed(ActionEvent e)
					{
						model.setOrderType(ot);
					}
				};
				popup.add(new JMenuItem(a));
			}
		}
		else
		{
			// A null order type clears the label and hides the arrow.
			orderTypeLabel.setText("");
			popupButton.setVisible(false);
		}
	}
	
	public void updateEnableState()
	{
		Order order = model.getOrder();
		// Without an order, enabled state and icons are left as they were.
		if(order != null)
		{
			order.getOrderInfo().getOrderState();
			// bit 4 of the amendable fields marks the order type as amendable
			boolean amend = (order.getOrderInfo().getAmendableFields() & 4) != 0;
			orderTypeLabel.setEnabled(amend);
			popupButton.setEnabled(amend);
			if(amend)
			{
				// The icon swaps along with the enabled state, so the arrow is drawn grey when the
				// type cannot be amended.
				ButtonUtils.configureRolloverButton(popupButton, enabledIcon);
			}
			else
			{
				ButtonUtils.configureRolloverButton(popupButton, disabledIcon);			
			}
		}
	}
	
	/**
	 * Declared after the constructor but initialised with the other fields, so they exist before
	 * setUp uses enabledIcon.
	 */
	TriangleIcon enabledIcon = new TriangleIcon(Color.black, 5.0, 5);
	TriangleIcon disabledIcon = new TriangleIcon(Color.gray, 5.0, 5);

	private void setUp()
	{
		setLayout(new BorderLayout());
		add(orderTypeLabel, BorderLayout.CENTER);
		popupButton.setPopupComponent(popup);
		popupButton.setPopupPlacement(SwingConstants.EAST);
		add(popupButton, BorderLayout.EAST);
		ButtonUtils.configureRolloverButton(popupButton, enabledIcon);
		setOpaque(false);
		popupButton.setOpaque(false);
		orderTypeLabel.setOpaque(false);
	}
}
