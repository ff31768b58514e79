/*
 * Builds and runs a Swing order-entry ticket around a TradeTicketModel. init stores the model,
 * takes the ticket type from the selected tradable's exchange and builds the GUI: createGUI calls
 * createComponents and then setLayoutAndListeners. It then registers listeners and runs
 * initialise. A normal JTTradePanel is built with the GUI. OCO, cross and block panels are created
 * on demand, docked East of it and dropped when hidden, while basis and against-actual modes
 * change the normal panel itself. Buttons and checkboxes send action commands to actionPerformed,
 * which copies references, basis fields and accounts into the model before it calls buy, sell,
 * amend or rfq. saveContent and loadContent keep the side, the shown modes and each panel's fields
 * in a Preferences node.
 */
package com.peltalor.tools.jtticket;

import com.peltalor.api.BuySell;
import com.peltalor.api.Contract;
import com.peltalor.api.Exchange;
import com.peltalor.api.Exchange.ExchangeBehaviour;
import com.peltalor.api.InactiveType;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.layout.FlowAlignLayout;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler.TicketMode;
import com.peltalor.generalgui.ui.orders.OrderHandler.WholeSaleAndOCO;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.ticket.StaticTicketModel;
import com.peltalor.tools.ticket.TabEventHandler;
import com.peltalor.tools.ticket.TicketTool;
import com.peltalor.tools.ticket.TicketUtil;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.tools.ticket.WholesaleTicketModel;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.font.FontManager;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner.NumberEditor;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Trade Ticket class. This will create and add fields for Exchange, Commodity,
 * Tradable etc. required for input of data to place an order. The class
 * uses <code>TradeTicketModel</code> to act as controller to perform data
 * formatting, validation and set data values to the <code>Order</code>
 * 
 */
public class JTTradeTicket extends JTAbstractTradeTicket implements ActionListener, PreferenceConfigurable {
	/**
	 * List of disallowed exchange names.
	 */
	protected static List<String> disallowedExchanges = new ArrayList<>();

	private static final Logger LOGGER = Logger.getLogger(JTTradeTicket.class);

	/**
	 * Key passed to TicketUtil.getBooleanDefault in createComponents; when it reads true the
	 * create-inactive checkbox is hidden.
	 */
	private static final String DISABLE_INACTIVE = "disable-inactive";

	static {
		// Filled once when the class loads; the list is static and mutable, so every ticket
		// instance shares the same entries.
		disallowedExchanges.add("CME");
		disallowedExchanges.add("NYMEXOA");
		disallowedExchanges.add("NYMXOA");
		disallowedExchanges.add("SFE");
		disallowedExchanges.add("SGX");
	}

	/**
	 * Read from the inherited resource bundle for each instance, while the selection labels below
	 * are static and read once per class.
	 */
	protected String speculative = bundle.getString("SpecValue");

	protected static final String EXCHANGE_SELECTION = bundle.getString("ExchangeSelection");

	protected static final String COMMODITY_SELECTION = bundle.getString("CommoditySelection");

	protected static final String CONTRACTDATE_SELECTION = bundle.getString("ContractDateSelection");

	protected static final String GTD_SELECTION = bundle.getString("GTDSelection");

	protected static final String ACCOUNT_SELECTION = bundle.getString("AccountSelection");

	protected static final String ORDER_ROUTE_SELECTION = bundle.getString("OrderRouteSelection");

	/**
	 * Each colour is read from its TicketTool setting when the ticket is constructed, so these
	 * final fields keep the colours in force at that moment.
	 */
	private final Color BID_BG = TicketTool.COLOR_TRADE_BID_BG.getColor();

	private final Color BID_FG = TicketTool.COLOR_TRADE_BID_FG.getColor();

	private final Color OFFER_BG = TicketTool.COLOR_TRADE_OFFER_BG.getColor();

	private final Color OFFER_FG = TicketTool.COLOR_TRADE_OFFER_FG.getColor();

	private final Color FX_BG = TicketTool.COLOR_TRADE_FX_BG.getColor();

	private final Color FX_FG = TicketTool.COLOR_TRADE_FX_FG.getColor();

	/**
	 * Foreground colours for btnChange; setBuyOrSellBackGroundColors picks one or the other by
	 * side and by GUIColors.isBuySellReversed.
	 */
	private final Color CHANGE_TO_BUY_FG = TicketTool.COLOR_TRADE_CHANGE_TO_BUY_FG.getColor();

	private final Color CHANGE_TO_SELL_FG = TicketTool.COLOR_TRADE_CHANGE_TO_SELL_FG.getColor();

	private PropertyChangeListener settingsListener;

	public static final String RESIZE = "RESIZE";

	public static final String CLOSE = "CLOSE";

	/**
	 * Sizes for the change and cancel buttons of the normal layout: 135x25 normally, doubled to
	 * 270x50 on a 4K display.
	 */
	public static final Dimension CHANGE_OR_CANCEL_BUTTON_SIZE = IS_4K_DISPLAY ? new Dimension(270, 50)
			: new Dimension(135, 25);

	/**
	 * The fixed size given to btnBuySell in the normal layout: 270x55, or 400x105 on a 4K display.
	 */
	public static final Dimension BUY_OR_SELL_BUTTON_SIZE = IS_4K_DISPLAY ? new Dimension(400, 105)
			: new Dimension(270, 55);

	protected boolean inSetActive = false;

	protected JPanel pnlMain, pnlBottom, pnlButtons, pnlButtons1, pnlButtons2, pnlLegInfo, pnlVeryBottom;

	/**
	 * tradePnlNormal is created by createGUI. The other three are created lazily by showOCO,
	 * showCross and showBlock, and are set back to null when their mode is hidden.
	 */
	protected JTTradePanel tradePnlNormal, tradePnlOCO, tradePnlCross, tradePnlBlock;

	/**
	 * btnBuySell, btnChange and btnCancel serve the normal and LME layout; btnBuy, btnSell, btnRFQ
	 * and btnCancel form the FX layout. btnAllocate is only created when the session supports the
	 * allocation feature, so it may be null.
	 */
	protected JButton btnChange, btnCancel, btnAllocate, btnBuySell, btnBuy, btnSell, btnRFQ;

	/**
	 * cbOCOSplitVolume is only created in the normal and LME branch of setLayoutAndListeners, so
	 * it stays null on FX and IFX tickets.
	 */
	protected JCheckBox cbInactive, cbCloseAfter, cbOCOSplitVolume;

	/**
	 * Starts as NORMAL and is replaced from the selected tradable's exchange in init and
	 * loadContent; createComponents and setLayoutAndListeners branch on it.
	 */
	protected ExchangeBehaviour ticketType = ExchangeBehaviour.NORMAL;

	/**
	 * Taken from the session context when the ticket is constructed; setLayoutAndListeners asks it
	 * whether allocation is supported.
	 */
	protected Session session = SessionContext.getSessionContext().getSession();

	protected static final boolean IS_4K_DISPALY = ScreenAdapter.is4kDispaly();

	/**
	 * Bold default fonts: 38 or 28 points for the fast market font, 48 or 36 for the normal one,
	 * the larger size on a 4K display.
	 */
	protected static final Font FAST_MKT_FONT = FontManager.getDefaultFontByStyleAndSize(Font.BOLD,
			IS_4K_DISPALY ? 38 : 28);

	protected static final Font NORMAL_MKT_FONT = FontManager.getDefaultFontByStyleAndSize(Font.BOLD,
			IS_4K_DISPALY ? 48 : 36);

	/**
	 * Maps a tab position to the component that takes focus there; the TreeMap keeps positions in
	 * order. Position 1 is what setDefaultFocus focuses, and enableTradeOptions shifts entries to
	 * slot the second price field in.
	 */
	protected TreeMap<Integer, Component> mapTabOrder = new TreeMap<Integer, Component>();

	protected Integer rfqVolume;

	// The current buy or sell side of the ticket
	protected BuySell buySell;

	// The Order initial object to be set in the trade panels
	protected Order order;

	// A Tab Event Listener
	TabbableComponent.TabEventListener tabEventListener;

	// booleans for which panel displayed
	protected boolean crossShown;

	/**
	 * Each of these flags is changed only by its own show method. That method first compares the
	 * flag with the requested state, so a repeated call with the same value does nothing.
	 */
	protected boolean ocoShown = false;

	protected boolean blockShown;

	protected boolean basisShown;

	protected boolean againstActualShown;

	protected boolean icsShown = false;

	protected boolean rfqShown = false;

	/**
	 * Cleared when the OCO panel is hidden.
	 */
	protected boolean ocoTypeSet = false;

	protected MouseListener mouseListener = new TradeFramePanelMouseListener(this);

	// Monitor cross price in DOM status.
	protected boolean monitorCrossDOM;

	/**
	 * Set by checkCross to the resting price and volume that a new price would cross;
	 * crossCheckBid records whether that was the bid side.
	 */
	protected boolean crossCheckBid;

	/**
	 * Saved and restored through the Preferences node with monitorCrossDOM; it is only read back
	 * when monitoring was on.
	 */
	protected long monitorCrossPrice;

	protected long crossCheckPrice;

	protected int crossCheckLots;

	// Focus policy for the trade ticket
	protected JTTicketFocusPolicy policy;

	// Handles key releases on the ticket, logging any failure
	protected KeyListener keyListener = new KeyAdapter() {
		@Override
		public void keyReleased(KeyEvent e) {
			// Any Throwable from key handling is logged here instead of propagating into the Swing
			// event thread.
			try {
				doKeyReleased(e);
			} catch (Throwable t) {
				LOGGER.error(t);
			}
		}
	};

	/**
	 * Constructor with Ticket Model, for trading
	 * 
	 * @param model
	 */
	public JTTradeTicket(TabbableComponent parentComp, TradeTicketModel model) {
		// All set-up is in init, which loadContent also re-runs for FX tickets to rebuild the GUI
		// with the loaded model.
		init(parentComp, model);
	}

