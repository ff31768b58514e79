/*
 * Builds and drives the main body of a trade ticket: selectors for exchange, commodity, contract
 * date, order type, lots, prices, account, route and references, plus side areas for iceberg
 * clips, a price summary, ICS leg prices, LME carry buttons and the ticket popup menu. The
 * OrderHandler model and the selector widgets report changes as named property events, and
 * ticketModelListener dispatches them to keep widgets, price and position subscriptions, margins
 * and the parent ticket's buttons in step. setOrder loads an existing order, setAmend turns its
 * amendable-field bit mask into enabled states, and canTrade decides whether Buy and Sell may be
 * pressed. Ticket state round-trips through Preferences via saveContent and loadContent, and
 * dispose detaches listeners. The panel reads and writes many fields of its JTTradeTicket parent
 * directly, so the two classes must be changed together.
 */
package com.peltalor.tools.jtticket;

import com.peltalor.api.AccountPositionChangeEvent;
import com.peltalor.api.AccountPositionChangeListener;
import com.peltalor.api.BuySell;
import com.peltalor.api.Commodity;
import com.peltalor.api.Contract;
import com.peltalor.api.Exchange;
import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.RoundingPreferences;
import com.peltalor.api.SpeculativeHedgeType;
import com.peltalor.api.Strategy;
import com.peltalor.api.SyntheticStopLimitOrderType;
import com.peltalor.api.SyntheticStopOrderType;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPositionEvent;
import com.peltalor.api.TraderPositionListener;
import com.peltalor.api.common.MarketStatus;
import com.peltalor.generalgui.layout.FlowAlignLayout;
import com.peltalor.generalgui.layout.LabelLayout;
import com.peltalor.generalgui.layout.VerticalFlowLayout;
import com.peltalor.generalgui.ui.comp.AbstractWidget;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.CommoditySelectionWidget;
import com.peltalor.generalgui.ui.comp.ContractDateSelectionWidget;
import com.peltalor.generalgui.ui.comp.DateSelectionWidget;
import com.peltalor.generalgui.ui.comp.ExchangeSelectionWidget;
import com.peltalor.generalgui.ui.comp.LotsPanel;
import com.peltalor.generalgui.ui.comp.OrderRouteSelectionWidget;
import com.peltalor.generalgui.ui.comp.OrderTypeSelectionWidget;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.comp.ReferenceField;
import com.peltalor.generalgui.ui.comp.SpeculativeHedgeSelectionWidget;
import com.peltalor.generalgui.ui.comp.TradableDlg;
import com.peltalor.generalgui.ui.comp.lme.PromptSelectorPopup;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.context.TraderAccountGroupContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.SelectorTreeCellRenderer;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.trading.PriceTextField;
import com.peltalor.generalgui.util.NumberSpinner;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.PopupButton;
import com.peltalor.tools.common.MarginUtils;
import com.peltalor.tools.common.MultipleAccountsPanel;
import com.peltalor.tools.jtticket.comp.CounterLabel;
import com.peltalor.tools.ticket.AmendableLotsPanel;
import com.peltalor.tools.ticket.OpenCloseComponent;
import com.peltalor.tools.ticket.StaticTicketModel;
import com.peltalor.tools.ticket.TicketUtil;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * Panel with most of the ticket contents.
 */
