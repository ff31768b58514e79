/*
 * Shows one leg of a prism order as a panel with three progress bars, a lots label and a
 * go-to-market button. update() scans the prism order's children on the leg's tradable and sums
 * filled lots. It splits working lots into hung ones, whose parent is a
 * VirtualStrategyShadowOrder, and working ones, whose parent is anything else, and draws them
 * against a width of volume ratio times order lots. It listens for orderInfo and subObjects on the
 * prism order and for orderInfo on each child, and every such event reruns update(). The button
 * sends hung children to market, a right-click shows the tradable's context menu, and dispose()
 * must be called to detach the listeners.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.api.VirtualStrategyShadowOrder;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.basic.BasicButtonUI;

import org.apache.log4j.Logger;

public class PrismMonitorLegComponent extends JComponent 
	implements Disposable, PropertyChangeListener
{   
	private static final Logger logger = Logger.getLogger(PrismMonitorLegComponent.class);
	
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    
	private static final Icon GOTO_MARKET_ICON = 
		ImageManager.getImageIcon(PrismMonitorLegComponent.class, "/com/peltalor/generalgui/images/green_m.gif");

	private static final Icon GOTO_MARKET_DISABLED_ICON =
		ImageManager.getImageIcon(PrismMonitorLegComponent.class, "/com/peltalor/generalgui/images/disabled_m.png");
	
	/**
	 * These indices select bars in setBarValue and must match the order of entries in the bars
	 * array below.
	 */
	private static final int FILLED_BAR_INDEX = 0;

	private static final int HUNG_BAR_INDEX = 1;

	private static final int WORKING_BAR_INDEX = 2;

	/**
	 * Entry order (filled, hung, working) must match the three index constants above.
	 */
	private final PrismMonitorProgressComponent.ColorBar[] bars = new PrismMonitorProgressComponent.ColorBar[] { 
		 new PrismMonitorProgressComponent.ColorBar(Color.BLACK,  Color.WHITE),		// filled 
		 new PrismMonitorProgressComponent.ColorBar(Color.ORANGE, Color.BLACK),		// hung
		 new PrismMonitorProgressComponent.ColorBar(Color.GREEN,  Color.BLACK)};		// working (ie, not hung)
		
	private PrismMonitorProgressComponent progress;
	private PrismStrategyLeg leg;

	private PrismOrder prismOrder;

	private OrderHandler orderHandler;

	private JButton gotoMarketBtn;

	private JLabel orderLotsLabel;

	private JLabel orderTotalLotsLabel;

	public PrismMonitorLegComponent(PrismStrategyLeg leg, PrismOrder order, OrderHandler orderHandler)
	{
		this.leg = leg;
		this.orderHandler = orderHandler;
		this.prismOrder = order;
		
		addPropertyChangeListeners();
		
		initComponents();
		initLayout();		
		
		GuiUtils.addHierarchyMouseInputListener(this, new TradableMouseListener());
		
		// update() runs last because it writes to progress, the button and both labels, which
		// initComponents creates.
		update();
	}
	
	public void dispose() 
	{
		// Removes the listeners added in addPropertyChangeListeners and propertyChange, for the
		// children in the subObjects list at this moment.
		removePropertyChangeListeners();	
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		String name = evt.getPropertyName();
		if ("subObjects".equals(name)) {
			// The new value of a subObjects event is read as the index of the added child. It is
			// bounds-checked against getSubObjectCount, and the child then gets an orderInfo
			// listener so its later changes also trigger update().
			Integer newIndex = (Integer)evt.getNewValue();
			if (newIndex.intValue() < prismOrder.getSubObjectCount()) {
				Order childOrder = (Order)prismOrder.getSubObjects().get(newIndex);
				if (childOrder != null) {
					childOrder.addPropertyChangeListener("orderInfo", this);	
				}
			}
		}
		
		// Both event kinds recompute every figure from scratch, so no running totals need to stay
		// in step with the events.
		if ("orderInfo".equals(name) || "subObjects".equals(name)) {
			update();
		}
	}
	
	private void addPropertyChangeListeners()
	{
		if (prismOrder != null) {
			prismOrder.addPropertyChangeListener("orderInfo", this);
			prismOrder.addPropertyChangeListener("subObjects", this);
			
			// Subscribes the children present now; children added later are subscribed in
			// propertyChange.
			AbstractList<Order> childOrders = prismOrder.getSubObjects();
			for (Order child : childOrders) {
				child.addPropertyChangeListener("orderInfo", this);
			}
		}
	}
	
	private void removePropertyChangeListeners()
	{
		if (prismOrder != null) {
			prismOrder.removePropertyChangeListener("orderInfo", this);
			prismOrder.removePropertyChangeListener("subObjects", this);
			
			AbstractList<Order> childOrders = prismOrder.getSubObjects();
			for (Order child : childOrders) {
				child.removePropertyChangeListener("orderInfo", this);
			}
		}
	}
	
	private JPanel createSouthPanel()
	{
		JPanel southPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		
		// lots bar control
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weighty = 1;
		gbc.weightx = 1;
		gbc.insets = new Insets(0, 5, 0, 0);
		southPanel.add(orderLotsLabel, gbc);

		gbc.gridx++;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(0, 0, 0, 5);
		southPanel.add(orderTotalLotsLabel, gbc);		
		
		return southPanel;
	}
	
	private void initComponents()
	{
		// The bar width is the leg's volume ratio times the prism order's lots, e.g. ratio 2 and 5
		// lots gives 10. This is the same formula as getTotalLots, which update() reapplies on
		// each change.
		progress = new PrismMonitorProgressComponent(
			leg.getVolumeRatio() * prismOrder.getOrderInfo().getLots(), bars, 
			leg.getTradable().getFullDisplayName());
		
		gotoMarketBtn = new JButton(GOTO_MARKET_ICON);
		gotoMarketBtn.setBorderPainted(false);
		gotoMarketBtn.setOpaque(false);
		gotoMarketBtn.setMargin(new Insets(0,0,0,0));
		gotoMarketBtn.setUI(new BasicButtonUI());
		gotoMarketBtn.setDisabledIcon(GOTO_MARKET_DISABLED_ICON);
		gotoMarketBtn.addActionListener(new GotoMarketActionListener());
		
		orderLotsLabel = new JLabel(bundle.getString("Lots"));
		orderTotalLotsLabel = new JLabel();
		
		BuySell bs = leg.getBuySell();
		// Buy shows blue and sell red, unless GUIColors reports buy/sell colours reversed, which
		// swaps them.
		if (!GUIColors.isBuySellReversed()) {
			orderTotalLotsLabel.setForeground(bs == BuySell.BUY ? Color.BLUE : Color.RED);
		} else {
			orderTotalLotsLabel.setForeground(bs == BuySell.BUY ? Color.RED : Color.BLUE);
		}			
	}
	private void initLayout()
	{
		setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weightx = 1;
		// The bars span two grid rows in column 0, with the button in column 1 anchored to the
		// bottom right. The south panel goes to row 2 under the bars.
		gbc.gridheight = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(progress, gbc);
		
		gbc.gridx++;
		gbc.weighty = 0;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		add(gotoMarketBtn, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weighty = 1;
		gbc.weightx = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(createSouthPanel(), gbc);
				
		setBorder(BorderFactory.createEtchedBorder());
	}

	private int getTotalLots()
	{
		return leg.getVolumeRatio() * prismOrder.getOrderInfo().getLots();
	}
	
    private class GotoMarketActionListener
    implements ActionListener
{
	public void actionPerformed(ActionEvent e)
	{
		gotoMarket();
	}	
}

	private void gotoMarket()
	{
		// Iterates over a copy, so changes to the child list while orders are being sent cannot
		// disturb the loop.
		List<Order> ol = new ArrayList<Order>(prismOrder.getSubObjects());
		for (Order sub : ol) {
			// Only hung children are sent, meaning those under a shadow parent with working lots
			// above zero on this leg's tradable (compared by identity). Each failure is alerted
			// and logged separately, and the loop continues with the next child.
			if (sub.getParentOrder() instanceof VirtualStrategyShadowOrder
				&& sub.getOrderInfo().getWorkingLots() > 0
				&& sub.getTradable() == leg.getTradable()) 
			{
				try
				{
					orderHandler.gotoMarket(sub, this);
				}
				catch(OrderException e)
				{
					String msg = "Error sending order to market " + sub;
					MessagePoster.alert(msg, ProMarkMessageSubTypes.ORDER, 3);
					logger.error(msg, e);
				}
			}			
		}
	}

    private class TradableMouseListener 
    extends MouseInputAdapter
{
	public void mousePressed(MouseEvent e)
	{
		// Only a press of button 3 opens the menu; other buttons and releases are ignored.
		if (e.getButton() == MouseEvent.BUTTON3) {
			showContextMenu(e.getX(), e.getY());
		}
	}		
}
	
	private void showContextMenu(int x, int y)
	{
		// The menu holds this leg's tradable only.
		if (leg != null) {	
			List<Tradable> tradables = new ArrayList<Tradable>();
			tradables.add(leg.getTradable());
			
			TradableContextMenu menu = new TradableContextMenu();
			menu.setItems(tradables);
			
			menu.show(this, x, y);
		}
	}

	private void update()
	{
		Tradable t = leg.getTradable();
		
		// Example: child A under a shadow parent with 1 filled and 2 working, and child B under
		// another parent with 3 filled and 4 working. The sums are filled 4, working 4, hung 2,
		// and gotoMktCount is 1 if A allows going to market.
		int filledLots = 0;
		int shadowLots = 0;
		int workingLots = 0;
		int gotoMktCount = 0;
		
		for (Order sub : prismOrder.getSubObjects())
		{
			// Identity comparison, so children trading another leg's tradable are left out of
			// every sum.
			if (sub.getTradable() == t) {
		
				Order parentOrder = sub.getParentOrder();
			
				filledLots += sub.getOrderInfo().getFilledLots();
			
				if (parentOrder instanceof VirtualStrategyShadowOrder) {
					shadowLots += sub.getOrderInfo().getWorkingLots();
					if(sub.isGotoMarketAllowed())
						++gotoMktCount;
				} else {
					workingLots += sub.getOrderInfo().getWorkingLots();
					
				} 
			}
		}
		
		progress.setWidth(getTotalLots());
		progress.setBarValue(FILLED_BAR_INDEX, filledLots);
		progress.setBarValue(HUNG_BAR_INDEX, shadowLots);	
		progress.setBarValue(WORKING_BAR_INDEX, workingLots);
		// The title turns orange whenever any hung lots remain.
		progress.setTitleColor(shadowLots == 0 ? Color.BLACK : Color.ORANGE);
		// The button is enabled by the isGotoMarketAllowed count, whereas gotoMarket() selects
		// children by working lots above zero instead.
		gotoMarketBtn.setEnabled(gotoMktCount > 0);
		
		// Produces e.g. the bundle's Lots text followed by " F4 / W4 / H2".
		StringBuilder sb = new StringBuilder(bundle.getString("Lots") + " ");
		sb.append("F").append(filledLots);
		sb.append(" / ").append("W").append(workingLots);
		sb.append(" / ").append("H").append(shadowLots);
		orderLotsLabel.setText(sb.toString());
		
		orderTotalLotsLabel.setText(Integer.toString(getTotalLots()));
	}
}
