/*
 * Shows the model's current order as an id line above a row holding the side label and the
 * order-type widget, and hides itself while the model has no order. The constructor lays out the
 * components once, fills them from the model, then registers with the model so that every property
 * change refills them. The side label's colours depend on both the side and
 * GUIColors.isBuySellReversed.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.generalgui.ui.settings.GUIColors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 
 * Displays 
 * <li/>Order ID
 * <li/>Order Side
 * <li/>Order Type
 * 
 * 
 */
public class OrderInfoPanel extends JPanel implements PropertyChangeListener
{
	private JLabel orderId = new JLabel();
	private TradeTicketModel model;
	private JLabel buySell = new JLabel();
	private OrderTypeAmendmentWidget orderTypeButton;
	
	OrderInfoPanel(TradeTicketModel model)
	{
		this.model = model;
		// Anonymous subclass that keeps the widget's preferred width but pins its preferred height
		// to 15 pixels, so it fits the small-font row.
		orderTypeButton = new OrderTypeAmendmentWidget(model)
		{
			@Override
			public Dimension getPreferredSize()
			{
				Dimension d = super.getPreferredSize();
				d.height = 15;
				return d;
			}
		};
		setOpaque(false);
		placeComponents();
		populateValues();
		// Registered after the first populateValues, so the initial fill comes from the
		// constructor and later fills come from model events.
		model.addPropertyChangeListener(this);
		getPreferredSize();
	}
	
	private void populateValues()
	{
		Order order = model.getOrder();
		
		if(order == null)
		{
			// With no order there is nothing to show, so the whole panel is hidden rather than
			// left with stale text.
			setVisible(false);
		}
		else
		{
			setVisible(true);
			orderId.setText("id:" + order.getOrderInfo().getPATSId());
			buySell.setText(order.getBuySell().toString());
			if(order.getBuySell() == BuySell.BUY)
			{
				// Example: BUY with the reversed flag off gives a blue background and white text;
				// with it on, red and black. SELL takes the opposite pair.
				buySell.setBackground(!GUIColors.isBuySellReversed() ?  Color.BLUE : Color.RED);					
				buySell.setForeground(!GUIColors.isBuySellReversed() ? Color.WHITE : Color.BLACK);					
			}
			else
			{
				buySell.setBackground( !GUIColors.isBuySellReversed() ?  Color.RED : Color.BLUE);
				buySell.setForeground( !GUIColors.isBuySellReversed() ? Color.BLACK : Color.WHITE);			
			}
			OrderType ot = model.getOrderType();
			
			if(ot == null)
			{
				ot = order.getOrderType();
			}
			// Only the enabled state is refreshed here; the widget updates its own label text from
			// the model's orderType events.
			orderTypeButton.updateEnableState();
		}
	}
	
	private void placeComponents()
	{
		java.awt.Color contrast = Color.PINK;
		orderId.setBackground(contrast);
		setOpaque(false);
		// Must be opaque, or the side colours set in populateValues would not be painted.
		buySell.setOpaque(true);
		
		
		// Two rows in one column: the id on top, the side and type row below.
		setLayout(new java.awt.GridLayout(2, 1));
		orderId.setOpaque(false);
		add(orderId);
		JPanel sideAndOrderType = new JPanel();
		sideAndOrderType.setOpaque(false);
		final BoxLayout layout = new BoxLayout(sideAndOrderType, BoxLayout.X_AXIS);
		sideAndOrderType.setLayout(layout);

		add(sideAndOrderType);
		
		add(buySell);
		

		
		sideAndOrderType.setOpaque(false);
		// The side label is placed inside the row panel, to the left of the order-type widget.
		sideAndOrderType.add(buySell);
		sideAndOrderType.add(orderTypeButton);
		
		orderId.setFont(TradeTicketHeader.SMALL_FONT);
		orderTypeButton.setFont(TradeTicketHeader.SMALL_FONT);
		buySell.setFont(TradeTicketHeader.SMALL_FONT);
		
	}

	public void propertyChange(PropertyChangeEvent evt)
    {
	   // Any property name triggers a full refresh, so this panel does not depend on which model
	   // property changed.
	   populateValues();   
    }

}
