package com.peltalor.tools.reflector.panels;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.util.Disposable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;

/**
 * Popup menu whose check boxes mirror the model's order and lots price locks, kept in sync in both
 * directions.
 */
public class RightClickMenu extends JPopupMenu implements Disposable, PropertyChangeListener {

	public static final String COPYRIGHT = "Copyright (c) Example Vendor Limited 2000-2005";

	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");

	

	public static final String C_ORDERS_ON_HOLD = "ORDER_ON_HOLD";

	public static final String C_LOTS_ON_HOLD = "LOTS_ON_HOLD";
	
	//get pointer to order handler
	private OrderHandler orderHandler;
	
	//get pointer to reflector model
	private RflrModel model;
	
	private JCheckBox holdPricesButton;

	private JCheckBox holdOrdersButton;

	public RightClickMenu(OrderHandler h, RflrModel model) {
		super("Hold");
		
		this.model = model;
		
		orderHandler = h;

		// Adds listeners to the model ...
		model.addPropertyChangeListener(this);
		// ... and to the order handler
		orderHandler.addPropertyChangeListener(this);

		buildGui();
	}

	private void buildGui() {

		// Resource keys are reused here as the labels. Each box starts from the model's current
		// lock state.
		holdPricesButton = new RightClickMenuCheckBox(bundle.getString(C_LOTS_ON_HOLD),
				RightClickMenuCheckBox.HOLD_PRICES);
		holdPricesButton.setSelected(model.isHoldLotsPrices());

		holdOrdersButton = new RightClickMenuCheckBox(bundle.getString(C_ORDERS_ON_HOLD),
				RightClickMenuCheckBox.HOLD_ORDERS);
		holdOrdersButton.setSelected(model.isHoldOrderPrices());

		// adds the components
		add(holdOrdersButton);
		add(holdPricesButton);
		
		this.addSeparator();

		BasicAction styleAction = model.getInsideMarketStyleAction();
		// The style action adds its own entry after the separator.
		styleAction.addTo(this);
	}

	/**
	 * <p>
	 * Cleans up all references.
	 */
	public void dispose() {
		// first get rid of the underlying orderhandler.
		orderHandler.removePropertyChangeListener(this);
		// and then remove the link to the model
		model.removePropertyChangeListener(this);
	}

	/**
	 * <p>
	 * Activated upon the client clicking on holdOrders button. It propagates
	 * the event by setting the model's order price lock to the state of
	 * the hold orders button.
	 * 
	 * @param evt
	 *            the ActionEvent
	 * @param rightClickMenuCheckBox
	 *            The original source button for this holdOrders event.
	 */
	void holdOrders(ActionEvent evt, RightClickMenuCheckBox rightClickMenuCheckBox) {

		// Reads the box's own selected state, which Swing has already toggled before
		// actionPerformed runs.
		model.setOrderPriceLockActive(holdOrdersButton.isSelected());
	}

	void holdPrices(ActionEvent evt, RightClickMenuCheckBox rightClickMenuCheckBox) {

		model.setLotsPriceLockActive(holdPricesButton.isSelected());	
	}

	/**
	 * <p>
	 * Propagates the propertychange appropriately. Currently these are the
	 * order price lock and lots price lock events.
	 * 
	 * @param pce
	 *            a PropertyChangeEvent
	 */
	public void propertyChange(PropertyChangeEvent pce) {

		// Order handler events arrive here too. Names other than the two lock names are ignored.
		if (pce.getPropertyName().equals("ORDERPRICE_LOCK"))
			holdOrdersButton.setSelected(model.isHoldOrderPrices());
		else if (pce.getPropertyName().equals("LOTSPRICE_LOCK")) 
			holdPricesButton.setSelected(model.isHoldLotsPrices());
	}

	class RightClickMenuCheckBox extends JCheckBox implements ActionListener, Disposable {

		static final int HOLD_ORDERS = 1;

		static final int HOLD_PRICES = 2;
		
		/**
		 * This type has no branch in actionPerformed, so a box of this type only hides the menu.
		 */
		static final int USE_PROTECTION = 3;

		private int typeOf = HOLD_ORDERS;

		public static final String COPYRIGHT = "Copyright (c) Example Vendor Limited 2000-2005";

		RightClickMenuCheckBox(String title, int type) {

			super(title);
			addActionListener(this);
			typeOf = type;
		}

		/**
		 * <p>
		 * Hides the menu and executes the activity for this button's type.
		 * 
		 * @param evt
		 *            the ActionEvent
		 */
		public void actionPerformed(ActionEvent evt) {
			// Hides the menu before applying the change, so the menu closes even if the model call
			// fails.
			RightClickMenu.this.setVisible(false);

			if (typeOf == HOLD_ORDERS) {
				holdOrders(evt, this);
			} else if (typeOf == HOLD_PRICES) {
				holdPrices(evt, this);
			}
		}

		/**
		 * <p>
		 * Removes the listeners assigned to the buttons.
		 */
		public void dispose() {

			removeActionListener(this);
		}
	}

}