final class JTTradePanel extends JPanel implements ActionListener,
		ChangeListener, PriceListener, Disposable, 
		TraderPositionListener, AccountPositionChangeListener{
	
	/**
	 * Key passed to TicketUtil.getBooleanDefault with a default of false; when it reads true,
	 * addOpenClose leaves the open/close panel out of the left column.
	 */
	private static final String REMOVE_OPEN_CLOSE = "remove-open-close";

	/**
	 * Key read with a default of false; when true, addOpenClose adds the open/close dropdown and
	 * tradableChanged enables it only for strategies whose exchange
	 * parentTicket.isConnect8Exchange accepts.
	 */
	private static final String ENABLE_CONNECT8 = "enable-connect8";

	/**
	 * Key read with a default of true; when false, createTicketPopupMenu creates no OCO menu item,
	 * so mtOCO stays null and the later null checks skip it.
	 */
	private static final String ENABLE_OCO = "enable-oco";

	private static final Logger logger = Logger.getLogger(JTTradePanel.class);

	/**
	 * JTrader resource bundle
	 */
	protected static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Model used for this JTTradePanel.
	 */
	private OrderHandler panelModel;

	/**
	 * Parent Ticket panel
	 */
	private JTTradeTicket parentTicket;

	protected final ButtonGroup outRightCarryGroup = new ButtonGroup();

	/**
	 * Default Open close value.
	 */
	public static final String DEFAULT_OPEN_CLOSE = "O";
	/**
	 * Order close position <code>String</code>.
	 */
	public static final String ORDER_POSITION_CLOSE = "C";
	
	/**
	 * RFQ volume counter label
	 */
	CounterLabel counter;
	/**
	 * Left panel.
	 */
	protected JPanel panelLeft = new JPanel(new LabelLayout());
	/**
	 * Open close panel.
	 */
	protected JPanel ipOpenClose = new JPanel();

	/**
	 * Created by addOpenClose for every ticket type but placed on screen only for NORMAL tickets;
	 * setOrder copies the order's open/close value into it and disables it in AMEND mode.
	 */
	protected OpenCloseComponent openCloseContentPanel = null;

	/**
	 * Panel for the Basis Fields.
	 */
	protected JPanel pnlBasis = new JPanel(new LabelLayout());
	/**
	 * Right Panel.
	 */
	protected JPanel ipRight;
	/**
	 * Middle Panel
	 */
	protected JPanel ipMiddle;
	/**
	 * Panel for the prices informations like Bid, Offer, Last and Status.
	 */
	protected JPanel ipPrices;
	/**
	 * Panel for the order type selection.
	 */
	protected JPanel ipOrderType;
	protected JPanel ipContractType;
	/**
	 * ICS legs panel.
	 */
	protected JPanel ipICS;
	/**
	 * RFQ panel.
	 */
	protected JPanel ipRFQ;
	/**
	 * Iceberg clip size panel.
	 */
	protected JPanel ipIceBerg;
	/**
	 * Labels.
	 */
	protected JLabel lbExchange = new JLabel(bundle.getString("ExchangeText"));
	protected JLabel lbCommodity = new JLabel(bundle.getString("CommodityText"));
	protected JLabel lbTradable = new JLabel(bundle
			.getString("ContractDateSelection")
			+ ":");
	protected JLabel lbOrderType = new JLabel(bundle
			.getString("OrderTypeText"));
	protected JLabel lbLots = new JLabel(bundle.getString("LotsText"));
	protected JLabel lbAmount = new JLabel(bundle.getString("AmountName")
			+ ":");
	protected JLabel lbPrice = new JLabel(bundle.getString("Price") + ":");
	protected JLabel lbPrice2 = new JLabel(bundle.getString("LimitPriceText"));
	protected JLabel lbAccount = new JLabel(bundle.getString("AccountText"));
	protected JLabel lbOrderRoute = new JLabel(bundle
			.getString("OrderRouteText"));
	protected JLabel lbReference = new JLabel(bundle.getString("ReferenceText"));
	protected JLabel lbReference2 = new JLabel(bundle
			.getString("Reference2Text"));
	protected JLabel lbBid = new JLabel(bundle.getString("BidLabelText"));
	protected JLabel lbOffer = new JLabel(bundle.getString("OfferLabelText"));
	protected JLabel lbLast = new JLabel(bundle.getString("LastLabelText"));
	protected JLabel lbGoodTill = new JLabel(bundle.getString("GoodTillDate"));
	protected JLabel lbStatus = new JLabel(bundle.getString("StatusStatus"));
	protected JLabel lbStatusText = new JLabel();
	protected JLabel lbTime = new JLabel(bundle.getString("Time"));
	protected JLabel lbMarginRequirement = new JLabel(bundle
			.getString("MarginRequirement"));
	protected JLabel lbMarginRequirementValue = new JLabel();
	protected JLabel lbMargin = new JLabel(bundle.getString("ConfMargin"));
	protected JLabel lbMarginValue = new JLabel();
	protected JLabel lbTriggerTime = new JLabel(bundle.getString("Time") + ":");
	protected JLabel lbPriority = new JLabel(bundle.getString("Priority"));
	protected JLabel lbRFQVolume = new JLabel(bundle.getString("RFQVolume"));
	protected JLabel lbRFQVolumeValue = new JLabel();
	protected JLabel lbRFQTimer = new JLabel(bundle.getString("RFQTimer"));
	protected JLabel lbNearLeg = new JLabel(bundle
			.getString("ContractDateSelection")
			+ ":");

	/**
	 * Extra width of the contract date widget.
	 */
	private static final Integer CONTRACT_DATE_WIDTH = 55;

	/**
	 * Built in createExchangeAndCommodityComponents; its EXCHANGE_SELECTION_CHANGE events feed
	 * both swCommodity and ticketModelListener, and its enabled state also gates swGoodTill in
	 * setAmend.
	 */
	protected ExchangeSelectionWidget swExchange;

	protected CommoditySelectionWidget swCommodity;

	/**
	 * tradableChanged copies this widget's selection into the tradable field, so a tradable
	 * assigned elsewhere is replaced by whatever this widget shows.
	 */
	protected ContractDateSelectionWidget swContractDate;

	/**
	 * The selected order type decides which price, date, trigger-time and clip fields setAmend and
	 * showIceberg enable; its list of supported ids is narrowed for OCO panels and for amending
	 * synthetic orders.
	 */
	protected OrderTypeSelectionWidget swOrderType;

	protected OrderRouteSelectionWidget swOrderRoute;

	/**
	 * Single-account selector, hidden while multiAccountAmend is true; position listeners and
	 * single-account margin figures use its current account.
	 */
	protected AccountSelectionWidget swAccount;
	/**
	 * Panel for the Multiple account.
	 */
	protected MultipleAccountsPanel multipleAccountsPanel;

	/**
	 * StaticTicketModel
	 */
	private StaticTicketModel staticTicketModel = StaticTicketModel.getInstance();

	/**
	 * Added hidden to ipOpenClose; only showSpecHedge makes it visible, and only for CTP
	 * exchanges.
	 */
	protected SpeculativeHedgeSelectionWidget swSpecHedge;
	
	/**
	 * Stays null unless the ENABLE_CONNECT8 key is true on a NORMAL ticket, so each use checks for
	 * null first.
	 */
	protected JComboBox cbOpenClose;

	/**
	 * Ranges from 0 to Integer.MAX_VALUE; canTrade requires a value above 0, and several methods
	 * read it by parsing its value's string form with Integer.parseInt.
	 */
	protected JSpinner sbLots = NumberSpinner.createNumberSpinner(
			new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1), false);
	/**
	 * Created by TicketUtil in createComponentsFromModel; setAmend enables it only for
	 * time-triggered order types, and for a loaded order only while that order is pending.
	 */
	protected JSpinner sbPriority;
	/**
	 * The spinner model's minimum of 1 bounds the arrow buttons, and updateClipSpinners never sets
	 * the minimum below 1 either; setClipCount still guards against a zero divisor.
	 */
	protected JSpinner sbMinClipSize = NumberSpinner.createNumberSpinner(
			new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1), false);
	/**
	 * Used only for random-clip icebergs; updateClipSpinners keeps it above the minimum spinner
	 * when either spinner or the fixed-clip checkbox changes.
	 */
	protected JSpinner sbMaxClipSize = NumberSpinner.createNumberSpinner(
			new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1), false);
	
	/**
	 * ReferenceField bound to the model; addReferenceKeyListerner re-checks Buy/Sell on every key
	 * release here and in tbReference2.
	 */
	protected JTextField tbReference;
	
	protected JTextField tbReference2;
	
	/**
	 * Bound to model price index 0 in createComponentsFromModel; on NORMAL tickets its text is
	 * also mirrored into the cross and block panels' price fields.
	 */
	protected PriceTextField tbPrice = null;
	/**
	 * Bound to model price index 1; setAmend enables it only when the order type needs two or more
	 * prices and amend bit 0x10 is set.
	 */
	protected PriceTextField tbPrice2 = null;
	protected JSpinner sbTriggerDate = null;
	protected JSpinner sbTriggerTime = null;
	/**
	 * Exists only on plain panels (not OCO, cross or block) and stays null if its construction
	 * throws, so callers check it before use.
	 */
	protected DateSelectionWidget swGoodTill;
	
	/**
	 * Not placed into any layout by this panel; it records the open choice read by saveContent and
	 * enableOpenClose, and cbOpenClose selections drive it and ibClose.
	 */
	protected JRadioButton ibOpen = new JRadioButton(bundle
			.getString("OpenButtonText"));
	protected JRadioButton ibClose = new JRadioButton(bundle
			.getString("TradeCloseButtonText"));
	/**
	 * Checked means one fixed clip taken from sbMinClipSize; unchecked means a random clip between
	 * the min and max spinners. createIcebergPanel starts it checked.
	 */
	protected JCheckBox ibFixedClip = new JCheckBox(bundle
			.getString("FixedClip"));
	/**
	 * Opens a TradableDlg from actionPerformed; on LME tickets setAmend enables it only when amend
	 * is -1.
	 */
	protected JButton ibSelect = new JButton(bundle.getString("SelectButton"));

	/**
	 * The contract picker currently open, if any; windowListener clears it when the dialog closes
	 * so the same dialog is not disposed again later.
	 */
	TradableDlg tradableDlg = null;

	/**
	 * LME carry sign buttons that exclude each other: contango makes the entered price negative,
	 * backwardation makes it positive.
	 */
	protected JToggleButton toggleContango, toggleBackwardation;

	/**
	 * While a side panel (OCO, cross, block, basis, against actual) is shown, setTicketButton
	 * suppresses its popup and actionPerformed uses a click to close that panel.
	 */
	protected PopupButton pbTicket;

	/**
	 * Created only on plain panels, so setAmend checks it for null before enabling it with the
	 * lots bit.
	 */
	protected LotsPanel lotsPanel;

	/**
	 * Bid value.
	 */
	protected PriceLabel plBidValue = new PriceLabel();
	/**
	 * Offer value.
	 */
	protected PriceLabel plOfferValue = new PriceLabel();
	/**
	 * Last value.
	 */
	protected PriceLabel plLastValue = new PriceLabel();
	/**
	 * Is this panel used for OCO orders?
	 */
	protected boolean oco;
	/**
	 * Is this panel used for cross trades?
	 */
	protected boolean cross;
	/**
	 * Is this panel used for block trades?
	 */
	protected boolean block;
	/**
	 * True if the model has been changed, but the change has not been applied.
	 */
	protected boolean changed;
	/**
	 * Does this panel require the interface to indicate that rapid price
	 * changes are likely?
	 */
	protected boolean fastMarket;

	/**
	 * Order being Amended, or null if showing details of a new order.
	 */
	protected Order order;
	/**
	 * Reference to the current tradable.
	 */
	protected Tradable tradable;
	/**
	 * Determines what fields can be amended if an order is being amended.
	 */
	protected Integer amend = -1;

	protected JLabel lbISINCode = new JLabel(bundle.getString("ISINCode"));
	protected JLabel lbCashPrice = new JLabel(bundle.getString("CashPrice"));
	protected JLabel lbMethodology = new JLabel(bundle
			.getString("Methodology"));
	protected JLabel lbReferenceNo = new JLabel(bundle
			.getString("ReferenceNo"));
	protected JLabel lbMinClipSize = new JLabel(bundle.getString("MinClipSize"));
	protected JLabel lbMaxClipSize = new JLabel(bundle.getString("MaxClipSize"));
	protected JLabel lbClipCount = new JLabel(bundle.getString("ClipCount")
			+ " ");

	protected JTextField tbISINCode = new JTextField(10);
	protected JTextField tbCashPrice = new JTextField(10);
	protected JTextField tbMethodology = new JTextField(10);
	protected JTextField tbReferenceNo = new JTextField(10);
	protected JLabel lbBidUser = new JLabel("Bid User");
	protected JLabel lbOfferUser = new JLabel("Offer User");
	protected JTextField tbBidUser = new JTextField(10);
	protected JTextField tbOfferUser = new JTextField(10);
	protected JLabel lbFrontLegPrice;
	protected JLabel lbBackLegPrice;
	protected JLabel lbLocked;
	protected JLabel lbYDSP;
	protected JLabel lbLegBid;
	protected JLabel lbLegOffer;
	protected PriceLabel lbFrontLegYDSP;
	protected PriceLabel lbBackLegYDSP;
	/**
	 * Front and back ICS leg price fields; each has a lock checkbox, and when both boxes are
	 * ticked actionPerformed disables the main price field.
	 */
	protected JTextField tbFrontLegPrice = new JTextField(10);
	protected JTextField tbBackLegPrice = new JTextField(10);
	protected JCheckBox ibFrontLegPrice;
	protected JCheckBox ibBackLegPrice;
	protected PriceLabel plFrontLegBidValue;
	protected PriceLabel plFrontLegOfferValue;
	protected PriceLabel plBackLegBidValue;
	protected PriceLabel plBackLegOfferValue;
	/**
	 * Leg price at index 5 as last read by tradableChanged or priceChanged; actionPerformed copies
	 * it into an empty leg field when that leg's checkbox is ticked.
	 */
	protected Price frontLegLastTradedValue = null;
	protected Price backLegLastTradedValue = null;
	/**
	 * Calls panelModel.rfq() from actionPerformed; it lives in ipRFQ, which is attached only
	 * through showRFQPanel.
	 */
	protected JButton ibBuyAndSellRFQ;
	protected JLabel lbIndBidPriceHeading;
	protected JLabel lbIndOfferPriceHeading;
	protected PriceLabel plIndBidPrice;
	protected PriceLabel plIndOfferPrice;
	protected JLabel lbBuyAndSellRFQ;
	/**
	 * Popup menu items built by createTicketPopupMenu; their enabled state comes from
	 * enableMenuItems and setAmend, and mtOCO is null when ENABLE_OCO is false.
	 */
	protected JMenuItem mtOCO;
	protected JMenuItem mtCross;
	protected JMenuItem mtBlock;
	protected JMenuItem mtBasis;
	protected JMenuItem mtAgainstActual;

	/**
	 * Leg price at index 77, truncated to long, with 0 when absent; priceChanged repaints the
	 * leg's label only when the new value differs from this one.
	 */
	protected long frontLegYDSP = 0;
	protected long backLegYDSP = 0;
	protected Commodity frontLegCommodity = null;
	protected Commodity backLegCommodity = null;
	/**
	 * Legs of the ICS strategy this panel listens to for prices; tradableChanged unsubscribes and
	 * clears them before reading the legs of a new strategy.
	 */
	protected Contract frontLegContract = null;
	protected Contract backLegContract = null;
	/**
	 * Set true only while both ICS legs are read without error; a null leg or any exception while
	 * reading them resets it to false.
	 */
	protected boolean initialiseICSLegInformation = false;

	protected final static Integer TIMER_DELAY = 30;
	protected final static Integer TIMER_INITIAL_DELAY = 300;

	/**
	 * Order type ids offered on the OCO panel when it trades the same tradable as the normal
	 * panel; passed to swOrderType by setOCOOrderTypes and addOCOOrderTypes.
	 */
	protected int ocoRightOrderTypes[] = new int[] { 6, 7 };

	/**
	 * Wider id list that addOCOOrderTypes uses when the OCO panel's tradable differs from the
	 * normal panel's, adding id 2 to the two synthetic ids.
	 */
	protected int ocoRightOrderTypes_ALL[] = new int[] { 2, 6, 7 };

	/**
	 * Ids the normal panel is restricted to when the OCO menu item opens the OCO panel.
	 */
	protected int ocoLeftOrderTypes[] = new int[] { 2 };
	/**
	 * Rebuilt by CarryAction on each carry-button press for the selected commodity; the
	 * exchange-change branch of ticketModelListener hides it on non-LME exchanges.
	 */
	private PromptSelectorPopup promptSelector;
	/**
	 * Created in createLMEComponents during construction; CarryAction attaches every listener in
	 * it to each new PromptSelectorPopup, so listeners registered before a popup exists still
	 * receive its events.
	 */
	private ArrayList<PropertyChangeListener> promptChangeListeners;
	/**
	 * Loaded once by the static block below; stays null when the image resource is missing,
	 * leaving the carry button without an icon.
	 */
	private static ImageIcon carryIcon;
	
	/**
	 * Opens the carry prompt popup; setLMEComponentsVisible and setCarry show it only on LME
	 * tickets outside AMEND mode.
	 */
	private JButton carryCreateButton;
	
	
	/**
	 * Attached to each leg price field that updateBlockLegs builds and removed again by
	 * clearLegInfo; on focus loss the text is replaced by updatePrice's result, so text that
	 * cannot be parsed becomes empty.
	 */
	FocusAdapter strategiesLegPriceListener = new FocusAdapter() {
		public void focusLost(FocusEvent e) {
			JTextField textField = (JTextField) e.getSource();
			textField.setText(updatePrice(textField.getText()));
		}
	};
	
	/**
	 * Callback given to TradableDlg: the action command names a contract date, resolved through
	 * swContractDate; a match becomes the selection, and the dialog is closed whether or not one
	 * was found.
	 */
	ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			Tradable tmpTradable = swContractDate.getContractDateForSelection(e
					.getActionCommand());
			if (tmpTradable != null) {
				swContractDate.setSelectedTradable(tmpTradable);
			}
			if (tradableDlg != null) {
				tradableDlg.setVisible(false);
				tradableDlg.dispose();
			}
		}
	};
	
	/**
	 * Drops the tradableDlg reference when the picker closes; both handlers share the same null
	 * check, so whichever runs first disposes and detaches and the other does nothing.
	 */
	WindowAdapter windowListener = new WindowAdapter() {

		public void windowClosing(WindowEvent e) {
			if (tradableDlg != null) {
				tradableDlg.dispose();
				tradableDlg.removeWindowListener(this);
				tradableDlg = null;
			}
		}

		public void windowStateChanged(WindowEvent e) {
			super.windowStateChanged(e);
		}

		public void windowClosed(java.awt.event.WindowEvent we) {
			if (tradableDlg != null) {
				tradableDlg.dispose();
				tradableDlg.removeWindowListener(this);
				tradableDlg = null;
			}
		}
	};
	
	/**
	 * Central dispatcher for property events from the model, the exchange, contract date and order
	 * type widgets and the multiple-accounts panel, chosen by property name. Each branch re-syncs
	 * the widgets and margins that depend on the change; every event except CHECK_ENABLED, and
	 * except the early return in the orderType branch, ends by asking the parent ticket to resize.
	 */
	private PropertyChangeListener ticketModelListener = new PropertyChangeListener() {

		public void propertyChange(java.beans.PropertyChangeEvent propertyChangeEvent) {
			String name = propertyChangeEvent.getPropertyName();
			Object source = propertyChangeEvent.getSource();
			// Exchange picked: menu items follow the new exchange, the parent ticket type is
			// reset, LME parts are shown or hidden, and setBuyOrSell is re-run with the current
			// side for the new ticket type.
			if (name.equals("EXCHANGE_SELECTION_CHANGE")) {
				Exchange exchange = swExchange.getExchange(); 
				enableMenuItems(exchange != null, exchange);
				if (exchange != null) {
					Exchange.ExchangeBehaviour exType = exchange.getExchangeBehaviour();
					setParentTicketType(exchange);
					setLMEComponentsVisible(exType == Exchange.ExchangeBehaviour.LME);
					parentTicket.setBuyOrSell(parentTicket.buySell);//update the background colours
				}			
				//carry				
				if (isLME()) {
					setCarry(TicketUtil.isLMECarry(tradable), false);
				} else if(promptSelector != null) {
					promptSelector.hide();
				}
				showMarginValues(order);
								
			} else if (name.equals("selectedTradable")) {
				// With no tradable in the model, the exchange is taken from the commodity widget,
				// so clearing the contract keeps the chosen commodity and its exchange.
				Tradable selectedTradable = panelModel.getSelectedTradable();
				Exchange selectedExchange = null;
				Commodity selectedCommodity = null;
							
				if (selectedTradable != null) {
					selectedExchange = selectedTradable.getExchange();
					selectedCommodity = selectedTradable.getCommodity();
				}
							
				if (selectedTradable == null) {
				    selectedCommodity = swCommodity.getCommodity();
				    selectedExchange = selectedCommodity == null ? null : selectedCommodity.getExchange();
			    }
				
				// Each widget is set only when it differs, so an unchanged value is not pushed
				// back into it.
				if (swExchange.getExchange() != selectedExchange) {
					swExchange.setExchange(selectedExchange);
				}
				if (swCommodity.getCommodity() != selectedCommodity) {
					swCommodity.setCommodity(selectedCommodity);
				}
				if (swContractDate.getSelectedTradable() != selectedTradable) {
					swContractDate.setSelectedTradable(selectedTradable);
				}

				// True when no tradable was held before; tradableChanged then skips resetting the
				// default order type and trigger time.
				boolean newTicket = (tradable == null);

				if (tradable != selectedTradable) {
					
					// Position listeners are keyed on the current tradable, so they are removed
					// before the field is replaced and added after it; the price listener is moved
					// the same way.
					removePositionListener();

					if (tradable != null) {
						tradable.removePriceListener(JTTradePanel.this);
					}

					tradable = selectedTradable;
					addPositionListener();

					if (tradable != null) {
						setParentTicketType(tradable.getExchange());
					}

					tradableChanged(newTicket);

					// On NORMAL tickets the plain panel pushes its tradable into the cross and
					// block panels, whose own selectors are disabled in initialiseComponents.
					if ((parentTicket.tradePnlCross != null) && !oco && !cross
							&& (parentTicket.ticketType == Exchange.ExchangeBehaviour.NORMAL)) {
						parentTicket.tradePnlCross.setTradable(tradable);
					}

					if ((parentTicket.tradePnlBlock != null) && !oco
							&& !cross && !block
							&& (parentTicket.ticketType == Exchange.ExchangeBehaviour.NORMAL)) {
						parentTicket.tradePnlBlock.setTradable(tradable);
					}

					if(promptSelector != null) {
						promptSelector.setTradable(tradable);
					}				
				}
				showMarginValues(order);
			} 
			// Whenever the OrderType changed in the dropdown list
			else if (name.equals("orderType")) {
				// An event from the model updates the widget; one from the widget updates the
				// model, but returns early when both already agree, which also skips the resize at
				// the end.
				if (source == panelModel) {
					swOrderType.setOrderType(panelModel.getOrderType());
				} else {
					if (panelModel.getOrderType() == swOrderType.getOrderType())
						return;

					panelModel.setOrderType(swOrderType.getOrderType());
				}
				// With a type selected, price and date enablement is recomputed through setAmend;
				// with none, the price fields are re-enabled on panels other than cross and block.
				if (swOrderType.getOrderType() != null) {
					showRFQPanel(swExchange.getExchange(), swOrderType
							.getOrderType());
					enablePrices();
					enableDates();
					// Only the panel whose selector createOrderTypeComponent named OCO updates
					// split-volume state here.
					if ("OCO".equals(swOrderType.getName())) {

						enableOCOType();
					}
				} else {
					if (!cross && !block) {
						tbPrice.setEnabled(true);
						if (tbPrice2 != null) {
							tbPrice2.setEnabled(true);
						}
					}
				}
				// The plain panel's order type is copied into the cross and block panels on NORMAL
				// tickets, the same mirroring done for tradable and price.
				if ((parentTicket.tradePnlCross != null) && !oco && !cross
						&& !block
						&& (parentTicket.ticketType == Exchange.ExchangeBehaviour.NORMAL)) {
					parentTicket.tradePnlCross.swOrderType
							.setOrderType(swOrderType.getOrderType());
				}

				if ((parentTicket.tradePnlBlock != null) && !oco && !cross
						&& !block
						&& (parentTicket.ticketType == Exchange.ExchangeBehaviour.NORMAL)) {
					parentTicket.tradePnlBlock.swOrderType
							.setOrderType(swOrderType.getOrderType());
				}

				parentTicket.enableBuySell();

				showMarginValues(order);

				// IFX orders can only be traded in certain cases, so update
				// the buy/sell
				// buttons and the Buy/Sell button caption
				if (parentTicket.ticketType == Exchange.ExchangeBehaviour.IFX) {
					// Re-applying the stored fast-market flag re-checks the Buy/Sell buttons
					// against the newly selected order type.
					setFastMarket(fastMarket);
				}
				// The order type decides whether the clip area is shown and which clip values go
				// to the model.
				showIceberg(swOrderType);
			} 
			// Whenever the lot changed
			else if (name.equals("lots")) {

				// The spinner is written back only when it disagrees with the model, so a change
				// started by the spinner is not echoed.
				int lots = Integer.parseInt(sbLots.getValue().toString());
				if (lots != panelModel.getLots()) {
					sbLots.setValue(propertyChangeEvent.getNewValue());
				}
				enableOCOType();
				showMarginValues(order);

				showIceberg(sbLots);
			} 
			// Whenever the Selected account has changed
			else if (name.equals("selectedAccount")) {
				// Position listeners are per account, so they are re-registered; the route list is
				// refreshed and its label follows the route widget's visibility.
				removePositionListener();
				addPositionListener();

				swOrderRoute.updateModel();
				lbOrderRoute.setVisible(swOrderRoute.isVisible());
				showMarginValues(order);
				
				parentTicket.enableBuySell();
				
			} 
			else if (name.equals("price0") || name.equals("price1")) {
				// Margins are recalculated with the new price, and on NORMAL tickets the price
				// text is mirrored into the cross and block panels.
				showMarginValues(order);//update margins on price change
				
				
				if ((parentTicket.tradePnlCross != null) && !oco && !cross
						&& !block
						&& (parentTicket.ticketType == Exchange.ExchangeBehaviour.NORMAL)) {
					parentTicket.tradePnlCross.tbPrice.setText(tbPrice
							.getText());
				}

				if ((parentTicket.tradePnlBlock != null) && !oco && !cross
						&& !block
						&& (parentTicket.ticketType == Exchange.ExchangeBehaviour.NORMAL)) {
					parentTicket.tradePnlBlock.tbPrice.setText(tbPrice
							.getText());
				}

				parentTicket.enableBuySell();
			} else if (name.equals("inactive")) {
				if (parentTicket.cbInactive.isSelected() != ((TradeTicketModel) panelModel)
						.getInactive()) {
					parentTicket.cbInactive
							.setSelected(((TradeTicketModel) panelModel)
									.getInactive());
				}
			}
			else if (name.equals("syomsTriggerTime")) {			
              // Need to re enable Buy and Sell, as we have filed in the syoms trigger time fields.
				parentTicket.enableBuySell();
			} else if (name.equals("ticketMode")) {
				// BUY and SELL modes set the parent ticket's side; other modes leave the side as
				// it is.
				if (propertyChangeEvent.getNewValue() == OrderHandler.TicketMode.BUY) {
					parentTicket.setBuyOrSell(BuySell.BUY);
				} else if (propertyChangeEvent.getNewValue() == OrderHandler.TicketMode.SELL) {
					parentTicket.setBuyOrSell(BuySell.SELL);
				}
			}
			
			if (!"CHECK_ENABLED".equals(name)) {
				parentTicket.fireActionEvent(TradeTicketActions.RESIZE
						.toString());
			}
			
		}
	};

	/**
	 * Reacts to the shared StaticTicketModel switching multiple-accounts mode: swaps the single
	 * and multiple account widgets, then the parent rebuilds its tab order and resizes.
	 */
	private PropertyChangeListener multiAccountListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			String propName = evt.getPropertyName();
			if (propName.equalsIgnoreCase("multipleAccounts")) {
				showAccountAndMarginComponents(multiAccountAmend());

				parentTicket.addTabbableComponents();
				parentTicket.fireActionEvent(TradeTicketActions.RESIZE
						.toString());

			}
		}
	};
	
	/**
	 * Creates a <code>JTTradePanel</code> populating it from a model.
	 * @param parent
	 *            the parent ticket.
	 * @param isOCO
	 *            whether this panel is used for OCO orders.
	 * @param isCross
	 *            whether this panel is used for cross trades.
	 * @param isBlock
	 *            whether this panel is used for block trades.
	 * @param ticketModel
	 */
	public JTTradePanel(final JTTradeTicket parent, final boolean isOCO,
			final boolean isCross, final boolean isBlock,
			final OrderHandler ticketModel) {
		// Every field that initialiseComponents reads, including the oco, cross and block flags
		// and the parent ticket, is set before it runs.
		panelModel = ticketModel;
		parentTicket = parent;
		oco = isOCO;
		cross = isCross;
		block = isBlock;

		setLayout(new BorderLayout(10, 5));
		initialiseComponents();
	}
	
	/**
	 * Builds the panel in a fixed order: model-bound fields, the left column top to bottom,
	 * open/close and basis areas, the right column of clips, lots and prices (plain panels only),
	 * the ICS and RFQ areas, sizing, then listener registration and the default account. Later
	 * steps use widgets built earlier, such as swExchange's height, tbPrice's width and
	 * swOrderType, so reordering steps can leave fields null when they are read.
	 */
	private void initialiseComponents() {
		// Must run first: it creates the price fields and the priority and trigger spinners that
		// the alignment and layout steps below use.
		createComponentsFromModel(panelModel);
		setLeftAlignmentForSpinners();

		// Create main left panel
		panelLeft.add(lbExchange);

		// create Exchange and Commodity components
		Tradable selectedTradable = panelModel.getSelectedTradable();
		// Creates swExchange and swCommodity; the exchange returned, taken from the model's
		// tradable, seeds the order type selector.
		Exchange exchange = createExchangeAndCommodityComponents(selectedTradable);

		// LME specific
		// =============
		createLMEComponents(selectedTradable);

		panelLeft.add(lbTradable);
		swContractDate = new ContractDateSelectionWidget(panelModel,
				swCommodity.getCommodity(), selectedTradable,
				JTTradeTicket.CONTRACTDATE_SELECTION);
		
		JPanel cPanel = new JPanel(new FlowAlignLayout(0, 0));
		cPanel.add(swContractDate);
		
		JPanel tmpPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		tmpPanel.add(carryCreateButton);
		cPanel.add(tmpPanel);

		panelLeft.add(cPanel);

		// Commodity changes refill the contract date list.
		swCommodity.addPropertyChangeListener(
				"COMMODITYCHANGED", swContractDate);

		panelLeft.add(lbOrderType);
		// Group the order type selection with the ticket button
		ipOrderType = new JPanel(new FlowAlignLayout(0, 0));

		createOrderTypeComponent(exchange);

		pbTicket = createTicketPopupMenu();
		pbTicket.setMargin(new Insets(0, 1, 0, 1));
		pbTicket.setBackground(SystemColor.control);
		pbTicket.setForeground(SystemColor.controlText);

		// Lots, the ticket button and its popup exist only on plain panels; FX tickets label the
		// spinner as an amount and get no ticket button.
		if (!oco && !cross && !block) {
			JPanel ipLots = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			ipLots.add(sbLots);
			addSpinnerKeyListener(sbLots);
			addSpinnerFocusListener(sbLots);
			
			if (isFX()) {
				panelLeft.add(lbAmount);
			} else {
				setTicketButton();

				//add the ticket button to a panel
				JPanel ipTicketButton=new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
				ipTicketButton.add(pbTicket);
				ipOrderType.add(ipTicketButton);
				pbTicket.addActionListener(this);
				panelLeft.add(lbLots);
			}
			
			sbLots.addChangeListener(this);
			sbLots.setForeground(SystemColor.textText);
			panelLeft.add(ipLots);
		}

		panelLeft.add(lbPrice);
		
		//Contango/Backwardation Price Buttons
		JPanel ipPriceTypeButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		ipPriceTypeButtons.add(toggleContango);
		ipPriceTypeButtons.add(toggleBackwardation);
		
		JPanel ipPricePanel = new JPanel(new FlowAlignLayout(0, 0));
		ipPricePanel.add(tbPrice);
		ipPricePanel.add(ipPriceTypeButtons);
		panelLeft.add(ipPricePanel);
		
		tbPrice.addActionListener(this);
		plBidValue.setVerticalAlignment(SwingConstants.CENTER);
		plOfferValue.setVerticalAlignment(SwingConstants.CENTER);
		plLastValue.setVerticalAlignment(SwingConstants.CENTER);
		setPriceLabelsPrefSize();

		// Except on cross and block panels, the bid, offer and last labels pass clicks to the
		// parent's mouse listener.
		if (!cross && !block) {
			plBidValue.addMouseListener(parentTicket.mouseListener);
			plOfferValue.addMouseListener(parentTicket.mouseListener);
			plLastValue.addMouseListener(parentTicket.mouseListener);
		}

		// OCO panels get the second price field and, through the else branch below, a
		// bid/offer/last summary; plain panels get the second price field and the good-till date;
		// cross and block panels get only the summary.
		if (oco) {
			addLimitPriceField();
			
		}		
		if (!oco && !cross && !block) {			
			addLimitPriceField();
			// Good Till
			panelLeft.add(lbGoodTill);
			try {
				swGoodTill = new DateSelectionWidget(JTTradeTicket.GTD_SELECTION,
						new Date());
				// Two-way binding: picker edits go to the model, and the model's PARAM_CHANGE
				// events push its good-till date back into the picker.
				swGoodTill
						.addPropertyChangeListener(new PropertyChangeListener() {
							public void propertyChange(PropertyChangeEvent evt) {
								panelModel.setGoodTillDate(swGoodTill.getDate());
							}
						});

				panelModel.addPropertyChangeListener(
						"PARAM_CHANGE",
						new PropertyChangeListener() {
							public void propertyChange(PropertyChangeEvent evt) {
								swGoodTill.setDate(panelModel
										.getGoodTillDate());
							}
						});

				// Disabled until an order type that needs a date is selected
				swGoodTill.setEnabled(false);
				swGoodTill.setForeground(SystemColor.textText);
				swGoodTill.setEnabled(false);
				
				panelLeft.add(swGoodTill);
			} catch (Exception e) {
				panelLeft.add(new JPanel());
				logger.error(e);
			}
		} else {
			// Add price summary
			// Bid
			panelLeft.add(lbBid);
			panelLeft.add(plBidValue);
			// Offer
			panelLeft.add(lbOffer);
			panelLeft.add(plOfferValue);
			// Last
			panelLeft.add(lbLast);
			panelLeft.add(plLastValue);
		}
		tbPrice2.addActionListener(this);

		swAccount = new AccountSelectionWidget(
				JTTradeTicket.ACCOUNT_SELECTION, panelModel);

		// Multiple-accounts rows are sized to the price field's width and the exchange selector's
		// height, the same sizes setComponentsSize gives the single-account fields.
		int swHeight = (int) swExchange.getPreferredSize().getHeight();
		int width = (int) tbPrice.getPreferredSize().getWidth();
		// Multiple accounts
		multipleAccountsPanel = new MultipleAccountsPanel(panelModel,
				new Dimension(width, swHeight));
		// The accounts panel's property events also go through ticketModelListener.
		multipleAccountsPanel.addPropertyChangeListener(ticketModelListener);				
		multipleAccountsPanel.addTo(panelLeft);
		
		panelLeft.add(lbAccount);
		panelLeft.add(swAccount);

		panelLeft.add(lbOrderRoute);
		swOrderRoute = new OrderRouteSelectionWidget(
				JTTradeTicket.ORDER_ROUTE_SELECTION, panelModel);
		swOrderRoute.setEnabled(true);
		panelLeft.add(swOrderRoute);

		// The bid and offer user fields are added hidden; this panel never shows them.
		lbBidUser.setVisible(false);
		tbBidUser.setVisible(false);
		lbOfferUser.setVisible(false);
		tbOfferUser.setVisible(false);

		panelLeft.add(lbBidUser);
		panelLeft.add(tbBidUser);

		panelLeft.add(lbOfferUser);
		panelLeft.add(tbOfferUser);

		tbReference = new ReferenceField(panelModel);
		tbReference.setColumns(10);
		panelLeft.add(lbReference);
		panelLeft.add(tbReference);

		tbReference2 = new ReferenceField(panelModel,
				OrderHandler.Reference.BIG_REFERENCE);
		tbReference2.setColumns(10);
		panelLeft.add(lbReference2);
		panelLeft.add(tbReference2);
		
		addReferenceKeyListerner();

		panelLeft.add(lbTriggerTime);
		JPanel triggerDateAndTime = new JPanel();
		triggerDateAndTime.setLayout(new BoxLayout(triggerDateAndTime,
				BoxLayout.X_AXIS));
		triggerDateAndTime.add(sbTriggerDate);
		triggerDateAndTime.add(sbTriggerTime);
		panelLeft.add(triggerDateAndTime);

		panelLeft.add(lbPriority);
		panelLeft.add(sbPriority);

		panelLeft.add(lbMarginRequirement);
		panelLeft.add(lbMarginRequirementValue);

		panelLeft.add(lbMargin);
		panelLeft.add(lbMarginValue);

		// Chooses single or multiple account widgets from the shared mode before the panel is
		// shown.
		showAccountAndMarginComponents(multiAccountAmend());

		panelLeft.add(new JPanel());
		
		Exchange.ExchangeBehaviour ticketType = parentTicket.getTicketType(exchange);
		// Uses the ticket type from the initial exchange; only NORMAL tickets get the open/close
		// area.
		addOpenClose(ticketType);

		// -----------------------
		// Speculative/Hedge choice
		// -----------------------
		swSpecHedge = new SpeculativeHedgeSelectionWidget(panelModel,
				panelModel.getSpeculativeHedgeType().toString(),
				TicketUtil.SPEC_HEDGE_TITLE);
		// Widget changes reach the model through the two-argument setter with false; the model's
		// CLEAR_SPECULATIVE_HEDGE event re-applies its new value through the one-argument setter.
		swSpecHedge.addPropertyChangeListener(
				"SPECULATIVE_HEDGE_CHANGE",
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						panelModel.setSpeculativeHedgeType(
								(SpeculativeHedgeType) evt.getNewValue(), false);
					}
				});
		panelModel.addPropertyChangeListener(
				"CLEAR_SPECULATIVE_HEDGE",
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						panelModel
								.setSpeculativeHedgeType((SpeculativeHedgeType) evt
										.getNewValue());
					}
				});
		// add the completed open close panel to the view.
		ipOpenClose.add(swSpecHedge, BorderLayout.SOUTH);
		swSpecHedge.setVisible(false);

		// Add ISIN Code, Cash Price, Methodology, Reference No
		if (!oco && !cross && !block) {
			pnlBasis.setLayout(new LabelLayout());
			pnlBasis.add(lbISINCode);
			pnlBasis.add(tbISINCode);
			pnlBasis.add(lbCashPrice);
			pnlBasis.add(tbCashPrice);
			pnlBasis.add(lbMethodology);
			pnlBasis.add(tbMethodology);
			pnlBasis.add(lbReferenceNo);
			pnlBasis.add(tbReferenceNo);
			addKeyListenerToBasisFields();
		}

		// -----------------------
		// Now put the prices
		// -----------------------
		if (!oco && !cross && !block) {
			// The right column holds the clip area, the lots buttons and the price summary, and is
			// built only for plain panels.
			ipRight = new JPanel(new BorderLayout());
			createIcebergPanel();

			ipMiddle = new JPanel(new FlowAlignLayout());
			// Lot buttons come from the contract settings for the tradable; the listener below
			// refreshes them when the tradable or ticket mode changes, or when selected orders
			// change in AMEND mode.
			lotsPanel = new AmendableLotsPanel(GUISettings
					.getContractSettings().getLotsButtons(selectedTradable));
	
			panelModel.addPropertyChangeListener(
					new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent evt) {
							if (evt.getPropertyName().equals("selectedTradable")
									|| evt.getPropertyName().equals("ticketMode")
									|| (evt.getPropertyName().equals("selectedOrders")
												&& panelModel.getTicketMode() == OrderHandler.TicketMode.AMEND)) {
								updateLotsPanel();
								invalidate();
							}
						}
					});
			
			LotsPanel.OrderHandlerLotsPropertyListener lotsPanelPropertyChangeListener = new LotsPanel.OrderHandlerLotsPropertyListener(panelModel);
			lotsPanel.addPropertyChangeListener(lotsPanelPropertyChangeListener);
			
			ipMiddle.add(lotsPanel);
			
			ipRight.add(ipMiddle, BorderLayout.NORTH);
			LabelLayout llPrices = new LabelLayout();
			llPrices.setHorizontalAlignment(1);
			ipPrices = new JPanel(llPrices);
			ipPrices.add(lbBid);
			ipPrices.add(plBidValue);
			ipPrices.add(lbOffer);
			ipPrices.add(plOfferValue);
			// FX tickets show market status and a countdown in the price summary and start with
			// Open selected; this counter is local, unlike the field used by updateCrossRFQ.
			if (isFX()) {
				ipPrices.add(lbStatus);
				ipPrices.add(lbStatusText);
				ipPrices.add(lbTime);
				CounterLabel counter = new CounterLabel();
				counter.setDisplayNegativeTime(false);
				ipPrices.add(counter);
				ibOpen.setSelected(true);
				ipRight.add(ipPrices, BorderLayout.SOUTH);
			} else if (ticketType == Exchange.ExchangeBehaviour.NORMAL) {
				ipPrices.add(lbLast);
				ipPrices.add(plLastValue);
				ipPrices.add(lbRFQVolume);
				ipPrices.add(lbRFQVolumeValue);
				ipPrices.add(lbRFQTimer);
				counter = new CounterLabel();
				ipPrices.add(counter);
				lbRFQVolume.setVisible(false);
				lbRFQVolumeValue.setVisible(false);
				lbRFQTimer.setVisible(false);
				counter.setVisible(false);
			} else if (ticketType == Exchange.ExchangeBehaviour.LME) {
				ipPrices.add(lbLast);
				ipPrices.add(plLastValue);
			}
			ipRight.add(ipPrices, BorderLayout.SOUTH);
			// Add the right panel
			add(ipRight, BorderLayout.EAST);
		}
		// Cross and block panels follow the normal panel, so their selectors, main price, trigger
		// fields and priority are locked.
		if (cross || block) {
			swExchange.setEnabled(false);
			swCommodity.setEnabled(false);
			swContractDate.setEnabled(false);
			swOrderType.setEnabled(false);
			tbPrice.setEnabled(false);

			sbTriggerDate.setEnabled(false);
			sbTriggerTime.setEnabled(false);
			sbPriority.setEnabled(false);
		}

		// Disable fields related to syoms, priority
		if (oco) {
			sbTriggerDate.setEnabled(false);
			sbTriggerTime.setEnabled(false);
			sbPriority.setEnabled(false);
		}

		// -----------------------
		// ICS Implied components
		// -----------------------
		ipICS = new JPanel(new BorderLayout());
		// ICS leg grid: row 0 holds headings, rows 1 and 2 the front and back legs; columns run
		// label, price field, lock checkbox, index-77 price, bid and offer.
		JPanel ipLegPrices = new JPanel(new GridBagLayout());

		lbFrontLegPrice = new JLabel("    "
				+ bundle.getString("FrontLegPrice") + ":");
		lbBackLegPrice = new JLabel(bundle.getString("BackLegPrice") + ":");
		lbLocked = new JLabel(bundle.getString("Locked"));
		lbYDSP = new JLabel(bundle.getString("YDSP"));
		lbLegBid = new JLabel(bundle.getString("Bid"));
		lbLegOffer = new JLabel(bundle.getString("Offer"));
		lbFrontLegYDSP = new PriceLabel();
		lbBackLegYDSP = new PriceLabel();
		plFrontLegBidValue = new PriceLabel();
		plFrontLegOfferValue = new PriceLabel();
		plBackLegBidValue = new PriceLabel();
		plBackLegOfferValue = new PriceLabel();

		plFrontLegBidValue.addMouseListener(parentTicket.mouseListener);
		plFrontLegOfferValue.addMouseListener(parentTicket.mouseListener);
		plBackLegBidValue.addMouseListener(parentTicket.mouseListener);
		plBackLegOfferValue.addMouseListener(parentTicket.mouseListener);

		tbFrontLegPrice.addActionListener(this);
		tbFrontLegPrice.addMouseListener(parentTicket.mouseListener);
		tbBackLegPrice.addActionListener(this);
		tbBackLegPrice.addMouseListener(parentTicket.mouseListener);
		ibFrontLegPrice = new JCheckBox("");
		ibBackLegPrice = new JCheckBox("");
		ibFrontLegPrice.addActionListener(this);
		ibBackLegPrice.addActionListener(this);

		// Typing in either leg price re-checks whether Buy/Sell can be pressed.
		KeyAdapter keyListener = new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				parentTicket.enableBuySell();
			}
		};
		tbFrontLegPrice.addKeyListener(keyListener);
		tbBackLegPrice.addKeyListener(keyListener);
		
		addAndShowICSComponents(ipLegPrices);

		// ------------------
		// Create RFQ panel
		// ------------------
		ipRFQ = new JPanel(new BorderLayout());
		// RFQ area: row 0 holds the indicative bid and offer headings, row 1 the label, the RFQ
		// button and the indicative prices.
		JPanel ipRFQPanel = new JPanel(new GridBagLayout());
		ipRFQ.add(ipRFQPanel, BorderLayout.CENTER);

		lbBuyAndSellRFQ = new JLabel(bundle.getString("BuySellRFQ") + ":");
		lbIndBidPriceHeading = new JLabel(bundle
				.getString("IndicativeBidPriceHeading"));
		lbIndOfferPriceHeading = new JLabel(bundle
				.getString("IndicativeOfferPriceHeading"));

		ibBuyAndSellRFQ = new JButton("RFQ");
		ibBuyAndSellRFQ.setBackground(SystemColor.control);
		ibBuyAndSellRFQ.setPreferredSize(new Dimension(100, 20));
		ibBuyAndSellRFQ.addActionListener(this);

		plIndBidPrice = new PriceLabel();
		plIndOfferPrice = new PriceLabel();

		plIndBidPrice.setVerticalAlignment(SwingConstants.CENTER);
		plIndOfferPrice.setVerticalAlignment(SwingConstants.CENTER);

		ipRFQPanel.add(ibBuyAndSellRFQ, new GridBagConstraints(1, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(4, 5, 8, 5), 0, 0));
		ipRFQPanel.add(lbBuyAndSellRFQ, new GridBagConstraints(0, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		ipRFQPanel.add(plIndBidPrice, new GridBagConstraints(2, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 15), 0, 0));
		ipRFQPanel.add(plIndOfferPrice, new GridBagConstraints(3, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 8, 0, 0), 0, 0));
		ipRFQPanel.add(lbIndBidPriceHeading, new GridBagConstraints(2, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		ipRFQPanel.add(lbIndOfferPriceHeading, new GridBagConstraints(3, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));

		// Needs swSpecHedge, swOrderRoute and swAccount to exist already; swGoodTill may be null
		// and is checked there.
		setComponentsSize();

		// Listeners are registered only once every widget exists, because the dispatcher touches
		// most of them.
		swContractDate.addPropertyChangeListener(ticketModelListener);
		swOrderType.addPropertyChangeListener(ticketModelListener);
		panelModel.addPropertyChangeListener(ticketModelListener);
		// A ticket opened on a selection takes the model's tradable as a change (prices, listeners, buy/sell).
		SwingUtilities.invokeLater(() -> ticketModelListener.propertyChange(new java.beans.PropertyChangeEvent(panelModel, "selectedTradable", null, panelModel.getSelectedTradable())));

		// With no account in the model, the account group's default for the parent's container is
		// used, falling back to the reference data default, and it is applied to both the single
		// selector and the first multiple-accounts row.
		TraderAccount traderAccount = panelModel.getSelectedAccount();
		if (traderAccount == null) {
			TraderAccountGroupContext groupContext = SessionContext
			.getSessionContext().getTraderAccountGroupContext(
					parentTicket.getParent());
			if (groupContext.getSelectedDefaultTraderAccount() != null) {
				traderAccount = groupContext.getSelectedDefaultTraderAccount();
			} else {
				traderAccount = SessionContext.getSessionContext().getSession()
				.getRefDataManager()
				.getDefaultTraderAccount();
			}
	
			swAccount.setAccount(traderAccount);
			multipleAccountsPanel.setAccount(0, traderAccount);
		}

		// Menu items start enabled or disabled according to the initial tradable's exchange.
		enableWholeSaleOrderTypes();

		// Add the left panel to the dialog
		add(panelLeft, BorderLayout.WEST);
		
		staticTicketModel.addPropertyChangeListener("multipleAccounts",  multiAccountListener);
		
		// LME tickets start with carry toggles hidden and the carry button shown unless in AMEND
		// mode.
		if (isLME()) {

			setLMEComponentsVisible(true);
			setCarry(false, false);
		} else {
			setLMEComponentsVisible(false);
		}
	}
	
	/**
	 * Reloads the lot buttons for the model's current tradable and, when the model has a volume
	 * parameter, enables them only if it can be altered; the cast requires a TradeTicketModel.
	 */
	private void updateLotsPanel() {
		lotsPanel.setButtons(GUISettings.getContractSettings().getLotsButtons(panelModel.getSelectedTradable()));
		if (((TradeTicketModel)panelModel).getVolumeParameter() != null) {
			lotsPanel.setEnabled(((TradeTicketModel)panelModel).getVolumeParameter().canBeAltered());
		}
	}	
	
	/**
	 * Listeners reach the prompt popup only when CarryAction next builds one; a popup already open
	 * does not receive them.
	 */
	public void addPromptChangeListener(PropertyChangeListener listener) {
		promptChangeListeners.add(listener);
	}

	public void removePromptChangeListener(PropertyChangeListener listener) {
		promptChangeListeners.remove(listener);
	}

	static {
		// Looks the carry image up through another class's class loader; a missing resource leaves
		// carryIcon null.
		URL url = SelectorTreeCellRenderer.class.getClassLoader()
				.getResource("com/peltalor/generalgui/images/carry.gif");
		if (url != null) {
			carryIcon = new ImageIcon(url);
		}
	}
	
	/**
	 * Reference text is among the inputs the parent's Buy/Sell check reads, so each key release in
	 * either reference field triggers enableBuySell.
	 */
	private void addReferenceKeyListerner() {
		KeyAdapter keyAdapter = new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				parentTicket.enableBuySell();
			}
		};
		tbReference.addKeyListener(keyAdapter);
		tbReference2.addKeyListener(keyAdapter);
	}

	/**
	 * Shows either the single account and margin components or the multiple
	 * accounts panel.
	 */
	private void showAccountAndMarginComponents(boolean isMultipleAccounts) {
		lbAccount.setVisible(!isMultipleAccounts);
		swAccount.setVisible(!isMultipleAccounts);
		lbMarginRequirement.setVisible(!isMultipleAccounts);
		lbMarginRequirementValue.setVisible(!isMultipleAccounts);
		lbMargin.setVisible(!isMultipleAccounts);
		lbMarginValue.setVisible(!isMultipleAccounts);
		multipleAccountsPanel.setVisible(isMultipleAccounts);
		// Returning to single-account mode resets the multiple-accounts rows to their defaults.
		if (!isMultipleAccounts) {
			multipleAccountsPanel.setDefaultAccounts();
		}
	}

	/**
	 * Carry button action: hides any open popup, builds a new one for the selected tradable's
	 * commodity with the selection listener and all registered prompt listeners, then shows it
	 * above the button on the current tradable.
	 */
	private class CarryAction extends AbstractAction {
		
		public void actionPerformed(ActionEvent e) {
			if(promptSelector != null && promptSelector.isShowing()) {
				promptSelector.hide();
			}		
			Tradable selectedTradable = panelModel.getSelectedTradable();
			Commodity commodity =  selectedTradable == null ?  null : selectedTradable.getCommodity();
			// A new popup is built only when a commodity is known; otherwise the previous popup,
			// if any, is shown again.
			if (commodity != null) {
				promptSelector = new PromptSelectorPopup(carryCreateButton.getParent(), commodity);
				promptSelector.addPropertyChangeListener("selectedTradable", new TradableSelectionListener());
				for(PropertyChangeListener listener : promptChangeListeners) {
					promptSelector.addPropertyChangeListener(listener);
				}				
			}		
			if (promptSelector != null) {
				promptSelector.show(PromptSelectorPopup.Position.ABOVE);
				promptSelector.setTradable(selectedTradable);
			}
		}		
	}

	/**
	 * Applies a tradable chosen in the carry prompt popup to this panel.
	 */
	private class TradableSelectionListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			Tradable tradable = (Tradable)evt.getNewValue();

			// Only LME carry tradables are taken; tradableChanged(true) keeps the current order
			// type and trigger time.
			if (TicketUtil.isLMECarry(tradable) && tradable != null) {
				Commodity commodity = tradable == null ? null : tradable.getCommodity();

				setCommodity(commodity);
				JTTradePanel.this.tradable = tradable;
				swContractDate.setCommodity(commodity, true);
				swContractDate.setSelectedTradable(tradable);
				tradableChanged(true);
			}		
		}
	}

	/**
	 * Lays out the ICS leg grid inside ipICS, then leaves ipICS detached through showICS(false).
	 */
	private void addAndShowICSComponents(JPanel ipLegPrices) {
		ipICS.add(ipLegPrices, BorderLayout.WEST);
		ipLegPrices.add(lbFrontLegPrice, new GridBagConstraints(0, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		ipLegPrices.add(lbBackLegPrice, new GridBagConstraints(0, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		ipLegPrices.add(tbFrontLegPrice, new GridBagConstraints(1, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 2, 0, 5), 0, 0));
		ipLegPrices.add(tbBackLegPrice, new GridBagConstraints(1, 2, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 2, 0, 5), 0, 0));
		ipLegPrices.add(ibFrontLegPrice, new GridBagConstraints(2, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		ipLegPrices.add(ibBackLegPrice, new GridBagConstraints(2, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		ipLegPrices.add(lbLocked, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		ipLegPrices.add(lbFrontLegYDSP, new GridBagConstraints(3, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		ipLegPrices.add(lbYDSP, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 10, 0, 0), 0, 0));
		ipLegPrices.add(lbBackLegYDSP, new GridBagConstraints(3, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		ipLegPrices.add(plFrontLegBidValue, new GridBagConstraints(4, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		ipLegPrices.add(plBackLegBidValue, new GridBagConstraints(4, 2, 1, 1,
				0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		ipLegPrices.add(lbLegBid, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		ipLegPrices.add(lbLegOffer, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		ipLegPrices.add(plFrontLegOfferValue, new GridBagConstraints(5, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		ipLegPrices.add(plBackLegOfferValue, new GridBagConstraints(5, 2, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		showICS(false);
	}
	
	/**
	 * Every ticket type gets openCloseContentPanel, but only NORMAL tickets place it, the optional
	 * dropdown and swSpecHedge's container on screen.
	 */
	private void addOpenClose(Exchange.ExchangeBehaviour ticketType) {
		openCloseContentPanel = OpenCloseComponent.createSeperateStyleComponent(panelModel);

		if (ticketType == Exchange.ExchangeBehaviour.NORMAL) {
			ipOpenClose.setLayout(new BorderLayout());
			ipOpenClose.add(openCloseContentPanel, BorderLayout.WEST);
			
			// Open/Close dropdown for Connect 8
			boolean isConnect8 = TicketUtil.getBooleanDefault(ENABLE_CONNECT8, false);
			if (isConnect8) {
                cbOpenClose = new JComboBox();
                List<String> list = parentTicket.getConnect8OpenCloseModel();
                Vector<String> vect = new Vector<String>(list);
                cbOpenClose.setModel(new DefaultComboBoxModel(vect));
                // Starts on the default open value and disabled; tradableChanged enables it for
                // qualifying strategies.
                cbOpenClose.setSelectedItem(DEFAULT_OPEN_CLOSE);
                cbOpenClose.addActionListener(this);
                cbOpenClose.setEnabled(false);
                ipOpenClose.add(cbOpenClose, BorderLayout.EAST);					
				
			}
			// System property if set will not show open/close panel.
			boolean isRemoveClose = TicketUtil.getBooleanDefault(REMOVE_OPEN_CLOSE, false);
			if (!isRemoveClose) {
				panelLeft.add(ipOpenClose);
			}
		}
	}
	
	/**
	 * Builds the order type selector from the model's supported types for the exchange and adds
	 * it, grouped in ipOrderType, to the left column.
	 */
	private void createOrderTypeComponent(Exchange exchange) {
		swOrderType = new OrderTypeSelectionWidget(panelModel, exchange,
				panelModel.getOrderType(), TicketUtil.ORDER_TYPE_SELECTOR_TITLE,
				panelModel.getSupportedTicketTypes(), panelModel
						.getSupportedOrderTypes(exchange),
				AbstractWidget.TradeTicketType.JTRADER, oco);
		// An OCO panel with a tradable gets the synthetic order types, is named OCO so the
		// dispatcher can recognise it, adopts the model's tradable, and seeds model price 0 from
		// getPriceDetails.
		if (oco) {
			if (panelModel.getSelectedTradable() != null) {
				Exchange tmpExchange = panelModel.getSelectedTradable()
						.getExchange();

				setOCOOrderTypes(tmpExchange);
				swOrderType.setName("OCO");

				tradable = panelModel.getSelectedTradable();

				// Set the Price for OCO order type
				panelModel.setPrice(0, getPriceDetails());
			}
		}

		ipOrderType.add(swOrderType);
		panelLeft.add(ipOrderType);
	}
	
	/**
	 * Creates the LME carry button and the contango and backwardation toggles, all hidden, each
	 * reporting to actionPerformed, plus the prompt listener list.
	 */
	private void createLMEComponents(Tradable selectedTradable) {
		if(promptSelector != null) {
			promptSelector.hide();
		}
		
		carryCreateButton= new JButton(new CarryAction());
		carryCreateButton.setVisible(false);
		carryCreateButton.setIcon(carryIcon);
		carryCreateButton.setMargin(new Insets(1, 1, 1, 1));
		
		Font font = FontManager.getDefaultFont().deriveFont(Font.BOLD);
		
		toggleContango = new JToggleButton(bundle.getString("ContangoButton"));
		toggleContango.setVisible(false);
		toggleContango.setBackground(SystemColor.control);
		toggleContango.setFont(font);
		toggleContango.setMargin(new Insets(0, 15, 0, 15));		
		toggleContango.addActionListener(this);
		
		toggleBackwardation = new JToggleButton(bundle.getString("BackwardationButton"));
		toggleBackwardation.setVisible(false);
		toggleBackwardation.setBackground(SystemColor.control);
		toggleBackwardation.setFont(font);
		toggleBackwardation.setMargin(new Insets(0, 15, 0, 15));
		toggleBackwardation.addActionListener(this);
		
		promptChangeListeners = new ArrayList<PropertyChangeListener>();
		
		//carry
		if (selectedTradable != null) {
			carryCreateButton.setVisible(true);
		}
			
		if (selectedTradable != null) {
			carryCreateButton.setVisible(false);
		}
	}

	/**
	 * The toggles need both an LME ticket and a carry tradable; the carry button needs an LME
	 * ticket outside AMEND mode.
	 */
	private void setLMEComponentsVisible(boolean value) {
		toggleBackwardation.setVisible(TicketUtil.isLMECarry(tradable) && value);
		toggleContango.setVisible(TicketUtil.isLMECarry(tradable) && value);
		
		carryCreateButton.setVisible(value && panelModel.getTicketMode() != OrderHandler.TicketMode.AMEND);
	}
	
	/**
	 * Builds the exchange and commodity selectors seeded from the tradable, if any, adds them to
	 * the left column and returns the tradable's exchange, or null.
	 */
	private Exchange createExchangeAndCommodityComponents(Tradable selectedTradable) {
		Exchange exchange = selectedTradable != null ? selectedTradable
				.getExchange() : null;

		try {
			// FX and other tickets build the exchange selector through different constructors.
			if (isFX()) {
				swExchange = new ExchangeSelectionWidget(true,
						JTTradeTicket.EXCHANGE_SELECTION);
			} else {
				swExchange = new ExchangeSelectionWidget(
						JTTradeTicket.EXCHANGE_SELECTION, true);
			}
			swExchange.setExchange(exchange);
			panelLeft.add(swExchange);

		} catch (Exception e) {
			panelLeft.add(new JPanel());
			logger.error(e);
		}
		panelLeft.add(lbCommodity);
		swCommodity = new CommoditySelectionWidget(panelModel, exchange,
				JTTradeTicket.COMMODITY_SELECTION);
		if (selectedTradable != null) {
			swCommodity.setCommodity(selectedTradable.getCommodity());
		}
		// Exchange changes refill the commodity list and also reach the dispatcher.
		swExchange.addPropertyChangeListener(
				"EXCHANGE_SELECTION_CHANGE",
				swCommodity);
		swExchange.addPropertyChangeListener(
				"EXCHANGE_SELECTION_CHANGE",
				ticketModelListener);
		panelLeft.add(swCommodity);

		return exchange;
	}
	
	/**
	 * Makes sure the exchange has order types 6 and 7, selects type 6 in the model and limits the
	 * selector to ocoRightOrderTypes.
	 */
	private void setOCOOrderTypes(Exchange tmpExchange) {
		OrderType syntheticStop = createSyntheticStopOrderType(tmpExchange);
		createSyntheticStopLimitOrderType(tmpExchange);
		panelModel.setOrderType(syntheticStop);
		swOrderType.setSupportedOrderTypes(ocoRightOrderTypes);
	}
	
	/**
	 * Lookup-or-create: returns the exchange's order type with id 6, registering a new
	 * SyntheticStopOrderType on the exchange first when none is found.
	 */
	private OrderType createSyntheticStopOrderType(Exchange tmpExchange) {
		OrderType syntheticStop = tmpExchange
				.getOrderType(6);
		if (syntheticStop == null) {
			syntheticStop = new SyntheticStopOrderType(tmpExchange.getName());
			tmpExchange.addSyntheticOrderType(syntheticStop);
		}
		return syntheticStop;
	}

	/**
	 * Same lookup-or-create as above for order type id 7, using SyntheticStopLimitOrderType.
	 */
	private OrderType createSyntheticStopLimitOrderType(Exchange tmpExchange) {
		OrderType syntheticStopLimit = tmpExchange
				.getOrderType(7);
		if (syntheticStopLimit == null) {
			syntheticStopLimit = new SyntheticStopLimitOrderType(tmpExchange
					.getName());
			tmpExchange.addSyntheticOrderType(syntheticStopLimit);
		}
		return syntheticStopLimit;
	}
	
	/**
	 * Parses the text with the current tradable's price format, re-rounds it to the nearest price
	 * with the model tradable's format and renders it using the display fraction settings; empty
	 * or unparsable text gives an empty string. tradable must be set when the text is non-empty.
	 */
	private String updatePrice(String text) {
		String strPrice = "";
		if (text.length() > 0) {
			Price parsedPrice = tradable.getPriceFormat().getPriceFor(text);
			if (parsedPrice != null) {
				Price price = panelModel.getSelectedTradable()
						.getPriceFormat().getPriceFor(parsedPrice.getPrice(),
								RoundingPreferences.ROUND_NEAREST);
				strPrice = price.getStringValue(GUISettings.getDisplaySettings().getFractionalPricesRequired(), GUISettings.getDisplaySettings().getLCDFractionalPricesRequired());
			}

		}
		return strPrice;
	}
	
	private void addKeyListenerToBasisFields() {
		KeyAdapter keyListener = new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				performKeyEvent(e);
			}

			public void keyTyped(KeyEvent e) {
				performKeyEvent(e);
			}
		};

		tbISINCode.addKeyListener(keyListener);
		tbCashPrice.addKeyListener(keyListener);
		tbMethodology.addKeyListener(keyListener);
		tbReferenceNo.addKeyListener(keyListener);
	}

	/**
	 * Only at lengths 0 and 1 can a field move between blank and non-blank, which is all
	 * checkBasisFields tests, so longer text skips the Buy/Sell re-check.
	 */
	private void performKeyEvent(KeyEvent e) {
		JTextField textField = (JTextField) e.getSource();
		if (textField.getText().trim().length() < 2) {
			parentTicket.enableBuySell();
		}
	}
	
	/**
	 * Price fields bind to model price indices 0 and 1 and listen to the parent ticket's property
	 * events; both pass up and down arrow presses to the parent through adapter.
	 */
	private void createComponentsFromModel(OrderHandler ticketModel) {
		sbPriority = TicketUtil.createPrioritySpinner(ticketModel, 0);
		tbPrice = new PriceTextField(ticketModel, this, 0);
		tbPrice2 = new PriceTextField(ticketModel, this, 1);
		sbTriggerTime = TicketUtil.createTriggerTimeSpinner(ticketModel);
		sbTriggerDate = TicketUtil.createTriggerDateSpinner(ticketModel);

		parentTicket.addPropertyChangeListener(tbPrice);
		parentTicket.addPropertyChangeListener(tbPrice2);

		tbPrice.addKeyListener(adapter);
		tbPrice2.addKeyListener(adapter);
	}

	/**
	 * Declared below its first use, but as an instance field initializer it is assigned before the
	 * constructor body runs, so createComponentsFromModel sees it set.
	 */
	private KeyAdapter adapter = new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_UP
					|| e.getKeyCode() == KeyEvent.VK_DOWN) {
				parentTicket.doKeyReleased(e);
			}
		}
	};
	
	/**
	 * Registers to receive position updates for the current tradable and
	 * accounts.
	 */
	private void addPositionListener() {
		// Subscribes for the current tradable with the single account and for every
		// multiple-accounts row; removePositionListener must run before the tradable changes so
		// the old subscription can be found.
		MarginUtils.addPositionListener(tradable, this, swAccount.getAccount());
		multipleAccountsPanel.addPositionListener(this);
	}
	
	/**
	 * Enables or disables the price , clip and trigger time fields
	 */
	private void enablePrices() {
		// Reapplies the stored amend mask, which recomputes price enablement for the current order
		// type.
		setAmend(amend);
	}

	/**
	 * Enables or disables the good till and trigger date field
	 */
	private void enableDates() {
		// Same as enablePrices: setAmend also recomputes the date fields.
		setAmend(amend);
	}
	
	/**
	 * Controls whether the lots, prices, account, reference etc.
	 * are enabled depending on a combination of their existence in the 
	 * current order type combined with whether they can be amended.
	 * 
	 * @param value set of flags determining which values can be amended.
	 */
	protected void setAmend(int value) {
		// value is a bit mask of amendable fields; -1 sets every bit and is used for new orders. A
		// field is enabled only when its bit is set and the selected order type uses it: for
		// example 11 (1, 2 and 8 set) leaves lots disabled and price enabled.
		amend = value;

		// Amend flags are :
		// Account 1
		// Lots 4
		// Price 8
		// Price 2 16
		// Reference 32
		// Trigger time 64
		// priority 128
		// Order type 256
		//
		
		if (sbLots != null) {
			// With amend -1, lots and lot buttons are enabled; the child-order check below can
			// still lock the spinner.
			sbLots.setEnabled((amend.intValue() & 4) != 0);
		}
		if (lotsPanel != null) {
			lotsPanel.setEnabled((amend.intValue() & 4) != 0);
		}

		// Prevent the quantity of a child order being modified when the OCO
		// panel is not shown.
		if ((order != null) && (order.getParentOrder() != null)
				&& !parentTicket.ocoShown) {
			// Runs after the lots bit is applied, so for a child of a parent with order type id 0
			// it overrides bit 4 while the OCO panel is hidden.
			if (order.getParentOrder().getOrderType().getOrderTypeId() == 0) {
				sbLots.setEnabled(false);
			}
		}

		// Some fields may or may not exist.
		Commodity commodity = getCommodity();

		OrderType oType = swOrderType.getOrderType();
		// The second price needs a commodity and an order type asking for at least two prices.
		boolean price2 = (commodity != null)
				&& oType != null
				&& oType.getNumPricesReqd() >= 2;
		boolean price1;
		boolean date1;
		boolean time;
		boolean priority;
	   
		// OCO panels need only a commodity for the first price and never enable good-till, trigger
		// time or priority; the second price also needs bit 0x10, which the enable step below
		// checks again.
		if (oco) {
			price1 = (commodity != null);
			date1 = false;
			time = false;
			price2 = price2 && ((amend.intValue() & 0x10) != 0);
			priority = false;
		} else {

			price1 = (commodity != null)
					&& oType != null
					&& oType.getNumPricesReqd() >= 1;
			date1 = (commodity != null)
					&& oType != null
					&& oType.getNumDatesReqd() >= 1;

			   time = (commodity != null)
					&& oType != null
					&& oType.isTimeTriggered();
			   priority = (commodity != null) 
					&& oType != null
					&& oType.isTimeTriggered();
			
			// When amending, the trigger time and priority can only be
			// changed while the order is pending.
			if (time && order!= null) {
				// For a loaded order, trigger time and priority stay editable only while it is
				// pending.
				time = order.getOrderInfo().isPending();
			}
			if (priority && order != null) {
				priority = order.getOrderInfo().isPending();
			}
		}

		// Cross and block panels never enable the main price, whatever the mask.
		tbPrice.setEnabled(!cross && !block && price1
				&& ((amend.intValue() & 8) != 0));
		if (tbPrice2 != null) {
			tbPrice2.setEnabled(price2 && ((amend.intValue() & 0x10) != 0));
		}
		
		// Date fields are disabled unless the exchange is also enabled.
		if (swGoodTill != null) {
			// setOrder disables the exchange selector for loaded orders before calling setAmend,
			// so the good-till date is also locked whenever an order is loaded.
			boolean isExchangeEnabled = swExchange.isEnabled();
			swGoodTill.setEnabled(date1 && isExchangeEnabled);

		}

		// With the account bit set the selector is enabled only when the parent's order exists and
		// is completed; otherwise its current state is kept. Without the bit it is always
		// disabled.
		if ((amend.intValue() & 1) != 0) {
			// Only re-enable the account when the parent ticket's order is
			// completed.
			if (parentTicket.order != null && 
				 parentTicket.order.getOrderInfo().isCompleted())
				swAccount.setEnabled(true);
		} else {
			swAccount.setEnabled(false);
		}

		showAccountAndMarginComponents(multiAccountAmend());

		tbReference.setEnabled((amend.intValue() & 0x20) != 0);
		tbReference2.setEnabled((amend.intValue() & 0x20) != 0);
		if (sbTriggerTime != null) {
			sbTriggerTime.setEnabled(time
					&& ((amend.intValue() & 0x40) != 0));
		}
		if (sbTriggerDate != null) {
			sbTriggerDate.setEnabled(time
					&& ((amend.intValue() & 0x40) != 0));
		}
		if (sbPriority != null) {
			sbPriority.setEnabled(priority
					&& ((amend.intValue() & 0x80) != 0));
		}

		// ICS leg fields and lock boxes follow the price bit.
		if ((amend.intValue() & 8) != 0) {
			enableOrDiableLegComponents(true);
		} else {
			enableOrDiableLegComponents(false);
		}

		// Cross trade menu item
		if (mtCross != null) {
			// checkExchange below already requires feature 10, so in effect the cross item is
			// enabled only outside AMEND mode, with amend -1 and an exchange offering order type
			// 42.
			boolean enable = panelModel.getTicketMode() != OrderHandler.TicketMode.AMEND &&  
						(((amend.intValue() == -1)) ||
					     !parentTicket.session.isFeatureSupported(10));
			boolean checkExchange = parentTicket.session
					.isFeatureSupported(10)
					&& ((swExchange.getExchange() != null) && (swExchange
							.getExchange().getOrderType(
									42) != null));
			mtCross.setEnabled(enable && checkExchange);
		}

		// OCO trade menu item
		if (mtOCO != null) {
			// OCO item: outside AMEND mode, amend -1, the ENABLE_OCO key true and an exchange
			// selected.
			boolean enable = panelModel.getTicketMode() != OrderHandler.TicketMode.AMEND
					&& (amend.intValue() == -1);
			boolean checkExchange = (TicketUtil
					.getBooleanDefault(ENABLE_OCO, true))	
					&&
					((swExchange.getExchange() != null ));

			mtOCO.setEnabled(enable && checkExchange);
		}
		
		// LME contract picker and carry toggles are editable only for new orders.
		if (isLME()) {
			ibSelect.setEnabled(amend.intValue() == -1);
			toggleContango.setEnabled(amend.intValue() == -1);
			toggleBackwardation.setEnabled(amend.intValue() == -1);
		}
	}

	/**
	 * Null checks cover calls made before the ICS components exist.
	 */
	private void enableOrDiableLegComponents(boolean value) {
		if (tbFrontLegPrice != null ){
			tbFrontLegPrice.setEnabled(value);
		}
		if (tbBackLegPrice != null) {
			tbBackLegPrice.setEnabled(value);
		}
		if (ibFrontLegPrice != null) {
			ibFrontLegPrice.setEnabled(value);
		}
		if (ibBackLegPrice != null) {
			ibBackLegPrice.setEnabled(value);
		}
	}

	/**
	 * Set left alignment of spinners.
	 * Setting left alignment of spinner by traversing down child components
	 */
	private void setLeftAlignmentForSpinners() {
		// Must run after createComponentsFromModel, which creates the priority and trigger
		// spinners.
		setLeftAlignment(sbLots);
		setLeftAlignment(sbMaxClipSize);
		setLeftAlignment(sbMinClipSize);
		setLeftAlignment(sbPriority);
		setLeftAlignment(sbTriggerDate);
		setLeftAlignment(sbTriggerTime);
	}
	
	/**
	 * Set the Left alignment of <code>JSpinner</code>.
	 * 
	 * @param spinner - <code>JSpinner</code>
	 */
	private void setLeftAlignment(JSpinner spinner) {
		// Requires the spinner's editor to be a JSpinner.DefaultEditor; another editor type would
		// fail the cast.
		JFormattedTextField tf = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
		tf.setHorizontalAlignment(SwingConstants.LEFT);
	}
	
	private void setPriceLabelsPrefSize() {
		MarginUtils.setLabelPrefSize(this, 10, plBidValue);
		MarginUtils.setLabelPrefSize(this, 10, plOfferValue);
		MarginUtils.setLabelPrefSize(this, 10, plLastValue);
	}
	
	/**
	 * Requires a JSpinner.NumberEditor. Focus gain selects the whole value; focus loss on blank
	 * text writes 0.
	 */
	private void addSpinnerFocusListener(JSpinner spinner) {
        JSpinner.NumberEditor editor= (JSpinner.NumberEditor)spinner.getEditor();
        final JFormattedTextField textfield = editor.getTextField();
        textfield.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                // Deferred with invokeLater so the selection is made after the focus event
                // finishes processing.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                    	textfield.selectAll();
                    }
                });
            }
            public void focusLost(FocusEvent e) {
                String enteredValue = textfield.getText();
                if(enteredValue == null || enteredValue.trim().length() == 0 ) {
            	    textfield.setValue(0);
                }
            }
        });
	}
	
	/**
	 * Replaces the editor field's key handling: only digits can be typed, and each key release
	 * commits the text to the spinner while keeping the caret where the user expects it.
	 */
	private void addSpinnerKeyListener(JSpinner spinner) {
        JSpinner.NumberEditor editor= (JSpinner.NumberEditor)spinner.getEditor();		
        final JFormattedTextField textfield = editor.getTextField();
        // All existing key listeners on the editor's text field are removed before the digit
        // filter is added.
        for (KeyListener keyListerner : textfield.getKeyListeners()) {
        	textfield.removeKeyListener(keyListerner);
        }
        textfield.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {	
                char c = ke.getKeyChar();
                // Any non-digit key character is consumed, so minus signs and separators cannot be
                // typed.
                if (!Character.isDigit(c)) {
                    ke.consume(); 
                }
            }
            public void keyReleased(KeyEvent ke) {
        		int caretPositionBeforeCommit = textfield.getCaretPosition();
            	String textfieldValueBeforeCommit = textfield.getText();
            	Integer typedValue = null;
        		try {
        			typedValue = Integer.parseInt(textfieldValueBeforeCommit);
        		} catch (Exception e) {
        			// not a number, ignore
        		}
        		// Text that already equals the spinner's value needs no commit, so the method
        		// returns without moving the caret.
        		if (typedValue != null && spinner.getValue() instanceof Integer) {
        			if (typedValue == ((Integer)spinner.getValue()).intValue()) {
        				return;
        			}
        		}
        		try {
                    spinner.commitEdit();
        			// If committing left the text unchanged the caret returns to its old place; if
        			// the formatter rewrote the text, the caret goes to the end.
        			if (textfield.getText().equals(textfieldValueBeforeCommit)) {
        				textfield.setCaretPosition(caretPositionBeforeCommit);
        			}else {
                        textfield.setCaretPosition(textfield.getText().length());        				
        			}
        		} catch (ParseException e) {
        			textfield.setCaretPosition(textfield.getText().length());
        		}
        		if (typedValue != null && spinner.getValue() instanceof Integer) {
        			// Keeps typed text whose number matches but whose length differs: typing "05"
        			// commits 5, and the original "05" and caret are put back.
        			if (typedValue == ((Integer)spinner.getValue()).intValue() &&
        				textfieldValueBeforeCommit.length() != String.valueOf(typedValue).length()) {
        				textfield.setText(textfieldValueBeforeCommit);
        				textfield.setCaretPosition(caretPositionBeforeCommit);
        			}
        		}
            }
        });       
     }
	
	/**
	 * All selectors and the lots and priority spinners take the price field's preferred width,
	 * with heights from the exchange selector or the lots spinner; the contract date selector is
	 * CONTRACT_DATE_WIDTH wider.
	 */
	private void setComponentsSize() {
		int spinnerHeight = (int )sbLots.getPreferredSize().getHeight();
		 int swHeight = (int) swExchange.getPreferredSize().getHeight();
		 int width = (int) tbPrice.getPreferredSize().getWidth();
		 swExchange.setPreferredSize(new Dimension(width, swHeight));
		 // Estimate the width of the Contract Date Widget
		 swContractDate.setPreferredSize(new Dimension((width + 
				 (CONTRACT_DATE_WIDTH)), swHeight));
		 swCommodity.setPreferredSize(new Dimension(width, swHeight));
		 swOrderRoute.setPreferredSize(new Dimension(width, swHeight));
		 swAccount.setPreferredSize(new Dimension(width, swHeight));
		 if (swGoodTill != null) {
		 swGoodTill.setPreferredSize(new Dimension(width, swHeight));
		 }
		 swSpecHedge.setPreferredSize(new Dimension(width, swHeight));
		 sbLots.setPreferredSize(new Dimension(width, spinnerHeight));
		 sbPriority.setPreferredSize(new Dimension(width, spinnerHeight));
		 
	 }

	/**
	 * Writes the panel state under the child node nodeName; most optional keys are written only
	 * when a value exists, so loadContent's defaults apply to those missing.
	 */
	public void saveContent(String nodeName, Preferences node) {

		node = node.node(nodeName);

		if (tradable instanceof Contract) {
			// Only save the contract code for contracts, not strategies
			node.put("contract", tradable.getCode());
		}

		if (swCommodity.getCommodity() != null) {
			node.put("commodity", swCommodity.getCommodity()
					.getShortDisplayName());
		}

		if (swExchange.getExchange() != null) {
			node.put("exchange", swExchange.getExchange().getShortDisplayName());
		}

		if (swOrderType != null && swOrderType.getOrderType() != null) {
			node.put("ordertype", swOrderType.getOrderType().toString());
			int orderTypeId = swOrderType.getOrderType().getOrderTypeId();
			// The good-till date is saved only for order type id 54, as the millisecond value from
			// Date.getTime.
			if (swGoodTill != null && orderTypeId == 54) {
				node.put("gtDate", String.valueOf(swGoodTill.getDate().getTime()));
			}
		}

		if (sbLots != null) {
			node.put("lots", sbLots.getValue().toString());
		}

		// An empty or "0" price is not saved, so loadContent leaves the field untouched.
		if (tbPrice != null && !tbPrice.getText().equals("")
				&& !tbPrice.getText().equals("0")) {
			node.put("price", tbPrice.getText());
		}

		if (tbPrice2 != null && !tbPrice2.getText().equals("")
				&& !tbPrice2.getText().equals("0")) {
			node.put("price2", tbPrice2.getText());
		}

		// Multiple accounts
		if(multipleAccountsPanel!= null) {
			multipleAccountsPanel.saveContent(node);
		}
		
		if ((swAccount != null) && (swAccount.getAccount() != null)) {
			node.put("account", swAccount.getAccount().toString());
		}
		
		// Carry toggle states are saved only when the tradable is an LME carry.
		if (TicketUtil.isLMECarry(tradable)) {
			node.putBoolean("contango", toggleContango.isSelected());
			node.putBoolean("backward", toggleBackwardation.isSelected());
		}

		node.putBoolean("open", ibOpen.isSelected());

		node.put("specHedge", swSpecHedge.getType());

		node.put("ref", tbReference.getText());
		node.put("bigRef", tbReference2.getText());

		node.putBoolean("clipsizefixed", ibFixedClip.isSelected());
		node.put("clipsizemin", sbMinClipSize.getValue().toString());
		node.put("clipsizemax", sbMaxClipSize.getValue().toString());
		
		 //OCO :
		 if(parentTicket.cbOCOSplitVolume != null){
			 // Split volume is saved only when the parent ticket has the OCO split checkbox.
			 node.putBoolean("splitVolume", parentTicket.cbOCOSplitVolume.isSelected());
		 }

	 }

	/**
	 * Restores in dependency order: visibility and parent panel setup, open/close and spec/hedge,
	 * toggles, then exchange, commodity and contract before order type (looked up on the
	 * tradable's exchange), lots, prices, dates, accounts, references and clip settings.
	 */
	public void loadContent(String nodeName, Preferences node) {
		node = node.node(nodeName);

		// LME visibility is set before parentTicket.initTradePanel and the field loads that
		// follow.
		setLMEComponentsVisible(isLME());
		parentTicket.initTradePanel();

		// With no saved "open" key, Open is cleared and Close selected.
		ibOpen.setSelected(node.getBoolean("open", false));
		swSpecHedge.setSpeculativeHedgeType(node.get("specHedge",
				parentTicket.speculative));

		// Close is selected when open is not
		ibClose.setSelected(!ibOpen.isSelected());

		// contango/backwardation
		toggleContango.setSelected(node.getBoolean("contango", false));
		toggleBackwardation.setSelected(node.getBoolean("backward", false));

		String exchangeName = node.get("exchange", null);

		if (exchangeName != null) {
			swExchange.setExchange(exchangeName);
		}

		String commodityName = node.get("commodity", null);

		if (commodityName != null) {
			swCommodity.setCommodity(commodityName);
		}

		String contractCode = node.get("contract", null);

		Tradable selectedTradable;

		// The contract code is resolved through reference data, then set in the selector and
		// through setTradable, which also updates commodity and exchange.
		if (contractCode != null) {
			selectedTradable = parentTicket.session.getRefDataManager()
					.getTradableFromCode(contractCode);

			// Load the respective tenor
			swContractDate.setSelectedTradable(selectedTradable);

			// Set the tradable
			setTradable(selectedTradable);
		}

		// The saved order type name is resolved on the tradable's exchange, so it is skipped when
		// no tradable was restored.
		String order = node.get("ordertype", null);

		if (order != null && tradable != null) {
			if (oco) {
				swOrderType.setOrderType(tradable.getExchange().getOrderType(
						order));
			} else {
				swOrderType.setOrderType(tradable.getExchange().getOrderType(
						order));
			}
		}

		// Lots are restored only on plain panels; OCO, cross and block panels keep their own.
		int lots = node.getInt("lots", 0);
		if (!oco && !cross && !block) {

			sbLots.setValue(lots);
		}
		
		String price = node.get("price", null);
		if ((!"".equals(price) && (price != null))) {
			setPrice(price);
		}

		String price2 = node.get("price2", null);
		if ((!"".equals(price2) && (price2 != null))) {
			setPrice2(price2);
		}
		
		// A missing gtDate key reads as 0 and leaves the picker as it is.
		long goodTillDate = node.getLong("gtDate", 0);
        if (goodTillDate != 0 && swGoodTill != null) {
        	swGoodTill.setDate(new Date(goodTillDate));    
        }
				
		multipleAccountsPanel.loadContent(node);
		String account = node.get("account", null);
		if (account != null) {
			setAccount(parentTicket.session.getRefDataManager()
					.getTraderAccount(account));
		}

		tbReference.setText(node.get("ref", null));
		tbReference2.setText(node.get("bigRef", null));

		// Missing keys give a fixed clip with minimum and maximum 1.
		ibFixedClip.setSelected(node.getBoolean("clipsizefixed", true));
		sbMinClipSize.setValue(node.getLong("clipsizemin", 1));
		sbMaxClipSize.setValue(node.getLong("clipsizemax", 1));
	
		 //OCO : Split volume
        boolean splitVolume =node.getBoolean("splitVolume", false);
		 if(parentTicket.cbOCOSplitVolume != null){
			 parentTicket.cbOCOSplitVolume.setSelected(splitVolume);
			
		 }
		 // Split volume goes to the parent's model even when the checkbox is absent, so a missing
		 // key turns it off.
		 parentTicket.model.setSplitVolume(splitVolume);
	     showIceberg(ibFixedClip);
	     
		// Reapplies the current amend mask because the order type and tradable may have changed
		// above.
		setAmend(amend);
	}

	/**
	 * Set the Order Type
	 * 
	 * @param value
	 *            <code>OrderType</code>
	 */
	protected void setOrderType(OrderType value) {
		if (swOrderType != null) {
			swOrderType.setOrderType(value);
		}
	}

	/**
	 * Set the Order 
	 * @param value
	 *            <code>Order</code>
	 */
	protected void setOrder(Order value) {
		// Loads an order into the panel, or clears it for a new order when value is null, then
		// recomputes which fields and selectors are editable.
		try {
			order = (value == null) ? null : value;
		} catch (Throwable throwable) {
			logger.error(throwable);
		}
		
		// If we are enabling a new order, set the amendable fields
		// to all.
		boolean enable = (order == null);
		// The order type selector is editable for new orders and may be re-enabled below for
		// amendable synthetic types.
		boolean enableOrderType=enable;
		

		if (order != null) {
			// Selecting the order's tradable and type first lets the dependent fields and lists
			// follow before values are copied in.
			setTradable(order.getTradable());		
			setOrderType(order.getOrderType());
				if (!oco) {
				parentTicket.setBuyOrSell(order.getBuySell());
			}
			final OrderInfo orderInfo = order.getOrderInfo();
			
			int amendableFields = orderInfo.getAmendableFields();
			setLots(order.getOrderInfo().getLots());
			final Price priceDetail = orderInfo.getPrice();
			/*contango/backward*/
		
			if (TicketUtil.isLMECarry(order.getTradable())){
				// The sign of an LME carry order's price picks the toggle: negative selects
				// contango, zero or positive selects backwardation, the same convention doContango
				// and doBackwardation apply.
				if (priceDetail.getPrice() < 0) {
					toggleContango.setSelected(true);	
					toggleBackwardation.setSelected(false);
				} else {
					toggleContango.setSelected(false);
					toggleBackwardation.setSelected(true);
				}			
			}
			//end contango/backward
			
			// the price has already been formatted for this tradable.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setPrice(priceDetail == null ? "" : priceDetail
						    .getStringValue(GUISettings.getDisplaySettings().getFractionalPricesRequired(), GUISettings.getDisplaySettings().getLCDFractionalPricesRequired()));
					panelModel.setPrice(0, priceDetail);

					Price price2 = orderInfo.getPrice2();
					setPrice2(price2 == null ? "" : price2
							    .getStringValue(GUISettings.getDisplaySettings().getFractionalPricesRequired(), GUISettings.getDisplaySettings().getLCDFractionalPricesRequired()));
					panelModel.setPrice(1, price2);
				    }
			});
			
			setAccount(orderInfo.getTraderAccount());
			setGTDate(orderInfo.getGTD());
			
			selectedOpenCloseSpecHedge();
			if (cbOpenClose != null) {
	            cbOpenClose.setSelectedItem(orderInfo.getOpenCloseValue());
			}	

			tbReference.setText(orderInfo.getReference());
			tbReference2.setText(orderInfo.getBigReference());

			if (sbTriggerDate != null && orderInfo.getTime() != null) {
				sbTriggerDate.setValue(orderInfo.getTime().getTime());
			}			
			
			if (sbTriggerTime != null && orderInfo.getTime() != null) {
				sbTriggerTime.setValue(orderInfo.getTime().getTime());
			}
			if (sbPriority != null) {
				
				int priority = orderInfo.getSyomsPriority();
				
				// A negative priority is shown as 0.
				priority = priority < 0 ? 0 : priority;
				
				sbPriority.setValue(priority);
			}

			// Synthetic orders may have constraints about amending order types
			// so only allow the values set.
			String[] amendableOrderTypes = order.getOrderType().getAmendableOrderTypes();
						
			// Only when the order type lists amendable types and amend bit 0x100 is set does the
			// selector get a reduced list.
			if ((amendableOrderTypes != null) && (swOrderType != null) && ((amendableFields & 0x100) != 0)) {

				 // Index 0 keeps the order's current type; a listed name the exchange does not
				 // know leaves its slot at 0.
				 int[] listOrderTypeIds = new int[amendableOrderTypes.length + 1];
				 listOrderTypeIds[0] = order.getOrderType().getOrderTypeId();
				 for (int i=0; i< amendableOrderTypes.length; i++) {
				 	OrderType orderType = order.getTradable().getExchange().getOrderType(amendableOrderTypes[i]);
				 	if (orderType != null) {
				 		listOrderTypeIds[i+1] = orderType.getOrderTypeId();				 		
				 	}
				 }
				 swOrderType.setSupportedOrderTypes(listOrderTypeIds);
				 // The selector stays locked when the order's parent is OCO.
				 enableOrderType=(order.getParentOrder()==null || !order.getParentOrder().getOrderType().isOCO());
			}
		} else {
			// No order: re-setting the current side repaints the ticket background.
			parentTicket.setBuyOrSell(parentTicket.buySell); // in order to set grey background when tickets opened with wholesale
		}

		// Exchange, commodity, contract date, good-till date and the parent's change button are
		// editable only for new orders.
		parentTicket.btnChange.setEnabled(enable);

		// Disable exchange, commodity and order type
		swExchange.setEnabled(enable);
		swCommodity.setEnabled(enable);
		swContractDate.setEnabled(enable);
		if (swGoodTill != null ) {
			swGoodTill.setEnabled(enable);
		}
		if (swOrderType != null) {
			swOrderType.setEnabled(enableOrderType);
		}
		
		if (openCloseContentPanel != null) {
			if (panelModel.getTicketMode() == OrderHandler.TicketMode.AMEND) {
				openCloseContentPanel.setEnabled(false);
			} else {
				openCloseContentPanel.setEnabled(true);	
			}
		}
		
		// Outside AMEND mode the order is dropped after its values are copied, so the panel then
		// acts as a new order and getAmendableFields returns -1.
		if (panelModel.getTicketMode() == OrderHandler.TicketMode.AMEND) {
	   		((TradeTicketModel)panelModel).setOrder(order);
		} else {
			order = null;
		}
		
		// Any earlier mask is replaced by the one derived from the order now held.
		int amendableFields = getAmendableFields();
		
		setAmend(amendableFields);
		enableIcebergComponents(order);
		changed = false;
	}
	
	/**
	 * Returns -1 for no order or BUY_OR_SELL mode, else the order's own mask; in AMEND mode a
	 * child of a wholesale parent gets 0, and a child of an OCO parent gets 3 plus the reference
	 * bit 0x20 (35) when completed or the price bit 8 (11) when not.
	 */
	private int getAmendableFields() {
		// If an order is being set, clear the amendable fields.
		int amendableFields = ((order != null) && panelModel.getTicketMode() != OrderHandler.TicketMode.BUY_OR_SELL) ? order.getOrderInfo()
				.getAmendableFields()
				: -1;
	
		if (order != null) {
			Order parentOrder = order.getParentOrder();
	
			// If the model is in onAmend mode and there is a parent order, and
			// the parent order is wholesale, set the order amendable fields to
			// 0.
			if (panelModel.getTicketMode() == OrderHandler.TicketMode.AMEND
					&& parentOrder != null && parentOrder.getOrderType().isWholeSale()) {
				amendableFields = 0;
			} else if (panelModel.getTicketMode() == OrderHandler.TicketMode.AMEND
					&& parentOrder != null && parentOrder.getOrderType().isOCO()) {
				amendableFields = 3;
	
				if (order.getOrderInfo().isCompleted()) {
					amendableFields |= 0x20;
				} else {
					amendableFields |= 8;
				}
			}
		}
	
		return amendableFields;
	}

	
	/**
	 * For iceberg or reserved-quantity orders, copies the random clip range into the spinners and
	 * locks the fixed-clip checkbox; a fixed clip leaves only the minimum spinner enabled, a
	 * random clip disables both.
	 */
	public void enableIcebergComponents(Order order) {
		if (order != null) {
			OrderType orderType = order.getOrderType();
			IcebergAttributes attributes = order.getOrderInfo()
					.getIcebergAttributes();
			if (isIceberg(orderType) || isReservedQty(orderType)) {
				sbMinClipSize.setValue(attributes.getMinimumRandomClipSize());
				sbMaxClipSize.setValue(attributes.getMaximumRandomClipSize());
				ibFixedClip.setEnabled(false);
				if (!attributes.getIsFixedClipSize()) {
					ibFixedClip.setSelected(false);
					sbMinClipSize.setEnabled(false);
					sbMaxClipSize.setEnabled(false);
				} else {
					ibFixedClip.setSelected(true);
					sbMinClipSize.setEnabled(true);
				}
				showIceberg(ibFixedClip);
			}
		}
	}
	
	/**
	 * Requires order and openCloseContentPanel to be set; called from setOrder only for a loaded
	 * order.
	 */
	private void selectedOpenCloseSpecHedge() {
		int openClose = order.getOrderInfo().getOpenClose();
		openCloseContentPanel.setSelected(openClose);
	}

	/**
	 * Runs updatePriceDetails on the event thread, directly when already there and queued
	 * otherwise.
	 */
	protected void setPricesForTradable() {
		if (SwingUtilities.isEventDispatchThread()){
			updatePriceDetails();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					updatePriceDetails();
				}
			});
		}
		
	}

	/**
	 * Only for new orders: fills the main price from getPriceDetails, clears the front leg field,
	 * and except on LME and OCO panels seeds the second price from the parsed main price text.
	 */
	private void updatePriceDetails() {

		if (order == null) {
			tbPrice.updatePrice(getPriceDetails());
			tbFrontLegPrice.setText("");
			if (!isLME() && !oco) {
				Price price2 = null;
				if (tradable != null) {
					price2 = tradable.getPriceFormat().getPriceFor(
							tbPrice.getText());
				}
				tbPrice2.updatePrice(price2);
			}
			parentTicket.enableBuySell();
		}
	}
	
	/**
	 * Returns the <code>Price</code> details
	 * 
	 * @return <code>Price</code>
	 */
	protected synchronized Price getPriceDetails() {
		// Picks the price index by side and the user's default: offer reads index 1, bid index 0,
		// and last or any other setting index 5, the same indices the bid, offer and last labels
		// use; null without a tradable.
		Price detail = null;
		boolean impliedPrices=panelModel.getImpliedPrices();
		StaticTicketModel ticketModel = StaticTicketModel.getInstance();
		if (tradable != null) {
			StaticTicketModel.TicketPriceDefaults defaultPrice =   parentTicket.buySell == BuySell.BUY ?
						ticketModel.getBuyTicketDefaultPrice() : ticketModel.getSellTicketDefaultPrice();
			switch (defaultPrice) {
			case DEFAULT_TO_OFFER:				
				detail = tradable.getPrice(1, impliedPrices);
				break;
            case DEFAULT_TO_BID:					
				detail = tradable.getPrice(0, impliedPrices);				
				break;
            case DEFAULT_TO_LAST:				
				detail = tradable.getPrice(5, impliedPrices);				
				break;
			default:				
				detail = tradable.getPrice(5, impliedPrices);				
				break;
			}			
		}
		return detail;
	}
	
	/**
	 * Returns true if tradable is an ICS Tradable
	 * 
	 * @return boolean true if tradable is ICS
	 */
	private boolean isICS(Tradable tradable) {

		// True only for a strategy whose strategy type is 47; null or non-strategy tradables give
		// false.
		boolean isIcs = false;
		if (tradable != null && tradable.getType() == Tradable.Type.STRATEGY) {
			Strategy strategy = (Strategy) tradable;
			if (strategy.getStrategyType() == 47) {
				isIcs = true;
			}
		}
		return isIcs;
	}
	
	/**
	 * Whether the exchange is an ICE or IPE exchange.
	 * 
	 * @param exchange
	 * @return boolean
	 */
	private boolean isICE(Exchange exchange) {
		// Case-insensitive prefix test on the exchange name for "ICE" or "IPE"; exchange must not
		// be null.
		if (!(exchange.getName().toUpperCase().startsWith("ICE") 
				|| exchange.getName().toUpperCase().startsWith("IPE"))) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Determines whether this ticket can trade Tells whether we can buy or sell
	 * using this ticket
	 * 
	 * @return <code>true</code> if we can trade using this ticket; otherwise,
	 *         <code>false</code>.
	 */
	protected boolean canTrade() {
		
		// Checks that a tradable is selected, the main price parses when it is enabled, an account
		// exists, an order type is chosen and its id is neither 47 nor 48; plain panels also need
		// lots above 0 and an enabled second price when two are required.
		boolean result = false;
		
		try {
			if (tradable == null) {
				return false;
			}
	
			result = (tradable != null)
					&& (!tbPrice.isEnabled() || (tradable.getPriceFormat().getPriceFor(tbPrice.getText()) != null))
					&& (multiAccountAmend() ? (multipleAccountsPanel.getAccount(0) != null) : (swAccount.getAccount() != null))
					&& (swOrderType.getOrderType() != null);
	
			if (result) {
				int orderTypeId = swOrderType.getOrderType().getOrderTypeId();
	
				if ((orderTypeId == 47)
						|| (orderTypeId == 48)) {
					result = false;
				}
			}
	
			if (!oco && !cross && !block) {
				int lots = Integer.parseInt(sbLots.getValue().toString());

				OrderType selectedOrderType = swOrderType.getOrderType();
				int numPricesReq = 0;
				if (selectedOrderType != null) {
					numPricesReq = swOrderType.getOrderType().getNumPricesReqd();
				}
				result &= (lots > 0);
				if (numPricesReq >= 2) {
					result &= tbPrice2.isEnabled();
				}
			}

			// While the basis area is shown, all four basis fields must be non-blank.
			if (parentTicket.basisShown) {
				result &= checkBasisFields();
			}
	
			// On OCO panels an enabled second price must parse.
			if (oco) {
	            // If the second price box is enabled, then the price must have a 
				// value.
				result &= ((tbPrice2 == null) || !tbPrice2.isEnabled() || 
					(tradable.getPriceFormat().getPriceFor(tbPrice2.getText()) != null));
			}
		} catch (Exception e) {
			logger.error(e);
		}
		// Any exception in the checks above leaves result false; clip sizes and the model's buy,
		// sell or amend check must also pass.
		return result && isValidClipSize() && isValidTriggerDate(panelModel);
	}
	
	/**
	 * Returns the model's amend check for a loaded order in AMEND mode, otherwise its buy or sell
	 * check for the parent's side; the cast requires a TradeTicketModel.
	 */
	public boolean isValidTriggerDate(OrderHandler model) {
		TradeTicketModel ticketModel = (TradeTicketModel) model;
		if (order != null && ticketModel.getTicketMode() == OrderHandler.TicketMode.AMEND) {
			Order parentOrder = order.getParentOrder();
			if (parentOrder != null && parentOrder.getOrderType().isOCO()) {
				// A child of an OCO parent is amendable when either the normal panel's model or,
				// when it exists, the OCO panel's model allows amending.
				return (((TradeTicketModel)parentTicket.tradePnlNormal.panelModel).canAmend())
						|| parentTicket.tradePnlOCO != null
						&& ((TradeTicketModel) parentTicket.tradePnlOCO.panelModel)
								.canAmend();
			} else {
				return ticketModel.canAmend();
			}
		} else if (parentTicket.buySell == BuySell.BUY) {
			return ticketModel.canBuy();
		} else {
			return ticketModel.canSell();
		}
	}
	
	public boolean checkBasisFields() {
		return !tbISINCode.getText().trim().equals("")
				&& !tbCashPrice.getText().trim().equals("")
				&& !tbMethodology.getText().trim().equals("")
				&& !tbReferenceNo.getText().trim().equals("");

	}
	
	/**
	 * Fixed clips need the clip below the lots, so 3 of 10 passes and 10 of 10 fails; random clips
	 * need max below lots and min below max; reserved quantity needs min below lots; other order
	 * types always pass.
	 */
	protected boolean isValidClipSize() {
		OrderType orderType = swOrderType.getOrderType();
		if (isIceberg(orderType)) {
			int minClipSize = Integer.parseInt(sbMinClipSize.getValue()
					.toString());
			int lots = Integer.parseInt(sbLots.getValue().toString());
			int maxClipSize = Integer.parseInt(sbMaxClipSize.getValue()
					.toString());
			if (ibFixedClip.isSelected()) {
				return (minClipSize < lots);
			}
			return (maxClipSize < lots) && (minClipSize < maxClipSize);
		} else if (isReservedQty(orderType)) {
			int minClipSize = Integer.parseInt(sbMinClipSize.getValue().toString());
			int lots = Integer.parseInt(sbLots.getValue().toString());
			return minClipSize < lots;
		}
		return true;
	}

	/**
	 * Keeps the single selector and the first multiple-accounts row on the same account.
	 */
	protected void setAccount(TraderAccount value) {
		swAccount.setAccount(value);
		multipleAccountsPanel.setAccount(0, value);	
	}

	protected void setPrice(String value) {
		tbPrice.setText(value);
		parentTicket.enableBuySell();
	}

	protected void setPrice2(String value) {
		if (tbPrice2 != null) {
			tbPrice2.setText(value);
			parentTicket.enableBuySell();
		}
	}

	/**
	 * Resets the parent's ocoTypeSet, so the next setDefaultOrderType on the OCO panel picks the
	 * synthetic type again.
	 */
	protected void setExchange(Exchange value) {
		swExchange.setExchange(value);		
		parentTicket.ocoTypeSet = false;
	}

	/**
	 * The exchange is set before the commodity, so the commodity is applied after its exchange is
	 * selected.
	 */
	protected void setCommodity(Commodity value) {
		setExchange(value == null ? null : value.getExchange());
		swCommodity.setCommodity(value);
	}  
	
	/**
	 * Sets commodity and contract date, updates IFX status and fast-market state, then runs
	 * tradableChanged as for a freshly loaded tradable.
	 */
	protected void setTradable(Tradable value) {
		setCommodity(value == null ? null : value.getCommodity());
		swContractDate.setSelectedTradable(value);
		
		if ((tradable != null) && (parentTicket.ticketType == Exchange.ExchangeBehaviour.IFX)) {
			lbStatusText.setText(tradable.getMarketStatus());
			lbStatusText.repaint();
			setFastMarket(MarketStatus.FAST.toString().equals(MarketStatus.toString(tradable.getMarketStatusCode())));
		}
		
		// whenever the ticket loaded with tradable 
		tradableChanged(true);
		
	}
	
	/**
	 * Only shows the selector, for CTP exchanges; nothing in this method hides it again.
	 */
	private void showSpecHedge() {
		if ((tradable != null)
				&& (tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.CTP)) {
			swSpecHedge.setVisible(true);
			parentTicket.fireActionEvent(TradeTicketActions.RESIZE.toString());
		}
	}

	/**
	 * With show fixed at false, this only removes ipRFQ and resizes when the parent marks RFQ as
	 * shown.
	 */
	protected void showRFQPanel(Exchange exchange, OrderType type) {
		boolean show = false;

		if (parentTicket.rfqShown != show) {
			parentTicket.rfqShown = show;
			if (parentTicket.rfqShown) {
				add(ipRFQ, BorderLayout.SOUTH);
			} else {
				remove(ipRFQ);
			}
			parentTicket.fireActionEvent(TradeTicketActions.RESIZE.toString());
		}
	}

	/**
	 * True for both IFX and FX ticket types.
	 */
	public boolean isFX() {
		return (parentTicket.ticketType == Exchange.ExchangeBehaviour.IFX)
				|| (parentTicket.ticketType == Exchange.ExchangeBehaviour.FX);
	}
	
	/**
	 * Is this panel used for LME orders.
	 */
	public boolean isLME() {
		return (parentTicket.ticketType == Exchange.ExchangeBehaviour.LME);
	}
	
	public void setParentTicketType(Exchange exchange) {
		if (parentTicket != null) {
			parentTicket.setTicketType(exchange);
		}
	}

	/**
	 * Walks backwards so removing a component does not shift the indices still to visit, detaching
	 * the leg price listener from each.
	 */
	protected void clearLegInfo() {
		for (int i = parentTicket.pnlLegInfo.getComponentCount() - 1; i >= 0; i--) {
			Component comp = parentTicket.pnlLegInfo.getComponent(i);
			comp.removeFocusListener(strategiesLegPriceListener);
			parentTicket.pnlLegInfo.remove(comp);
			comp = null;
		}
	}
	
	/**
	 * Get the account
	 * 
	 * @return Account <code>TraderAccount</code>
	 */
	protected TraderAccount getAccount() {
		// Multiple-accounts mode returns the first row's account instead of the single selector's.
		if (multiAccountAmend()) {
			return multipleAccountsPanel.getAccount(0);
		}
		return swAccount.getAccount();
	}
	
	/**
	 * One entry per multiple-accounts row, in row order; empty when that panel does not exist.
	 */
	public List<TraderAccount> getAccounts() {
		List<TraderAccount> accounts = new ArrayList<TraderAccount>();
		if (multipleAccountsPanel != null) {
			for (int i = 0; i < multipleAccountsPanel.getAccountsCount(); i++) {
				accounts.add(multipleAccountsPanel.getAccount(i));
			}
		}
		return accounts;
	}
	
	protected Exchange getExchange() {
		return swExchange.getExchange();
	}

	protected Tradable getTradable() {
		return tradable;
	}
	
	/**
	 * Get Mid Price
	 * 
	 * @param tradable <code>Tradable</code>
	 */
	public Price getMidPrice(Tradable tradable) {
		// Halfway between bid (index 0) and offer (index 1), formatted with the tradable's price
		// format: bid 100 and offer 104 give 102.
		boolean impliedPrices=panelModel.getImpliedPrices();
		double bid = (tradable.getPrice(0,impliedPrices) == null) ? 0
				: tradable.getPrice(0,impliedPrices).getPrice();
		double offer = (tradable.getPrice(1,impliedPrices) == null) ? 0
				: tradable.getPrice(1,impliedPrices).getPrice();
		double value = bid + (offer - bid) / 2;
		return tradable.getPriceFormat().getPriceFor(value);
	}
	
	/**
	 * Updates the block panel for the selected tradables
	 */
	protected void updateBlockLegs() {

		// Only the normal panel does this, while block or cross is shown: it rebuilds the parent's
		// leg area with a label, the leg name (read-only) and a mid-price field for each strategy
		// leg, then resizes.
		if (((parentTicket.blockShown) || (parentTicket.crossShown))
				&& (parentTicket.tradePnlNormal == this) && (tradable != null)) {
			clearLegInfo();

			if (tradable.getType() == Tradable.Type.STRATEGY) {
				for (int i = 0; i < ((Strategy) tradable).getNumberOfLegs(); i++) {
					JTextField tbLeg = new JTextField();
					tbLeg.setText(((Strategy) tradable).getLeg(i).getTradable() .toString());
					tbLeg.setEnabled(false);

					JTextField tbPrice = new JTextField();
					tbPrice.setText(tradable.getPriceFormat().format(
							getMidPrice(tradable)));
					tbPrice.addFocusListener(strategiesLegPriceListener);

					parentTicket.pnlLegInfo
							.add(new Label("Leg " + (i + 1)));
					parentTicket.pnlLegInfo.add(tbLeg);
					parentTicket.pnlLegInfo.add(tbPrice);
				}
			}
			parentTicket.fireActionEvent(TradeTicketActions.RESIZE.toString());
		}
	}
	
	/**
	 * Updates the cross RFQ volume and counter.
	 */
	protected void updateCrossRFQ() {
		// Only the normal panel, while cross is shown: the RFQ volume comes from index 4, shown
		// blank below 1, and a positive volume restarts the counter from the price's change time
		// divided by 1000.
		if (parentTicket.crossShown && (parentTicket.tradePnlNormal == this)) {
			// If Option is in RFQ state then show the RequestForQuote Volume
			// Field or Counter
			if (tradable != null) {
				
				boolean impliedPrices=panelModel.getImpliedPrices();
				Price priceDetail = tradable.getPrice(4,impliedPrices);

				parentTicket.rfqVolume = (priceDetail == null) ? 0 : priceDetail
						.getVolume();

				lbRFQVolumeValue.setText((parentTicket.rfqVolume.intValue() < 1) ? ""
						: Integer.toString(parentTicket.rfqVolume.intValue()));

				counter.reset();
				if (parentTicket.rfqVolume.intValue() > 0) {
					lbRFQVolumeValue.setSize(lbRFQVolumeValue
							.getPreferredSize());
					counter.setStartTime((int) (priceDetail.getChangeTime() / 1000));
					counter.start();
				}
			} else {
				parentTicket.rfqVolume = 0;
				lbRFQVolumeValue.setText("");
				counter.reset();
			}
			
			lbRFQVolumeValue.repaint();
		}
	}
	
	/**
	 * Adjust components if the tradable has changed
	 */
	protected void tradableChanged(boolean isNewTicket) {	
		// Re-points the panel at the selector's tradable: moves the price listener, refreshes LME,
		// RFQ, block legs and open/close state, primes the prices, applies defaults, updates menus
		// and OCO types, and reloads ICS leg subscriptions.
		if (tradable != null) {
			tradable.removePriceListener(this);
		}
		showSpecHedge();
		setLMEComponentsVisible(isLME()); 
		
		// LME tickets refresh carry state and background; other tickets refresh RFQ, block legs
		// and the open/close dropdown.
		if (isLME()) {
			tradable = swContractDate.getSelectedTradable();
			setCarry(TicketUtil.isLMECarry(tradable), false);		
			parentTicket.setBuyOrSell(parentTicket.buySell);//update the background colours
		} else {		
		tradable = swContractDate.getSelectedTradable();
	
		if (tradable != null) {
			updateCrossRFQ();
			updateBlockLegs();
		}

		// Connect 8
		boolean isConnect8 = TicketUtil.getBooleanDefault(ENABLE_CONNECT8, false);
		if (isConnect8) {
			if ((tradable != null)
					&& tradable.getType() == Tradable.Type.STRATEGY
					&& parentTicket.isConnect8Exchange(tradable.getExchange())) {
				
				enableOpenClose(true);
			} else {
				enableOpenClose(false);
			}
		}
	   }

		// Removed at the top and added here, so the panel holds one registration even when the
		// tradable is unchanged.
		if (tradable != null) {
			tradable.addPriceListener(this);
		}	
		// Mask 51 is 1 + 2 + 0x10 + 0x20, so bid, offer, RFQ volume and last are all refreshed at
		// once.
		priceChanged(tradable, 51L);
		setPricesForTradable();
		// Defaults are applied only when a tradable replaces an existing one; a first tradable
		// keeps the order type and trigger time already set.
		if (!isNewTicket) {
			// when setting tradable via trade ticket directly
			setDefaultOrderType(tradable);
			// for default trigger time 
			setDefaultTriggerTime(tradable);
		}
		
		enableWholeSaleOrderTypes();
		addOCOOrderTypes();

		// The leg listener is kept when the leg is itself the new tradable, since that
		// registration now serves the main prices.
		if (frontLegContract != null) {
			if (tradable != frontLegContract) {
				frontLegContract.removePriceListener(this);
			}
			frontLegContract = null;
			frontLegCommodity = null;
			frontLegYDSP = 0;
			lbFrontLegYDSP.setPrice(null);
			plFrontLegBidValue.setPrice(null);
			plFrontLegOfferValue.setPrice(null);
			frontLegLastTradedValue = null;
		}
		if (backLegContract != null) {
			if (tradable != backLegContract) {
				backLegContract.removePriceListener(this);
			}
			backLegContract = null;
			backLegCommodity = null;
			backLegYDSP = 0;
			lbBackLegYDSP.setPrice(null);
			plBackLegBidValue.setPrice(null);
			plBackLegOfferValue.setPrice(null);
			backLegLastTradedValue = null;
		}

		// isICS(null) is false, so a null tradable returns here before getExchange is called.
		if (!isICS(tradable) || isICE(tradable.getExchange()) 
				|| JTTradeTicket.disallowedExchanges.contains(tradable.getExchange().getName())) {			
			initialiseICSLegInformation = false;
			showICS(false);
			return;
		}
		
		try {
			initialiseICSLegInformation = true;
			Strategy strategy = (Strategy) tradable;
			// Leg 0 is the front leg and leg 1 the back leg; a leg that is not a Contract throws,
			// which the catch below handles.
			frontLegContract = (Contract) strategy.getLeg(0).getTradable();
			backLegContract = (Contract) strategy.getLeg(1).getTradable();

				// The back leg price starts locked and the front leg unlocked.
				ibBackLegPrice.setSelected(true);
				ibFrontLegPrice.setSelected(false);

			boolean impliedPrices = panelModel.getImpliedPrices();
			
			if (frontLegContract != null) {
				frontLegCommodity = frontLegContract.getCommodity();
				frontLegYDSP = (frontLegContract.getPrice(77, impliedPrices) == null) ? 0
						: (long) frontLegContract
								.getPrice(77,impliedPrices).getPrice();
				lbFrontLegYDSP.setPrice(frontLegContract.getPrice(
						77, impliedPrices), 0);
				plFrontLegBidValue.setPrice(frontLegContract.getPrice(
						0, impliedPrices), 0);
				plFrontLegOfferValue.setPrice(frontLegContract.getPrice(
						1,impliedPrices), 0);

				frontLegLastTradedValue = frontLegContract.getPrice(
						5, impliedPrices);
				frontLegContract.addPriceListener(this);
			} else {
				initialiseICSLegInformation = false;
				logger.debug("Null contract in near leg");
			}

			if (backLegContract != null) {
				backLegCommodity = backLegContract.getCommodity();
				backLegYDSP = (backLegContract.getPrice(77, impliedPrices) == null) ? 0
						: (long) backLegContract
								.getPrice(77,impliedPrices).getPrice();
				lbBackLegYDSP.setPrice(backLegContract.getPrice(
						77, impliedPrices), 0);
				plBackLegBidValue.setPrice(backLegContract.getPrice(0,impliedPrices),
						0);
				plBackLegOfferValue.setPrice(backLegContract
						.getPrice(1, impliedPrices), 0);

				backLegLastTradedValue = backLegContract.getPrice(
						5, impliedPrices);
				backLegContract.addPriceListener(this);
			} else {
				initialiseICSLegInformation = false;
				logger.debug("Null contract in far leg");
			}

			// The back leg field starts at its last traded price, formatted with the strategy's
			// price format.
			if (backLegLastTradedValue != null) {
				tbBackLegPrice.setText(tradable.getPriceFormat().format(
						backLegLastTradedValue));
			}

		} catch (Exception e) {
			// On failure both leg commodities fall back to the selected commodity.
			initialiseICSLegInformation = false;
			frontLegCommodity = getCommodity();
			backLegCommodity = frontLegCommodity;

			logger.error("Failed to read ICS near and far leg parameters", e);
		}
		// The ICS area is left detached on every path through this method.
		showICS(false);
		}	
	
	/**
	 * On the OCO panel while OCO is shown: a tradable different from the normal panel's offers ids
	 * 2, 6 and 7 and selects id 2; the same tradable offers ids 6 and 7 and selects id 6.
	 */
	private void addOCOOrderTypes() {
		if (parentTicket.ocoShown && oco && (tradable != null)) {
			OrderType orderType = null;

			createSyntheticStopOrderType(tradable.getExchange());
			createSyntheticStopLimitOrderType(tradable.getExchange());

			if (parentTicket.tradePnlNormal.getTradable() != tradable) {
				swOrderType.setSupportedOrderTypes(ocoRightOrderTypes_ALL);
				orderType = tradable.getExchange().getOrderType(
						2);
			} else {
				swOrderType.setSupportedOrderTypes(ocoRightOrderTypes);
				orderType = createSyntheticStopOrderType(tradable.getExchange());
			}
			swOrderType.setOrderType(orderType);
		}
	}
	
	/**
	 * Sets this panel's trigger date and time to now.
	 */
	protected void setDefaultTriggerTime(Object object){
		
		// The argument is ignored; both spinners get the current time.
		if (sbTriggerDate != null) {
			Calendar defaultTime = Calendar.getInstance();
			sbTriggerDate.setValue(defaultTime.getTime());
		}
		if (sbTriggerTime != null) {
			Calendar defaultTime = Calendar.getInstance();
			sbTriggerTime.setValue(defaultTime.getTime());
		}		
	}
	

	/**
	 * Sets this panel's ordertype to the default for the currently selected
	 * tradable.
	 */
	protected void setDefaultOrderType(Object object) {
		// The OCO panel, while visible, picks the synthetic type only once until setExchange
		// clears ocoTypeSet; every other case picks the exchange's type with id 2.
		if (oco && (parentTicket != null) && (parentTicket.tradePnlOCO != null)
				&& parentTicket.tradePnlOCO.isVisible()) {
			if (!parentTicket.ocoTypeSet) {
				setSyntheticStopOrderType();												
				
				parentTicket.ocoTypeSet = true;
			}

		} else {
			setLimitOrderType();
		}
		
		// When no such type exists, the first entry in the selector is chosen.
		if (swOrderType.getOrderType() == null) {
			swOrderType.setSelectedIndex(0);
		}
	}

	/**
	 * Sets this panel's order type to a limit type if one exists.
	 */
	protected void setLimitOrderType() {
		swOrderType.setOrderType(getLimitOrderType());
	}

	/**
	 * Gets a limit order type for the exchange of the selected tradable.
	 * 
	 * @return <code>OrderType</code> a limit order type
	 */
	protected OrderType getLimitOrderType() {
		// Order type id 2 of the selected exchange, or null when none is selected.
		Exchange exchange = getExchange();
		return (exchange == null) ? null : exchange
				.getOrderType(2);
	}

	/**
	 * Sets this panel's order type to a synthetic stop type
	 */
	protected void setSyntheticStopOrderType() {
		swOrderType.setOrderType(createSyntheticStopOrderType(getExchange()));
	}
	
	/**
	 * Does nothing without the dropdown. Disabling it while a value other than "O" or "C" is
	 * selected maps it back to "O" or "C" from the Open radio button.
	 */
	protected void enableOpenClose(boolean enable) {
		if (cbOpenClose == null) {
			return;
		}
		cbOpenClose.setEnabled(enable); 
		if (!enable && !DEFAULT_OPEN_CLOSE.equals(cbOpenClose.getSelectedItem().toString()) 
				&& !ORDER_POSITION_CLOSE.equals(cbOpenClose.getSelectedItem().toString())) { //here default positions are open/close which is 'O' and 'C'
			if (ibOpen.isSelected()) {
				cbOpenClose.setSelectedItem(DEFAULT_OPEN_CLOSE); 
			} else {
				cbOpenClose.setSelectedItem(ORDER_POSITION_CLOSE);
			}
		}
	}
	
	/**
	 * Get the Commodity
	 * 
	 * @return Commodity <code>Commodity</code>
	 */
	protected Commodity getCommodity() {
		return swCommodity.getCommodity();
	}
	
	/**
	 * The initialize argument is ignored; toggles follow isCarry and the carry button follows LME
	 * and ticket mode.
	 */
	private void setCarry(boolean isCarry, boolean initialize) {
		toggleBackwardation.setVisible(isCarry);
		toggleContango.setVisible(isCarry);
		
		carryCreateButton.setVisible(isLME() && panelModel.getTicketMode() != OrderHandler.TicketMode.AMEND);
		
		parentTicket.fireActionEvent(TradeTicketActions.RESIZE.toString());
	}	
	
	protected void disposePromptSelector() {
		if (promptSelector != null) {
			promptSelector.dispose();
		}
	}
	
	/**
	 * Sets the number of lots for this panel
	 * 
	 * @param value
	 *            number of lots to set
	 */
	protected void setLots(long value) {
		// sbLots is never null after construction, so the check only guards early calls.
		if (sbLots != null) {
			sbLots.setValue(value);
		}
	}

	/**
	 * Set the Good Till Date
	 * 
	 * @param gtdDate <code>Date</code>
	 */
	protected void setGTDate(Date gtdDate) {
		// A null date sets the picker to now.
		if (swGoodTill == null)
			return;

		if (gtdDate == null) {
			swGoodTill.setDate(new Date());
		} else {
			swGoodTill.setDate(gtdDate);
		}
	}
	
	/**
	 * Set the Good Till Date
	 * 
	 * @param gtdDate
	 *            <code>String</code>
	 */
	protected void setGTDate(String gtdDate) {

		if (swGoodTill == null) {
			return;
		}

		// Blank or null text sets now; other text is parsed by the Date(String) constructor, which
		// throws on formats it does not accept.
		if (("".equals(gtdDate) || (gtdDate == null))) {
			swGoodTill.setDate(new Date());
		} else {
			swGoodTill.setDate(new Date(gtdDate));
		}
	}
	
	/**
	 * Acts on the normal panel whatever panel calls it: attaching the ICS area disables its ticket
	 * button, detaching re-enables it; nothing happens when the flag already matches.
	 */
	protected void showICS(boolean show) {
		if (parentTicket.icsShown != show) {
			parentTicket.icsShown = show;
			parentTicket.tradePnlNormal.pbTicket.setEnabled(!parentTicket.icsShown);
			if (parentTicket.icsShown) {
				parentTicket.tradePnlNormal.add(parentTicket.tradePnlNormal.ipICS, BorderLayout.SOUTH);
			} else {
				parentTicket.tradePnlNormal.remove(parentTicket.tradePnlNormal.ipICS);
			}
		}
	}
	
	/**
	 * Creates the iceberg panel.
	 */
	private void createIcebergPanel() {
		// Built once; the spinners are made six 'X' widths wide, their changes go to stateChanged,
		// and the area starts in fixed-clip form.
		if (ipIceBerg == null) {
			ipIceBerg = new JPanel(new GridLayout(2, 1));
			JPanel tmpPanel = new JPanel(new GridLayout(3, 1));
			tmpPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
					.createEtchedBorder(), bundle
					.getString("ClipBorderTitle")));

			JPanel chkPanel = new JPanel(new VerticalFlowLayout());
			chkPanel.add(ibFixedClip);
			ibFixedClip.setSelected(true);
			ibFixedClip.addActionListener(this);
			tmpPanel.add(chkPanel);

			JPanel spinnerPanel = new JPanel(new FlowAlignLayout(0, 0));
			FontMetrics fontMetrics = getToolkit().getFontMetrics(getFont());

			int spinnerWidth = fontMetrics.charWidth('X') * 6;
			int height = (int) sbMinClipSize.getPreferredSize().getHeight();

			sbMinClipSize.setPreferredSize(new Dimension(spinnerWidth, height));
			sbMaxClipSize.setPreferredSize(new Dimension(spinnerWidth, height));
			
			// Add the clip size labels
			spinnerPanel.add(lbMinClipSize);
			spinnerPanel.add(sbMinClipSize);
			spinnerPanel.add(lbMaxClipSize);
			spinnerPanel.add(sbMaxClipSize);

			sbMinClipSize.addChangeListener(this);
			sbMaxClipSize.addChangeListener(this);

			JPanel childPanel = new JPanel(new VerticalFlowLayout());
			childPanel.add(spinnerPanel);
			tmpPanel.add(childPanel);
			tmpPanel.add(lbClipCount);
			ipIceBerg.add(tmpPanel);
			ipRight.add(ipIceBerg, BorderLayout.CENTER);
			showIceberg(ibFixedClip);
		}
	}
	
	/**
	 * Shows the clip area only for iceberg or reserved-quantity types, then pushes clip settings
	 * to the model: a fixed clip sends the minimum spinner as the clip size, a random iceberg
	 * sends both bounds.
	 */
	private void showIceberg(Object sourceComponent) {
		if (ipIceBerg != null) {
			OrderType orderType = swOrderType.getOrderType();
			if (isIceberg(orderType) || isReservedQty(orderType)) {
				ipIceBerg.setVisible(true);
				updateIceBergPanel(sourceComponent);
				ipIceBerg.repaint();
			} else {
				ipIceBerg.setVisible(false);
			}
			if (orderType != null) {
				boolean iceberge = isIceberg(orderType);
				if (ibFixedClip.isSelected() && (iceberge || isReservedQty(orderType))) {
					panelModel.setClipSize(Integer.valueOf(sbMinClipSize.getValue().toString()));
					panelModel.setIcebergType(OrderHandler.IcebergType.FIXED);
				} else if (iceberge) {
					panelModel.setMinClipSize(Integer.valueOf(sbMinClipSize.getValue().toString()));
					panelModel.setClipSize(Integer.valueOf(sbMaxClipSize.getValue().toString()));
					panelModel.setIcebergType(OrderHandler.IcebergType.RANDOM);
				}
				parentTicket.fireActionEvent(TradeTicketActions.RESIZE.toString());
			}
		}
	}
	
	/**
	 * In random-clip mode only: raising the minimum to 5 with a maximum of 5 lifts the maximum to
	 * 6; lowering the maximum to 3 under a minimum of 5 sets the minimum to 2, unless that would
	 * fall below 1.
	 */
	private void updateClipSpinners(Object sourceComponent) {
		if (!ibFixedClip.isSelected()) {
			int maxValue = Integer.parseInt(sbMaxClipSize.getValue().toString());
			int minValue = Integer.parseInt(sbMinClipSize.getValue().toString());
			if (sourceComponent == sbMinClipSize || sourceComponent == ibFixedClip) {
				if (minValue >= maxValue) {
					sbMaxClipSize.setValue(minValue + 1);
				}
			} else if (sourceComponent == sbMaxClipSize) {
				if (minValue > maxValue - 1) {
					int value = maxValue - 1;
					if (value >= 1) {
						sbMinClipSize.setValue(value);
					}
				}
			}
		}
	}
	
	/**
	 * Reconciles the spinners, then shows the fields the order type needs and the clip count: 10
	 * lots with clips of 3 gives 4 clips; a random range of 2 to 4 gives "3 - 5".
	 */
	private void updateIceBergPanel(Object sourceComponent) {
		updateClipSpinners(sourceComponent);
		
		int lots = Integer.parseInt(sbLots.getValue().toString());
		int clipSize = Integer.parseInt(sbMaxClipSize.getValue().toString());
		int minClipSize = Integer.parseInt(sbMinClipSize.getValue().toString());
		OrderType orderType = swOrderType.getOrderType();

		setComponentVisibility(true);
		
		if (isReservedQty(orderType)) {
			// Reserved Quantity order type
			ibFixedClip.setVisible(false);
			lbMaxClipSize.setVisible(false);
			sbMaxClipSize.setVisible(false);
			lbMinClipSize.setText(bundle.getString("Clip"));
			setClipCount(lots, minClipSize);
		} else if (isIceberg(orderType)) {
			if (ibFixedClip.isSelected()) {
				lbMaxClipSize.setVisible(false);
				sbMaxClipSize.setVisible(false);
				lbMinClipSize.setText(bundle.getString("Clip"));
				setClipCount(lots, minClipSize);
			} else {
				lbMinClipSize.setText(bundle.getString("MinClipSize"));
				if (minClipSize != 0 && clipSize != 0) {
					lbClipCount.setText(bundle.getString("ClipCount")
							+ " "
							+ (int) Math.ceil(((double) lots / clipSize)) + " - "
							+ (int) Math.ceil(((double) lots / minClipSize)));
				}
			}
		}
		panelLeft.repaint();
	}

	/**
	 * Rounds up, so 10 lots in clips of 3 counts 4 clips; a zero clip leaves the label unchanged.
	 */
	private void setClipCount(int lots, int minClipSize) {
        if (minClipSize != 0) {
		    lbClipCount.setText(bundle.getString("ClipCount")
			   + " " + (int) Math.ceil(((double) lots / minClipSize)));
        }
	}

	private void setComponentVisibility(boolean visibility) {
		lbMinClipSize.setVisible(visibility);
		lbMaxClipSize.setVisible(visibility);
		sbMaxClipSize.setVisible(visibility);		
		sbMinClipSize.setVisible(visibility);
		ibFixedClip.setVisible(visibility);
		lbClipCount.setVisible(visibility);
	}

	/**
	 * Adds the second price field disabled; setAmend enables it when the order type needs it.
	 */
	private void addLimitPriceField() {
		// Limit price
		panelLeft.add(lbPrice2);
		tbPrice2.setEnabled(false);
		tbPrice2.addActionListener(this);
		tbPrice2.addMouseListener(parentTicket.mouseListener);
		tbPrice2.setForeground(SystemColor.textText);
		panelLeft.add(tbPrice2);
	}
	
	/**
	 * While the OCO panel is shown, split volume is offered only when the OCO type id is 2, the
	 * normal panel has more than one lot and amend is -1; otherwise split volume is cleared and
	 * hidden.
	 */
	public void enableOCOType() {

		if (parentTicket.ocoShown && (parentTicket.tradePnlOCO != null)
				&& (parentTicket.cbOCOSplitVolume != null)) {
			parentTicket.cbOCOSplitVolume.setVisible(true);
			OrderType ocoType = parentTicket.tradePnlOCO.swOrderType
					.getOrderType();
			if (ocoType != null) {
				if ((ocoType.getOrderTypeId() == 2)
						&& (parentTicket.tradePnlNormal.getLots() > 1)) {
					boolean splitEnable = amend.intValue() == -1;
					parentTicket.cbOCOSplitVolume.setEnabled(splitEnable);
					parentTicket.model
							.setSplitVolume(parentTicket.cbOCOSplitVolume
									.isSelected());
				} else {
					parentTicket.cbOCOSplitVolume.setEnabled(false);
					parentTicket.model.setSplitVolume(false);
				}
			}
		} else {
			if(parentTicket.cbOCOSplitVolume != null){
			parentTicket.cbOCOSplitVolume.setSelected(false);
			
			parentTicket.model.setSplitVolume(false);
			parentTicket.cbOCOSplitVolume.setVisible(false);
			}
		}
	}


	/**
	 * Any open side panel shows the left arrow and suppresses the popup; with none open the
	 * wholesale/OCO model setting is cleared and the right arrow shown.
	 */
	protected void setTicketButton() {
		pbTicket.setVerticalTextPosition(SwingConstants.CENTER);
		// if any of the below leg is shown show the left arrow and hide the
		// popup
		if (parentTicket.ocoShown || parentTicket.crossShown
				|| parentTicket.blockShown || parentTicket.basisShown || parentTicket.againstActualShown) {
			// no popup in case of of displaying legs
			pbTicket.setIcon(ImageManager.getLocalizedImageIcon(bundle,
					"Popleft_image"));

			pbTicket.setPopupVisible(false);
			pbTicket.setHorizontalTextPosition(SwingConstants.RIGHT);

		} else {
			parentTicket.model.setWholeSaleAndOCO(null);
			// otherwise show right arrow
			pbTicket.setHorizontalTextPosition(SwingConstants.LEFT);
			pbTicket.setIcon(ImageManager.getLocalizedImageIcon(bundle,
					"Popright_image"));
		}
	}

	/**
	 * MenuItems in Ticket Pop Menu
	 */
	private ActionListener ticketMenuItemsActionListener = new ActionListener() {
		// Side panels exclude each other: each menu item closes the others, then toggles its own,
		// and the ticket background is repainted for the current side.
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if ((source == mtOCO) && mtOCO.isEnabled()) {
				// Close the other panels
	            parentTicket.showCross(false);
	            parentTicket.showBlock(false);
	            parentTicket.showBasis(false);
	           	parentTicket.showAgainstActual(false);
				// Before the OCO panel first opens, the normal panel is limited to
				// ocoLeftOrderTypes.
				if (!parentTicket.ocoShown) {
					swOrderType.setSupportedOrderTypes(ocoLeftOrderTypes); // only
					// Limit
					// order
					// types
					// selected
				}
				parentTicket.showOCO(!parentTicket.ocoShown);
				
			} else if ((source == mtBasis) && mtBasis.isEnabled()) {
				// Close the other panels
				parentTicket.showOCO(false);
				parentTicket.showCross(false);
				parentTicket.showBlock(false);
				parentTicket.showAgainstActual(false);

				parentTicket.showBasis(!parentTicket.basisShown);

			} else if ((source == mtBlock) && mtBlock.isEnabled()) {

	            parentTicket.showOCO(false);
	            parentTicket.showCross(false);
	            parentTicket.showBasis(false);
	           	parentTicket.showAgainstActual(false);

				parentTicket.showBlock(!parentTicket.blockShown);
			} else if ((source == mtCross) && mtCross.isEnabled()) {
				// Close the other panels
	            parentTicket.showOCO(false);
	            parentTicket.showBlock(false);
	            parentTicket.showBasis(false);
	           	parentTicket.showAgainstActual(false);

				parentTicket.showCross(!parentTicket.crossShown);			
			} else if ((source == mtAgainstActual) && mtAgainstActual.isEnabled()) {
				// Close the other panels
                parentTicket.showOCO(false);
                parentTicket.showCross(false);
                parentTicket.showBlock(false);
                parentTicket.showBasis(false);

				parentTicket.showAgainstActual(!parentTicket.againstActualShown);			
			}
			
			parentTicket.setBuyOrSellBackGroundColors(parentTicket.buySell);			
		}
	};
	
	/**
	 * Set the Icon for the PopMenu items of JTrader
	 * 
	 * @return <code>PopupButton</code>
	 */
	protected PopupButton createTicketPopupMenu() {

		// The OCO item is created only when ENABLE_OCO is true; the others are always created and
		// share one action listener.
		JPopupMenu ticketMenu = new JPopupMenu();
		
		PopupButton tmpTicketButton = new PopupButton(bundle
				.getString("Ticket"),
				ImageManager.getLocalizedImageIcon(bundle, "Popright_image"),
				ticketMenu, true, SwingConstants.RIGHT);
		boolean isEnableOCO = TicketUtil.getBooleanDefault(ENABLE_OCO, true);
		if (isEnableOCO) {
			mtOCO = new JMenuItem(bundle.getString("OCOText"));
			mtOCO.addActionListener(ticketMenuItemsActionListener);
			ticketMenu.add(mtOCO);
		}

		mtCross = new JMenuItem(bundle.getString("Cross"));
		mtCross.addActionListener(ticketMenuItemsActionListener);
		ticketMenu.add(mtCross);

		mtBlock = new JMenuItem(bundle.getString("Block"));
		mtBlock.addActionListener(ticketMenuItemsActionListener);
		ticketMenu.add(mtBlock);

		mtBasis = new JMenuItem(bundle.getString("Basis"));
		mtBasis.addActionListener(ticketMenuItemsActionListener);
		ticketMenu.add(mtBasis);
		
		mtAgainstActual = new JMenuItem(bundle.getString("AgainstActual"));
		mtAgainstActual.addActionListener(ticketMenuItemsActionListener);
		ticketMenu.add(mtAgainstActual);
		
		return tmpTicketButton;
	}

	/**
	 * Enables the cross, block, basis, against actual and OCO menu items.
	 */
    private void enableWholeSaleOrderTypes() {        
        // Enables menu items for the current tradable's exchange, or disables them when no
        // tradable is selected.
        boolean exchangeExist = false;
        Exchange exchange = null;
        if (tradable != null) {
        	exchangeExist = true;
    		exchange = tradable.getExchange();
    	}
        enableMenuItems(exchangeExist, exchange);
    }
    
    /**
     * Each wholesale item needs its session feature (10 to 13) and its order type on the exchange;
     * exchangeExist is tested first, so a null exchange is never used.
     */
    private void enableMenuItems(boolean exchangeExist, Exchange exchange) {
    	if (mtCross != null) {
            mtCross.setEnabled(parentTicket.session.isFeatureSupported(10) && 
            		exchangeExist && exchange.getOrderType(42) != null);
        }

        if (mtBlock != null) {
            mtBlock.setEnabled(parentTicket.session.isFeatureSupported(11) &&  
            		exchangeExist && exchange.getOrderType(44) != null); 
              
        }

        if (mtBasis != null) {
            mtBasis.setEnabled(parentTicket.session.isFeatureSupported(12) &&  
            		exchangeExist && exchange.getOrderType(43) != null); 
              
        }

        if (mtAgainstActual != null) {
            mtAgainstActual.setEnabled(parentTicket.session.isFeatureSupported
					(13) && 
            		exchangeExist && exchange.getOrderType(45) != null); 
              
        }
        
        boolean isEnableOCO = TicketUtil.getBooleanDefault(ENABLE_OCO, true);
       
        if (mtOCO != null) {
            mtOCO.setEnabled(isEnableOCO && exchangeExist);
        }
    }

	/**
	 * Returns the number of lots entered in ticket
	 * 
	 * @return int representing number of lots
	 */
	public int getLots() {
		// Parses the spinner value's string form, so a non-integer value would throw.
		return Integer.parseInt(sbLots.getValue().toString());
	}
	
	/**
	 * Clears contango when pressed and makes the entered price positive: -12.5 becomes 12.5 in
	 * both the model and the field. Needs the text to parse with the model tradable's format.
	 */
	private void doBackwardation(boolean pressed) {
	
		if (pressed) {
			toggleContango.setSelected(false);
		}
		
		toggleBackwardation.setSelected(pressed);
		if (!tbPrice.getText().isEmpty()) {
			double price = panelModel.getSelectedTradable().getPriceFormat().getPriceFor(tbPrice.getText()).getPrice();
			price = Math.abs(price);
			
			Price backWardationPrice = panelModel.getSelectedTradable().getPriceFormat().getPriceFor(price);
			panelModel.setPrice(0, backWardationPrice);
			
			tbPrice.setText(backWardationPrice.getStringValue());
		}
	} 
	
	/**
	 * Clears backwardation when pressed and makes the entered price negative: 12.5 becomes -12.5;
	 * zero and negative values are kept.
	 */
	private void doContango(boolean pressed) {
		
		if (pressed) {
			toggleBackwardation.setSelected(false);
		}
		
		toggleContango.setSelected(pressed);
		
		if (!tbPrice.getText().isEmpty()) {	
			double price = panelModel.getSelectedTradable().getPriceFormat().getPriceFor(tbPrice.getText()).getPrice();
			
			if (price > 0) {
				price = -price;
			}
			
			Price cantangoPrice = panelModel.getSelectedTradable().getPriceFormat().getPriceFor(price);
			panelModel.setPrice(0, cantangoPrice);
			
			tbPrice.setText(cantangoPrice.getStringValue());			
		}
		
	}
	

	/**
	 * Maps the dropdown's first character to an open/close code: 'D' 3, 'E' 4, 'F' 5, 'G' 6,
	 * anything else 0.
	 */
	public int getOpenClose(char code) {
		int openClose;
        switch (code) {
            case 'D' :
                openClose = 3;
                break;
            case 'E' :
                openClose = 4;
                break;
            case 'F' :
                openClose = 5;
                break;
            case 'G' :
                openClose = 6;
                break;
            default :
                openClose = 0;
                break;
        }
		return openClose;
	} 

	/**
	 * ActionListener Interface for handling JComponent events
	 * 
	 * @param e
	 *            java.awt.event.ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		// Dispatches by source; every branch ends with the parent re-checking Buy/Sell.
		Object source = e.getSource();

	           
		if (source == cbOpenClose) {
        	
            if (DEFAULT_OPEN_CLOSE.equals(cbOpenClose.getSelectedItem())) {
				ibOpen.setSelected(true);

			} else if (ORDER_POSITION_CLOSE.equals(cbOpenClose.getSelectedItem())) {
				ibClose.setSelected(true);

			} else {
				// Values other than "O" and "C" send a numeric code to the model and clear both
				// radio buttons.
				String strSelectedVal = String.valueOf(cbOpenClose.getSelectedItem());
				int openClose = getOpenClose(strSelectedVal.charAt(0));
				panelModel.setOpenClose(openClose);		
				ibClose.setSelected(false);
				ibOpen.setSelected(false);
			}
				
		} else if (source == tbPrice) {
			// Enter in the main price recalculates margins, stores the parsed price as model price
			// 0, and mirrors the text into the cross and block panels on NORMAL tickets.
			showMarginValues(order);
			Price price = panelModel.getSelectedTradable().getPriceFormat().getPriceFor(tbPrice.getText()); 
			panelModel.setPrice(0, price);

			if ((parentTicket.tradePnlCross != null)
					&& !oco
					&& !cross
					&& !block
					&& (parentTicket.ticketType == Exchange.ExchangeBehaviour.NORMAL)) {
				parentTicket.tradePnlCross.tbPrice.setText(tbPrice.getText());
			}

			if ((parentTicket.tradePnlBlock != null)
					&& !oco
					&& !cross
					&& !block
					&& (parentTicket.ticketType == Exchange.ExchangeBehaviour.NORMAL)) {
				parentTicket.tradePnlBlock.tbPrice.setText(tbPrice.getText());
			}
		} else if (source == tbPrice2) {
			
			Price price = panelModel.getSelectedTradable().getPriceFormat().getPriceFor(tbPrice2.getText());
			panelModel.setPrice(1, price);
						
		} else if (source == toggleContango) {
						
			doContango(toggleContango.isSelected());
			
		} else if (source == toggleBackwardation) {
			
			doBackwardation(toggleBackwardation.isSelected());
			
			
		} else if (source == ibSelect) {
			// The picker is parented to the enclosing dialog or frame and opened at this panel's
			// screen position.
			Window parent = SwingUtilities.getWindowAncestor(this);
			
			if (parent instanceof JDialog) {
			
				tradableDlg = new TradableDlg((JDialog) parent, swCommodity
						.getCommodity(), swContractDate.getSelectedTradable(),
						actionListener);
			} else if (parent instanceof JFrame) {
				tradableDlg = new TradableDlg((JFrame) parent, swCommodity
						.getCommodity(), swContractDate.getSelectedTradable(),
						actionListener);
			}
		
			tradableDlg.addWindowListener(windowListener);
			tradableDlg.setLocation(getLocationOnScreen());
			tradableDlg.pack();
			tradableDlg.setTitle(swContractDate.getTitle());

			tradableDlg.setVisible(true);
			ibSelect.requestFocus();
		} else if (source == pbTicket) {
			
			// Closes whichever side panel is open, checked in the order OCO, cross, block, basis,
			// against actual; closing OCO on an OCO order hands its first sub-order to the normal
			// panel's model.
			if (parentTicket.ocoShown) {
				// When the Oco panel has been closed,
				// remove model from the left and set the primary model to that
				// on the right.
				parentTicket.showOCO(false);

				Order tmpOrder = parentTicket.order;
				if ((tmpOrder != null) && tmpOrder.getOrderType().isOCO()) {
					((TradeTicketModel) parentTicket.tradePnlNormal.panelModel).setOrder((Order) tmpOrder.getSubObjects().get(0));
				}
				// Prevent the button staying highlighted
				pbTicket.setSelected(false);
			} else if (parentTicket.crossShown) {
				parentTicket.showCross(false);
				pbTicket.setSelected(false);
			} else if (parentTicket.blockShown) {
				parentTicket.showBlock(false);
				pbTicket.setSelected(false);
			} else if (parentTicket.basisShown) {
				parentTicket.showBasis(false);
				pbTicket.setSelected(false);
			} else if (parentTicket.againstActualShown) {
				parentTicket.showAgainstActual(false);
				pbTicket.setSelected(false);
			}
		} else if ((source == ibFrontLegPrice) || (source == ibBackLegPrice)) {
			// At least one leg stays locked: unticking the last box ticks it again. A ticked leg
			// with an empty field gets its last traded price.
			if (!ibBackLegPrice.isSelected() && !ibFrontLegPrice.isSelected()) {
				((JCheckBox) source).setSelected(true);
			}

			if (((JCheckBox) source).isSelected()) {
				if (source == ibFrontLegPrice && tbFrontLegPrice.getText().trim().equals("") && frontLegLastTradedValue != null) {
					tbFrontLegPrice.setText(frontLegLastTradedValue.toString());
				}
				if (source == ibBackLegPrice && tbBackLegPrice.getText().trim().equals("") && backLegLastTradedValue != null) {
					tbBackLegPrice.setText(backLegLastTradedValue.toString());
				}
			}

			// With both legs locked, the main price is derived, so its field is disabled.
			if (ibFrontLegPrice.isSelected() && ibBackLegPrice.isSelected()) {
				tbPrice.setEnabled(false);
			} else {
				tbPrice.setEnabled(true);
			}
		} else if (source == ibBuyAndSellRFQ) {
			try {
				panelModel.rfq();
				ibBuyAndSellRFQ.requestFocus();
			} catch (OrderException orderException) {
			}
		} else if (source == ibFixedClip) {
			showIceberg(source);
		}
		parentTicket.enableBuySell();
	}
	
	/**
	 * Lots changes update split volume and the model; clip spinner changes go to showIceberg.
	 */
	public void stateChanged(ChangeEvent e) {
		
		Object source = e.getSource();
		if(source ==  sbLots) {
			enableOCOType();			
			panelModel.setLots(Integer.parseInt(sbLots.getValue().toString()));
		} else if ((source == sbMinClipSize) || (source == sbMaxClipSize)) {
			showIceberg(source);
		}
		
		// The Buy/Sell check is queued with invokeLater, so it runs after the current event has
		// finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				parentTicket.enableBuySell();
			}
		});
	}
	
	/**
	 * Notification of a price change.
	 * 
	 * @param evt
	 *            detailed information on the price change.
	 */
	public void priceChange(PriceEvent evt) {	
		// Forwards the event's tradable and change mask to priceChanged.
		priceChanged(evt.getTradable(), evt.getChanges());
	}
	
	/**
	 * Leg contracts update only the ICS grid and return; for the main tradable each mask bit
	 * refreshes its own labels, then cross monitoring and FX status follow.
	 */
	private void priceChanged(Tradable tradable, long mask) {
		boolean impliedPrices  = panelModel.getImpliedPrices();
		
		if (tradable == frontLegContract) {
			if (frontLegContract != null) {
				long YDSP = (frontLegContract.getPrice(77,impliedPrices) == null) ? 0
						: (long) frontLegContract.getPrice(77,impliedPrices)
								.getPrice();

				// The index-77 label is repainted only when its value changed; bid and offer
				// always are.
				if (frontLegYDSP != YDSP) {
					frontLegYDSP = YDSP;
					lbFrontLegYDSP.setPrice(frontLegContract.getPrice(
							77,impliedPrices), 0);
					lbFrontLegYDSP.repaint();
				}

				plFrontLegBidValue.setPrice(frontLegContract.getPrice(
						0, impliedPrices), 0);
				plFrontLegOfferValue.setPrice(frontLegContract.getPrice(
						1, impliedPrices), 0);

				plFrontLegBidValue.repaint();
				plFrontLegOfferValue.repaint();
				frontLegLastTradedValue = frontLegContract.getPrice(5,impliedPrices);
			}

			return;
		} else if (tradable == backLegContract) {
			if (backLegContract != null) {
				long YDSP = (backLegContract.getPrice(77,impliedPrices) == null) ? 0
						: (long) backLegContract.getPrice(77,impliedPrices)
								.getPrice();

				if (backLegYDSP != YDSP) {
					backLegYDSP = YDSP;
					lbBackLegYDSP.setPrice(backLegContract.getPrice(
							77, impliedPrices), 0);
					lbBackLegYDSP.repaint();
				}

				plBackLegBidValue.setPrice(backLegContract.getPrice(0,impliedPrices),
						0);
				plBackLegOfferValue.setPrice(backLegContract
						.getPrice(1, impliedPrices), 0);
				plBackLegBidValue.repaint();
				plBackLegOfferValue.repaint();

				backLegLastTradedValue = backLegContract.getPrice(
						5, impliedPrices);
			}

			return;
		}

		// We might sometimes receive a "null" tradable here, which is when
		// a price has changed on a tradable that is no longer referenced by
		// the trade ticket. The most obvious example would be if the user
		// selects a new tradable from the contract selection dialog. The
		// ticket then removes itself as a listener to price changes on the old
		// tradable, and adds itself as a listener to changes on the new
		// tradable. It is possible, however, for none of these events to get
		// processed until after the old tradable has been removed from
		// reference data and this causes the null tradable price change to be
		// fired. For this reason we must always check for a null value before
		// using the tradable here.
		Price priceDetail;

		if ((mask & 1L) != 0) {
			priceDetail = (tradable == null) ? (Price) null : tradable
					.getPrice(0,impliedPrices);

			plBidValue.setPrice(priceDetail, 0);
			plBidValue.repaint();
		}

		if ((mask & 2L) != 0) {
			priceDetail = (tradable == null) ? (Price) null : tradable
					.getPrice(1,impliedPrices);

			plOfferValue.setPrice(priceDetail, 0);
			plOfferValue.repaint();
		}
		if ((mask & 0x20L) != 0) {
			priceDetail = (tradable == null) ? (Price) null : tradable
					.getPrice(5,impliedPrices);

			plLastValue.setPrice(priceDetail, 0);
			plLastValue.repaint();
		}
		if ((mask & 5L) != 0) {
			priceDetail = (tradable == null) ? (Price) null : tradable
					.getPrice(5,impliedPrices);

			plLastValue.setPrice(priceDetail, 0);
			plLastValue.repaint();
		}

		// Bit 0x2000 refreshes the indicative bid (index 78) and offer (index 79).
		if ((mask & 0x2000L) != 0) {
			priceDetail = (tradable == null) ? (Price) null : tradable
					.getPrice(78,impliedPrices);
			plIndBidPrice.setPrice(priceDetail, 0);
			plIndBidPrice.repaint();

			priceDetail = (tradable == null) ? (Price) null : tradable
					.getPrice(79,impliedPrices);
			plIndOfferPrice.setPrice(priceDetail, 0);
			plIndOfferPrice.repaint();
		}

		if ((mask & 0x10L) != 0) {
			// If Option is in RFQ state then show the RequestForQuote Volume
			// Field or Counter
			updateCrossRFQ();
		}

		// While monitoring the cross on the normal panel, a bid or offer change re-checks the
		// cross price; a match stops monitoring.
		if (parentTicket.crossShown && (this == parentTicket.tradePnlNormal) &&
				parentTicket.monitorCrossDOM && ((mask & 1L) != 0
						|| (mask & 2L) != 0) && tradable instanceof Contract) {
	    	if (parentTicket.checkCross((Contract) tradable, parentTicket.monitorCrossPrice)) {
				parentTicket.setMonitorCrossDOM(false);
			} 
		}

		// FX tickets refresh the status text; IFX also sets fast-market state from the status
		// code.
		if (isFX() && (tradable != null)) {
			lbStatusText.setText(tradable.getMarketStatus());
			lbStatusText.repaint();

			if (parentTicket.ticketType == Exchange.ExchangeBehaviour.IFX) {
				MarketStatus status = MarketStatus
						.getMarketStatus(tradable.getMarketStatusCode());
				setFastMarket(status == MarketStatus.FAST);
			}
		}
	}
	
	/**
	 * Whether to amend (true) or trade (false) multiple accounts.
	 */
	protected boolean multiAccountAmend() {
		// True only when no order is loaded and the shared model is in multiple-accounts mode;
		// callers then use the multiple-accounts panel.
		return order==null && staticTicketModel.isMultipleAccounts();
	}
	
	/**
	 * Display the initial margin, variation margin and commission values for a
	 * specific tradable, account and buy/sell combination.
	 * 
	 * @param order
	 *            order to evaluate
	 */
	protected void showMarginValues(Order order) {
		// Only NORMAL and LME tickets with a tradable show margins: multiple accounts compute
		// their own rows, a single account shows element 0 as the requirement and element 1 as the
		// margin.
		if (tradable != null
				&& (parentTicket.ticketType == Exchange.ExchangeBehaviour.NORMAL || parentTicket.ticketType == Exchange.ExchangeBehaviour.LME)) {
			multipleAccountsPanel.setBuySell(parentTicket.buySell);
			if (multiAccountAmend()) {
				multipleAccountsPanel.calculateMarginValues();
			} else {
				TraderAccount account = getAccount();
				String price = MarginUtils.getPriceForMarginCalculation(panelModel);
				String[] arrMarginValues = MarginUtils.calculateMarginValues(tradable, account, order, parentTicket.buySell, price, getLots());
				lbMarginRequirementValue.setText(arrMarginValues[0]);
				lbMarginValue.setText(arrMarginValues[1]);
			}		
			repaint();
		}
	}
	
	/**
	 * Set the real status of market
	 * 
	 * @param value
	 *            <code>boolean</code>
	 */
	public void setFastMarket(boolean value) {
		fastMarket = value;

		// Buttons are disabled only when the market is fast and the order type id is 1; every
		// other combination enables them.
		OrderType orderType = swOrderType.getOrderType();
		boolean dealOrderType = (orderType != null)
				&& (orderType.getOrderTypeId() == 1);

		// The Deal order type is not available when the market is fast.
		parentTicket.btnBuy.setEnabled(!fastMarket || !dealOrderType);
		parentTicket.btnSell.setEnabled(!fastMarket || !dealOrderType);

		// In a fast market the buttons request quotes
		if (value) {
			parentTicket.btnBuy.setFont(JTTradeTicket.FAST_MKT_FONT);
			parentTicket.btnBuy.setText(bundle.getString("RequestOffer"));
			parentTicket.btnSell.setFont(JTTradeTicket.FAST_MKT_FONT);
			parentTicket.btnSell.setText(bundle.getString("RequestBid"));
		} else {
			parentTicket.btnBuy.setFont(JTTradeTicket.NORMAL_MKT_FONT);
			parentTicket.btnBuy.setText(bundle.getString("Buy"));
			parentTicket.btnSell.setFont(JTTradeTicket.NORMAL_MKT_FONT);
			parentTicket.btnSell.setText(bundle.getString("Sell"));
		}

		parentTicket.btnBuy.repaint();
		parentTicket.btnSell.repaint();
	}

	/**
	 * Detaches this panel from the model, widgets, shared model, prices and positions, then
	 * disposes the prompt popup; position listeners are removed first while swAccount and tradable
	 * still hold their values.
	 */
	public void dispose() {		
		removePositionListener();
		
		panelModel.dispose();
		staticTicketModel.removePropertyChangeListener("multipleAccounts",  multiAccountListener);
		swExchange.removePropertyListener("EXCHANGE_SELECTION_CHANGE", swCommodity);
		swCommodity.removePropertyListener(
				"COMMODITYCHANGED", swContractDate);
		
		panelModel.removePropertyChangeListener(ticketModelListener);
		swOrderType.removePropertyChangeListener(ticketModelListener);
		swContractDate.removePropertyChangeListener(ticketModelListener);
		
		swCommodity.removeActionListener(this);
		swContractDate.removeActionListener(this);		
		tbPrice.removeActionListener(this);
		tbPrice.removeMouseListener(parentTicket.mouseListener);
		tbPrice.dispose();
		multipleAccountsPanel.removePropertyChangeListener(ticketModelListener);		
		
		// We have to be really careful here, and must remove all listeners
		// that have been added during the life of the ticket.
		
		if (tbFrontLegPrice != null) {
			tbFrontLegPrice.removeMouseListener(parentTicket.mouseListener);
		}
		
		if (tbBackLegPrice != null) {
			tbBackLegPrice.removeMouseListener(parentTicket.mouseListener);
		}
		
		// Only needed for normal ticket type.
		if (!oco && !cross && !block) {
			swOrderType.removeActionListener(this);
			if (tbPrice2 != null) {
				tbPrice2.removeMouseListener(parentTicket.mouseListener);
				tbPrice2.removeActionListener(this);
				tbPrice2.dispose();
			}
			
		} 
		
		plBidValue.removeMouseListener(parentTicket.mouseListener);
		plOfferValue.removeMouseListener(parentTicket.mouseListener);
		plLastValue.removeMouseListener(parentTicket.mouseListener);		
		plFrontLegBidValue.removeMouseListener(parentTicket.mouseListener);
		plFrontLegOfferValue.removeMouseListener(parentTicket.mouseListener);
		plBackLegBidValue.removeMouseListener(parentTicket.mouseListener);
		plBackLegOfferValue.removeMouseListener(parentTicket.mouseListener);
		
		// Leg contracts are released separately because they hold their own price registrations.
		if (tradable != null) {
			tradable.removePriceListener(this);
		}

		if (frontLegContract != null) {
			frontLegContract.removePriceListener(this);
		}

		if (backLegContract != null) {
			backLegContract.removePriceListener(this);
		}

		if (tradable != null) {
			removePositionListener();
			tradable.removePriceListener(this);
		}
		disposePromptSelector(); 
	}

	/**
	 * Uses the current account and tradable, so it must run before either is replaced to find the
	 * matching subscription.
	 */
	private void removePositionListener() {
		TraderAccount account = swAccount.getAccount();

		MarginUtils.removePositionListener(account, tradable, this);
		multipleAccountsPanel.removePositionListener(this);
	}
		
	/**
	 * Position change listener
	 */
	public void positionChanged(TraderPositionEvent evt) {
		// Any position change for the watched tradable and account recalculates margins.
		showMarginValues(order);
	}
	
	public void accountPositionChanged(AccountPositionChangeEvent acctPositionEvent) {
		acctPositionEvent.getSource();
		showMarginValues(order);
	}
	
	
	/**
	 * True only for order type id 130; null gives false.
	 */
	private boolean isIceberg(OrderType orderType) {
		if (orderType != null) {
			int otid = orderType.getOrderTypeId();
			if (otid == 130) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only for order type ids 149 and 171; null gives false.
	 */
	private boolean isReservedQty(OrderType orderType) {
		if (orderType != null) {
			int otid = orderType.getOrderTypeId();
			if (otid == 149 || otid == 171) {
				return true;
			}
		}
		return false;
	}

	public OrderHandler getModel() {
		return this.panelModel;
	}	
	
}
