/*
 * Shows option grids for one commodity's delivery months: one OptionsGridPanel per selected month,
 * stacked in a scroll pane, with a month list navigator on the east side and toolbars of trade,
 * pull and reflector actions. Choosing a commodity through setCommodity, addMonth or loadState
 * fills the month list, and selection changes in that list rebuild the stacked grids on the event
 * thread from a cache keyed by month. Price listening is started for the months being shown and
 * stopped for cached months that are no longer selected. A grid cell click makes the clicked row
 * the target of the call/put/underlying actions and hands the cell's tradable to the shared
 * OrderHandler, whose "updateActionStates" events re-enable those actions. Purge notices from
 * months and from the Bus drop months, and saveState/loadState persist the commodity, per-month
 * grid state, selected month indices and navigator visibility.
 */
package com.peltalor.tools.options;

import com.peltalor.api.BuySell;
import com.peltalor.api.Commodity;
import com.peltalor.api.Contract;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Exchange;
import com.peltalor.api.Expirable;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Option;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.Underlying;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolUtil;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.listener.TableRowEntryEvent;
import com.peltalor.generalgui.listener.TableRowEntryListener;
import com.peltalor.generalgui.listener.TableRowEntrySource;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.comp.button.SelectorButton;
import com.peltalor.generalgui.ui.comp.button.ToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.icons.TriangleIcon;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.PullButtonBar;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeButtonBar;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.PopupHost;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.generalgui.ui.tabbing.TabbableComponentAccountListener;
import com.peltalor.generalgui.ui.tabbing.TradingTabComponentHolder;
import com.peltalor.generalgui.util.ShowManagedWindow;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.FontDialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.swingext.PopupButton;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.util.Disposable;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.help.HelpProvider;
import com.peltalor.util.interconnect.Bus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

