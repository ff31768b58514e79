/*
 * Shows a grid of the working stop orders for the account and tradable currently selected in the
 * model's order handler, with a title above it and a lots panel below it. The rows come from the
 * trader position's order entries, filtered by order state and stop type. The whole table model is
 * rebuilt when the handler's account or tradable selection changes, or when a position event
 * arrives for the watched pair. The stored account and tradable mark the pair the position
 * listener is registered on, so they must be swapped together with that registration. A click in
 * the cancel column sends that row's order to the handler for cancellation.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderPositionEntry;
import com.peltalor.api.OrderType;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.api.TraderPositionEvent;
import com.peltalor.api.TraderPositionListener;
import com.peltalor.generalgui.ui.comp.LotsPanel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.table.ExternallySortedDefaultTableModel;
import com.peltalor.generalgui.ui.orders.table.ManagedMappedListModel;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.tools.reflector.RflrLotsKeypad;
import com.peltalor.tools.reflector.StopOrderGrid;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.OrderedListModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;

public class ReflectorStopStatusPanel extends JPanel implements Disposable, TraderPositionListener, PropertyChangeListener, GridListener {
	private StopOrderGrid stopOrderGrid;
	private RflrModel model;
	/**
	 * Together with tradable, this is the pair the panel is registered on as a position listener.
	 * propertyChange replaces both, and positionChanged filters events against them. Either may be
	 * null.
	 */
	private TraderAccount account;
	private Tradable tradable;

	private static final Logger logger = Logger.getLogger(ReflectorStopStatusPanel.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	private JPanel stopOrderPanel = new JPanel(new BorderLayout());
	
	public ReflectorStopStatusPanel(RflrModel model) {
		this.model = model;
		account = model.getOrderHandler().getSelectedAccount();
		tradable = model.getOrderHandler().getSelectedTradable();
		
		this.model.getOrderHandler().addPropertyChangeListener(this);
		// Registers against the account and tradable selected now; a selection change moves it.
		if (tradable != null)
			tradable.addTraderPositionListener(account, this);
		
		 this.setLayout(new BorderLayout());
		 
		 //Create Label
		JPanel labelPanel = new JPanel();
		labelPanel.add(new JLabel(bundle.getString("ReflectorStopOrders")));
		stopOrderPanel.add(labelPanel, BorderLayout.NORTH);
		
		//Create Lots Panel
		JPanel lots = new JPanel();
		LotsPanel lotsPanel = new LotsPanel(false);
		OrderHandler orderHandler = model.getOrderHandler();
		RflrLotsKeypad.OrderHandlerLotsPropertyListener lotsPanelPropertyChangeListener = new 
		RflrLotsKeypad.OrderHandlerLotsPropertyListener(orderHandler);
		
		// Lots buttons come from the contract settings of the selected tradable; with no tradable
		// selected, the lots panel keeps the buttons it was created with.
		if (orderHandler != null && orderHandler.getSelectedTradable() != null) {
			lotsPanel.setButtons(GUISettings.getContractSettings().getLotsButtons(
					orderHandler.getSelectedTradable()));
		}
		lotsPanel.addPropertyChangeListener(lotsPanelPropertyChangeListener);
		lotsPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		lots.add(lotsPanel);
		
		// This must run before the grid is added below, because stopOrderGrid is only created by
		// this first call.
		buildStopOrdersGrid();
		stopOrderPanel.add(lots, BorderLayout.SOUTH);
		 
		stopOrderPanel.add(stopOrderGrid, BorderLayout.CENTER);
		
		this.add(stopOrderPanel, BorderLayout.CENTER);
	}


	/**
	 * Called again on every selection or position change. The grid is kept and only its model is
	 * swapped, and its listener is added once when the grid is created.
	 */
	public void buildStopOrdersGrid() {
		
		// Each call reads the selection afresh, so the new table model holds only the orders found
		// right now; no rows are carried over from the previous model.
		ManagedMappedListModel mappedListModel = new ManagedMappedListModel(geStopOrders());
		ExternallySortedDefaultTableModel tableModel = new ExternallySortedDefaultTableModel(mappedListModel, model.getOrderHandler());
		if(stopOrderGrid == null) {
			stopOrderGrid = new StopOrderGrid(tableModel);
			stopOrderGrid.addGridListener(this);
		}
		stopOrderGrid.setModel(tableModel);
		// A new list model exists after every call, so the grid is registered with it for sorting
		// each time.
		mappedListModel.registerSortedGrid(stopOrderGrid);
		stopOrderGrid.setAutoResizeMode(32767, true); 
		stopOrderGrid.setOrderHandler(model.getOrderHandler());
		// Revalidate and repaint make the swapped model visible at once.
		this.revalidate();
		this.repaint();
	}
	
	/**
	 * Walks every order position entry of the selected account's position on the selected
	 * tradable. It keeps each non-null order whose state is 3 or 13 and whose type id counts as a
	 * stop. If the account, tradable or position is null, or nothing matches, the result is an
	 * empty model, which clears the grid.
	 */
	private ListModel geStopOrders() {
		// collect the working stop orders of the selected account and tradable
		Vector<Order> stopOrders = new Vector<Order>();
		// Reads the current selection into locals; the stored fields stay with the registered
		// position listener.
		TraderAccount account = model.getOrderHandler().getSelectedAccount();
		Tradable tradable = model.getOrderHandler().getSelectedTradable();
		
		if(tradable != null && account != null) {
			TraderPosition traderPosition = tradable.getTraderPosition(account);
			if (traderPosition != null) {
				Iterator<OrderPositionEntry> iter = traderPosition.getOrderPositionEntries();
				
				while(iter.hasNext()) {
					ListModel ordersList = iter.next().getOrders();
					for (int i = 0; i < ordersList.getSize(); i++) {
						Order order = (Order) ordersList.getElementAt(i);
						if (order != null && (3 == order.getOrderInfo().getOrderState()
								|| 13 == order.getOrderInfo().getOrderState())) {
							
							if (OrderType.isStop(order.getOrderType().getOrderTypeId())) {
								stopOrders.add(order);
							}
						}
					}
				}
			}
		}
		return new OrderedListModel(stopOrders);
	}


	/**
	 * The handler and position listeners are removed only when the model and the stored tradable
	 * are both non-null. The grid listener is removed in every case, which relies on the grid the
	 * constructor created.
	 */
	public void dispose() {
		if(model!=null && tradable!=null) {
			model.getOrderHandler().removePropertyChangeListener(this);
			tradable.removeTraderPositionListener(account, this);
		}
		stopOrderGrid.removeGridListener(this);
	}


	/**
	 * Reacts only to the selectedAccount and selectedTradable properties. A null new value leaves
	 * both the position registration and the grid as they are.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		String name = e.getPropertyName();
		if (name.equals("selectedAccount")
				|| name.equals("selectedTradable")) {
			if (e.getNewValue() == null) {
				return; // Do not proceed if nothing is selected
			} else 	{
				// The old pair must be unregistered before the fields are overwritten, because
				// removal needs the same account and tradable that were used to add the listener.
				if (tradable != null)
					tradable.removeTraderPositionListener(account, this);
				account = model.getOrderHandler().getSelectedAccount();
				tradable = model.getOrderHandler().getSelectedTradable();
				if (tradable != null)
					tradable.addTraderPositionListener(account, this);
				buildStopOrdersGrid();
			}
		}	
	}


	/**
	 * Matches the event to the watched pair by the tradable's full display name and the account's
	 * name. Events for any other pair, or arriving while either field is null, are ignored.
	 */
	public void positionChanged(TraderPositionEvent evt) {
		if(tradable != null && account != null &&
				evt.getTradable().getFullDisplayName().equals(tradable.getFullDisplayName()) &&
				evt.getTraderAccount().getName().equals(account.getName()))
			buildStopOrdersGrid();
		
	}


	public void gridCellClicked(GridEvent evt) {
		int rowIndex = evt.getRow();
		// The row index is looked up in the grid's current model, so it refers to the list from
		// the latest rebuild.
		AbstractCompoundObjectTableModel.TableRowEntry orderObject = stopOrderGrid.getModel().getTableRowEntry(rowIndex);
		
		// column 15 is the cancel order column
		if (orderObject != null && evt.getModelColumn() == 15) {
			// The event source is passed as the component for the cancel. A failed cancel only
			// logs its message at debug level, and the grid is left unchanged.
			try {
				model.getOrderHandler().cancelOrder((Order)orderObject.getObject(),
						(Component) evt.getSource());
			} catch (OrderException e) {
				logger.debug(e.getMessage());
			}
		}
	}


	/**
	 * The remaining grid callbacks are empty; only a cell click has an effect.
	 */
	public void gridFocusCellChanged(GridEvent evt) {
		
	}


	public void gridRowSelectionChanged(GridEvent evt) {
		
	}


	public void gridCellDoubleClicked(GridEvent evt) {
		
	}


	public void gridActiveCellChanged(GridEvent evt) {
		
	}
	
	
}