	private void init(TabbableComponent parentComp, final TradeTicketModel model) {
		// The model has to be stored before createGUI, because the panels and buttons built there
		// read it.
		this.model = model;
		// Buy is the starting side; createGUI passes it to setBuyOrSell for non-FX tickets.
		this.buySell = BuySell.BUY;
		setLayout(new BorderLayout());
		// The handler is created before setParent, which registers it on the parent; with a null
		// parent nothing is registered.
		this.tabEventListener = new TabEventHandler(model);
		setParent(parentComp);
		// ticketType must be known before createGUI, since the button layout and the placement of
		// the normal panel depend on it.
		if (model.getSelectedTradable() != null) {
			this.ticketType = getTicketType(model.getSelectedTradable().getExchange());
		}
		addKeyListener(keyListener);
		// Maps the boolean remoteinactive setting onto the model's inactive type: true gives
		// REMOTE_INACTIVE and false gives LOCAL_INACTIVE. Other property names are ignored.
		settingsListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				switch (evt.getPropertyName()) {
				case "remoteinactive":
					model.setInactiveType(((Boolean) evt.getNewValue() == true) ? InactiveType.REMOTE_INACTIVE
							: InactiveType.LOCAL_INACTIVE);
					break;
				}

			}
		};
		createGUI();
		// The listener is registered on the shared StaticTicketModel and then called once directly
		// with the current setting. This gives the model the right inactive type from the start;
		// the old value passed is just the negation.
		StaticTicketModel.getInstance().addPropertyChangeListener(settingsListener);
		boolean isRemoteInactive = GUISettings.getTradingSettings().getRemoteInactive();
		settingsListener.propertyChange(new PropertyChangeEvent(StaticTicketModel.getInstance(),
				"remoteinactive", !isRemoteInactive, isRemoteInactive));
		// The ticket itself is registered for the model's property changes and is removed again in
		// dispose.
		model.addPropertyChangeListener(this);
		initialise(model);
	}

	/**
	 * Walks the component tree depth first. Labels, checkboxes and radio buttons get the colour,
	 * other containers are searched, and leaf components such as text fields and buttons keep
	 * their own foreground.
	 */
	private void setForeGround(Container panel, Color color) {
		Component[] comps = panel.getComponents();
		for (Component component : comps) {
			if ((component instanceof JLabel) || (component instanceof JCheckBox)
					|| (component instanceof JRadioButton)) {
				component.setForeground(color);
			} else if (component instanceof Container) {
				setForeGround((Container) component, color);
			}
		}
	}

	public void setParent(TabbableComponent parent) {
		// A null parent keeps the current registration. A non-null one moves tabEventListener from
		// the old parent, which may be null, to the new one.
		TabbableComponent old = parentComp;
		if (parent != null) {
			removeTabEventListener(old);
			parentComp = parent;
			parentComp.addTabEventListener(tabEventListener);
		}
	}

	private void removeTabEventListener(TabbableComponent component) {
		if (component != null) {
			component.removeTabEventListener(tabEventListener);
		}
	}

	/**
	 * Showing a mode that is already shown first hides it, because showBlock and showCross ignore
	 * a call that matches the current state. Hiding drops the panel, so the second call builds a
	 * fresh one and fills it from the normal panel. Other WholeSaleAndOCO values do nothing here.
	 */
	public void showWholeSaleTicket(WholeSaleAndOCO wholeSaleAndOCO) {
		if (wholeSaleAndOCO == WholeSaleAndOCO.BLOCK) {
			if (blockShown) {
				showBlock(false);
			}
			showBlock(true);
		} else if (wholeSaleAndOCO == WholeSaleAndOCO.CROSS) {
			if (crossShown) {
				showCross(false);
			}
			showCross(true);
		}
	}

	private void initialise(final TradeTicketModel model) {
		// Window properties go to the inherited window wrapper; the ticket has a fixed size and is
		// repacked through the queued RESIZE command.
		super.setWindowName(bundle.getString("JTTradeTicketTitle"));
		super.setWindowVisible(true);
		super.setRestorable(true);
		super.setWindowResizable(false);
		Icon frameIcon = Branding.getFrameIcon();
		super.setWindowIcon(frameIcon);
		fireActionEvent(TradeTicketActions.RESIZE.toString());
		setFocusCycleRoot(true);
		// Tab positions are filled before the focus policy is created from them.
		addTabbableComponents();
		policy = new JTTicketFocusPolicy(this);
		setFocusTraversalPolicy(policy);

		// Deferred to run after the current event: the model's lots are applied, where -1 leaves
		// the field alone, and focus goes to tab position 1.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setLots(model.getLots());
				setDefaultFocus();
			}
		});
		addActionEvents();
		// Only the first selected order is loaded, and only later on the event thread. An OCO
		// parent is swapped for its first leg unless the ticket is amending; when amending,
		// setOrder receives the whole OCO and opens the OCO panel.
		final Order[] selectedOrders = model.getSelectedOrders();
		if ((selectedOrders != null) && (selectedOrders.length > 0)) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					Order selectedOrder = selectedOrders[0];
					if ((selectedOrder != null) && selectedOrder.getOrderType().isOCO()
							&& (model.getTicketMode() != OrderHandler.TicketMode.AMEND)) {
						selectedOrder = (Order) selectedOrder.getSubObjects().get(0);
					}
					setOrder(selectedOrder);
				}
			});
		}
	}

	public void resetTicketFocusPolicy() {
		// Re-puts the lots, price and account positions and builds a new policy from the map.
		addTabbableComponents();
		policy = new JTTicketFocusPolicy(this);
		setFocusTraversalPolicy(policy);
	}

	private void addActionEvents() {
		Action enterAction = new EnterKeyListener();
		getActionMap().put("enter", enterAction);
		// Bound on key release, with the third argument true, and for WHEN_IN_FOCUSED_WINDOW, so
		// Enter and Escape act whichever component of the ticket window has focus.
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "enter");
		Action escapeAction = new EscapeKeyListener();
		getActionMap().put("escape", escapeAction);
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "escape");
	}

	/**
	 * Puts the lots spinner's text field, the price field and the account selector at the
	 * positions held by StaticTicketModel. For a new order with multiple accounts, the multiple
	 * accounts panel adds its own fields starting at the account position instead. The cast
	 * expects the lots spinner to use a NumberEditor.
	 */
	public void addTabbableComponents() {
		StaticTicketModel stm = StaticTicketModel.getInstance();
		NumberEditor editor = (NumberEditor) this.tradePnlNormal.sbLots.getEditor();
		this.mapTabOrder.put(stm.getLotsTabOrder(), editor.getTextField());
		this.mapTabOrder.put(stm.getPriceTabOrder(), this.tradePnlNormal.tbPrice);
		if (this.order == null && stm.isMultipleAccounts()) {
			this.tradePnlNormal.multipleAccountsPanel.addTabbableComponents(this.mapTabOrder,
					stm.getAccountTabOrder(), 0);
		} else {
			this.mapTabOrder.put(stm.getAccountTabOrder(), this.tradePnlNormal.swAccount.getFocusComponent());
		}
	}

	protected JTTradePanel findTradePanel(Component component) {
		// Climbs the parent chain from the given component; returns null when no JTTradePanel
		// encloses it.
		while ((component != null) && !(component instanceof JTTradePanel)) {
			component = component.getParent();
		}
		return (JTTradePanel) component;
	}

	/**
	 * Iterates over <code>JPanel</code>s and sets them opaque or non-opaque
	 * 
	 * @param panel
	 * @param applyOpaque
	 */
	private void setOpaque(JComponent panel, boolean applyOpaque) {
		if (applyOpaque) {
			panel.setOpaque(false);
		}
		Component[] comps = panel.getComponents();
		for (Component component : comps) {
			if ((component instanceof JPanel) || (component instanceof JCheckBox)
					|| (component instanceof JRadioButton)) {
				setOpaque((JComponent) component, true);
			}
		}
	}

	/**
	 * Convenience method to return the default trade ticket
	 * 
	 * @return The default trade ticket
	 */
	public static JTTradeTicket getInstance() {
		// Looks up the tool registered as TradeTicket on the toolbar model and asks it for a
		// ticket; the cast fails if that tool is not a TicketTool.
		return ((TicketTool) ToolBarModel.getInstance().getTool("TradeTicket")).createJTTicket(null, false);
	}

	/**
	 * Creates all panels for the trade ticket. This is the 'main' method for
	 * the Trade Ticket.
	 */
	public void createGUI() {
		try {
			// The normal panel must exist before createComponents, which adds it to pnlMain.
			tradePnlNormal = new JTTradePanel(this, false, false, false, model);
			tradePnlNormal.setFocusable(true);
			setOpaque(tradePnlNormal, true);

			pnlMain = new JPanel(new BorderLayout());
			pnlBottom = new JPanel();
			// createComponents builds the buttons and checkboxes that setLayoutAndListeners then
			// lays out and wires, so the order of these two calls is fixed.
			createComponents();
			setLayoutAndListeners();
			pnlMain.add(pnlButtons, "South");
			add(pnlMain, "Center");
			// FX tickets put the lots field at tab position 1 so it takes default focus, and use
			// fixed colours. Other tickets are coloured for the current side, which falls back to
			// BUY when buySell holds anything other than BUY or SELL.
			if (isFX()) {
				NumberEditor editor = (NumberEditor) this.tradePnlNormal.sbLots.getEditor();
				this.mapTabOrder.put(1, editor.getTextField());
				setColorsToFXTicket();
			} else {
				BuySell tmpBuySell = BuySell.BUY;
				if (buySell == BuySell.BUY || buySell == BuySell.SELL) {
					tmpBuySell = buySell;
				}
				setBuyOrSell(tmpBuySell);
			}

			// false keeps pnlMain opaque so its side colour paints, while its nested panels become
			// transparent.
			setOpaque(pnlMain, false);
			setFocusable(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setColorsToFXTicket() {
		if (pnlMain != null) {
			pnlMain.setBackground(FX_BG);
			pnlMain.setForeground(FX_FG);
			setForeGround(pnlMain, FX_FG);
		}
	}

	public boolean isFX() {
		// True for FX and IFX behaviour only; LME and NORMAL count as non-FX.
		return (ticketType == ExchangeBehaviour.IFX) || (ticketType == ExchangeBehaviour.FX);
	}

	/**
	 * Sets panel layouts and appropriate listeners
	 */
	private void setLayoutAndListeners() {
		// The cancel button is set up the same way for both layouts.
		btnCancel.setBackground(SystemColor.control);
		btnCancel.setForeground(SystemColor.controlText);
		btnCancel.setIcon(CANCEL_ICON);
		btnCancel.addActionListener(this);
		// Normal and LME tickets; all other ticket types use the FX layout
		if ((ticketType == ExchangeBehaviour.NORMAL) || (ticketType == ExchangeBehaviour.LME)) {
			pnlButtons.setLayout(new BorderLayout());
			pnlButtons1.setLayout(new FlowAlignLayout(FlowLayout.RIGHT, 5, 2));
			pnlButtons1.add(cbInactive);
			// Close-after-trade starts ticked; handleCloseAfterTrade disposes the ticket when it
			// is selected.
			cbCloseAfter.setSelected(true);
			cbCloseAfter.addActionListener(this);
			cbInactive.addActionListener(this);
			pnlButtons1.add(cbCloseAfter);
			cbOCOSplitVolume = new JCheckBox(bundle.getString("SplitVolume"));
			cbOCOSplitVolume.setActionCommand(TradeTicketActions.OCOSPLITVOLUME.toString());
			cbOCOSplitVolume.addActionListener(this);
			// Starts disabled; setOrder ticks it from a loaded OCO order and leaves it disabled.
			cbOCOSplitVolume.setEnabled(false);
			pnlButtons1.add(cbOCOSplitVolume);
			// Allocation feature
			if (session.isFeatureSupported(31)) {
				btnAllocate = new JButton(bundle.getString("Allocate"));
				btnAllocate.setBackground(SystemColor.control);
				btnAllocate.setPreferredSize(new Dimension(120, 25));
				btnAllocate.addActionListener(this);
				pnlButtons1.add(btnAllocate);
			}
			pnlButtons.add(pnlButtons1, "North");
			pnlBottom.setLayout(new FlowAlignLayout(FlowLayout.RIGHT, 4, 5, 5));
			btnBuySell.setFont(NORMAL_MKT_FONT);
			btnBuySell.setBackground(SystemColor.control);
			// This natural height is reused below as the RFQ button's height. The tripled width is
			// later replaced by BUY_OR_SELL_BUTTON_SIZE.
			Dimension size = btnBuySell.getPreferredSize();
			btnBuySell.setPreferredSize(new Dimension(size.width * 3, size.height));
			btnBuySell.addActionListener(this);
			btnRFQ.setFont(FontManager.getDefaultFontByStyleAndSize(Font.BOLD, 20));
			btnRFQ.setText(bundle.getString("SendRFQ"));
			// RFQ is visible only while a cross is shown; showCross switches it on and off.
			btnRFQ.setVisible(crossShown);
			Dimension rfqSize = btnRFQ.getPreferredSize();
			btnRFQ.setPreferredSize(new Dimension(rfqSize.width, size.height));
			pnlBottom.add(btnRFQ);
			btnBuySell.setPreferredSize(BUY_OR_SELL_BUTTON_SIZE);
			pnlBottom.add(btnBuySell);
			pnlButtons2.setLayout(new BorderLayout(0, 2));
			btnChange.setBackground(SystemColor.control);
			btnChange.setPreferredSize(CHANGE_OR_CANCEL_BUTTON_SIZE);
			btnChange.addActionListener(this);
			pnlButtons2.add(btnChange, "North");
			btnCancel.setPreferredSize(CHANGE_OR_CANCEL_BUTTON_SIZE);
			pnlButtons2.add(btnCancel, "South");
			pnlBottom.add(pnlButtons2);
			pnlButtons.add(pnlBottom, "Center");
			pnlLegInfo = new JPanel();
			// Zero rows with three columns lets the grid add rows as leg information is added.
			pnlLegInfo.setLayout(new GridLayout(0, 3, 5, 5));
			pnlVeryBottom = new JPanel();
			pnlVeryBottom.setLayout(new BorderLayout());
			pnlVeryBottom.add(pnlLegInfo, "West");
			pnlButtons.add(pnlVeryBottom, "South");
		} else {
			// Four rows stack buy, sell, RFQ and cancel. Each starts disabled until
			// enableTradeOptions finds the panel ready to trade.
			pnlButtons1.setLayout(new GridLayout(4, 1, 3, 3));
			this.btnBuy.setFont(NORMAL_MKT_FONT);
			this.btnBuy.setBackground(SystemColor.control);
			// Buy is drawn in blue and sell in red here, without the reversal check the normal
			// layout uses.
			this.btnBuy.setForeground(Color.blue);
			this.btnBuy.setEnabled(false);
			Dimension size = btnBuy.getPreferredSize();
			btnBuy.setPreferredSize(new Dimension(size.width * 3, size.height));
			this.btnBuy.addActionListener(this);
			this.btnSell.setFont(NORMAL_MKT_FONT);
			this.btnSell.setBackground(SystemColor.control);
			this.btnSell.setForeground(Color.red);
			this.btnSell.setEnabled(false);
			btnSell.addActionListener(this);
			btnCancel.setFont(NORMAL_MKT_FONT);
			btnCancel.setEnabled(false);
			this.btnRFQ.setFont(NORMAL_MKT_FONT);
			// IFX tickets start with RFQ disabled; enableTradeOptions also disables RFQ on every
			// FX or IFX ticket.
			if (ticketType == ExchangeBehaviour.IFX) {
				this.btnRFQ.setEnabled(false);
			}
			pnlButtons1.add(btnBuy);
			pnlButtons1.add(btnSell);
			pnlButtons1.add(btnRFQ);
			pnlButtons1.add(btnCancel);
			pnlButtons.setLayout(new FlowLayout(FlowLayout.CENTER));
			pnlButtons.add(pnlButtons1);
		}
	}

	/**
	 * Create GUI components
	 */
	private void createComponents() {
		cbInactive = new JCheckBox(bundle.getString("CreateInactive"));
		cbInactive.setActionCommand(TradeTicketActions.INACTIVE.toString());
		// Hidden when the disable-inactive default reads true; the default is false, so the box
		// shows.
		cbInactive.setVisible(!TicketUtil.getBooleanDefault(DISABLE_INACTIVE, false));
		cbCloseAfter = new JCheckBox(bundle.getString("CloseAfterTrade"));
		cbCloseAfter.setActionCommand(TradeTicketActions.CLOSEAFTER.toString());

		// A CLEAR_INACTIVE event from the model unticks the box and turns off both the model's
		// inactive-enabled flag and its inactive flag.
		this.model.addPropertyChangeListener("CLEAR_INACTIVE", new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				JTTradeTicket.this.cbInactive.setSelected(false);
				JTTradeTicket.this.model.setInactiveEnabled(false);
				JTTradeTicket.this.model.setInactive(false);
			}
		});
		pnlButtons1 = new JPanel();
		btnBuySell = new JButton(TicketUtil.getBuyText(model));
		btnBuySell.setActionCommand(TradeTicketActions.BUYSELL.toString());
		// The ticket starts on the buy side, so it begins with bid colours and with a change
		// button that offers Sell.
		btnBuySell.setBackground(this.BID_BG);
		pnlButtons = new JPanel();
		pnlButtons2 = new JPanel();
		btnChange = new JButton(bundle.getString("ChangeToSell"));
		btnChange.setActionCommand(TradeTicketActions.CHANGE.toString());
		btnCancel = new JButton(bundle.getString("Cancel"));
		btnCancel.setActionCommand(TradeTicketActions.CANCEL.toString());
		inSetActive = false;
		btnBuy = new JButton(bundle.getString("BuyText"));
		btnBuy.setActionCommand(TradeTicketActions.BUY.toString());
		btnSell = new JButton(bundle.getString("SellText"));
		btnSell.setActionCommand(TradeTicketActions.SELL.toString());
		btnRFQ = new JButton(bundle.getString("RFQ"));
		btnRFQ.setActionCommand(TradeTicketActions.RFQ.toString());
		btnRFQ.setBackground(SystemColor.control);
		btnRFQ.addActionListener(this);
		setLayout(new BorderLayout());
		// A NORMAL ticket docks its panel West, leaving East free for the OCO, cross or block
		// panel. Other ticket types, LME included, let it fill the centre.
		if (ticketType == ExchangeBehaviour.NORMAL) {
			pnlMain.add(tradePnlNormal, "West");
		} else {
			pnlMain.add(tradePnlNormal);
		}
	}

	/**
	 * Handles a key release: up/down ticks the price, enter trades and escape
	 * closes the ticket.
	 */
	public void doKeyReleased(KeyEvent e) {
		Object src = e.getSource();
		// if the key was released in one of the price fields
		if ((src == this.tradePnlNormal.tbPrice) || (src == this.tradePnlNormal.tbPrice2)
				|| ((this.tradePnlOCO != null) && (src == this.tradePnlOCO.tbPrice))) {
			JTTradePanel panel = findTradePanel((Component) src);
			Tradable tradable = panel.getTradable();
			// if there is a tradable
			if (tradable != null) {
				// Up passes +1 and down -1 to PriceUtils.addTicks, together with the field text
				// parsed by the tradable's price format. A non-null result is written back in that
				// format; any other key leaves add at 0 and skips the update.
				int add = 0;
				switch (e.getKeyCode()) {
				case KeyEvent.VK_UP:
					add = 1;
					break;
				case KeyEvent.VK_DOWN:
					add = -1;
					break;
				}
				if (add != 0) {
					JTextField box = (JTextField) src;
					Price p = PriceUtils.addTicks(add, tradable.getPriceFormat().getPriceFor(box.getText()), tradable);
					if (p != null) {
						double price = p.getPrice();
						box.setText(tradable.getPriceFormat().getPriceFor(price).toString());
					}
					// The price changed, so the trade buttons are re-evaluated.
					enableBuySell();
				}
			}
			// On an LME carry tradable a '-' released in the main price field is consumed.
			if (ticketType == ExchangeBehaviour.LME) {
				if ((src == this.tradePnlNormal.tbPrice) && TicketUtil.isLMECarry(this.tradePnlNormal.tradable)
						&& (e.getKeyChar() == '-')) {
					e.consume();
				}
			}
		}

		// This switch runs for every source, not only price fields.
		switch (e.getKeyCode()) {
		// when enter hits
		case KeyEvent.VK_ENTER:
			// ignore enter on the ticket, change and cancel buttons
			if (((src == this.tradePnlNormal.pbTicket) || (src == this.btnChange) || (src == this.btnCancel))) {
				break;
			}
			TicketMode ticketMode = model.getTicketMode();
			// Trading on Enter needs the StaticTicketModel setting, an enabled trade button, and
			// focus somewhere other than that button.
			boolean isBuyOrSellEnabled = StaticTicketModel.getInstance().isTradeOnEnterKey() && btnBuySell.isEnabled()
					&& !btnBuySell.hasFocus();
			// The side here comes from the model's ticket mode, not from buySell; AMEND and other
			// modes do nothing on Enter here.
			switch (ticketMode) {
			case BUY:
				if (isBuyOrSellEnabled) {
					e.consume();
					model.buy(this);
					handleCloseAfterTrade();
				}
				break;

			case SELL:
				if (isBuyOrSellEnabled) {
					e.consume();
					model.sell(this);
					handleCloseAfterTrade();
				}
				break;

			default:
				break;
			}
			break;

		case KeyEvent.VK_ESCAPE:
			// Close is queued through fireActionEvent, so dispose runs after the current key
			// event.
			fireActionEvent(TradeTicketActions.CLOSE.toString());
			break;

		default:
			break;
		}
	}

	/**
	 * Bound to Enter for the whole window. The mode is AMEND when the model reports an amendment,
	 * otherwise it follows buySell, and only falls back to the model's mode when buySell is
	 * neither side. Each branch also checks the model's canBuy, canSell or isAmended and the trade
	 * button's state.
	 */
	private class EnterKeyListener extends BasicAction {
		@Override
		public void actionPerformed(final ActionEvent e) {
			if ((model != null) && StaticTicketModel.getInstance().isTradeOnEnterKey()) {
				boolean closeTicket = false;
				// A missing trade button counts as disabled.
				boolean isBuyOrSellEnabled = btnBuySell != null ? btnBuySell.isEnabled() : false;
				TicketMode ticketMode = model.getTicketMode();
				if (model.isAmended()) {
					ticketMode = TicketMode.AMEND;
				} else if (buySell == BuySell.BUY) {
					ticketMode = TicketMode.BUY;
				} else if (buySell == BuySell.SELL) {
					ticketMode = TicketMode.SELL;
				}
				switch (ticketMode) {
				case BUY:
					if (model.canBuy() && isBuyOrSellEnabled) {
						model.buy(JTTradeTicket.this);
						model.afterTrade();
						closeTicket = true;
					}
					break;
				case SELL:
					if (model.canSell() && isBuyOrSellEnabled) {
						model.sell(JTTradeTicket.this);
						model.afterTrade();
						closeTicket = true;
					}
					break;
				case AMEND:
					if (model.isAmended() && isBuyOrSellEnabled) {
						model.amend(JTTradeTicket.this);
						model.afterTrade();
						closeTicket = true;
					}
					break;
				default:
					break;
				}
				if (closeTicket) {
					handleCloseAfterTrade();
				}
			}
		}
	}

	private class EscapeKeyListener extends BasicAction {
		@Override
		public void actionPerformed(final ActionEvent e) {
			// Escape bound to the window disposes right away, unlike the queued CLOSE path in
			// doKeyReleased.
			dispose();
		}
	}

	/**
	 * Returns the exchange behaviour
	 * 
	 * @param exchange
	 * @return
	 */
	public ExchangeBehaviour getTicketType(Exchange exchange) {
		// NORMAL is returned for a null exchange and for any behaviour other than FX, IFX or LME.
		// The local variable hides the field, so this method does not change the ticket.
		ExchangeBehaviour ticketType = ExchangeBehaviour.NORMAL;
		if (exchange != null) {
			if (exchange.getExchangeBehaviour() == ExchangeBehaviour.FX) {
				ticketType = ExchangeBehaviour.FX;
			} else if (exchange.getExchangeBehaviour() == ExchangeBehaviour.IFX) {
				ticketType = ExchangeBehaviour.IFX;
			} else if (exchange.getExchangeBehaviour() == ExchangeBehaviour.LME) {
				ticketType = ExchangeBehaviour.LME;
			}
		}
		return ticketType;
	}

	/**
	 * Set the trade ticket type
	 * 
	 * @param exchange
	 */
	public void setTicketType(Exchange exchange) {
		// Only the field changes; the layout already built by createGUI is not rebuilt.
		ticketType = getTicketType(exchange);
	}

	/**
	 * Show or hide the Against Actual panel
	 * 
	 * @param show
	 */
	protected void showAgainstActual(boolean show) {
		// Does nothing unless the state actually changes.
		if (againstActualShown != show) {
			// Set booleans
			againstActualShown = show;
			// set the model against actual order type
			if (againstActualShown) {
				model.setWholeSaleAndOCO(WholeSaleAndOCO.AA);
			}
			// set the model order type, or set back to Buy and Sell order type
			if (againstActualShown) {
				if (tradePnlNormal.pnlBasis != null) {
					// Any basis panel is taken out of pnlMain, and block, cross and OCO panels are
					// removed, before the against-actual fields appear.
					pnlMain.remove(tradePnlNormal.pnlBasis);
				}
				// Clear all other tabbed panels
				clearBlock();
				clearCross();
				clearOco();
				// Set buttons
				tradePnlNormal.tradableChanged(true);
				btnBuySell.setText(bundle.getString("TradeAA"));
			} else {
				// Hiding restores the side's colours, texts and prices through setBuyOrSell.
				setBuyOrSell(buySell);
			}
			showAgainstActualComponents(againstActualShown);
			// The order type selector and create-inactive are locked while against-actual is on.
			tradePnlNormal.swOrderType.setEnabled(!againstActualShown);
			tradePnlNormal.setTicketButton();
			cbInactive.setEnabled(!againstActualShown);
			// Reset the orders for Exchange
			if (!againstActualShown) {
				tradePnlNormal.swOrderType.setSupportedOrderTypes(null);
			}
			// The resize is queued, so the window repacks after these changes.
			fireActionEvent(TradeTicketActions.RESIZE.toString());
		}
	}

	/**
	 * Set the panel for AA
	 * 
	 * @param againstActualShown
	 */
	private void showAgainstActualComponents(boolean againstActualShown) {
		// These bid-user and offer-user fields are read into the wholesale model by the BUYSELL
		// command when the model is in AA mode.
		tradePnlNormal.lbBidUser.setVisible(againstActualShown);
		tradePnlNormal.tbBidUser.setVisible(againstActualShown);
		tradePnlNormal.lbOfferUser.setVisible(againstActualShown);
		tradePnlNormal.tbOfferUser.setVisible(againstActualShown);
	}

	/**
	 * Fire an action event
	 * 
	 * @param command
	 */
	protected void fireActionEvent(String command) {
		// The event is queued with invokeLater, so it is handled on the event thread after the
		// current event. It passes through the whole of actionPerformed, including the populate
		// steps and the final enableBuySell.
		final ActionEvent e = new ActionEvent(this, 0, command);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				actionPerformed(e);
			}
		});
	}

	/**
	 * Set the basis panel for the model and ticket
	 * 
	 * @param show
	 */
	protected void showBasis(boolean show) {
		if (basisShown != show) {
			// Set booleans
			basisShown = show;
			// set the model order type
			if (basisShown) {
				model.setWholeSaleAndOCO(WholeSaleAndOCO.BASIS);
			}
			// add the basis panel to the normal trade panel
			if (basisShown) {
				// Clear all other tabbed panels
				clearBlock();
				clearCross();
				clearOco();
				// Add the panel
				tradePnlNormal.tradableChanged(true);
				// The basis fields are added South of the normal panel; populateBasisValues reads
				// them when an action is handled.
				tradePnlNormal.add(tradePnlNormal.pnlBasis, "South");
				// Set trade button text to Buy Basis or Sell Basis
				if (buySell == BuySell.BUY) {
					btnBuySell.setText(bundle.getString("BuyBasis"));
				} else {
					btnBuySell.setText(bundle.getString("SellBasis"));
				}
			} else {
				// Hiding removes the basis fields from the normal panel and restores the plain
				// side texts and prices.
				tradePnlNormal.remove(tradePnlNormal.pnlBasis);
				setBuyOrSell(buySell);
			}
			tradePnlNormal.swOrderType.setEnabled(!basisShown);
			tradePnlNormal.setTicketButton();
			cbInactive.setEnabled(!basisShown);
			// Reset the orders for Exchange
			if (!basisShown) {
				tradePnlNormal.swOrderType.setSupportedOrderTypes(null);
			}
			fireActionEvent(TradeTicketActions.RESIZE.toString());
		}
	}

	/**
	 * Show the block tabbed panel
	 * 
	 * @param show
	 */
	protected void showBlock(boolean show) {
		if (blockShown != show) {
			// Set booleans
			blockShown = show;
			// set the model order type
			if (blockShown) {
				model.setWholeSaleAndOCO(WholeSaleAndOCO.BLOCK);
			}
			// Get a block trade panel (second panel)
			if (tradePnlBlock == null) {
				// get rid of the normal ticket model
				model.setWholeSaleTicketModel(null);
				tradePnlBlock = new JTTradePanel(this, false, false, true, model.getWholesaleTicketModel());
				// false keeps the block panel opaque so its opposite-side background, set by
				// setChangeButtonText, paints.
				setOpaque(tradePnlBlock, false);
			}
			if (blockShown) {
				// Remove the cross panel
				clearCross();
				// Add the values from the normal trade panel set up
				setValues(tradePnlBlock);
				// Set the text for the trade button and change button relative to buy or sell
				setChangeButtonText(bundle.getString("SendBlock"), tradePnlBlock);
				// Links the normal panel's accounts panel to the block panel's;
				// resetButtonsAndClearLegInfo removes the link on hide.
				tradePnlNormal.multipleAccountsPanel.setOppositeMultipleAcctPanel(tradePnlBlock.multipleAccountsPanel);
			} else {
				resetButtonsAndClearLegInfo();
			}
			// Set the visibility
			setVisibility(blockShown, tradePnlBlock);
			// Reset the orders for Exchange
			if (!blockShown) {
				tradePnlNormal.swOrderType.setSupportedOrderTypes(null);
				// Dropping the reference makes the next showBlock build and fill a fresh panel.
				tradePnlBlock = null;
			}
			fireActionEvent(TradeTicketActions.RESIZE.toString());
		}
	}

	/**
	 * Show the cross tabbed panel
	 * 
	 * @param show
	 */
	protected void showCross(boolean show) {
		if (crossShown != show) {
			// Set booleans
			crossShown = show;
			// set the model order type
			if (crossShown) {
				model.setWholeSaleAndOCO(WholeSaleAndOCO.CROSS);
			}
			// Get a cross trade panel (second panel)
			if (tradePnlCross == null) {
				// get rid of the normal ticket model
				model.setWholeSaleTicketModel(null);
				// Built the same way as the block panel, but with the cross flag set.
				tradePnlCross = new JTTradePanel(this, false, true, false, model.getWholesaleTicketModel());
				setOpaque(tradePnlCross, false);
			}
			if (crossShown) {
				// Remove the block panel
				clearBlock();
				// Add the values from the normal trade panel set up
				setValues(tradePnlCross);
				// Set the text for the trade button and change button relative to buy or sell
				setChangeButtonText(bundle.getString("SendCross"), tradePnlCross);
				tradePnlNormal.multipleAccountsPanel.setOppositeMultipleAcctPanel(tradePnlCross.multipleAccountsPanel);
			} else {
				resetButtonsAndClearLegInfo();
			}
			// Show the RFQ fields only for a cross
			tradePnlNormal.lbRFQVolume.setVisible(crossShown);
			tradePnlNormal.lbRFQVolumeValue.setVisible(crossShown);
			tradePnlNormal.lbRFQTimer.setVisible(crossShown);
			tradePnlNormal.counter.setVisible(crossShown);
			if (!crossShown) {
				tradePnlNormal.counter.reset();
			}
			// Set the visibility
			setVisibility(crossShown, tradePnlCross);
			btnRFQ.setVisible(crossShown);
			// Reset the orders for Exchange
			if (!crossShown) {
				tradePnlNormal.swOrderType.setSupportedOrderTypes(null);
				tradePnlCross = null;
			}
			fireActionEvent(TradeTicketActions.RESIZE.toString());
		}
	}

	private void clearOco() {
		// Clear the OCO panel
		if (tradePnlOCO != null) {
			// Removes the panel from view but keeps the field and the ocoShown flag as they are.
			pnlMain.remove(tradePnlOCO);
		}
	}

	private void clearCross() {
		// Clear the cross panel
		if (tradePnlCross != null) {
			pnlMain.remove(tradePnlCross);
			// Removing the cross also clears the leg information shown in the normal panel;
			// clearBlock does the same for block.
			tradePnlNormal.clearLegInfo();
		}
	}

	private void clearBlock() {
		// Clear the block panel
		if (tradePnlBlock != null) {
			pnlMain.remove(tradePnlBlock);
			tradePnlNormal.clearLegInfo();
		}
	}

	/**
	 * Associates the relevant ticket attributes to the tradePanel passed in
	 * 
	 * @param tradePanel
	 */
	private void setValues(JTTradePanel tradePanel) {
		// Clear basis panel and other tabbed panels
		if (tradePnlNormal.pnlBasis != null) {
			pnlMain.remove(tradePnlNormal.pnlBasis);
		}
		clearOco();
		// get tradable and set
		tradePnlNormal.tradableChanged(true);
		tradePanel.setTradable(tradePnlNormal.getTradable());
		// Set current account into the new panel
		tradePanel.swAccount.setAccount(tradePnlNormal.swAccount.getAccount());
		// Set the multiple accounts panel
		tradePanel.multipleAccountsPanel.setAccounts(tradePnlNormal.multipleAccountsPanel);
		tradePanel.multipleAccountsPanel.setAccount(0, tradePnlNormal.swAccount.getAccount());
		// Copy the references
		tradePanel.tbReference.setText(tradePnlNormal.tbReference.getText());
		tradePanel.tbReference2.setText(tradePnlNormal.tbReference2.getText());
		// Set order type and add panel to East position of main panel
		tradePanel.swOrderType.setOrderType(tradePnlNormal.swOrderType.getOrderType());
		pnlMain.add(tradePanel, "East");
	}

	/**
	 * Set the visibility of the element panel and the buy or sell button
	 * 
	 * @param value
	 */
	private void setVisibility(boolean value, JTTradePanel tradePanel) {
		// Set whether order type is enabled
		tradePnlNormal.swOrderType.setEnabled(!value);
		tradePnlNormal.setTicketButton();
		// set the panel visibility to that passed in
		tradePanel.setVisible(value);
		// Disable the multiple accounts panel, if the panel is shown
		tradePanel.multipleAccountsPanel.setEnabled(!value);
		// Disable creating an inactive order while the panel is shown
		cbInactive.setEnabled(!value);
	}

	/**
	 * Reset the buttons values and clear the leg information
	 */
	private void resetButtonsAndClearLegInfo() {
		// Clear cross panels etc
		tradePnlNormal.multipleAccountsPanel.setOppositeMultipleAcctPanel(null);
		// Set trade button text etc
		if (buySell == BuySell.BUY) {
			btnChange.setText(bundle.getString("ChangeToSell"));
			btnBuySell.setText(bundle.getString("Buy"));
		} else {
			btnChange.setText(bundle.getString("ChangeToBuy"));
			btnBuySell.setText(bundle.getString("Sell"));
		}
		tradePnlNormal.clearLegInfo();
	}

	/**
	 * Sets the change button text and the colours of the given panel according
	 * to the current buy or sell side
	 * 
	 * @param blockOrCross
	 * @param tpBlockOrCross
	 */
	private void setChangeButtonText(String blockOrCross, JTTradePanel tpBlockOrCross) {
		if (buySell == BuySell.BUY) {
			btnChange.setText(bundle.getString("SellFirst"));
			tpBlockOrCross.setBackground(OFFER_BG);
			tpBlockOrCross.setForeground(OFFER_FG);
			setForeGround(tpBlockOrCross, OFFER_FG);
		} else {
			btnChange.setText(bundle.getString("BuyFirst"));
			tpBlockOrCross.setBackground(BID_BG);
			tpBlockOrCross.setForeground(BID_FG);
			setForeGround(tpBlockOrCross, BID_FG);
		}
		btnBuySell.setText(blockOrCross);
	}

	/**
	 * Set up the One Cancels the Other panels for the order model, and the panels
	 * 
	 * @param show
	 */
	protected void showOCO(boolean show) {
		if (ocoShown != show) {
			// Set booleans
			ocoShown = show;
			// The model's OCO flag follows the panel on both show and hide.
			model.setOrderTypeOCO(ocoShown);
			// set the model order type
			if (ocoShown) {
				model.setWholeSaleAndOCO(WholeSaleAndOCO.OCO);
			}
			// Get an OCO trade panel (the second panel)
			if (tradePnlOCO == null) {
				// get rid of the normal ticket model
				model.setWholeSaleTicketModel(null);
				// Created lazily, with the accounts panels linked at once. setOpaque true makes
				// the OCO panel transparent, so pnlMain's side colour shows through it, unlike the
				// cross and block panels.
				tradePnlOCO = new JTTradePanel(this, true, false, false, model.getWholesaleTicketModel());
				tradePnlNormal.multipleAccountsPanel.setOppositeMultipleAcctPanel(tradePnlOCO.multipleAccountsPanel);
				setOpaque(tradePnlOCO, true);
				tradePnlOCO.setVisible(false);
			}
			// Add the second OCO panel to the main trade panel if this has been selected
			if (ocoShown) {

				// The typed price and tradable are saved first, because hiding basis, cross or
				// block runs setBuyOrSell, which reloads prices into the normal panel when no
				// order is loaded. They are put back below.
				String origPrice = tradePnlNormal.tbPrice.getText();
				Tradable tradable = tradePnlNormal.getTradable();
				// basis panel remove
				if (tradePnlNormal.pnlBasis != null) {
					tradePnlNormal.remove(tradePnlNormal.pnlBasis);
					showBasis(false);
				}
				// against actual clear buttons
				showAgainstActual(false);
				// cross panel clear
				if (tradePnlCross != null) {
					pnlMain.remove(tradePnlCross);
					showCross(false);
					tradePnlNormal.clearLegInfo();
				}
				// block panel clear
				if (tradePnlBlock != null) {
					pnlMain.remove(tradePnlBlock);
					showBlock(false);
					tradePnlNormal.clearLegInfo();
				}
				tradePnlNormal.setTradable(tradable);
				tradePnlNormal.setPrice(origPrice);
				tradePnlNormal.setDefaultOrderType(tradable);
				tradePnlNormal.setDefaultTriggerTime(tradable);

				// Add the OCO panel in
				pnlMain.add(tradePnlOCO, "East");
				tradePnlOCO.setVisible(true);
				// The OCO panel copies exchange, commodity, tradable and account from the normal
				// panel and takes the exchange's default order type.
				tradePnlOCO.setExchange(tradePnlNormal.getExchange());
				tradePnlOCO.setCommodity(tradePnlNormal.getCommodity());
				tradePnlOCO.setTradable(tradePnlNormal.getTradable());
				tradePnlOCO.setAccount(tradePnlNormal.getAccount());
				// Set the multiple accounts panel
				tradePnlOCO.multipleAccountsPanel.setAccounts(tradePnlNormal.multipleAccountsPanel);
				tradePnlOCO.setDefaultOrderType(tradePnlOCO.getExchange());
			} else {
				tradePnlNormal.multipleAccountsPanel.setOppositeMultipleAcctPanel(null);

				// On hide the price and tradable are saved and re-applied, with the default order
				// type set again after the price.
				String origPrice = tradePnlNormal.tbPrice.getText();
				Tradable tradable = tradePnlNormal.getTradable();

				tradePnlNormal.setTradable(tradable);
				tradePnlNormal.setPrice(origPrice);
				tradePnlNormal.setDefaultOrderType(tradable);

				tradePnlOCO.setVisible(false);
				ocoTypeSet = false;
			}
			// The OCO panel's multiple accounts are locked while it is shown; enableOCOType lets
			// the normal panel adjust its order types for the mode.
			tradePnlOCO.multipleAccountsPanel.setEnabled(!ocoShown);
			tradePnlNormal.enableOCOType();
			tradePnlNormal.setTicketButton();
			cbInactive.setEnabled(!ocoShown);
			// Reset the orders for Exchange
			if (!ocoShown) {
				tradePnlNormal.swOrderType.setSupportedOrderTypes(null);
				tradePnlOCO = null;
			}
			fireActionEvent(TradeTicketActions.RESIZE.toString());
		}
	}

	/**
	 * Clears the good-till date, disables the good-till selector when present, clears the order
	 * type and sets zero lots; 0 passes setLots's -1 check.
	 */
	public void initTradePanel() {

		tradePnlNormal.setGTDate("");
		if (tradePnlNormal.swGoodTill != null) {
			tradePnlNormal.swGoodTill.setEnabled(false);
		}
		tradePnlNormal.swOrderType.setOrderType(null);
		setLots(0L);
	}

	/**
	 * Enables/Disables the Buy/Sell Order buttons available depending on whether all
	 * required fields are available.
	 */
	@Override
	protected void enableBuySell() {
		// Runs at once on the event thread, otherwise queues itself there, because it changes
		// Swing components.
		if (SwingUtilities.isEventDispatchThread()) {
			enableTradeOptions();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					enableTradeOptions();
				}
			});
		}
	}

	private void enableTradeOptions() {
		if (tradePnlNormal != null) {
			// Trading needs a tradable normal panel and, while OCO is shown, a tradable OCO panel
			// as well.
			boolean cantrade = tradePnlNormal.canTrade()
					&& (!ocoShown || ((tradePnlOCO != null) && tradePnlOCO.canTrade()));

			if (btnBuySell != null) {
				btnBuySell.setEnabled(cantrade);
			}
			if (isFX()) {
				// FX side rules: the first selected order, or else the loaded order, restricts
				// trading to its own side. For example, a loaded SELL order enables only Sell,
				// while with no order both buttons follow cantrade. RFQ is always disabled for FX
				// and IFX.
				Order[] selectedOrders = model.getSelectedOrders();
				Order selectedOrder = (selectedOrders != null) && (selectedOrders.length > 0) ? selectedOrders[0]
						: order;
				boolean isBuy = true;
				boolean isSell = true;
				if (selectedOrder != null) {
					BuySell buySell = selectedOrder.getBuySell();
					isBuy = BuySell.BUY == buySell;
					isSell = BuySell.SELL == buySell;
				}
				this.btnBuy.setEnabled(cantrade && isBuy);
				this.btnSell.setEnabled(cantrade && isSell);
				this.btnCancel.setEnabled(cantrade);
				this.btnRFQ.setEnabled(false);
			}
			if (btnAllocate != null) {
				// Allocate follows the state of the trade button set above.
				btnAllocate.setEnabled(btnBuySell.isEnabled());
			}
			// When the second price field is enabled it is slotted in right after the price
			// position, and whatever held that slot moves one place on. Example: lots 1, price 2,
			// account 3 becomes tbPrice2 at 3 and account at 4. On later calls the slot already
			// holds tbPrice2, so nothing shifts.
			if (tradePnlNormal.tbPrice2.isEnabled()) {

				int position = StaticTicketModel.getInstance().getPriceTabOrder() + 1;
				Component tmpComponent = this.mapTabOrder.get(position);
				this.mapTabOrder.put(position, this.tradePnlNormal.tbPrice2);
				if (tmpComponent != this.tradePnlNormal.tbPrice2) {

					this.mapTabOrder.put(position + 1, tmpComponent);
				}
				if (this.policy != null) {
					this.policy.reArrangeTabbableComponents();
				}
			}
		}
	}

	public void setLots(long value) {
		// -1 means leave the lots field unchanged; any other value, zero included, is passed to
		// the normal panel.
		if (value != -1) {
			tradePnlNormal.setLots(value);
		}
	}

	/**
	 * Clear the Trade Panel
	 */
	public void clearTradePanel(boolean clearOrderType) {
		// Resets the ticket to its first exchange, empty good-till date, sell side and zero lots;
		// the order type is cleared only when asked.
		if (clearOrderType) {
			tradePnlNormal.swOrderType.setOrderType(null);
		}
		btnBuySell.setText(bundle.getString("SaveText"));
		btnBuySell.setEnabled(true);
		tradePnlNormal.swExchange.setSelectedIndex(0);
		tradePnlNormal.setGTDate("");
		if (tradePnlNormal.swGoodTill != null) {
			tradePnlNormal.swGoodTill.setEnabled(false);
		}
		setBuyOrSell(BuySell.SELL);
		setLots(0);
	}

	/**
	 * Set the buy or sell side and updates all components accordingly
	 * 
	 * @param value
	 *            BuySell.BUY or BuySell.SELL
	 */
	public void setBuyOrSell(BuySell value) {
		// Colours go first, because that call stores the new side that setText reads. Prices are
		// reloaded only when no order is loaded, so a loaded order's prices are not overwritten.
		setBuyOrSellBackGroundColors(value);
		setText();
		// Load prices
		if (order == null) {
			tradePnlNormal.setPricesForTradable();
			if (tradePnlOCO != null) {
				tradePnlOCO.setPricesForTradable();
			}
		}
	}

	/**
	 * While cross or block is shown only the change button text changes, so the trade button keeps
	 * its send text. LME carry tradables use Borrow and ChangeToLend; otherwise basis and
	 * against-actual modes get their own trade texts.
	 */
	private void setBuyText() {
		if (!crossShown && !blockShown) {
			if (ticketType == ExchangeBehaviour.LME && TicketUtil.isLMECarry(tradePnlNormal.tradable)) {
				btnChange.setText(bundle.getString("ChangeToLend"));
				btnBuySell.setText(bundle.getString("Borrow"));
			} else {
				btnChange.setText(bundle.getString("ChangeToSell"));
				if (basisShown) {
					btnBuySell.setText(bundle.getString("BuyBasis"));
				} else if (againstActualShown) {
					btnBuySell.setText(bundle.getString("TradeAA"));
				} else {
					btnBuySell.setText(bundle.getString("Buy"));
				}
			}
			btnChange.repaint();
			btnBuySell.repaint();
		} else {
			btnChange.setText(bundle.getString("SellFirst"));
		}
	}

	private void setSellText() {
		if (!crossShown && !blockShown) {
			// LME carry tradables use Lend and ChangeToBorrow for the sell side.
			if (ticketType == ExchangeBehaviour.LME && TicketUtil.isLMECarry(tradePnlNormal.tradable)) {
				btnChange.setText(bundle.getString("ChangeToBorrow"));
				btnBuySell.setText(bundle.getString("Lend"));
			} else {
				btnChange.setText(bundle.getString("ChangeToBuy"));
				if (basisShown) {
					btnBuySell.setText(bundle.getString("SellBasis"));
				} else {
					btnBuySell.setText(bundle.getString("Sell"));
				}
			}
			btnChange.repaint();
			btnBuySell.repaint();
		} else {
			btnChange.setText(bundle.getString("BuyFirst"));
		}
	}

	private void setText() {
		if (buySell == BuySell.BUY) {
			setBuyText();
		} else {
			setSellText();
		}
	}

	/**
	 * Sets the buy or sell side and colours the panels and buttons to match
	 * 
	 * @param value
	 */
	public void setBuyOrSellBackGroundColors(BuySell value) {
		// This is where buySell is stored. FX tickets keep their fixed colours whatever the side.
		// Otherwise the main panel takes the side's colours, the cross, block and basis panels
		// take the opposite side's colours, and the OCO panel's labels follow the main side.
		buySell = value;
		if (isFX()) {
			setColorsToFXTicket();
		} else if (buySell == BuySell.BUY) {
			pnlMain.setBackground(BID_BG);
			pnlMain.setForeground(BID_FG);
			setForeGround(pnlMain, BID_FG);
			if (tradePnlOCO != null) {
				setForeGround(tradePnlOCO, BID_FG);
			}
			if (tradePnlCross != null) {
				tradePnlCross.setBackground(OFFER_BG);
				tradePnlCross.setForeground(OFFER_FG);
				setForeGround(tradePnlCross, OFFER_FG);

			}
			if (tradePnlBlock != null) {
				tradePnlBlock.setBackground(OFFER_BG);
				tradePnlBlock.setForeground(OFFER_FG);
				setForeGround(tradePnlBlock, OFFER_FG);
			}
			if (tradePnlNormal.pnlBasis != null) {
				tradePnlNormal.pnlBasis.setBackground(OFFER_BG);
				tradePnlNormal.pnlBasis.setForeground(OFFER_FG);
				setForeGround(tradePnlNormal.pnlBasis, OFFER_FG);
			}
			// Without reversal, the buy side shows a blue trade button and a change button in the
			// change-to-sell colour; GUIColors.isBuySellReversed swaps these.
			if (GUIColors.isBuySellReversed()) {
				btnChange.setForeground(CHANGE_TO_BUY_FG);
			} else {
				btnChange.setForeground(CHANGE_TO_SELL_FG);
			}
			if (GUIColors.isBuySellReversed()) {
				btnBuySell.setForeground(Color.red);
			} else {
				btnBuySell.setForeground(Color.blue);
			}
		} else {
			pnlMain.setBackground(OFFER_BG);
			pnlMain.setForeground(OFFER_FG);
			setForeGround(pnlMain, OFFER_FG);
			if (tradePnlOCO != null) {
				setForeGround(tradePnlOCO, OFFER_FG);
			}
			if (tradePnlCross != null) {
				tradePnlCross.setBackground(BID_BG);
				tradePnlCross.setForeground(BID_FG);
				setForeGround(tradePnlCross, BID_FG);
			}
			if (tradePnlBlock != null) {
				tradePnlBlock.setBackground(BID_BG);
				tradePnlBlock.setForeground(BID_FG);
				setForeGround(tradePnlBlock, BID_FG);
			}
			if (tradePnlNormal.pnlBasis != null) {
				tradePnlNormal.pnlBasis.setBackground(BID_BG);
				tradePnlNormal.pnlBasis.setForeground(BID_FG);
				setForeGround(tradePnlNormal.pnlBasis, BID_FG);
			}
			if (GUIColors.isBuySellReversed()) {
				btnChange.setForeground(CHANGE_TO_SELL_FG);
			} else {
				btnChange.setForeground(CHANGE_TO_BUY_FG);
			}
			if (GUIColors.isBuySellReversed()) {
				btnBuySell.setForeground(Color.blue);
			} else {
				btnBuySell.setForeground(Color.red);
			}
		}
	}

	/**
	 * Update the margin values shown in each trade panel
	 */
	protected void updateMarginValues() {
		// Each panel shows the margins for its own order; the CHANGE command calls this after
		// flipping the side.
		tradePnlNormal.showMarginValues(tradePnlNormal.order);
		if (tradePnlOCO != null) {
			tradePnlOCO.showMarginValues(tradePnlOCO.order);
		}
		if (tradePnlCross != null) {
			tradePnlCross.showMarginValues(tradePnlCross.order);
		}
		if (tradePnlBlock != null) {
			tradePnlBlock.showMarginValues(tradePnlBlock.order);
		}
	}

	/**
	 * Dispose of this Trade Ticket and remove its listeners.
	 */
	@Override
	public void dispose() {
		// After the inherited dispose, the tab, key and model listeners added in init are removed.
		super.dispose();
		removeTabEventListener(this.parentComp);
		removeKeyListener(this.keyListener);
		this.model.removePropertyChangeListener(this);
	}

	public void saveContent(Preferences node) throws BackingStoreException {
		// The model keeps its state under the child node panelModel. The OCO, block and cross
		// panels are saved only while shown, using their names as prefixes, while every flag is
		// always written.
		model.saveState(node.node("panelModel"));
		if (ocoShown) {
			tradePnlOCO.saveContent("oco", node);
		}
		node.putBoolean("oco", ocoShown);
		if (blockShown) {
			tradePnlBlock.saveContent("block", node);
		}
		if (crossShown) {
			tradePnlCross.saveContent("cross", node);
		}
		node.putBoolean("againstactual", againstActualShown);
		node.putBoolean("basis", basisShown);
		node.putBoolean("block", blockShown);
		node.putBoolean("cross", crossShown);
		node.putBoolean("monitorcrossdom", monitorCrossDOM);
		node.putLong("monitorcrossprice", monitorCrossPrice);
		tradePnlNormal.saveContent("normal", node);
		node.putBoolean("inactive", cbInactive.isSelected());
		node.putBoolean("closeafter", cbCloseAfter.isSelected());

		// The side is stored with String.valueOf, so a null side is written as the text null.
		node.put("buysell", String.valueOf(this.buySell));

	}

	public void loadContent(Preferences node) throws BackingStoreException {
		// The model is restored first so the ticket type can be taken from its tradable.
		model.loadState(node.node("panelModel"));
		Tradable selectedTradable = model.getSelectedTradable();
		// Set the ticket type from the loaded tradable
		if (selectedTradable != null) {
			ticketType = getTicketType(selectedTradable.getExchange());
		}

		// FX tickets rebuild the whole GUI through init. The tradable is then cleared and set
		// again so the change is noticed, and the saved modes and fields are not applied.
		if (isFX()) {
			init(TabbableComponent.getTabbableParent(this), this.model);
			// force reset tradable
			model.setSelectedTradable(null);
			model.setSelectedTradable(selectedTradable);
			return;
		}

		// Modes are restored in the order against-actual, basis, block, cross. Each panel loads
		// its fields only after its show call has created it.
		boolean tmpAgainstActualShown = node.getBoolean("againstactual", false);
		// when loading the Trade Ticket set any booleans as to showing Cross/Block/Basis
		// Set booleans
		if (tmpAgainstActualShown) {
			showAgainstActual(tmpAgainstActualShown);
		}
		boolean tmpBasisShown = node.getBoolean("basis", false);
		if (tmpBasisShown) {
			showBasis(tmpBasisShown);
		}
		boolean tmpBlockShown = node.getBoolean("block", false);
		if (tmpBlockShown) {
			showBlock(tmpBlockShown);
			tradePnlBlock.loadContent("block", node);
		}
		boolean tmpCrossShown = node.getBoolean("cross", false);
		if (tmpCrossShown) {
			showCross(true);
			tradePnlCross.loadContent("cross", node);
		}
		tradePnlNormal.loadContent("normal", node);
		cbInactive.setSelected(node.getBoolean("inactive", false));
		cbCloseAfter.setSelected(node.getBoolean("closeafter", false));
		// OCO is restored after the normal panel's fields, and showOCO hides any basis, cross or
		// block shown above.
		boolean tmpOCOShown = node.getBoolean("oco", false);
		if (tmpOCOShown) {
			showOCO(tmpOCOShown);
			tradePnlOCO.loadContent("oco", node);
		}

		if (ticketType == ExchangeBehaviour.NORMAL || ticketType == ExchangeBehaviour.LME) {
			// Compared with BUY's display name; a missing key or any other text gives SELL.
			String buySell = node.get("buysell", String.valueOf(BuySell.SELL));
			setBuyOrSell(buySell.equalsIgnoreCase(BuySell.BUY.getDisplayName()) ? BuySell.BUY : BuySell.SELL);
		}

		showPrices();
		boolean monitor = node.getBoolean("monitorcrossdom", false);
		if (monitor) {
			setMonitorCrossDOM(monitor);
			monitorCrossPrice = node.getLong("monitorcrossprice", 0);

		}
	}

	/**
	 * Sets components enabled and disabled based on whether Cross Monitoring in DOM is
	 * enabled.
	 * 
	 * @param value
	 */
	protected void setMonitorCrossDOM(boolean value) {
		// Turning monitoring on locks the cross panel's account, reference and open/close inputs
		// and the trade, RFQ, change and checkbox controls; turning it off unlocks them and
		// focuses the trade button. The normal panel fields below are disabled either way. The
		// cross panel must exist.
		monitorCrossDOM = value;
		if (!monitorCrossDOM) {
			requestFocus();
			btnBuySell.requestFocus();
		}
		tradePnlCross.swAccount.setEnabled(!monitorCrossDOM);
		tradePnlCross.multipleAccountsPanel.setEnabled(!monitorCrossDOM);
		tradePnlCross.tbReference.setEnabled(!monitorCrossDOM);
		tradePnlCross.tbReference2.setEnabled(!monitorCrossDOM);
		tradePnlCross.ibOpen.setEnabled(!monitorCrossDOM);
		tradePnlCross.ibClose.setEnabled(!monitorCrossDOM);
		btnBuySell.setEnabled(!monitorCrossDOM);
		btnRFQ.setEnabled(!monitorCrossDOM);
		btnChange.setEnabled(!monitorCrossDOM);
		cbInactive.setEnabled(!monitorCrossDOM);
		cbCloseAfter.setEnabled(!monitorCrossDOM);
		tradePnlNormal.swOrderType.setEnabled(false);
		tradePnlNormal.tbPrice2.setEnabled(false);
		tradePnlNormal.swGoodTill.setEnabled(false);
		tradePnlNormal.sbTriggerTime.setEnabled(false);
		tradePnlNormal.sbTriggerDate.setEnabled(false);
		tradePnlNormal.sbPriority.setEnabled(false);
		cbInactive.setEnabled(false);
		repaint();
	}

	/**
	 * Display the prices based on the selected Exchange in the TradePanel
	 */
	public void showPrices() {
		// Prices are reloaded only when no order is loaded; focus then returns to tab position 1.
		if (order == null) {
			tradePnlNormal.setPricesForTradable();
			if (tradePnlOCO != null) {
				tradePnlOCO.setPricesForTradable();
			}
		}
		setDefaultFocus();
	}

	/**
	 * Sets the default Focus
	 */
	public void setDefaultFocus() {
		// Expects a component at tab position 1; it is focused only if enabled.
		Component c = this.mapTabOrder.get(1);
		if (c.isEnabled()) {
			c.requestFocusInWindow();
		}
	}

	/**
	 * Can be used to verify origin of event.
	 * 
	 * @return Returns the model.
	 */
	public TradeTicketModel getModel() {
		return model;
	}

	/**
	 * Boolean to determine whether this is a WholeSale Model
	 * 
	 * @return true if any wholesale or OCO panel is shown
	 */
	public boolean isWholeSaleModel() {
		// True while any of the OCO, basis, cross, block or against-actual modes is on.
		return ocoShown || basisShown || crossShown || blockShown || againstActualShown;
	}

	/**
	 * Populate basis values if the basis fields are complete
	 */
	private void populateBasisValues() {
		// Copies the ISIN, cash price, methodology and reference number into the wholesale model
		// only in basis mode and only when checkBasisFields accepts the fields.
		if (basisShown && tradePnlNormal != null && tradePnlNormal.checkBasisFields()) {
			WholesaleTicketModel ticketModel = model.getWholesaleTicketModel();
			ticketModel.setIsinCode(tradePnlNormal.tbISINCode.getText());
			ticketModel.setCashPrice(tradePnlNormal.tbCashPrice.getText());
			ticketModel.setMethodology(tradePnlNormal.tbMethodology.getText());
			ticketModel.setReferenceNo(tradePnlNormal.tbReferenceNo.getText());

		}
	}

	/**
	 * Populate the accounts
	 */
	private void populateAccounts() {
		// With the single-ticket and multiple-accounts settings both on, account i of the normal
		// panel goes into model slot i.
		if (tradePnlNormal != null && StaticTicketModel.getInstance().isSingleTicket()
				&& StaticTicketModel.getInstance().isMultipleAccounts()) {
			List<TraderAccount> accounts = tradePnlNormal.getAccounts();
			for (int index = 0; index < accounts.size(); index++) {
				model.setSelectedAccount(index, accounts.get(index));
			}
		}
	}

	/**
	 * Handle any actions
	 * 
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		e.getSource();
		// Every command, RESIZE and CLOSE included, first copies references, basis fields and
		// accounts into the model.
		populateReferenceValues();
		populateBasisValues();
		populateAccounts();
		TicketMode ticketMode = model.getTicketMode();
		// FX tickets in amend mode amend from the buy and sell buttons, and skip the command
		// switch.
		TradeTicketActions action = TradeTicketActions.get(e.getActionCommand());
		// On an FX ticket in amend mode the Buy and Sell buttons amend the order and return early,
		// which also skips the final enableBuySell.
		if (isFX() && (ticketMode == TicketMode.AMEND)
				&& ((action == TradeTicketActions.BUY) || (action == TradeTicketActions.SELL))) {
			model.amend(this);
			return;
		}

		switch (TradeTicketActions.get(e.getActionCommand())) {
		case RESIZE:
			doLayout();
			packWindow();
			break;
		case CLOSE:
			dispose();
			break;
		case BUY:
			model.buy(this);
			handleCloseAfterTrade();
			break;
		case SELL:
			model.sell(this);
			handleCloseAfterTrade();
			break;
		case RFQ:
			try {
				// A cross RFQ overwrites the model's reference with Cross; a failed RFQ is only
				// logged and the ticket stays open.
				if (crossShown) {
					model.setReference("Cross");
				}
				model.rfq();
				handleCloseAfterTrade();
			} catch (OrderException or) {
				LOGGER.error(or);
			}
			break;
		case CANCEL:
			dispose();
			break;
		case BUYSELL: {
			TradeTicketModel ticketModel = model;
			boolean closeTicket;
			if (ticketMode != TicketMode.AMEND) {
				// In AA mode the bid and offer users are copied into the wholesale model before
				// trading.
				if (ticketModel.getWholeSaleAndOCO() == WholeSaleAndOCO.AA) {
					ticketModel.getWholesaleTicketModel().setOfferUser(tradePnlNormal.tbOfferUser.getText());
					ticketModel.getWholesaleTicketModel().setBidUser(tradePnlNormal.tbBidUser.getText());
				}
				Map<Integer, Order> map = null;
				if (buySell == BuySell.BUY) {
					map = ticketModel.buy(this);
				} else if (buySell == BuySell.SELL) {
					map = ticketModel.sell(this);
				}
				// A buy or sell counts as done when the returned map has an order under key 0; an
				// amend closes when amend returns true.
				closeTicket = ((map != null) && (map.get(0) != null));
			} else {
				closeTicket = ticketModel.amend(this);
			}
			if (closeTicket) {
				handleCloseAfterTrade();
			}
			// The prompt selector is disposed whether or not the trade went through.
			tradePnlNormal.disposePromptSelector();
		}
			break;
		case CHANGE:
			// Flips the side, which recolours and relabels the ticket through setBuyOrSell, then
			// refreshes the margins.
			setBuyOrSell((buySell == BuySell.BUY) ? BuySell.SELL : BuySell.BUY);
			updateMarginValues();
			repaint();
			break;
		case INACTIVE:
			// The checkbox drives both the model's inactive-enabled flag and its inactive flag.
			model.setInactiveEnabled(cbInactive.isSelected());
			model.setInactive(cbInactive.isSelected());
			break;
		case CLOSEAFTER:
			model.setCloseAfterAction(cbCloseAfter.isSelected());
			break;
		case OCOSPLITVOLUME:
			model.setSplitVolume(cbOCOSplitVolume.isSelected());
			break;
		default:
			LOGGER.error("Command not recognised: " + TradeTicketActions.get(e.getActionCommand()));
			break;
		}
		// The buttons are re-evaluated after every command that does not return early.
		enableBuySell();
	}

	/**
	 * Populate the reference values in the model
	 */
	private void populateReferenceValues() {
		if (tradePnlNormal != null) {
			// The normal panel's references always go to the model. The block panel's go to the
			// wholesale model only while the model is in BLOCK mode.
			model.setReference(tradePnlNormal.tbReference.getText());
			model.setBigReference(tradePnlNormal.tbReference2.getText());
		}
		if (tradePnlBlock != null && (model.getWholeSaleAndOCO() == WholeSaleAndOCO.BLOCK)) {
			model.getWholesaleTicketModel().setReference(tradePnlBlock.tbReference.getText());
			model.getWholesaleTicketModel().setBigReference(tradePnlBlock.tbReference2.getText());
		}
	}

	/**
	 * Clear the panel and close ticket as required
	 */
	private void handleCloseAfterTrade() {
		// The model's after-trade step always runs; the ticket is closed only when
		// close-after-trade is ticked.
		model.afterTrade();
		if (cbCloseAfter.isSelected()) {
			dispose();
		}
	}

	/**
	 * Cross checking call
	 * 
	 * @param contract
	 * @param price
	 * @return true if the price does not cross the best bid or offer
	 */
	public boolean checkCross(Contract contract, long price) {
		// Price index 0 is held as buyDetail and index 1 as sellDetail, both read with the model's
		// implied-prices setting. The buyDetail side is checked first. Example: buyDetail 100 with
		// volume 5 and a price of 100 gives false, with crossCheckPrice 100, crossCheckLots 5 and
		// crossCheckBid true. Entries with no volume are ignored, and on true the cross-check
		// fields keep their old values.
		boolean impliedPrices = model.getImpliedPrices();
		Price buyDetail = contract.getPrice(0, impliedPrices);
		Price sellDetail = contract.getPrice(1, impliedPrices);
		boolean okToCross = true;
		if ((buyDetail != null) && (buyDetail.getVolume() > 0) && (buyDetail.getPrice() >= (double) price)) {
			crossCheckPrice = (long) buyDetail.getPrice();
			crossCheckLots = buyDetail.getVolume();
			crossCheckBid = true;
			okToCross = false;
		} else if ((sellDetail != null) && (sellDetail.getVolume() > 0) && (sellDetail.getPrice() <= (double) price)) {
			crossCheckPrice = (long) sellDetail.getPrice();
			crossCheckLots = sellDetail.getVolume();
			crossCheckBid = false;
			okToCross = false;
		}
		return okToCross;
	}

	/**
	 * Sets the order and populates Trade Panels
	 * 
	 * @param value
	 */
	@Override
	public void setOrder(Order value) {
		this.order = value;
		if (this.order != null) {
			if (order.getOrderType().isOCO()) {
				// An OCO order puts its first leg in the normal panel, limited to
				// ocoLeftOrderTypes and locked, opens the OCO panel and loads the second leg into
				// it. Its references and split-volume box are locked there.
				model.setOrderType(((Order) order.getSubObjects().get(0)).getOrderType());
				this.tradePnlNormal.setOrder((Order) order.getSubObjects().get(0));
				this.tradePnlNormal.swOrderType.setSupportedOrderTypes(this.tradePnlNormal.ocoLeftOrderTypes);
				this.tradePnlNormal.swOrderType.setEnabled(false);
				this.showOCO(true);
				this.setLots(order.getOrderInfo().getLots());
				this.tradePnlOCO.setOrder((Order) order.getSubObjects().get(1));
				this.tradePnlOCO.tbReference.setEnabled(false);
				this.tradePnlOCO.tbReference2.setEnabled(false);
				cbOCOSplitVolume.setSelected(order.getOrderInfo().isSplitVolume());
				model.setSplitVolume(order.getOrderInfo().isSplitVolume());
				cbOCOSplitVolume.setEnabled(false);
				// When amending, the whole OCO is given to the model. Otherwise the order field is
				// cleared so the ticket treats the legs as a new order, which also re-enables
				// create-inactive below.
				if (model.getTicketMode() == TicketMode.AMEND) {
					model.setOrder(order);
				} else {
					order = null;
				}
				// Calls setAmend on the normal panel unless the OCO order is completed.
				if (!value.getOrderInfo().isCompleted()) {
					tradePnlNormal.setAmend(45);
				}
			} else {
				showWholeSalePanels(order);
			}
		} else {
			setNullOrder(order);
		}
		// Create-inactive is only available when no order is held after the steps above.
		cbInactive.setEnabled(order == null);
		// Accounts and margins follow the order now held by the normal panel.
		this.tradePnlNormal.multipleAccountsPanel.setOrder(this.tradePnlNormal.order);
		this.tradePnlNormal.showMarginValues(this.tradePnlNormal.order);
	}

	public String getHelpId() {
		return "TradeTicket";
	}

	/**
	 * Clears the normal panel and the first shown OCO, block or cross panel, then hides every
	 * mode.
	 */
	private void setNullOrder(Order order) {
		tradePnlNormal.setOrder(order);
		if (ocoShown) {
			tradePnlOCO.setOrder(order);
		} else if (blockShown) {
			tradePnlBlock.setOrder(order);
		} else if (crossShown) {
			tradePnlCross.setOrder(order);
		}
		setWholeSalePanelsVisibility();
	}

	/**
	 * Disables the lots and reference fields for a leg of an OCO order and hides
	 * the wholesale panels.
	 */
	private void removeWholeSalePanels(Order order) {
		// A leg of an OCO parent has its lots and reference fields locked; every mode is then
		// hidden.
		if (order.getParentOrder() != null) {
			Order parentOrder = order.getParentOrder();
			if (parentOrder.getOrderType().isOCO()) {
				tradePnlNormal.sbLots.setEnabled(false);
				tradePnlNormal.lotsPanel.setEnabled(false);
				tradePnlNormal.tbReference.setEnabled(false);
				tradePnlNormal.tbReference2.setEnabled(false);
			}
		}
		setWholeSalePanelsVisibility();
	}

	/**
	 * Sets visibility of the wholesale panels as required
	 */
	private void setWholeSalePanelsVisibility() {
		// Hides each mode that is on, in the order OCO, basis, against-actual, cross, block.
		if (ocoShown) {
			showOCO(false);
		}
		if (basisShown) {
			showBasis(false);
		}
		if (againstActualShown) {
			showAgainstActual(false);
		}
		if (crossShown) {
			showCross(false);
		}
		if (blockShown) {
			showBlock(false);
		}
	}

	/**
	 * Show wholesale panels as required for this order
	 * 
	 * @param order
	 */
	private void showWholeSalePanels(Order order) {
		int orderTypeId = order.getOrderType().getOrderTypeId();
		// Order type ids: 43 basis, 45 against actual, 42 cross, 44 block
		if (orderTypeId == 43) {
			tradePnlNormal.setOrder(order);
			showBasis(true);
		} else if (orderTypeId == 45) {
			tradePnlNormal.setOrder(order);
			showAgainstActual(true);
		} else if (orderTypeId == 42) {
			// Cross and block orders put their first sub-order in the normal panel and their
			// second in the second panel, which exists only after showCross or showBlock. The
			// ticket takes the parent order's side.
			tradePnlNormal.setOrder((Order) order.getSubObjects().get(0));
			showCross(true);
			tradePnlCross.setOrder((Order) order.getSubObjects().get(1));
			setBuyOrSell(order.getBuySell());
		} else if (orderTypeId == 44) {
			tradePnlNormal.setOrder((Order) order.getSubObjects().get(0));
			showBlock(true);
			tradePnlBlock.setOrder((Order) order.getSubObjects().get(1));
			setBuyOrSell(order.getBuySell());
		} else {
			tradePnlNormal.setOrder(order);
			removeWholeSalePanels(order);
		}
	}

	protected String getToolName() {
		return "TradeTicket";
	}

}
