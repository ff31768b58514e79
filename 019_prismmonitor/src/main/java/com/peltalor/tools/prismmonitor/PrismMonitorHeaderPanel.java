/*
 * Shows one prism order as a header row: a coloured icon label, the strategy name, the order id, a
 * zone component, and amend, stop and pull buttons. The panel listens to the order's "state"
 * property and to its tradable's "COLOUR_CHANGE_EVENT". Each of these events, and each setOrder
 * call, runs update, which refreshes the labels, passes the order to the zone component and
 * recomputes which buttons are enabled. Stop and pull first go through canAction, which may ask
 * for confirmation, and then call the order manager; amend hands the order to the amend action.
 * dispose detaches the listeners, so the order and tradable no longer hold a reference to the
 * panel.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.AmendAction;
import com.peltalor.generalgui.ui.orders.AmendActionProvider;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.util.EventLogger;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputAdapter;

import org.apache.log4j.Logger;

/**
 * This class provides a graphical representation of the given Prism Order
 */
public class PrismMonitorHeaderPanel extends JPanel implements PropertyChangeListener, Disposable 
{
	private static final Logger logger = Logger.getLogger(PrismMonitorHeaderPanel.class);
	
	/**
	 * Supplies every button label, long name, tooltip, image name, confirmation message and the
	 * dialog title used below.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	/**
	 * A single static instance is shared by all panels and by both prismIconLabel and
	 * tradableLabel.
	 */
	private static final Icon prismIcon = new PrismShapedIcon();

	private PrismOrder prismOrder;
	
	/**
	 * Read from the session when the panel is created; stop and pull send their requests through
	 * it.
	 */
	private OrderManager orderManager = SessionContext.getSessionContext().getSession().getOrderManager();
	
	private JLabel prismIconLabel;
	private JLabel tradableLabel;
	private JLabel prismOrderLabel;
	
	private PrismMonitorZoneComponent zoneComp;
	
	private JButton amendButton;
	private JButton stopButton;
	private JButton pullButton;
	
	public PrismMonitorHeaderPanel(PrismOrder order)
	{
		// Components are built and laid out before setOrder, because update writes to the labels,
		// the zone component and the buttons.
		initComponents();
		initLayout();
		
		setOrder(order);

		// The listener is attached to the panel and its descendants, so a right click on any child
		// label also opens the tradable menu.
		GuiUtils.addHierarchyMouseInputListener(this, new PrismTradableMouseListener());
	}
	
	/**
	 * Detaches from the previous order before the field is replaced, so its events stop triggering
	 * update. A null order is allowed: texts become empty and all three buttons are disabled.
	 */
	public void setOrder(PrismOrder order)
	{
		removePropertyChangeListeners();
		prismOrder = order;
		addPropertyChangeListeners();
		update();
	}
		
	@Override
	public void dispose()
	{
		removePropertyChangeListeners();
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// The event's contents are not examined; any registered property change causes a full
		// refresh.
		update();
	}
	
	private void addPropertyChangeListeners()
	{
		if(prismOrder != null)
		{
			prismOrder.addPropertyChangeListener("state", this);
			// Tradable colour changes are followed so that the icon background tracks the strategy
			// colour.
			prismOrder.getTradable().addPropertyChangeListener("COLOUR_CHANGE_EVENT", this); 
		}
	}
	
	/**
	 * Must run while prismOrder still holds the order the listeners were added to, which is why
	 * setOrder calls it before reassigning the field.
	 */
	private void removePropertyChangeListeners()
	{
		if(prismOrder != null)
		{
			prismOrder.removePropertyChangeListener("state", this);
			prismOrder.getTradable().removePropertyChangeListener("COLOUR_CHANGE_EVENT", this);
		}
	}

	/**
	 * Returns true without asking when the trading settings turn off the dialog for guiActionId.
	 * Otherwise it shows a modal yes/no dialog and returns true only when the dialog value is the
	 * Integer 0.
	 */
	private boolean canAction(int guiActionId, String message)
	{
		boolean action = true;
		
		if(GUISettings.getTradingSettings().isDialogToBeShown(guiActionId))
		{
			//The order confirmation dialog is set to be shown, show it, and wait for input.
			DialogPane dialogPane = new DialogPane(message, 1, 0);
			
			// The stored placement 0, 1 or 2 puts the mouse at the centre, the yes button or the
			// no button; any other value leaves DialogPane's default.
			int location = GUISettings.getTradingSettings().getDialogMouseLocation(3);
		    
		    switch(location)
		    {
				case 0:
				    dialogPane.setMouseLocation(DialogPane.CENTER_MOUSE);
				    break;
				case 1:
				    dialogPane.setMouseLocation(DialogPane.YES_BUTTON);
				    break;
				case 2:
				    dialogPane.setMouseLocation(DialogPane.NO_BUTTON);
				    break;
		    }
			
			//Show the dialog box and wait for user input, then act based on that input.
			dialogPane.createDialog(GuiUtils.getTopLevelComponent(this), 
					bundle.getString("OrderConfTitle")).setVisible(true);
			
			// A null value, or any integer other than 0, counts as refusal and leaves action
			// false.
			Object value = dialogPane.getValue();
		    if(value == null || ((Integer)value).intValue() != 0)
		    {
		    	action = false;
		    }
		}
		
		return action;
	}	
	
