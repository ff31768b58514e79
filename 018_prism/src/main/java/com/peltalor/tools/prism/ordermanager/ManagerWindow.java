/*
 * Shows the session's working Prism orders in a window with a graph above a tree table, split by a
 * movable divider, and a toolbar below with stop, amend and pull-all actions. prismOrderMap holds
 * the shared state: each shown Prism order mapped to its top-level tree node. OrderUpdateListener
 * keeps that map, the tree model and the graph in step with the working-order list. Price and
 * order property listeners repaint both views. Selecting in either view selects the same order in
 * the other. The table font and its column layout are saved to and restored from preferences.
 */
package com.peltalor.tools.prism.ordermanager;

import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.AmendAction;
import com.peltalor.generalgui.ui.orders.AmendActionProvider;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.generalgui.util.EventLogger;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.ManagedWindowException;
import com.peltalor.swingext.fontchooser.FontChooser;
import com.peltalor.swingext.table.ColorfulTableHeaderGenerator;
import com.peltalor.swingext.table.TableColumnModelMemento;
import com.peltalor.swingext.table.ToolTippedHeaderGenerator;
import com.peltalor.tools.prism.ordermanager.models.PrismStatusTreeTableModel;
import com.peltalor.tools.prism.ordermanager.tree.PrismBasicOrderTreeNode;
import com.peltalor.tools.prism.ordermanager.tree.PrismOrderTreeNode;
import com.peltalor.tools.prism.ordermanager.tree.PrismTreeNode;
import com.peltalor.tools.prism.templatemanager.TemplateManagerWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.collections.ListUtils;
import org.apache.log4j.Logger;

/** 
 * This UI component contains the manager scren to work with Prism orders
 * hierarchy display.
 */
public class ManagerWindow extends JWTWindowPane {
	public static final String COPYRIGHT = "Copyright (c) Peltalor UK Limited 2000-2005";

	private static final long serialVersionUID = -1;

	/**
	 * Preference keys that saveContent writes and loadContent reads; the two table keys hold
	 * space-separated integers.
	 */
	private static final String KEY_FONT_NAME = "fontName";
	private static final String KEY_FONT_SIZE = "fontSize";
	private static final String KEY_FONT_STYLE = "fontStyle";
	private static final String KEY_STATUS_TABLE_COLS = "STATUS_TABLE_COLUMNS";
	private static final String KEY_STATUS_TABLE_WIDTHS = "STATUS_TABLE_WIDTHS";


	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final Logger logger = Logger
			.getLogger(TemplateManagerWindow.class);

	/*
	 * Define an instance of the split pane
	 */
	private JSplitPane splitPane;

	/* Graph pane */
	private GraphPanel graphPanel;
	/*
	 * Define an instance of each panel that will appear on the top and bottom
	 * of the split pane
	 */
	private JPanel statusPanel;

	private JScrollPane statusScrollPane;
	private PrismStatusTable statusTable;

	private JComponent lowerMainToolbar;

	/**
	 * Maps toolbar action keys to the actions built in createGuiControlActions; createToolbar and
	 * the table selection listener look actions up here by the same keys.
	 */
	private Map<String, BasicAction> guiControlActionMap;

	private OrderManager orderManager;
	/**
	 * Working-order list of the session's order manager; it can hold any kind of order, and only
	 * PrismOrder entries are shown.
	 */
	private ListModel orderListModel;
	private PrismPriceListener prismPriceListener;
	private PrismOrderUpdateListener prismOrderUpdateListener;
	/**
	 * Each shown Prism order mapped to its top-level tree node, filled in buildGUI and
	 * intervalAdded and shrunk in intervalRemoved; its key set is what pull-all cancels and what
	 * intervalRemoved diffs against.
	 */
	private Map<Order, PrismOrderTreeNode> prismOrderMap;