public class OptionsPanel extends TimerPanel implements PopupHost,
		GridListener, PreferenceConfigurable, PropertyChangeListener,
		ActionListener, TradingTabComponentHolder, TabbableComponent.TabEventListener, Disposable,
		ListDataListener, DockAreaOwner, TabbableComponentAccountListener,
		HelpProvider, TableRowEntrySource {

	/**
	 * Bus listener that joins the Bus at the end of the constructor and leaves it in dispose; it
	 * drops purged months from optionGrids and forgets a purged last selection.
	 */
	private final ExpirationListener listener = new ExpirationListener();

	/**
	 * Which leg of the clicked option row an action works on: the call, the put, or the option's
	 * underlying; getTradable resolves it from optionTradable.
	 */
	enum UnderlyingCallPut {
        CALL, PUT, UNDERLYING
    }

	private static final Logger logger = Logger.getLogger(OptionsPanel.class);

	/**
	 * bundle supplies labels, image keys and dialog texts throughout the class; in the code shown,
	 * compBundle only supplies the clear button's image.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle(
			"com.peltalor.generalgui.ui.ui_resources");
	protected static final ResourceBundle compBundle = ResourceBundle.getBundle(
			"com.peltalor.generalgui.ui.comp.component_resources");

	/**
	 * Cache of grid panels keyed by delivery month. A panel stays here when its month is
	 * deselected, with only its price listening stopped, so reselecting the month reuses it with
	 * its state. Entries go away on a purge event, a Bus expiry notice or dispose.
	 */
	HashMap<DeliveryMonth, OptionsGridPanel> optionGrids = new HashMap<DeliveryMonth, OptionsGridPanel>();

	/**
	 * Preference keys: OPTIONS_GRID names the child node that holds one node per month's grid; the
	 * other keys are stored directly in the panel's own node.
	 */
	private static final String OPTIONS_GRID = "options_grid";
	private static final String SELECTED_UNDERLYING_NODE = "underlying";
	private static final String SELECTED_DELIVERY_MONTHS = "selected_delivery_months";
	private static final String NAVIGATION_BAR_VISIBLE = "navigation_bar_visible";
	/**
	 * Property name the order handler fires when its implied-prices flag changes; the
	 * constructor's listener copies the flag into the checkbox.
	 */
	private static final String IMPLIED_PRICES = "IMPLIEDS";


	/**
	 * Holders for docked managed windows, filled by dock and emptied by undock; buildGui places
	 * northDock under the toolbar and southDock at the bottom of the panel.
	 */
	private JPanel northDock = new JPanel(new BorderLayout());
	private JPanel southDock = new JPanel(new BorderLayout());
	private JPanel eastDock = new JPanel(new BorderLayout());
	private JPanel westDock = new JPanel(new BorderLayout());

	private JWTWindowPane optionsFrame;
	private OrderHandler orderHandler;
	/**
	 * The panel that was added to an empty grid container. Its grid's font is copied to all grids
	 * on "fontSizes" changes, and ChangeFontAction opens the font dialog on that grid.
	 */
	private OptionsGridPanel firstGrid;
	private Component popupHostComponent;
	private TradeButtonBar tradeButtonBar;
	/**
	 * Tradable last given to the order handler by a cell click or addMonth; componentActivated
	 * selects it again when this panel becomes active.
	 */
	private Tradable lastSelectedTradable;
	private ActionPanel actionPanel;

	PopupButton domeButton = null;
	private JCheckBox implieds;
	protected PopupButton tradePopupButton;
	protected PopupButton reflectorPopupButton;

	protected ToolButton toolbutton = new ToolButton(this);
	protected JButton chartsButton;

	protected SelectorButton topSelectorButton = new SelectorButton(
			SelectorTreeModel.SelectorType.OPTIONS, false);

	protected SelectorButton bottomSelectorButton = new SelectorButton(
			SelectorTreeModel.SelectorType.OPTIONS, true);

	/**
	 * Pull, trade and reflector actions keyed by name; each name is also the bundle key of the
	 * action's label.
	 */
	private HashMap<String, BasicOptionsButtonAction> actionMap;
	/**
	 * Row tradable of the last clicked grid cell. getTradable casts it to Option to find its call,
	 * put or underlying, so the action states and targets follow the last click.
	 */
	private Tradable optionTradable;

	private Commodity commodity;

	private JList deliveryMonthList;
	/**
	 * While true, the month list's selection listener ignores events, so setTradables and
	 * loadState can change several selections but rebuild the grids only once.
	 */
	private volatile boolean suspendListEvents = false;
	private JScrollPane navigatorScrollPane;
	private JPanel optionGridsPanel;
	private JScrollPane scrollPane;
	/**
	 * The navigator's own model: a copy of the commodity's months without purged ones.
	 * currentDeliveryMonths is the commodity's list that this panel listens to for added months.
	 */
	private DefaultListModel deliveryMonthsListModel = new DefaultListModel();
	private ListModel currentDeliveryMonths = null;

	/**
	 * Trade action taken over from a docked window; setTradeAction passes it to existing grids and
	 * addNewPanel to new ones.
	 */
	private TradeAction overridingTradeAction;
	private String name;
	protected AccountSelectionWidget accountSelectionWidget;
	protected JLabel accountLabel;

	/**
	 * Private listener registry used by firePropertyChangeListener; the two-argument add/remove
	 * overrides keep it in step with the component's own registry.
	 */
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(
			this);

	private List<TableRowEntryListener> tableRowEntryListeners = new ArrayList<TableRowEntryListener>();

	private PropertyChangeListener actionStatesListener;
	private PropertyChangeListener impliedPricesListener;

	/**
	 * Order matters here: orderHandler is stored before createOptionActions because
	 * updateOptionActionStates reads it, and the actions exist before the "updateActionStates"
	 * listener can call getAction. buildGui runs after both handler listeners and the selector
	 * wiring are in place, and the panel joins the Bus last.
	 */
	public OptionsPanel(JWTWindowPane optionsFrame, OrderHandler orderHandler) {
		setName("Options");
		this.optionsFrame = optionsFrame;
		this.orderHandler = orderHandler;
		createOptionActions();

		// Kept in a field so dispose can remove exactly this listener from the handler.
		orderHandler.addPropertyChangeListener(actionStatesListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName()
						.equals("updateActionStates")) {
					updateOptionActionStates();
				}
			}
		});

		optionGridsPanel = new JPanel();
		BoxLayout b = new BoxLayout(optionGridsPanel, BoxLayout.Y_AXIS);
		optionGridsPanel.setAlignmentX(Component.RIGHT_ALIGNMENT);

		topSelectorButton.addTradableTableModel(this);
		bottomSelectorButton.addTradableTableModel(this);
		// The selector buttons report tradable selections to the frame only when the frame
		// implements this interface.
		if(optionsFrame instanceof ComponentWhichCanHaveItsTradablesUpdated){
				topSelectorButton.addTradableSelectionListener(
					(ComponentWhichCanHaveItsTradablesUpdated)optionsFrame);
				bottomSelectorButton.addTradableSelectionListener(
					(ComponentWhichCanHaveItsTradablesUpdated)optionsFrame);
		}
		

		// A JTrader session starts on the ref data manager's default trader account; other
		// sessions pick an account when the panel is activated.
		if (SessionContext.getSessionContext().isJTrader()) {
			orderHandler.setSelectedAccount(SessionContext.getSessionContext()
					.getSession().getRefDataManager()
					.getDefaultTraderAccount());
		}

		this.orderHandler.addPropertyChangeListener(impliedPricesListener = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if (evt.getPropertyName().equals(
							IMPLIED_PRICES)) {
						implieds.setSelected(
								OptionsPanel.this.orderHandler.getImpliedPrices());
					}
				}

			});
		optionGridsPanel.setLayout(b);

		// getPopupHostArea reports the bounds of the stacked grid container.
		popupHostComponent = optionGridsPanel;
		topSelectorButton.setPopupPlacement(SwingConstants.EAST);

		buildGui();

		Bus.getTypedAccessor().addListener(ExpiryDelegate.class, listener);
	}

	/**
	 * Builds twelve actions: six pull actions (bids, offers or all orders, for the call or the
	 * put; the all-orders variants get a null side), three trade-ticket actions and three
	 * reflector actions. getAction, updateOptionActionStates and the menu builders all look them
	 * up by these same strings. They all start disabled because no option row has been clicked
	 * yet.
	 */
	private void createOptionActions() {
		actionMap = new HashMap<String, BasicOptionsButtonAction>();
		actionMap.put("PullBidsForSelectedCall", new PullOptionsAction(
				"PullBidsForSelectedCall", BuySell.BUY,
				UnderlyingCallPut.CALL));
		actionMap.put("PullOffersForSelectedCall",
				new PullOptionsAction("PullOffersForSelectedCall",
						BuySell.SELL, UnderlyingCallPut.CALL));
		actionMap.put("PullOrdersForSelectedCall",
				new PullOptionsAction("PullOrdersForSelectedCall", null,
						UnderlyingCallPut.CALL));
		actionMap.put("PullBidsForSelectedPut", new PullOptionsAction(
				"PullBidsForSelectedPut", BuySell.BUY, UnderlyingCallPut.PUT));
		actionMap.put("PullOffersForSelectedPut",
				new PullOptionsAction("PullOffersForSelectedPut",
						BuySell.SELL, UnderlyingCallPut.PUT));
		actionMap.put("PullOrdersForSelectedPut",
				new PullOptionsAction("PullOrdersForSelectedPut", null,
						UnderlyingCallPut.PUT));
		actionMap.put("UnderlyingTrade",
				new TradeButtonAction("UnderlyingTrade",
						UnderlyingCallPut.UNDERLYING));
		actionMap.put("CallTrade", new TradeButtonAction("CallTrade",
				UnderlyingCallPut.CALL));
		actionMap.put("PutTrade", new TradeButtonAction("PutTrade",
				UnderlyingCallPut.PUT));
		actionMap.put("UnderlyingReflector", new ReflectorAction(
				"UnderlyingReflector", UnderlyingCallPut.UNDERLYING));
		actionMap.put("CallReflector", new ReflectorAction("CallReflector",
				UnderlyingCallPut.CALL));
		actionMap.put("PutReflector", new ReflectorAction("PutReflector",
				UnderlyingCallPut.PUT));
		updateOptionActionStates();
	}

	/**
	 * Places the toolbar (action panel, trade bar outside JTrader, account panel, east button
	 * panel) at the top with the north dock under it, the grid scroll pane in the center, the
	 * month navigator on the east and a south panel at the bottom. JTrader sessions get a bottom
	 * row holding the selector, pull bar, reflector button, trade bar and trade button; other
	 * sessions put the pull bar into the toolbar.
	 */
	protected void buildGui() {
		setLayout(new BorderLayout());
		navigatorScrollPane = new JScrollPane(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {
			// Preferred width is the viewport's preferred width, plus the scrollbar's width when
			// it shows, plus 5 pixels. Example: a viewport of 80 and a bar of 15 give 100 with the
			// bar shown and 85 without it.
			@Override
			public Dimension getPreferredSize() {
				Dimension sdim = super.getPreferredSize();
				if (verticalScrollBar.isShowing()) {
					sdim.width = getViewport().getPreferredSize().width
							+ verticalScrollBar.getSize().width + 5;
				} else {
					sdim.width = getViewport().getPreferredSize().width + 5;
				}
				return sdim;
			}
		};
		// The preferred width above changes when the vertical bar appears or disappears, so the
		// panel is laid out again on both events.
		navigatorScrollPane.getVerticalScrollBar().addComponentListener(
				new ComponentAdapter() {
					@Override
					public void componentShown(ComponentEvent e) {
						revalidate();
						repaint();
					}

					@Override
					public void componentHidden(ComponentEvent e) {
						revalidate();
						repaint();
					}
				});

		JToolBar toolbar = new JToolBar(SwingConstants.HORIZONTAL);
		toolbar.setFloatable(false);

		actionPanel = new ActionPanel();
		actionPanel.setOpaque(false);
		toolbar.add(actionPanel);

		tradeButtonBar = new TradeButtonBar(orderHandler);
		tradeButtonBar.setLayout(new GridBagLayout());

		// Outside JTrader the trade bar goes into the toolbar; JTrader sessions place it in the
		// bottom row instead.
		if (!SessionContext.getSessionContext().isJTrader()) {
			toolbar.add(tradeButtonBar);
		}

		toolbar.add(createAccountPanel());

		JPanel buttonPanel = new JPanel(new BorderLayout());

		JPanel southPanel = new JPanel();
		southPanel.setLayout(new BoxLayout(southPanel,BoxLayout.Y_AXIS));

		JButton strategyButton = new JButton(new StrategyManagerAction());
		// The button's visibility follows a session feature flag. It gets an icon only when a
		// StrategyManager tool is registered.
		strategyButton
				.setVisible(SessionContext.getSessionContext().getSession()
						.isFeatureSupported(9));
		Tool sTool = ToolBarModel.getInstance().getTool("StrategyManager");

		if (sTool != null) {
			// The icon key is the tool name plus "_image"; the icon is scaled to 21 by 21 pixels
			// when IS_4K_DISPLAY is set, else to 14 by 14.
			LocalImageIcon ic = ImageManager.getScaledIcon(bundle
					.getString(sTool.getToolName() + "_image"), IS_4K_DISPLAY ? 21 : 14, IS_4K_DISPLAY ? 21 : 14);
			strategyButton.setIcon(ic);
		}
		strategyButton.setMargin(new Insets(0, 5, 0, 5));
		ButtonUtils.configureRolloverButton(strategyButton, strategyButton
				.getIcon());
		JPanel eastPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		eastPanel.setOpaque(false);
		if (SessionContext.getSessionContext().isJTrader()) {
			eastPanel.add(strategyButton);

			PullButtonBar pullButtonBar = new PullButtonBar(orderHandler);

			pullButtonBar.setPopupComponent(createPullButtonMenu());
			pullButtonBar.addToLogging("Options");
			createReflectorPopupButton();
			JPanel pullReflectorChartsPanel = new JPanel(new FlowLayout(
					FlowLayout.LEFT, 0, 0));
			pullReflectorChartsPanel.add(bottomSelectorButton);
			pullReflectorChartsPanel.add(Box.createHorizontalStrut(2));
			pullReflectorChartsPanel.add(pullButtonBar);
			pullReflectorChartsPanel.add(Box.createHorizontalStrut(2));
			pullReflectorChartsPanel.add(reflectorPopupButton);
			// The charts button is added only when the session supports a second feature flag.
			if (SessionContext.getSessionContext().getSession()
					.isFeatureSupported(23)) {
				chartsButton = toolbutton.getChartsButton();
				pullReflectorChartsPanel.add(Box.createHorizontalStrut(2));
				pullReflectorChartsPanel.add(chartsButton);
			}

			buttonPanel.add(pullReflectorChartsPanel, BorderLayout.WEST);
			buttonPanel.add(tradeButtonBar, BorderLayout.CENTER);
			createTradePopupButton();
			JPanel tradePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0,0));
			tradePanel.add(tradePopupButton);

			buttonPanel.add(tradePanel,BorderLayout.EAST);
			southPanel.add(buttonPanel);
		} else {
			eastPanel.add(strategyButton);

			PullButtonBar pullButtonBar = new PullButtonBar(orderHandler);
			pullButtonBar.addToLogging("Options");
			eastPanel.add(pullButtonBar);
		}

		toolbar.add(eastPanel);

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(toolbar, BorderLayout.NORTH);
		topPanel.add(northDock, BorderLayout.SOUTH);

		add(topPanel, BorderLayout.NORTH);

		scrollPane = new JScrollPane(optionGridsPanel,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// Horizontal scrolling is off, so the grids must be laid out again to fit whenever the
		// viewport changes size.
		scrollPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				optionGridsPanel.revalidate();
			}
		});
		add(scrollPane, BorderLayout.CENTER);
		deliveryMonthList = new JList();
		deliveryMonthList.setModel(deliveryMonthsListModel);
		deliveryMonthList.setOpaque(false);
		deliveryMonthList.setBackground(getBackground());
		deliveryMonthList.setAlignmentX(Component.CENTER_ALIGNMENT);
		// Ignores events while suspendListEvents is set. Otherwise it defers the rebuild to the
		// event queue: all panels leave the container, price listening stops for cached months no
		// longer selected, and addMonth re-adds each selected month, reusing cached panels and
		// restarting their price listening.
		deliveryMonthList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (suspendListEvents) {
					return;
				}
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						// remove unused option panels
						removeOptionGrids();
						if (deliveryMonthsListModel.getSize() > 0) {
							Object[] delMonths = deliveryMonthList
									.getSelectedValues();
							// Sorting by DeliveryMonth's natural order stacks the grids in that
							// order, whatever order the months were clicked in.
							Arrays.sort(delMonths);
							for (Object o : delMonths) {
								DeliveryMonth dm = (DeliveryMonth) o;
								addMonth(dm);
							}
						}
					}
				});

				optionGridsPanel.revalidate();
				optionGridsPanel.repaint();
				scrollPane.revalidate();
				scrollPane.repaint();
			}
		});

		JPanel navigatorPanel = new JPanel();
		navigatorPanel.setLayout(new BoxLayout(navigatorPanel,
				BoxLayout.Y_AXIS));
		// Expand, collapse and select-all buttons sit above the month list, drawn flat by
		// setButtonLook.
		setButtonLook(new ExpandAllAction().addTo(navigatorPanel));
		setButtonLook(new CollapseAllAction().addTo(navigatorPanel));
		setButtonLook(new SelectAllAction().addTo(navigatorPanel));
		navigatorPanel.add(deliveryMonthList);

		navigatorScrollPane.setViewportView(navigatorPanel);
		add(navigatorScrollPane, BorderLayout.EAST);

		southPanel.add(southDock);
		add(southPanel,BorderLayout.SOUTH);
	}

	/**
	 * The account widget is also registered for "DeactivatedSelectedOrders", which
	 * componentActivated fires when the panel is deactivated. The label and the widget share one
	 * GridBag row, with 5 pixels left of the label and 2 pixels right of the widget.
	 */
	private JPanel createAccountPanel() {
		accountSelectionWidget = new AccountSelectionWidget(
				bundle.getString("AccountText"), orderHandler);
		addPropertyChangeListener(
				"DeactivatedSelectedOrders",
				accountSelectionWidget);
		accountLabel = new JLabel(accountSelectionWidget.getTitle());
		GridBagConstraints gbCons = new GridBagConstraints();
		gbCons.gridy = 1;
		gbCons.gridx = 1;
		gbCons.gridheight = 1;
		gbCons.gridwidth = 1;
		gbCons.insets = new Insets(0, 5, 0, 0);
		JPanel accountPanel = new JPanel(new GridBagLayout());
		accountPanel.setOpaque(false);
		accountPanel.add(accountLabel, gbCons);
		gbCons.gridx++;
		gbCons.insets = new Insets(0, 0, 0, 2);
		accountPanel.add(accountSelectionWidget, gbCons);
		return accountPanel;
	}

	/**
	 * Compares by identity against the list's selected values, so only that exact DeliveryMonth
	 * object counts as selected; an equal but distinct object does not match.
	 */
	private boolean checkSelection(DeliveryMonth dm) {
		boolean selected = false;
		Object arrSelectedValues[] = deliveryMonthList.getSelectedValues();
		for (int i = 0; i < arrSelectedValues.length; i++) {
			if (dm == arrSelectedValues[i]) {
				selected = true;
				break;
			}
		}
		return selected;
	}

	/**
	 * Removes all panels from the options grid.
	 */
	private void removeOptionGrids() {
		// remove unused option panels
		stopListeningUnSelected();
		// Panels leave the container here but stay in optionGrids. The first grid's font listener
		// is removed because addNewPanel chooses and registers a new first grid when panels are
		// added back.
		if (firstGrid != null) {
			firstGrid.getOptionsGrid().removePropertyChangeListener("fontSizes",
					this);
		}
		optionGridsPanel.removeAll();
	}

	/**
	 * Walks every cached month, not only the months shown, and stops listening only where the
	 * month is not selected now.
	 */
	private void stopListeningUnSelected() {
		Iterator<DeliveryMonth> dmIterator = optionGrids.keySet().iterator();
		while (dmIterator.hasNext()) {
			DeliveryMonth dm = dmIterator.next();
			if (!checkSelection(dm)) {
				OptionsGridPanel optionsGridPanel = optionGrids.get(dm);
				stopPriceListening(optionsGridPanel);
			}
		}
	}

	/**
	 * The table model and the header's underlying bar listen separately, so stopping and starting
	 * must always cover both.
	 */
	private void stopPriceListening(OptionsGridPanel optionsGridPanel) {
		((OptionsTableModel) optionsGridPanel.getOptionsGrid().getModel())
				.stopPriceListening();
		optionsGridPanel.getOptionsGridPanelHeader().getUnderlyingBar()
				.stopPriceListening();
	}

	private void startPriceListening(OptionsGridPanel optionsGridPanel) {
		((OptionsTableModel) optionsGridPanel.getOptionsGrid().getModel())
				.startPriceListening();
		optionsGridPanel.getOptionsGridPanelHeader().getUnderlyingBar()
				.startPriceListening();
	}

	/**
	 * Registers with both the private support and the Swing component, so
	 * firePropertyChangeListener and the component's own firePropertyChange both reach the
	 * listener.
	 */
	@Override
	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
		super.addPropertyChangeListener(propertyName, listener);
	}

	@Override
	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName,
				listener);
		super.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * Fires through the private support only; listeners added without a property name are not
	 * reached.
	 */
	public void firePropertyChangeListener(String propertyName, Object oldObj,
			Object newObj) {
		propertyChangeSupport.firePropertyChange(propertyName, oldObj, newObj);
	}

	private BasicOptionsButtonAction getAction(String actionName) {
		return actionMap.get(actionName);
	}

	/**
	 * Each action's state is recomputed from the handler's account and the clicked option row.
	 * Example: with a tradable account and a row whose call has an underlying but whose put is
	 * null, the call and underlying actions are enabled and all put actions are disabled. With no
	 * tradable account, or no Option row, every action is disabled.
	 */
	public void updateOptionActionStates() {
		boolean accountIsTradable = (orderHandler != null)
				&& (orderHandler.getSelectedAccount() != null)
				&& orderHandler.getSelectedAccount().isTradable();

		boolean callEnable = false;
		boolean putEnable = false;
		boolean underlyingEnable = false;

		if ((optionTradable != null) && (optionTradable instanceof Option)) {
			try {
				Option callOption = ((Option) optionTradable)
						.getCallOption();
				Underlying underlying = (callOption != null) ? callOption.getUnderlying() : null;

				Option putOption = ((Option) optionTradable)
						.getPutOption();

				// The call option's underlying is used for the underlying button, so if
				// getCallOption returns null the underlying button stays disabled.
				underlyingEnable = accountIsTradable && (underlying != null);
				callEnable = accountIsTradable && (callOption != null);

				putEnable = accountIsTradable && (putOption != null);

			} catch (java.io.IOException e) {
				// The flags are assigned only after both lookups succeed, so an IOException from
				// either one leaves all three flags false.
				logger.error("Error while retrieving call/put options ", e);
			}
		}

		getAction("PullBidsForSelectedCall").setEnabled(callEnable);
		getAction("PullOffersForSelectedCall").setEnabled(callEnable);
		getAction("PullOrdersForSelectedCall").setEnabled(callEnable);

		getAction("PullBidsForSelectedPut").setEnabled(putEnable);
		getAction("PullOffersForSelectedPut").setEnabled(putEnable);
		getAction("PullOrdersForSelectedPut").setEnabled(putEnable);

		getAction("UnderlyingReflector").setEnabled(underlyingEnable);
		getAction("CallReflector").setEnabled(callEnable);
		getAction("PutReflector").setEnabled(putEnable);

		getAction("UnderlyingTrade").setEnabled(underlyingEnable);
		getAction("CallTrade").setEnabled(callEnable);
		getAction("PutTrade").setEnabled(putEnable);
	}

	/**
	 * One menu item per pull action, in getPullActions order.
	 */
	private JPopupMenu createPullButtonMenu() {
		JPopupMenu popupMenu = new JPopupMenu();
		BasicAction pullActions[] = getPullActions();
		for (int i = 0; i < pullActions.length; i++) {
			pullActions[i].addTo(popupMenu);
		}

		return popupMenu;
	}

	/**
	 * Order is call bids, call offers, all call orders, then the same three for the put.
	 */
	public BasicAction[] getPullActions() {
		return (new BasicAction[] { getAction("PullBidsForSelectedCall"),
				getAction("PullOffersForSelectedCall"), getAction("PullOrdersForSelectedCall"),
				getAction("PullBidsForSelectedPut"), getAction("PullOffersForSelectedPut"),
				getAction("PullOrdersForSelectedPut") });
	}

	private BasicAction[] getOptionReflectorActions() {
		return new BasicAction[]{
			getAction("UnderlyingReflector"),
			getAction("CallReflector"),
			getAction("PutReflector")
			};
	}

	private BasicAction[] getOptionTradeActions() {
		return new BasicAction[]{
			getAction("UnderlyingTrade"),
			getAction("CallTrade"),
			getAction("PutTrade"),
			};
	}

	/**
	 * Green "Trade" button whose menu holds the underlying, call and put trade-ticket actions.
	 */
	protected void createTradePopupButton() {
		JPopupMenu popupMenu = new JPopupMenu();
		BasicAction pullActions[] = getOptionTradeActions();
		for (int i = 0; i < pullActions.length; i++) {
			pullActions[i].addTo(popupMenu);
		}
		tradePopupButton = new PopupButton(bundle.getString("Trade"),
				null, popupMenu);
		tradePopupButton.setBackground(Color.GREEN);
		setPopupButtonProperties(tradePopupButton);
	}

	protected void createReflectorPopupButton() {
		JPopupMenu popupMenu = new JPopupMenu();
		BasicAction pullActions[] = getOptionReflectorActions();
		for (int i = 0; i < pullActions.length; i++) {
			pullActions[i].addTo(popupMenu);
		}
		reflectorPopupButton = new PopupButton(bundle.getString("Reflector"),
				null, popupMenu);
		setPopupButtonProperties(reflectorPopupButton);
	}

	/**
	 * The menu opens above the button, since these buttons sit in the bottom row.
	 */
	private void setPopupButtonProperties(PopupButton popupButton) {
		popupButton.setMargin(new Insets(0, 5, 0, 5));
		popupButton.setPopupPlacement(SwingConstants.NORTH);
		popupButton.setAutoResize(true);
		popupButton.setIcon(ImageManager.getLocalizedImageIcon(bundle,
				"Popup_image"));
	}

	/**
	 * A new panel gets the overriding trade action, forwards "commodity_selection_change" to the
	 * frame (the cast throws ClassCastException if the frame is not a PropertyChangeListener) and
	 * is cached. A cached panel only restarts price listening. Either way the panel starts
	 * unselected and is appended; the first panel added to an empty container becomes firstGrid.
	 */
	private void addNewPanel(final DeliveryMonth month) {
		OptionsGridPanel optionsGridPanel = optionGrids.get(month);
		if (optionsGridPanel == null) {
			optionsGridPanel = new OptionsGridPanel(month, orderHandler,
					scrollPane, this, optionsFrame);
			optionsGridPanel
					.setTradeAction(overridingTradeAction);
			optionsGridPanel.addPropertyChangeListener("commodity_selection_change",(PropertyChangeListener)optionsFrame);
			optionGrids.put(month, optionsGridPanel);
			// Registers this panel as a grid listener on the cached panels, which is how
			// gridCellClicked receives clicks.
			addGridListener(this);
		} else {
			startPriceListening(optionsGridPanel);
		}
		optionsGridPanel.setSelected(false);
		if (optionGridsPanel.getComponentCount() == 0) {
			firstGrid = optionsGridPanel;
			optionsGridPanel.getOptionsGrid().addPropertyChangeListener(
					"fontSizes", this);
		}
		optionGridsPanel.add(optionsGridPanel);
	}

	/**
	 * Passes the given grid to every cached panel, including panels of months not shown.
	 */
	public void syncAllTables(OptionsGrid gridToSync) {
		for(DeliveryMonth dm:optionGrids.keySet()) {
			OptionsGridPanel optionsGridPanel = optionGrids.get(dm);
			optionsGridPanel.syncTable(gridToSync);
		}

	}

	/**
	 * Cleanup resources used by the object.
	 */
	@Override
	public void dispose() {
		if (logger.isDebugEnabled()) {
			logger.debug("Disposing OptionsPanel");
		}

		topSelectorButton.removeTableRowEntryListener();
		bottomSelectorButton.removeTableRowEntryListener();

		// startOrStopPriceListening stops listening only for selected months; the cached panels
		// are then disposed and the cache emptied.
		startOrStopPriceListening(false);
		for (OptionsGridPanel optionsGridPanel : optionGrids.values()) {
			disposeGrid(optionsGridPanel);
		}
		optionGrids.clear();

		// The ExpiryStatus listener is removed from every month in the navigator, then the list is
		// emptied and the JList gets a fresh empty model.
		for (int i = 0; i < deliveryMonthsListModel.getSize(); i++) {
			DeliveryMonth dm = (DeliveryMonth) deliveryMonthsListModel
					.getElementAt(i);
			dm.removePropertyChangeListener("ExpiryStatus", this);
		}
		deliveryMonthsListModel.clear();
		if (currentDeliveryMonths != null) {
			currentDeliveryMonths.removeListDataListener(this);
		}
		currentDeliveryMonths = null;
		deliveryMonthList.setModel(new DefaultListModel());

		// Nulling the handler afterwards makes componentActivated return early from then on.
		if (orderHandler != null) {
			orderHandler.removePropertyChangeListener(actionStatesListener);
			orderHandler.removePropertyChangeListener(impliedPricesListener);
			orderHandler = null;
		}
		Bus.getTypedAccessor().removeListener(listener);
	}

	/** Detaches a month's grid from the order handler, the frame and this panel, and disposes it. */
	private void disposeGrid(OptionsGridPanel optionsGridPanel) {
		optionsGridPanel.getOptionsGrid().setOrderHandler(null);
		optionsGridPanel.removePropertyChangeListener("commodity_selection_change",(PropertyChangeListener)optionsFrame);
		optionsGridPanel.removeGridListener(this);
		optionsGridPanel.dispose();
	}

	/**
	 * Add the listener to the currently existing panels.
	 * 
	 * @param l
	 *            The listener to add
	 */
	public void addGridListener(GridListener l) {
		for(OptionsGridPanel optionsGridPanel : optionGrids.values()){
			optionsGridPanel.addGridListener(l);
		}
	}

	/**
	 * Removes the listener from every cached panel.
	 */
	public void removeGridListener(GridListener l) {
		for(OptionsGridPanel optionsGridPanel : optionGrids.values()){
			optionsGridPanel.removeGridListener(l);
		}
	}

	private void setImpliedPrices(boolean cond) {
		orderHandler.setImpliedPrices(cond);
	}

	/**
	 * Sets the commodity and rebuilds the delivery month list when it differs
	 * from the commodity currently shown.
	 */
	public void setCommodity(Commodity commodity) {
		this.commodity = commodity;
		// Row-entry-added fires on every non-null call, even when the commodity is unchanged.
		if (commodity != null) {
			fireTableRowEntryListener(commodity,commodity.getExchange(),true);
		}
		boolean newCommodity;
		// The commodity counts as new when the list is empty or when the first listed month's
		// commodity is not the same object. Example: passing null while months are listed removes
		// the grids but leaves the old list, since only a non-null commodity rebuilds it.
		if (deliveryMonthList.getModel().getSize() == 0) {
			newCommodity = true;
		} else {
			DeliveryMonth dm = (DeliveryMonth) deliveryMonthList.getModel()
					.getElementAt(0);
			newCommodity = !(dm.getCommodity() == commodity);
		}

		if (newCommodity) {
			removeOptionGrids();
			if (commodity != null) {
				setDeliveryMonthList(commodity.getDeliveryMonths());
			}
			invalidate();
			revalidate();
		}
	}

	/**
	 * Stops listening to the previous months and list, then copies the non-purged months in,
	 * listens to their expiry status and calls addMonth for each one. Every kept month is
	 * therefore added to the grid container and cache, not only selected ones. The nested
	 * setCommodity calls do nothing when the month's future belongs to the commodity object now
	 * first in the list.
	 */
	private void setDeliveryMonthList(ListModel deliveryMonths) {
		for (int i = 0; i < deliveryMonthsListModel.getSize(); i++) {
			DeliveryMonth dm = (DeliveryMonth) deliveryMonthsListModel
					.getElementAt(i);
			dm.removePropertyChangeListener("ExpiryStatus", this);
		}
		deliveryMonthsListModel.clear();

		if (currentDeliveryMonths != null) {
			currentDeliveryMonths.removeListDataListener(this);
		}
		currentDeliveryMonths = deliveryMonths;

		for (int i = 0; i < deliveryMonths.getSize(); i++) {
			DeliveryMonth dm = (DeliveryMonth) deliveryMonths.getElementAt(i);
			// skip over months which have been marked for purging
			if (dm.getExpiryStatus() != ExpiryStatus.PURGED) {
				deliveryMonthsListModel.addElement(dm);
				dm.addPropertyChangeListener("ExpiryStatus", this);
				addMonth(dm);
			}
		}
		// Months added to the commodity later arrive through intervalAdded.
		deliveryMonths.addListDataListener(this);

	}

	/**
	 * This is called whenever a new DeliveryMonth is added to the ListModel.
	 * 
	 */
	@Override
	public void intervalAdded(ListDataEvent e) {
		// The event range is inclusive: index0 = 3 and index1 = 4 append two months. They go to
		// the end of the navigator list whatever their source position, and get no grid until
		// selected.
		for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
			DeliveryMonth dm = (DeliveryMonth) ((ListModel) e.getSource())
					.getElementAt(i);
			if (dm.getExpiryStatus() != ExpiryStatus.PURGED) {
				deliveryMonthsListModel.addElement(dm);
				dm.addPropertyChangeListener("ExpiryStatus", this);
			}
		}
	}

	/**
	 * This is called whenever a new DeliveryMonth is removed from the ListModel
	 * of current delmonths. Do nothing.
	 */
	@Override
	public void intervalRemoved(ListDataEvent e) {
	}

	/**
	 * Called when the content of the underlying list is altered. Do nothing.
	 */
	@Override
	public void contentsChanged(ListDataEvent e) {
	}

	/**
	 * Takes the enclosing tabbed window's default account; without a tabbable parent or a default
	 * account the handler's account is left unchanged.
	 */
	public void accountChanged() {
		TabbableComponent tc = TabbableComponent.getTabbableParent(this);
		if (tc != null) {
			TraderAccount ta = tc.getTabbedWindowDefaultAccount();
			if (ta != null) {
				orderHandler.setSelectedAccount(ta);
			}
		}
	}

	public Commodity getCommodity() {
		return commodity;
	}

	/**
	 * Collects, without duplicates, the list indices of months equal to a Contract's delivery
	 * month; other tradables are ignored. Selections are added to the existing ones, not replacing
	 * them.
	 */
	public void setTradables(List tradables) {

		ListModel listModel = deliveryMonthList.getModel();
		List<Integer> selectedIndices = new ArrayList<Integer>();
		DeliveryMonth dm = null;
		for (Object tradable : tradables) {
			Tradable t = (Tradable) tradable;
			if (t instanceof Contract) {
				Contract c = (Contract) t;
				DeliveryMonth month = c.getDeliveryMonth();
				for (int j = 0; j < listModel.getSize(); j++) {
					dm = (DeliveryMonth) listModel.getElementAt(j);
					if (dm.equals(month) && !selectedIndices.contains(j)) {
						selectedIndices.add(j);
					}
				}
			}
		}

		// Every selection change except the last is muted so that the listener rebuilds the grids
		// only once.
		suspendListEvents = true;
		// Example: indices 2 and 5 — adding 2 is muted, and adding 5 fires the listener, which
		// rebuilds grids for all selected months at once. An empty index list changes nothing.
		for (int i = 0; i < selectedIndices.size(); i++) {
			Integer index = selectedIndices.get(i);
			if (i == (selectedIndices.size() - 1)) {
				suspendListEvents = false;
			}
			deliveryMonthList.addSelectionInterval(index, index);
		}
		suspendListEvents = false;
	}

	/**
	 * Adds the grid panel for the given month and selects the month's
	 * underlying future.
	 */
	public void addMonth(DeliveryMonth month) {
		// A null month is ignored.
		if (month == null) {
			return;
		}
		Underlying underlying = (Underlying) month.getFuture();
		addNewPanel(month);
		if (underlying != null) {
			// A commodity's option tradables are loaded here when its option load state reports
			// zero.
			if ((underlying.getCommodity().getLoadState(Tradable.Type.OPTION)) == 0) {
				underlying.getCommodity().loadTradables(Tradable.Type.OPTION);
			}
			try {
				// This call does nothing when the future's commodity is the object already heading
				// the month list; otherwise it rebuilds the list and grids for that commodity.
				setCommodity(underlying.getCommodity());
			
				// Takes the future's price of one kind and falls back to another when that is
				// null. The display-range update is queued on the event thread, so it runs after
				// the panel has been added.
				final Price price = (underlying.getPrice(5) != null) ? underlying
						.getPrice(5)
						: underlying.getPrice(28);
				final OptionsGridPanel optionsGridPanel = optionGrids
						.get(month);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						((OptionsTableModel) optionsGridPanel
								.getOptionsGrid().getModel())
								.updateDisplayRange(price);
					}
				});
				// The underlying becomes the handler's selection and is remembered for
				// reactivation.
				orderHandler.setSelectedTradable(underlying);
				lastSelectedTradable = underlying;
			} catch (Exception e) {
				// Any exception in this block is only logged; the panel stays added.
				logger.error("Failed to set Tradable: ", e);
			}
		}
	}

	/** Called when a component of this panel is activated or deactivated. */
	@Override
	public void componentActivated(JComponent c, boolean active) {
		if (orderHandler == null) {
			return;
		}

		// Reacts only when this panel itself is activated or deactivated.
		if (c == this) {
			if (active) {
				// Restores the last selection. The handler keeps its account; outside JTrader,
				// when it has none, it falls back to the selected default of the frame's trader
				// account group.
				orderHandler.setSelectedTradable(lastSelectedTradable);
				if (c == this) {
					TraderAccount tc = 
						orderHandler.getSelectedAccount();
					if((!SessionContext.getSessionContext().isJTrader()) &&
						tc == null){
						tc = SessionContext.getSessionContext()
							.getTraderAccountGroupContext(optionsFrame)
							.getSelectedDefaultTraderAccount();
					}
					if (tc != null) {
						orderHandler.setSelectedAccount(tc);
					}
				}
			} else {
				// Deactivation fires false to true, so the values differ and the account widget is
				// notified.
				firePropertyChangeListener(
						"DeactivatedSelectedOrders",
						active, !active);
			}
		}
	}

	public String getHelpId() {
		return "Options";
	}

	/**
	 * Only the given panel is marked selected; every other cached panel is cleared, including
	 * panels of months not shown.
	 */
	public void doFutureSelection(OptionsGridPanel selectedOptionsGridPanel) {
		for (DeliveryMonth month : optionGrids.keySet()) {
			OptionsGridPanel optionsGridPanel = optionGrids.get(month);
			optionsGridPanel.setSelected(optionsGridPanel == selectedOptionsGridPanel);
		}
	}

	public void clearFutures() {
		for (DeliveryMonth month : optionGrids.keySet()) {
			OptionsGridPanel optionsGridPanel = optionGrids.get(month);
			optionsGridPanel.setSelected(false);
		}
	}

	/**
	 * Uses the desktop of the nearest ManagedWindow ancestor, or null when there is none.
	 */
	@Override
	public Desktop getDesktop() {
		ManagedWindow mWin = (ManagedWindow) SwingUtilities
				.getAncestorOfClass(ManagedWindow.class, this);
		return (mWin != null) ? mWin.getDesktop() : null;
	}

	@Override
	public Rectangle getPopupHostArea() {
		return (popupHostComponent.getBounds());
	}

	// Grid Events
	@Override
	public void gridRowSelectionChanged(GridEvent gridEvent) {
	}

	@Override
	public void gridFocusCellChanged(GridEvent gridEvent) {
	}

	@Override
	public void gridActiveCellChanged(GridEvent gridEvent) {
	}

	/**
	 * Model row and column are used, so view sorting or column moves do not change the target. The
	 * row tradable becomes optionTradable for the pull, trade and reflector actions, and the
	 * cell's tradable goes to the handler.
	 */
	@Override
	public void gridCellClicked(GridEvent gridEvent) {
		int col = gridEvent.getModelColumn();
		int row = gridEvent.getModelRow();

		OptionsGrid grid = (OptionsGrid) gridEvent.getSource();
		OptionsTableModel model = (OptionsTableModel) grid.getModel();
		optionTradable = model.getTradable(row);
		Tradable t = model.getTradable(row, col);

		orderHandler.setSelectedTradable(t);
		lastSelectedTradable = t;
	}
	@Override
	public void gridCellDoubleClicked(GridEvent gridEvent) {
	}

	// PreferenceConfigurable
	@Override
	public void loadState(Preferences node) throws BackingStoreException {
		RefDataManager datamanager = SessionContext.getSessionContext()
				.getSession().getRefDataManager();
		String commodityKey = node.get(SELECTED_UNDERLYING_NODE, null);
		if (commodityKey != null) {
			// Splits at the first '/': "X/Y/Z" gives exchange "X" and commodity "Y/Z". A key
			// without '/' or with an unknown exchange leaves the commodity unchanged.
			int indexOfSeparator = commodityKey.indexOf('/');
			if (indexOfSeparator != -1) {
				String exchangeName = commodityKey.substring(0,
						indexOfSeparator);
				String commodityName = commodityKey.substring(
						indexOfSeparator + 1, commodityKey.length());
				Exchange exchange = datamanager.getExchange(exchangeName);
				if (exchange != null) {
					Commodity commodity = exchange.getCommodity(commodityName);
					setCommodity(commodity);
				}
			}
		}

		Preferences optionsGridsNode = node.node(OPTIONS_GRID);

		for (int i = 0; i < deliveryMonthList.getModel().getSize(); i++) {
			DeliveryMonth deliveryMonth = (DeliveryMonth) deliveryMonthList
					.getModel().getElementAt(i);
			Preferences monthNode = optionsGridsNode.node(deliveryMonth
					.getShortDisplayName());
			if (monthNode != null) {
				OptionsGridPanel optionsGridPanel = optionGrids
						.get(deliveryMonth);
				if (optionsGridPanel == null) {
					optionsGridPanel = new OptionsGridPanel(deliveryMonth,
							orderHandler, scrollPane, this, optionsFrame);
					optionsGridPanel.addPropertyChangeListener("commodity_selection_change",(PropertyChangeListener)optionsFrame);
					optionGrids.put(deliveryMonth, optionsGridPanel);
				}
				optionsGridPanel.loadState(monthNode);
			}

		}

		String selectedDeliveryMonthsString = node.get(
				SELECTED_DELIVERY_MONTHS, null);
		if (selectedDeliveryMonthsString != null) {
			List<Integer> selectedMonths = new ArrayList<Integer>();
			StringTokenizer tokenizer = new StringTokenizer(
					selectedDeliveryMonthsString, ",");
			String monthIndex;
			// Parses the comma list written by saveState: "0,2,3" gives [0, 2, 3]. A non-numeric
			// token throws NumberFormatException out of loadState.
			while (tokenizer.hasMoreTokens()) {
				monthIndex = (String) tokenizer.nextElement();
				selectedMonths.add(new Integer(String.valueOf(monthIndex)));
			}

			int[] monthIndices = new int[selectedMonths.size()];
			for (int i = 0; i < monthIndices.length; i++) {
				monthIndices[i] = selectedMonths.get(i).intValue();
			}

			// Every selection change except the last is muted so the grids are rebuilt once.
			suspendListEvents = true;
			int size = deliveryMonthList.getModel().getSize();
			for (int i = 0; i < monthIndices.length; i++) {
				if (i == (monthIndices.length - 1)) {
					suspendListEvents = false;
				}
				if (monthIndices[i] < size) {
					deliveryMonthList.getSelectionModel().addSelectionInterval(
							monthIndices[i],monthIndices[i]);
				}
			}
			suspendListEvents = false;
		}

		// The navigator stays visible when no value was saved.
		navigatorScrollPane.setVisible(node.getBoolean(
				NAVIGATION_BAR_VISIBLE, true));

		// Handler state is loaded last, and the implieds checkbox is then set from the restored
		// flag.
		orderHandler.loadState(node);
		if (tradeButtonBar != null) {
			implieds.setSelected(orderHandler.getImpliedPrices());
		}
	}

	@Override
	public void saveState(Preferences node) throws BackingStoreException {
		Preferences optionsGridsNode = node.node(OPTIONS_GRID);
		for (DeliveryMonth deliveryMonth : optionGrids.keySet()) {
			OptionsGridPanel optionsGridPanel = optionGrids.get(deliveryMonth);
			String deliveryMonthString = optionsGridPanel.getDeliveryMonth()
					.getShortDisplayName();
			Preferences deliveryMonthNode = optionsGridsNode
					.node(deliveryMonthString);
			optionsGridPanel.saveState(deliveryMonthNode);
		}
		orderHandler.saveState(node);

		// save selected underlying
		if (commodity != null) {
			node.put(SELECTED_UNDERLYING_NODE, commodity.getExchange() + "/"
					+ commodity.getName());
		}

		int[] selectedMonths = deliveryMonthList.getSelectedIndices();
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < selectedMonths.length; i++) {
			stringBuffer.append(selectedMonths[i]);
			stringBuffer.append((i == (selectedMonths.length - 1)) ? ""
					: ",");
		}
		node.put(SELECTED_DELIVERY_MONTHS, stringBuffer.toString());
		node.putBoolean(NAVIGATION_BAR_VISIBLE, navigatorScrollPane
				.isVisible());
		node.flush();
	}

	@Override
	public void addTableRowEntryListener(TableRowEntryListener listener) {
		// Plain list: adding the same listener twice makes it receive each event twice.
		tableRowEntryListeners.add(listener);
	}

	@Override
	public void removeTableRowEntryListener(TableRowEntryListener listener) {
		tableRowEntryListeners.remove(listener);
	}

	@Override
	public Set<Object> getTradables() {
		Set<Object> tradables = new HashSet<Object>();
		if(commodity != null){
			ListModel commTradables = commodity.getTradables(Tradable.Type.OPTION);
			for(int i=0; i < commTradables.getSize();i++){
				tradables.add(commTradables.getElementAt(i));
			}
		}
		return tradables;
	}

	/**
	 * Builds a new event for each listener and calls the added or removed callback according to
	 * add.
	 */
	private void fireTableRowEntryListener(Object entry, Exchange exchange, boolean add){
		for (TableRowEntryListener listener : tableRowEntryListeners) {
			if (add) {
				listener.tableRowEntryAdded(new TableRowEntryEvent(this,
						entry,exchange));
			} else {
				listener.tableRowEntryRemoved(new TableRowEntryEvent(this,
						entry,exchange));
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
			String name = evt.getPropertyName();
			Object source = evt.getSource();

			// The name match ignores case, and only a month whose status is now PURGED is handled.
			if (name.equalsIgnoreCase("ExpiryStatus")
					&& source instanceof DeliveryMonth
					&& ((Expirable) source).getExpiryStatus() == ExpiryStatus.PURGED) {
				final DeliveryMonth month = (DeliveryMonth) source;
				// The listener and the list entry go at once; the grid is disposed and uncached
				// later on the event thread.
				month.removePropertyChangeListener("ExpiryStatus", this);
				deliveryMonthsListModel.removeElement(month);
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						OptionsGridPanel optionsGridPanel = optionGrids
								.get(month);
						if (optionsGridPanel != null) {
							disposeGrid(optionsGridPanel);
							optionGrids.remove(month);
						}
					}
				});
			} else if (name.equals("fontSizes") && firstGrid != null) {
				// A font change on the first grid is copied to every cached panel.
				for (DeliveryMonth deliveryMonth : optionGrids.keySet()) {
					OptionsGridPanel optionsGridPanel = optionGrids
							.get(deliveryMonth);
					optionsGridPanel.setFontForAll(firstGrid.getOptionsGrid()
							.getFont());
				}
			}
	}

	/** Implements ActionListener. */
	@Override
	public void actionPerformed(ActionEvent ae) {
		// ADD_HIGH, ADD_LOW, REMOVE_HIGH and REMOVE_LOW apply to every cached panel's model; any
		// other command does nothing.
		String ac = ae.getActionCommand();
		for(OptionsGridPanel optionsGridPanel : optionGrids.values()){
			OptionsGrid optionsGrid = optionsGridPanel.getOptionsGrid();
			if (ac.equals("ADD_HIGH")) {
				((OptionsTableModel) optionsGrid.getModel())
						.addViewEntry("ADD_HIGH");
			}
			else if (ac.equals("ADD_LOW")) {
				((OptionsTableModel) optionsGrid.getModel())
						.addViewEntry("ADD_LOW");
			}
			else if (ac.equals("REMOVE_HIGH")) {
				((OptionsTableModel) optionsGrid.getModel())
						.removeViewEntry("REMOVE_HIGH");
			}
			else if (ac.equals("REMOVE_LOW")) {
				((OptionsTableModel) optionsGrid.getModel())
						.removeViewEntry("REMOVE_LOW");
			}
		}
	}

	/**
	 * Only the reference changes; the listeners added in the constructor stay on the previous
	 * handler, and grid panels keep whichever handler they were built with.
	 */
	public void setOrderHandler(OrderHandler orderHandler) {
		this.orderHandler = orderHandler;
	}

	/**
	 * Shows or hides the account label, account widget and trade bar together.
	 */
	public void setTradeBarVisible(boolean visible) {
		accountSelectionWidget.setVisible(visible);
		accountLabel.setVisible(visible);
		tradeButtonBar.setVisible(visible);
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public OrderHandler getOrderHandler() {
		return orderHandler;
	}

	public void windowActivated() {
		startOrStopPriceListening(true);
	}

	public void windowDeactivated() {
		startOrStopPriceListening(false);
	}

	/**
	 * Touches only cached months that are selected in the list.
	 */
	private void startOrStopPriceListening(boolean startPriceListening) {
		Iterator<DeliveryMonth> dmIterator = optionGrids.keySet()
				.iterator();
		while (dmIterator.hasNext()) {
			DeliveryMonth dm = dmIterator.next();
			if (checkSelection(dm)) {
				OptionsGridPanel optionsGridPanel = optionGrids.get(dm);
				if (startPriceListening) {
					startPriceListening(optionsGridPanel);
				} else {
					stopPriceListening(optionsGridPanel);
				}
			}
		}
	}

	/**
	 * Compares commodities by identity; the tradable must not be null.
	 */
	public boolean isTradableShownOnScreen(Tradable tradable) {
		Commodity tabCommodity = this.getCommodity();
		return tradable.getCommodity() == tabCommodity;
	}

	public JComponent getComponent() {
		return this;
	}

	@Override
	public void setTabActions(Action[] tabActions) {
		for(Action action:tabActions) {
			addAction((BasicAction)action);
		}
	}

	@Override
	public TabbableComponent.TabEventListener getTabEventListener() {
		return this;
	}

	@Override
	public boolean setTradeAction(TradeAction action) {
		overridingTradeAction = action;
		setTradeBarVisible(action == null);
		for (OptionsGridPanel ogp : optionGrids.values()) {
			ogp.setTradeAction(action);
		}
		return true;
	}


	public void addAction(BasicAction action) {
		actionPanel.addAction(action);
	}

	@Override
	public boolean dock(String tabName, DockType type, DockableManagedWindow mw) {
		if(mw instanceof Component){
			Component dock = (Component)mw;
			if(type == DockType.BOTTOM) {
				southDock.add(dock);
			}
			else if (type == DockType.TOP) {
				northDock.add(dock);
			}
			else if (type == DockType.LEFT) {
				westDock.add(dock);
			}
			else if (type == DockType.RIGHT) {
				eastDock.add(dock);
			}
		}

		if(mw instanceof TradeAction){
			setTradeAction((TradeAction)mw);
		}
		revalidate();
		hideLotsPopup();
		return true;
	}

	private void hideLotsPopup() {
		// Hides the lots spinner's popup only while the spinner's number field has focus.
		MagnifyingLotsSpinner tmpLotsSpinner = tradeButtonBar.getLotsSpinner();
		// hide tmpLotsSpinner popup
		if (   tmpLotsSpinner != null
			&& tmpLotsSpinner.hasNumberFocus()) {
			tmpLotsSpinner.hidePopup();
		}
	}

	/**Shows message dialog asking user to assert his intention regarding clearing all options
	 * */
	private void clearOptions () {
		// Only asks when months are listed.
		if(deliveryMonthsListModel.size() > 0) {
			int status;
			DialogPane dPane = new DialogPane(bundle.getString("OptionsClearConfirm"),
				3,
				0);
			JDialog dlg = dPane.createDialog(optionsFrame,
				bundle.getString("OptionsClearConfirmTitle"));
			dlg.setAlwaysOnTop(true);
			dlg.setVisible(true);
			Object value = dPane.getValue();
			// status starts at 1, so a value that is not an Integer leaves it there; only a
			// returned Integer of zero clears.
			status=1;
			if (value instanceof Integer) {
				status = ((Integer) value).intValue();
			}
			dlg.dispose();
			dPane = null;
			if (status==0) {
				// Clearing notifies row-entry listeners of the removal, resets both selections and
				// the commodity, clears the handler's selection and removes the grid panels;
				// cached panels remain in optionGrids.
				fireTableRowEntryListener(commodity,commodity.getExchange(),false);
				deliveryMonthsListModel.clear();
				optionTradable = null;
				lastSelectedTradable = null;
				commodity = null;
				orderHandler.setSelectedTradable(null);
				removeOptionGrids();
				deliveryMonthList.removeAll();
			}
		}
	}
	/**
	 * The window is removed from all four holders, since any one of them may hold it. The trade
	 * action is cleared only when removeInteraction is set.
	 */
	public void undock(String tabName, DockableManagedWindow mw, boolean removeInteraction) {
		if(mw instanceof Component){
			Component c = (Component)mw;
			northDock.remove(c);
			southDock.remove(c);
			eastDock.remove(c);
			westDock.remove(c);
			revalidate();
		}

		if(removeInteraction && (mw instanceof TradeAction)){
			setTradeAction(null);
		}
		hideLotsPopup();
	}
	/**
	 * Context for the enclosing tabbed window, built with the handler's current selection.
	 */
	public TradingContext getTradingContext(String tabName, boolean floating) {
			return new TradingContext(TabbableComponent.getTabbableParent(this),
				orderHandler, orderHandler.getSelectedTradable(), floating);
	}

	private class ExpandAllAction extends BasicAction {
		ExpandAllAction() {
			putValue(SMALL_ICON, OptionsConsts.OPEN_ICON);

		}
		/**
		 * Applies to every cached panel, including panels of months not shown.
		 */
		@Override
		public void actionPerformed(ActionEvent e){
			for (OptionsGridPanel ogp : optionGrids.values()) {
				ogp.showOptions(true);
			}
		}
	}

	private class CollapseAllAction extends BasicAction {
		CollapseAllAction() {
			putValue(SMALL_ICON, OptionsConsts.CLOSE_ICON);
		}
		@Override
		public void actionPerformed(ActionEvent e){
			for (OptionsGridPanel ogp : optionGrids.values()) {
				ogp.showOptions(false);
			}
		}
	}

	private class SelectAllAction extends BasicAction {
		SelectAllAction() {
			super(bundle.getString("OptionsAll"));
		}
		@Override
		public void actionPerformed(ActionEvent e){
			// One selection change over the whole list, so the listener rebuilds grids for every
			// month at once.
			deliveryMonthList.setSelectionInterval(0,
					deliveryMonthList.getModel().getSize() - 1);
		}
	}

	private void setButtonLook(AbstractButton b){
		b.setContentAreaFilled(false);
		b.setBorderPainted(false);
		b.setMargin(new Insets(0, 0, 0, 0));
	}

	private class ClearOptionsAction extends BasicAction {
		ClearOptionsAction(){
			super(null, null, ImageManager.getLocalizedImageIcon(compBundle,
					"Remove_image"), bundle.getString("OptionsClear"));
			setProxyEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent evt){
			clearOptions();
		}
	}

	/**
	 * Toolbar row holding the settings popup, font button, top selector, clear button and implieds
	 * checkbox. The checkbox writes the flag to the handler, and the handler's IMPLIED_PRICES
	 * event writes it back.
	 */
	private class ActionPanel extends JPanel {
		private JPopupMenu settingsPopupMenu;

		ActionPanel(){
			buildGUI();
		}

		private void buildGUI(){
			setLayout(new FlowLayout(FlowLayout.LEFT,1,1));
			add(createSettingsPopupMenu());

			add(ButtonUtils.createNewButton(new ChangeFontAction()));
			add(topSelectorButton);
			add(ButtonUtils.createNewButton(new ClearOptionsAction()));
			implieds = new JCheckBox(bundle.getString("Implieds"));
			implieds.setOpaque(false);
			implieds.setSelected(orderHandler.getImpliedPrices());
			implieds.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e){
					boolean impliedPrices = implieds.isSelected();
					orderHandler.setImpliedPrices(impliedPrices);
				}
			});

			add(implieds);
		}

		protected PopupButton createSettingsPopupMenu(){
			settingsPopupMenu = new JPopupMenu();
			PopupButton tempSettingsButton = new PopupButton("", null, settingsPopupMenu);
			tempSettingsButton.setPopupPlacement(SwingConstants.NORTH);
			ButtonUtils.configureRolloverButton(tempSettingsButton,
				new TriangleIcon(5, SwingConstants.NORTH));
			BasicAction navigatorAction = new NavigatorAction();
			// Ctrl+N is bound in both the ancestor-of-focused and the focused-window maps, so it
			// works anywhere in the window.
			getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
				put(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK),
				navigatorAction);
			getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
				put(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK),
				navigatorAction);
			// The action object itself is the action-map key, matching the value stored in both
			// input maps.
			getActionMap().put(navigatorAction, navigatorAction);

			settingsPopupMenu.add(new JMenuItem(navigatorAction));
			return tempSettingsButton;
		}

		/**
		 * A null action adds a separator to the settings menu.
		 */
		private void addAction(BasicAction action) {
			if (action == null) {
				settingsPopupMenu.addSeparator();
			} else {
				settingsPopupMenu.add(new JMenuItem(action));
			}
		}
	}

	private class StrategyManagerAction extends BasicAction {

		StrategyManagerAction() {

		}

		/**
		 * Opens the StrategyManager tool, applies the trading window font and adds it to the
		 * active desktop; nothing happens when the tool is not registered.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			Tool strategyCreator = ToolBarModel.getInstance().getTool(
					"StrategyManager");
			if (strategyCreator != null) {
				ManagedWindow managedWindow = strategyCreator.activate();
				TradingToolUtil
						.updateWindowFont((Component) managedWindow);
				DesktopController.getInstance().getActiveDesktop().addWindow(
						managedWindow);
			}
		}
	}

	private class NavigatorAction extends BasicAction
	{
		NavigatorAction()
		{
			putValue( NAME, bundle.getString("OptionsNavigator"));
			adjust();
		}

		/**
		 * Sets the tooltip and icon from the navigator's current visibility; called after each
		 * toggle.
		 */
		public void adjust() {
			if ( navigatorScrollPane.isVisible()) {
				putValue(SHORT_DESCRIPTION, bundle.getString("OptionsHideNavigator"));
				putValue(SMALL_ICON, OptionsConsts.SELECTED_ICON);
			} else {
				putValue(SHORT_DESCRIPTION, bundle.getString("OptionsShowNavigator"));
				putValue(SMALL_ICON, OptionsConsts.NOT_SELECTED_ICON);
			}
		}

		@Override
		public void actionPerformed( ActionEvent e )
		{
			navigatorScrollPane.setVisible( !navigatorScrollPane.isVisible());
			revalidate();
			adjust();
		}
	}

	private class ChangeFontAction extends BasicAction {

		ChangeFontAction(){
			super(bundle.getString("FontsActionLabel"),
				bundle.getString("FontsMessage"),
				ProMarkGrid.FONT_ACTION_ICON,
				bundle.getString("FontsToolTip"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// The dialog targets the first grid only while grids are shown and that grid is
			// visible; otherwise it targets the whole panel.
			if (firstGrid != null &&
					 optionGridsPanel.getComponents().length > 0 &&
					 firstGrid.getOptionsGrid().isShowing()) {
				FontDialogPane.displayDialog(firstGrid.getOptionsGrid());
			} else {
				FontDialogPane.displayDialog(OptionsPanel.this);
			}
		}
	}
	protected class PullOptionsAction extends BasicOptionsButtonAction {

		private BuySell side;
		private UnderlyingCallPut uCP;

		public PullOptionsAction(String nameKey, com.peltalor.api.BuySell side,
		         UnderlyingCallPut uCP) {
			super(nameKey, "PullOrdersError", "OrderErrorTitle");
			this.side = side;
			this.uCP = uCP;
		}

		@Override
		protected void performAction(ActionEvent evt) throws OrderException {
			// Cancels orders of the stored side, which is null for the all-orders variants, for
			// the chosen leg of the clicked row in the handler's account.
			orderHandler.cancelOrders(side, getTradable(uCP), null,
			    orderHandler.getSelectedAccount(), (Component) evt.getSource());
		}
	}

	/**
	 * actionPerformed is final, so subclasses only supply performAction. An OrderException becomes
	 * a message dialog showing the msgKey text and the exception message, titled by errorTitle.
	 * Other exceptions are not caught.
	 */
	protected abstract class BasicOptionsButtonAction extends BasicAction {

		private String msgKey;
		private String errorTitle;

		public BasicOptionsButtonAction(String nameKey, String msgKey, String errorTitle) {
			super(bundle.getString(nameKey));
			this.msgKey = msgKey;
			this.errorTitle = errorTitle;
		}

		@Override
		public final void actionPerformed(ActionEvent evt) {
			try {
				performAction(evt);
			} catch (OrderException ex) {
				Component comp = GuiUtils.getTopLevelComponent((Component) evt
				        .getSource());
				DialogPane.showMessageDialog(comp, new String[] {
				        bundle.getString(msgKey), ex.getLocalizedMessage() },
				    bundle.getString(errorTitle), 0);
			}
		}

		protected abstract void performAction(ActionEvent evt)
				throws OrderException;
	}

	/**
	 * Returns null when no row has been clicked. The leg lookup casts optionTradable to Option; an
	 * IOException is logged and yields null.
	 */
	private Tradable getTradable(UnderlyingCallPut uCP) {
		Tradable t = null;
		if (optionTradable != null) {
			switch (uCP) {
				case UNDERLYING:
					t = (Tradable) ((Option) optionTradable).getUnderlying();
					break;
				case PUT:
					try {
						t = (Tradable) ((Option) optionTradable).getPutOption();
					} catch (java.io.IOException e) {
						logger.error("Error while retrieving Put Option");
					}
					break;
				case CALL:
					try {
						t = (Tradable) ((Option) optionTradable).getCallOption();
					} catch (java.io.IOException e) {
						logger.error("Error while retrieving Call Option");
					}
					break;
			}
		}
		return t;
	}

	protected class ReflectorAction extends BasicOptionsButtonAction {
		private UnderlyingCallPut uCP;
		/**
		 * The reflector tool is looked up by its tool name and resolved once, when the
		 * action is created.
		 */
		TradingTool reflectorTool = (TradingTool) ToolBarModel.getInstance()
				.getTool("Reflector");
		public ReflectorAction(String nameKey, UnderlyingCallPut uCP) {
			super(nameKey, "OpenReflectorError", "ReflectorOpenErrorTitle");
			this.uCP = uCP;
		}

		@Override
		protected void performAction(ActionEvent evt) throws OrderException {
			// This context has no tabbable parent and is never floating.
			TradingContext cxt = new TradingContext(orderHandler,
					getTradable(uCP), false);
			ShowManagedWindow.getInstance().showManagedWindow(
					reflectorTool.activate(cxt));
		}
	}

	protected class TradeButtonAction extends BasicOptionsButtonAction {

		private UnderlyingCallPut uCP;
		/**
		 * The trade ticket tool is looked up once, when the action is created; its floating flag
		 * sets the context's floating state.
		 */
		TradingTool ticketTool = (TradingTool) ToolBarModel.getInstance()
				.getTool("TradeTicket");
		public TradeButtonAction(String nameKey, UnderlyingCallPut callPut) {
			super(nameKey, "OpenTradeError", "TradeOpenErrorTitle");
			this.uCP = callPut;
		}

		@Override
		protected void performAction(ActionEvent evt) throws OrderException {
			TradingContext cxt = new TradingContext(TabbableComponent
					.getTabbableParent(OptionsPanel.this), orderHandler,
					getTradable(uCP), ticketTool.isFloating());
			// Build a trade ticket using current settings and show it
			ShowManagedWindow.getInstance().showManagedWindow(
					ticketTool.activate(cxt));
		}
	}

	/**
	 * Drops purged delivery months from the grid map and clears the last
	 * selected tradable when it has been purged.
	 */
	private class ExpirationListener implements Bus.Listener {

		@Override
		public void grab(Object key, Object value) {
			// A purged month loses only its cache entry here.
			if (value instanceof DeliveryMonth) {
				optionGrids.remove(value);
				logger.debug(MessageFormat.format(
						"Purged delivery month from option option panel: {0}",
						value));
			} else if (lastSelectedTradable == value) {
				lastSelectedTradable = null;
				logger.debug("Purged lastSelectedTradable from option option panel: "
						+ value);
			}
		}
	}
}