	/**
	 * Gives all three buttons the same look: no focus ring and a 1-pixel margin.
	 */
	private JButton createButton(BasicAction action)
	{
		JButton jb = new JButton(action);
	    jb.setFocusPainted(false);
	    jb.setMargin(new Insets(1,1,1,1));
	    return jb;
	}
	
	private void initComponents()
	{
		prismIconLabel = new JLabel(prismIcon);
		prismIconLabel.setHorizontalAlignment(SwingConstants.LEFT);
		tradableLabel = new JLabel(prismIcon);
		tradableLabel.setHorizontalAlignment(SwingConstants.LEADING);
		prismOrderLabel = new JLabel();
		prismOrderLabel.setHorizontalAlignment(SwingConstants.LEADING);
		
		zoneComp = new PrismMonitorZoneComponent();
		
		amendButton = createButton(new AmendPrismAction());
		stopButton = createButton(new StopPrismAction());
		pullButton = createButton(new PullPrismAction());
		// The name is set before the button is registered with the event logger for its action
		// events.
		pullButton.setName("PrismMonitor.Pull");
		EventLogger.getInstance().registerForActionEventLogging(pullButton);
	}
	
	private void initLayout()
	{
		JPanel prismDetailsPanel = new JPanel();
		prismDetailsPanel.setLayout(new GridBagLayout());
		// Changing the reused constraints affects only components added afterwards, because
		// GridBagLayout stores a copy on each add. The two text labels get weightx 1.0 and a
		// 5-pixel right inset; the zone component has weight 0.
		GridBagConstraints detailsConstraints = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,1,1,1), 0 ,0);
		prismDetailsPanel.add(prismIconLabel, detailsConstraints);
		detailsConstraints.gridx ++;
		detailsConstraints.weightx = 1.0;
		detailsConstraints.insets.right = 5;
		prismDetailsPanel.add(tradableLabel, detailsConstraints);
		detailsConstraints.gridx ++;
		prismDetailsPanel.add(prismOrderLabel, detailsConstraints);
		detailsConstraints.gridx ++;
		detailsConstraints.weightx = 0.0;
		prismDetailsPanel.add(zoneComp, detailsConstraints);
		
		setLayout(new GridBagLayout());
		// The details panel takes the spare width; the buttons follow it, anchored east with no
		// weight, in the order amend, stop, pull.
		GridBagConstraints layoutConstraints = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,1,1,1), 0 ,0);
		add(prismDetailsPanel, layoutConstraints);
		layoutConstraints.gridx ++;
		layoutConstraints.anchor = GridBagConstraints.EAST;
		layoutConstraints.weightx = 0.0;
		
		add(amendButton, layoutConstraints);
		layoutConstraints.gridx ++;
		add(stopButton, layoutConstraints);
		layoutConstraints.gridx ++;
		add(pullButton, layoutConstraints);
	}
	
	/**
	 * Stop is enabled for an order that is not completed and whose state is not 21. Amend follows
	 * canAmend, and pull is enabled for any order that is not completed. A null order disables all
	 * three.
	 */
	private void setActionStatus()
	{
		boolean enabled = false;
		if(prismOrder != null)
		{
			OrderInfo oi = prismOrder.getOrderInfo();
			if(!oi.isCompleted() && (oi.getOrderState() != 21))
			{
				enabled = true;
			}
		}
		stopButton.setEnabled(enabled);
		
		amendButton.setEnabled(prismOrder != null && prismOrder.getOrderInfo().canAmend());
		pullButton.setEnabled(prismOrder != null && !prismOrder.getOrderInfo().isCompleted());
	}
	
	/**
	 * The strategy's full name is shown only when the order id is empty or does not start with the
	 * strategy's short display name. For example, with short name "S1" and id "S1-7", name stays
	 * empty and tradableLabel is hidden.
	 */
	private void update()
	{
		String name = "";
		String oid = "";
		// The fallback colour used when there is no order is the order label's own background.
		Color pc = prismOrderLabel.getBackground();
		
		if(prismOrder != null)
		{
			oid = prismOrder.getOrderInfo().getPATSId();
			
			PrismStrategy psr = prismOrder.getTradable();
			if(oid.isEmpty() || !oid.startsWith(psr.getShortDisplayName()))
			{
				name = psr.getFullDisplayName();
			}
			pc = psr.getColour();
		}
		
		if(!name.isEmpty())
			tradableLabel.setVisible(true);
		else
			tradableLabel.setVisible(false);
		
		prismIconLabel.setBackground(pc);
		tradableLabel.setText(name);
		prismOrderLabel.setText(oid);
		// The zone component receives the same order, which may be null, on every refresh.
		zoneComp.setOrder(prismOrder);
		setActionStatus();
	}
	
	
	/**
	 * Reacts only to button 3 while an order is set, and opens a menu holding just the order's
	 * tradable at the event's coordinates.
	 */
	private class PrismTradableMouseListener extends MouseInputAdapter
	{
		@Override
		public void mousePressed(MouseEvent e)
		{
			if(e.getButton() == MouseEvent.BUTTON3 && prismOrder != null)
			{
				List<Tradable> tradables = new ArrayList<Tradable>();
				tradables.add(prismOrder.getTradable());
				TradableContextMenu menu = new TradableContextMenu();
				menu.setItems(tradables);
				menu.show(PrismMonitorHeaderPanel.this, e.getX(), e.getY());
			}
		}
	}
	
	
	/**
	 * Unlike stop and pull, this action has no icon and asks for no confirmation. It populates the
	 * shared amend action with the order and this panel, then activates it on the active desktop.
	 */
	private class AmendPrismAction extends BasicAction
	{
		public AmendPrismAction()
		{
			super(PrismMonitorHeaderPanel.bundle.getString("PrismOrderAmend"), 
					PrismMonitorHeaderPanel.bundle.getString("PrismOrderAmendLong"), 
					null, 
					PrismMonitorHeaderPanel.bundle.getString("PrismOrderAmendTip"));
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if(prismOrder != null)
			{
				try 
				{
					AmendAction action = AmendActionProvider.getAmendAction();
					action.populate(prismOrder, PrismMonitorHeaderPanel.this);
					action.activate(DesktopController.getInstance().getActiveDesktop());
				} 
				catch (OrderException exp) 
				{
					// A failure is both posted as an order alert and logged with the exception.
					String msg = "Failed to amend Prism Order " + prismOrder;
					MessagePoster.alert(msg, ProMarkMessageSubTypes.ORDER, 3);
					logger.error(msg, exp);
				}
			}
		}
	}
	
	private class StopPrismAction extends BasicAction
	{
		public StopPrismAction()
		{
			super(PrismMonitorHeaderPanel.bundle.getString("PrismOrderStop"), 
					PrismMonitorHeaderPanel.bundle.getString("PrismOrderStopLong"), 
					ImageManager.getImageIcon(PrismMonitorHeaderPanel.class,
							PrismMonitorHeaderPanel.bundle.getString("PrismOrderStopImage")),
					PrismMonitorHeaderPanel.bundle.getString("PrismOrderStopTip"));
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Both conditions must hold: an order is set and canAction approves the confirmation
			// for action id 3.
			if(prismOrder != null && 
			   canAction(3, PrismMonitorHeaderPanel.bundle.getString("PrismOrderStopMessage")))
			{
				try
				{
					orderManager.stop(prismOrder);
				}
				catch(OrderException exp)
				{
					String msg = "Failed to stop Prism Order " + prismOrder;
					MessagePoster.alert(msg, ProMarkMessageSubTypes.ORDER, 3);
					logger.error(msg, exp);
				}
			}
		}
	}
	
	private class PullPrismAction extends BasicAction
	{
		public PullPrismAction()
		{
			super(PrismMonitorHeaderPanel.bundle.getString("PrismOrderPull"), 
					PrismMonitorHeaderPanel.bundle.getString("PrismOrderPullLong"), 
					ImageManager.getImageIcon(PrismMonitorHeaderPanel.class,
							PrismMonitorHeaderPanel.bundle.getString("PrismOrderPullImage")),
					PrismMonitorHeaderPanel.bundle.getString("PrismOrderPullTip"));
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if(prismOrder != null && 
			   canAction(3, PrismMonitorHeaderPanel.bundle.getString("PrismOrderPullMessage")))
			{
				try
				{
					// Pull cancels the order, whereas stop calls orderManager.stop; both report
					// OrderException in the same way.
					orderManager.cancel(prismOrder);
				}
				catch(OrderException exp)
				{
					String msg = "Failed to pull Prism Order " + prismOrder;
					MessagePoster.alert(msg, ProMarkMessageSubTypes.ORDER, 3);
					logger.error(msg, exp);
				}
			}
		}
	}	
}