	public ManagerWindow() throws ManagedWindowException {
		// Construction fails with ManagedWindowException when the toolbar has no enabled Prism
		// order manager tool, so no window is built.
		Tool tool = ToolBarModel.getInstance().getTool("PrismOrderManager");
		if (tool == null || !tool.isEnabled()) {
			throw new ManagedWindowException(
					"Prism Order Manager screen is not being supported");
		}
		String imagePath = bundle.getString("PrismOrderManager_image");
		Icon ic = ImageManager.getImageIcon(TemplateManagerWindow.class,
				imagePath);
		this.setWindowIcon(ic);
		this.setWindowName(bundle.getString("PrismOrderManagerTitle"));

		orderManager = SessionContext.getSessionContext().getSession()
				.getOrderManager();
		orderListModel = orderManager.getWorkingOrders();
		prismOrderMap = new HashMap<Order, PrismOrderTreeNode>();

		// Must run before buildGUI, because createToolbar fetches its buttons' actions from the
		// map this fills.
		createGuiControlActions();

		// Both listeners are created before buildGUI, which registers them on every Prism order
		// already in the list.
		prismPriceListener = new PrismPriceListener();
		prismOrderUpdateListener = new PrismOrderUpdateListener();
		OrderUpdateListener oul = new OrderUpdateListener();
		// From here on, additions, removals and changes in the working-order list are mirrored
		// into prismOrderMap, the tree table and the graph.
		orderListModel.addListDataListener(oul);

		buildGUI();

		// Selection listeners are attached only after buildGUI, since graphPanel and statusTable
		// are created there.
		graphPanel.addPropertyChangeListener(getGraphSelectionListener());
		statusTable.getSelectionModel().addListSelectionListener(
				getTableSelectionListener());
		setWindowSize(768, 450);
	}

	public String getHelpId() {
		return "PrismOrderManager";
	}

	private void buildGUI() {
		/* Setup the graph panel */
		graphPanel = new GraphPanel();

		/* Setup the status panel */
		statusPanel = new JPanel(new BorderLayout());

		/* Setup the status table */
		final DefaultMutableTreeNode tmpRoot = new DefaultMutableTreeNode(
				"PRISM");
		// Only PrismOrder entries become nodes; each gets the price listener on its tradable and
		// the property listener, the same pair intervalRemoved later unregisters.
		for (int i = 0; i < orderListModel.getSize(); i++) {
			Order order = (Order) orderListModel.getElementAt(i);
			if (order instanceof PrismOrder) {
				PrismOrder po = (PrismOrder) order;
				po.getTradable().addPriceListener(prismPriceListener);
				po.addPropertyChangeListener(prismOrderUpdateListener);
				PrismOrderTreeNode tmpNode = new PrismOrderTreeNode(
						(PrismOrder) order);
				tmpRoot.add(tmpNode);
				prismOrderMap.put(order, tmpNode);
			}
		}

		statusTable = new PrismStatusTable(
				new PrismStatusTreeTableModel(tmpRoot));
		// With auto-resize off, columns keep the widths they are given, including those restored
		// by loadContent, and the scroll pane shows a horizontal bar when they overflow.
		statusTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		ToolTippedHeaderGenerator.execute(statusTable);
		ColorfulTableHeaderGenerator.decorate(statusTable.getTableHeader());

		JButton btnFonts = new JButton(ProMarkGrid.FONT_ACTION_ICON);
		ButtonUtils.configureRolloverButton(btnFonts, btnFonts.getIcon());
		btnFonts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens after the click event has finished. Row height is the font
				// size plus 4 pixels, so a 12-point font gives 16-pixel rows; loadContent uses the
				// same rule.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						Font f = FontChooser.show(ManagerWindow.this,
								statusTable.getFont());
						if (f != null) {
							statusTable.setFont(f);
							statusTable.setRowHeight(f.getSize() + 4);
						}
					}
				});
			}
		});
		btnFonts.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEmptyBorder(0, 0, 2, 2), btnFonts.getBorder()));
		JPanel btnPanel = new JPanel(new BorderLayout());
		btnPanel.add(btnFonts, BorderLayout.EAST);

		statusScrollPane = new JScrollPane(statusTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		statusPanel.setBorder(BorderFactory.createTitledBorder(bundle
				.getString("PrismOrderTableBorderTitle")));
		statusPanel.add(btnPanel, BorderLayout.NORTH);
		statusPanel.add(statusScrollPane, BorderLayout.CENTER);

		// Paints a title running up the left edge of the graph. Below 41 pixels of height nothing
		// is drawn, below 120 a short filler string, otherwise the bundle title. Rotating by -π/2
		// and then translating by minus the height maps the point (6, 12) to 12 pixels from the
		// left and 6 pixels above the bottom, so the text reads bottom to top.
		final JComponent VERTICAL_LABEL = new JComponent() {
			private static final long serialVersionUID = -1;

			private final Font FONT = (new JTextField()).getFont().deriveFont(
					11F).deriveFont(Font.BOLD);

			public void paintComponent(Graphics g) {
				int h = this.getHeight();
				if (h < 41)
					return;

				Graphics2D g2 = (Graphics2D) g;
				g2.setColor(Color.black);
				g2.setFont(FONT);
				g2.rotate(-Math.PI / 2);
				g2.translate(-this.getHeight(), 0);

				if (h < 120) {
					g2.drawString("........ .. ......", 6, 12);
				} else {
					g2
							.drawString(bundle
									.getString("PrismOrderGraphBorderTitle"),
									6, 12);
				}
			}
		};
		// A preferred width of 20 with zero height works because BorderLayout stretches the WEST
		// component to the full panel height anyway.
		VERTICAL_LABEL.setPreferredSize(new Dimension(20, 0));
		final JPanel graphOuterPanel = new JPanel(new BorderLayout());
		graphOuterPanel.add(graphPanel, BorderLayout.CENTER);
		graphOuterPanel.add(VERTICAL_LABEL, BorderLayout.WEST);

		// Put the panels in the split pan
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, graphOuterPanel,
				statusPanel);
		splitPane.setOneTouchExpandable(true);
		// A weight of 0.5 shares any extra height equally between the graph and the status panel.
		splitPane.setResizeWeight(0.5);

		/* Setup the lower toolbar */
		lowerMainToolbar = createToolbar(new String[] { "PrismOrderStop",
				"PrismOrderAmend", "PrismOrderManagerControlPullAll" },
				FlowLayout.RIGHT);

		getContentPane().setLayout(new BorderLayout());

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(splitPane, BorderLayout.CENTER);
		getContentPane().add(lowerMainToolbar, BorderLayout.SOUTH);
		splitPane.setBorder(null);
		lowerMainToolbar.setBorder(null);

		// The graph receives the orders in ascending order sequence via PrismOrderComparator,
		// while the tree keeps working-list order.
		final List tmpList = new ArrayList(prismOrderMap.keySet());
		Collections.sort(tmpList, new PrismOrderComparator());
		for (int i = 0; i < tmpList.size(); i++) {
			graphPanel.addPrismOrder((PrismOrder) tmpList.get(i));
		}
	}

	protected boolean isTradableShownOnScreen(Tradable tradable) {
		return false;
	}

	/**
	 * This method allow the setup of buttons in toolbars.
	 * 
	 * @param actionStrings
	 *            List of actions to set in the toobar.
	 * @param alignment
	 *            Alignment of the toobar.
	 * @return Panel containing buttons that represent actions.
	 */
	private JComponent createToolbar(String[] actionStrings, int alignment) {
		JPanel toolbar = null;
		JPanel toolbarGrid = null;

		// A one-row, zero-column GridLayout gives every button the same width; wrapping it in a
		// FlowLayout keeps the grid at its preferred size, aligned as asked.
		toolbarGrid = new JPanel(new GridLayout(1, 0));

		// Null keys are skipped. A button whose key contains "PullAll" gets a fixed component name
		// and is registered with EventLogger for action-event logging.
		for (String actionString : actionStrings) {
			if (actionString != null) {
				JButton tmpButton = new JButton(
						getGuiControlAction(actionString));
				if (actionString.indexOf("PullAll") >= 0) {
					tmpButton.setName("PrismOrderManager.PullAll");
					EventLogger.getInstance().registerForActionEventLogging(
							tmpButton);
				}

				toolbarGrid.add(tmpButton);
			}
		}
		toolbar = new JPanel(new FlowLayout(alignment));
		toolbar.add(toolbarGrid);
		return toolbar;
	}

	private BasicAction getGuiControlAction(String actionString) {
		return guiControlActionMap.get(actionString);
	}

	private void createGuiControlActions() {
		guiControlActionMap = new HashMap<String, BasicAction>();
		// These keys are the ones createToolbar and the table selection listener ask for.
		guiControlActionMap.put("PrismOrderStop", createStopPrismAction());
		guiControlActionMap.put("PrismOrderAmend", createAmendOrderAction());
		guiControlActionMap.put("PrismOrderManagerControlPullAll",
				createPullAllAction());
	}

	private BasicAction createStopPrismAction() {
		return new BasicAction(bundle.getString("PrismOrderStop"), bundle
				.getString("PrismOrderStopLong"), ImageManager.getImageIcon(
				TemplateManagerWindow.class, bundle
						.getString("PrismOrderStopImage")), bundle
				.getString("PrismOrderStopTip")) {
			private static final long serialVersionUID = -1;

			public void actionPerformed(ActionEvent ae) {
				// Stop always acts on a top-level Prism order, so selecting any row inside an
				// order's subtree stops that whole order.
				int row = statusTable.getSelectedRow();
				DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) statusTable
						.getNodeForRow(row);
				DefaultMutableTreeNode tmpRoot = 
					(DefaultMutableTreeNode) statusTable.getTree().getModel()
					.getRoot();
				// Climbs until the node is null, is the root, or is a direct child of the root;
				// for example, a grandchild goes to its parent, then to the top-level node, and
				// stops.
				while (dmtn != null 
						&& dmtn != tmpRoot
						&& dmtn.getParent() != tmpRoot) {
					dmtn = (DefaultMutableTreeNode) dmtn.getParent();
				}
				PrismOrder po = null;
				// When the walk ends on null or the root, po stays null and the action does
				// nothing.
				if (dmtn != null && dmtn.getParent() == tmpRoot) {
					po = (PrismOrder) ((PrismOrderTreeNode) dmtn).getOrder();					
				}
				if (po != null) {
					final GUITradingSettings settings = GUISettings
							.getTradingSettings();
					// The confirmation appears only when the trading settings ask for this dialog.
					// The location setting puts the pointer on the dialog centre (0), the yes
					// button (1) or the no button (2); any other value leaves the dialog's
					// default.
					if (settings.isDialogToBeShown(3)) {
						final String message = bundle
								.getString("PrismOrderStopMessage");
						final DialogPane dialogPane = new DialogPane(message,
								1,
								0);

						final int location = GUISettings.getTradingSettings()
								.getDialogMouseLocation(
										3);
						switch (location) {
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

						dialogPane
								.createDialog(
										GuiUtils
												.getTopLevelComponent(ManagerWindow.this),
										bundle
												.getString("OrderConfTitle"))
								.setVisible(true);

						final Object value = dialogPane.getValue();
						// A null value or any answer other than YES_OPTION ends the action without
						// stopping the order.
						if (value == null
								|| ((Integer) value).intValue() != JOptionPane.YES_OPTION) {
							return;
						}
					}
					try {
						// A failed stop is only logged; the user sees no message, unlike pull-all.
						orderManager.stop(po);
					} catch (OrderException e) {
						logger.error("error", e);
					}
				}
			}
		};
	}

	private BasicAction createAmendOrderAction() {
		return new BasicAction(bundle.getString("PrismOrderAmend"), bundle
				.getString("PrismOrderAmendLong"), ImageManager.getImageIcon(
				TemplateManagerWindow.class, bundle
						.getString("PrismOrderAmendImage")), bundle
				.getString("PrismOrderAmendTip")) {
			private static final long serialVersionUID = -1;

			public void actionPerformed(ActionEvent ae) {
				// Amend uses the exact selected node rather than its top-level ancestor, so a
				// child order can be amended directly. The order goes to the provider's amend
				// action with this window as its parent, and any exception is logged.
				int row = statusTable.getSelectedRow();
				PrismTreeNode node = (PrismTreeNode) statusTable
						.getNodeForRow(row);
				if (node == null)
					return;
				Order order = node.getOrder();
				try {
					AmendAction amendAction = AmendActionProvider
							.getAmendAction();
					amendAction.populate(order, ManagerWindow.this);
				} catch (Exception ex) {
					logger.error("Error creating the amend ticket", ex);
				}
			}
		};
	}

	private BasicAction createPullAllAction() {
		return new BasicAction(
				bundle.getString("PrismOrderManagerControlPullAll"),
				bundle.getString("PrismOrderManagerControlPullAllLong"),
				ImageManager.getImageIcon(TemplateManagerWindow.class, bundle
						.getString("PrismOrderManagerControlPullAllImage")),
				bundle.getString("PrismOrderManagerControlPullAllTip")) {
			private static final long serialVersionUID = -1;

			public void actionPerformed(ActionEvent ae) {
				final GUITradingSettings settings = GUISettings
						.getTradingSettings();
				// Uses the same confirmation pattern as stop, with its own dialog setting.
				if (settings.isDialogToBeShown(4)) {
					final String message = bundle
							.getString("PrismOrderManagerControlPullAllMessage");
					final DialogPane dialogPane = new DialogPane(message,
							1,
							0);

					final int location = GUISettings.getTradingSettings()
							.getDialogMouseLocation(
									4);
					switch (location) {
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

					dialogPane.createDialog(
							GuiUtils.getTopLevelComponent(ManagerWindow.this),
							bundle.getString("OrderConfTitle")).setVisible(
							true);

					final Object value = dialogPane.getValue();
					if (value == null
							|| ((Integer) value).intValue() != JOptionPane.YES_OPTION) {
						return;
					}
				}				
				try {
					// A single call cancels every order in prismOrderMap. The key set is copied
					// into a new list, so later changes to the map do not alter the list passed
					// in.
					orderManager.cancel(new ArrayList(
							prismOrderMap.keySet()), false);
				} catch (OrderException oe) {
					logger.error("Could not pull all orders: ", oe);
					// Unlike stop, a failure is also shown to the user as an error dialog carrying
					// the exception message.
					JOptionPane.showMessageDialog(
							GuiUtils.getTopLevelComponent(ManagerWindow.this),
							"Could not pull all orders: " + oe.getMessage(),
							bundle.getString("PrismOrderManagerControlPullAll"),
							JOptionPane.ERROR_MESSAGE);
				}
			}
		};
	}

	private PropertyChangeListener getGraphSelectionListener() {
		return new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// The graph reports its selected order as the new value; the order's node is
				// looked up and selected in the table. An order absent from the map passes a null
				// node.
				if (evt.getPropertyName().equals("selection_change")) {
					PrismOrderTreeNode potn = prismOrderMap
							.get(evt.getNewValue());
					statusTable.setSelectedOrder(potn);
				}
			}
		};
	}

	private ListSelectionListener getTableSelectionListener() {
		return new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events during a drag are ignored, so the work runs once per
				// finished selection.
				if (e.getValueIsAdjusting()) {
					return;
				}
				DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) statusTable
						.getNodeForRow(statusTable.getSelectedRow());
				BasicAction amend = getGuiControlAction("PrismOrderAmend");
				// Amend is enabled for top-level Prism order nodes and for non-principal basic
				// order nodes; any other node, or no selection, disables it.
				if (dmtn instanceof PrismOrderTreeNode) {
					amend.setEnabled(true);
				} else if (dmtn instanceof PrismBasicOrderTreeNode
						&& !((PrismBasicOrderTreeNode) dmtn).isPrincipal()) {
					amend.setEnabled(true);
				} else {
					amend.setEnabled(false);
				}

				// The same climb as in stop finds the top-level order, and the graph then selects
				// it.
				DefaultMutableTreeNode tmpRoot = 
					(DefaultMutableTreeNode) statusTable.getTree().getModel()
					.getRoot();
				while (dmtn != null 
						&& dmtn != tmpRoot
						&& dmtn.getParent() != tmpRoot) {
					dmtn = (DefaultMutableTreeNode) dmtn.getParent();
				}
				if (dmtn != null && dmtn.getParent() == tmpRoot) {					
					PrismOrder po = (PrismOrder) ((PrismOrderTreeNode) dmtn).getOrder();
					graphPanel.setSelectedObject(po);
				}
			}
		};
	}

	/**
	 * Keeps prismOrderMap, the tree model and the graph in step with the working-order list.
	 */
	private class OrderUpdateListener implements ListDataListener {
		public static final String COPYRIGHT = "Copyright (c) Peltalor UK Limited 2000-2005";

		public void intervalAdded(ListDataEvent e) {
			// Walks the event's inclusive index range. Orders already in the map are skipped, so a
			// rerun from contentsChanged adds nothing twice.
			int start = e.getIndex0();
			int stop = e.getIndex1();

			for (; start <= stop; start++) {
				Order order = (Order) orderListModel.getElementAt(start);
				if (order instanceof PrismOrder
						&& !prismOrderMap.containsKey(order)) {
					PrismOrder po = (PrismOrder) order;
					po.getTradable().addPriceListener(prismPriceListener);
					po.addPropertyChangeListener(prismOrderUpdateListener);
					graphPanel.addPrismOrder(po);
					PrismOrderTreeNode potn = new PrismOrderTreeNode(po);
					prismOrderMap.put(po, potn);
					PrismStatusTreeTableModel mdl = (PrismStatusTreeTableModel) statusTable
							.getTree().getModel();
					mdl.addPrismTreeNode(potn);
					int children = mdl.getChildCount(mdl.getRoot());
					// A child count of one means this is the first Prism order shown, so it is
					// selected in both the graph and the table.
					if (children == 1) {
						graphPanel.setSelectedObject(po);
						statusTable.setSelectedOrder(potn);
					}
				}
			}
		}

		public void intervalRemoved(ListDataEvent e) {
			// The event's indices are ignored here. The current Prism orders are rebuilt from the
			// whole list and subtracted from the mapped ones, and what is left has gone. For
			// example, if A, B and C are mapped and the list now holds A and C, then B is removed.
			Vector<Order> orders = new Vector<Order>();
			int size = orderListModel.getSize();
			for (int i=0; i<size; i++) {
				Order order = (Order) orderListModel.getElementAt(i);
				if (order instanceof PrismOrder) {
					orders.add(order);
				}
			}
			// ListUtils.subtract returns a new list; map keys are unique, so each departed order
			// appears exactly once in the result.
			List removed = ListUtils.subtract((ArrayList) 
					new ArrayList(prismOrderMap.keySet()).clone(),
					orders);
			// Each departed order loses both listeners, its map entry, its tree node and its graph
			// entry.
			for (Object aRemoved : removed) {
				PrismOrder po = (PrismOrder) aRemoved;
				po.getTradable().removePriceListener(prismPriceListener);
				po.removePropertyChangeListener(prismOrderUpdateListener);
				PrismOrderTreeNode potn = prismOrderMap.remove(po);
				((PrismStatusTreeTableModel) statusTable.getTree().getModel())
						.removePrismTreeNode(potn);
				graphPanel.removePrismOrder(po);
			}
		}

		public void contentsChanged(ListDataEvent e) {
			// Adding first and then diffing means a replaced entry ends up with the new order
			// added and the old one removed.
			intervalAdded(e);
			intervalRemoved(e);
		}
	}

	private class PrismPriceListener implements PriceListener {
		public static final String COPYRIGHT = "Copyright (c) Peltalor UK Limited 2000-2005";

		public void priceChange(PriceEvent evt) {
			// Price events are ignored until buildGUI has created the table; after that each event
			// repaints both views.
			if (statusTable == null)
				return;

			// Refresh the GUI
			statusTable.invalidate();
			statusTable.repaint();

			graphPanel.invalidate();
			graphPanel.repaint();
		}
	}

	private class PrismOrderUpdateListener implements PropertyChangeListener {
		public static final String COPYRIGHT = "Copyright (c) Peltalor UK Limited 2000-2005";

		public void propertyChange(PropertyChangeEvent evt) {
			PrismOrder po = (PrismOrder) evt.getSource();
			// Only a "subObjects" change rebuilds the order's child nodes through the tree model;
			// every other property change just repaints both views.
			if (po == null) {
				return;
			}
			if ("subObjects".equals(evt.getPropertyName())) {
				PrismOrderTreeNode potn = prismOrderMap
						.get(po);
				if (potn != null) {
					potn
							.update((PrismStatusTreeTableModel) statusTable
									.getTree().getModel());
				}
			}
			statusTable.invalidate();
			statusTable.repaint();

			graphPanel.invalidate();
			graphPanel.repaint();
		}
	}

	private class PrismOrderComparator implements Comparator {
		public static final String COPYRIGHT = "Copyright (c) Peltalor UK Limited 2000-2005";

		public int compare(Object o1, Object o2) {
			final long i1 = ((PrismOrder) o1).getOrderInfo().getSequence();
			final long i2 = ((PrismOrder) o2).getOrderInfo().getSequence();
			// Sequences are compared explicitly rather than subtracted and cast to int, which
			// could overflow. For example, sequences 5 and 9 give -1, so 5 sorts first.
			return (i1 == i2 ? 0 : (i1 < i2 ? -1 : 1));
		}
	}

	protected void saveContent(Preferences node) throws BackingStoreException {
		super.saveContent(node);

		// Stores the font as name, size and style. Column order and widths are stored as two
		// space-separated strings; for example, columns [2, 0, 1] with widths [80, 60, 120] become
		// "2 0 1 " and "80 60 120 ".
		node.put(KEY_FONT_NAME, statusTable.getFont().getName());
		node.putInt(KEY_FONT_SIZE, statusTable.getFont().getSize());
		node.putInt(KEY_FONT_STYLE, statusTable.getFont().getStyle());

		// Store status table column order and widths
		TableColumnModelMemento m = TableColumnModelMemento
				.getMemento(statusTable);
		StringBuffer buffer1 = new StringBuffer();
		for (int column : m.columns) {
			buffer1.append(column).append(" ");
		}
		node.put(KEY_STATUS_TABLE_COLS, buffer1.toString());
		StringBuffer buffer2 = new StringBuffer();
		// Widths are indexed by column position, so the two strings pair up entry by entry.
		for (int i = 0; i < m.columns.length; i++) {
			buffer2.append(m.widths[i]).append(" ");
		}
		node.put(KEY_STATUS_TABLE_WIDTHS, buffer2.toString());
	}

	protected void loadContent(Preferences node) throws BackingStoreException {
		super.loadContent(node);

		// Missing keys fall back to a plain 12-point Dialog font, and the row height follows the
		// same size-plus-4 rule as the font button.
		String fontName = node.get(KEY_FONT_NAME, "Dialog");
		int fontSize = node.getInt(KEY_FONT_SIZE, 12);
		int fontStyle = node.getInt(KEY_FONT_STYLE, Font.PLAIN);
		Font f = new Font(fontName, fontStyle, fontSize);
		statusTable.setFont(f);
		statusTable.setRowHeight(f.getSize() + 4);

		// Restore status table column order and widths
		StringTokenizer st1 = new StringTokenizer(node.get(
				KEY_STATUS_TABLE_COLS, ""));
		StringTokenizer st2 = new StringTokenizer(node.get(
				KEY_STATUS_TABLE_WIDTHS, ""));

		// The number of column tokens sets the array lengths, and widths are read pairwise with
		// them. An absent entry gives empty arrays. Both entries must hold integers, with the
		// widths entry holding at least as many tokens as the columns entry, as saveContent writes
		// them.
		int length = st1.countTokens();
		int columns[] = new int[length];
		int widths[] = new int[length];

		for (int i = 0; i < length; i++) {
			columns[i] = Integer.parseInt(st1.nextToken());
			widths[i] = Integer.parseInt(st2.nextToken());
		}
		TableColumnModelMemento m = new TableColumnModelMemento(columns, widths);
		TableColumnModelMemento.setMemento(statusTable, m);
	}
}
