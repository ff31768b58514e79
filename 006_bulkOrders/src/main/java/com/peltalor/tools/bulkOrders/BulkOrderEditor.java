/*
 * Swing dialog that steps through an array of BulkOrder records one at a time, loads each into
 * editing widgets, checks it live and writes the edits back into the same record on save. doEdit
 * starts the walk, and doNext loads each record through setBulkOrderInputOrder. That method resets
 * the per-record flags, resolves the tradable, then the order type, account, lots, priority, dates
 * and prices, enables the fields the order type uses and validates. Widget listeners and
 * propertyChange refresh the cached tradable, order type, account, dates and validity flags that
 * validate reads to build the red error text. Save writes the widgets into the record and
 * advances; Next advances without writing; after the last record the dialog is disposed.
 */
package com.peltalor.tools.bulkOrders;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.layout.LabelLayout;
import com.peltalor.generalgui.ui.any.AnyChoiceUtil;
import com.peltalor.generalgui.ui.any.WithAnyChoiceWidgetI;
import com.peltalor.generalgui.ui.comp.AbstractWidget;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.CommoditySelectionWidget;
import com.peltalor.generalgui.ui.comp.ContractDateSelectionWidget;
import com.peltalor.generalgui.ui.comp.DateSelectionWidget;
import com.peltalor.generalgui.ui.comp.ExchangeSelectionWidget;
import com.peltalor.generalgui.ui.comp.LotsPanel;
import com.peltalor.generalgui.ui.comp.OrderTypeSelectionWidget;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.trading.PriceTextField;
import com.peltalor.generalgui.util.NumberSpinner;
import com.peltalor.swingext.ImageManager;
import com.peltalor.tools.bulkOrders.exception.IllegalCommodityException;
import com.peltalor.tools.bulkOrders.exception.IllegalExchangeException;
import com.peltalor.tools.bulkOrders.exception.IllegalTradableException;
import com.peltalor.tools.bulkOrders.model.BulkOrderModelUtil;
import com.peltalor.tools.bulkOrders.model.LocalisedBulkOrderUtil;
import com.peltalor.tools.bulkOrders.validator.BulkOrderValidator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

/**
 * Registered as a listener on the OrderHandler and on the order type widget, so their property
 * changes reach propertyChange.
 */
public class BulkOrderEditor extends JDialog implements PropertyChangeListener {

	private static final long serialVersionUID = -522326816166472743L;

	Logger logger = Logger.getLogger(BulkOrderEditor.class);

	/**
	 * Both bundles load when the class initialises; a missing bundle or key throws
	 * MissingResourceException at that point, before any dialog exists.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final ResourceBundle ticketBundle = ResourceBundle.getBundle("com.peltalor.tools.ticket.ticket");

	private static final String EXCHANGE_SELECTION = bundle.getString("ExchangeSelection");

	private static final String COMMODITY_SELECTION = bundle.getString("CommoditySelection");

	private static final String CONTRACTDATE_SELECTION = bundle.getString("ContractDateSelection");

	private static final String GTD_SELECTION = bundle.getString("GTDSelection");

	private static final String ACCOUNT_SELECTION = bundle.getString("AccountSelection");

	/**
	 * Localised error texts that validate joins into the message label, one per failed check.
	 */
	public static final String VALIDATION_ERROR_LOTS = BulkOrderEditor.bundle.getString("BulkOrderValidationErrorLots");
	public static final String VALIDATION_ERROR_EXCHANGE = BulkOrderEditor.bundle.getString("BulkOrderValidationErrorExchange");
	public static final String VALIDATION_ERROR_COMMODITY = BulkOrderEditor.bundle.getString("BulkOrderValidationErrorCommodity");
	public static final String VALIDATION_ERROR_TRADABLE = BulkOrderEditor.bundle.getString("BulkOrderValidationErrorTradable");
	public static final String VALIDATION_ERROR_PRICE_1 = BulkOrderEditor.bundle.getString("BulkOrderValidationErrorPrice1");
	public static final String VALIDATION_ERROR_PRICE_2 = BulkOrderEditor.bundle.getString("BulkOrderValidationErrorPrice2");
	public static final String VALIDATION_ERROR_ACCOUNT = BulkOrderEditor.bundle.getString("BulkOrderValidationErrorAccount");
	public static final String VALIDATION_ERROR_GTD = BulkOrderEditor.bundle.getString("BulkOrderValidationErrorGTD");
	public static final String VALIDATION_ERROR_TRIGGER_TIME = BulkOrderEditor.bundle.getString("BulkOrderValidationErrorTriggerTime");
	public static final String VALIDATION_ERROR_ORDER_TYPE = BulkOrderEditor.bundle.getString("BulkOrderValidationErrorOrderType");
	public static final String VALIDATION_ERROR_PRIORITY = BulkOrderEditor.bundle.getString("BulkOrderValidationErrorPriority");

	/**
	 * Maximum length of the reference text, enforced by the PlainDocument installed in init.
	 */
	public static final int REFERENCE_TEXTFIELD_LIMIT = 20;

	/**
	 * Red label under the lots panel; validate clears it on every run and fills it only when some
	 * check fails.
	 */
	JLabel lbMessages;

	// radio buy / Sell
	private JRadioButton radioBuy;
	private JRadioButton radioSell;

	// AnyChoiceWidget for JTExchange
	ExchangeSelectionWidget swExchange;

	// AnyChoiceWidget for JTForCommodity
	CommoditySelectionWidget swCommodity;

	// AnyChoiceWidget for JTTradable
	ContractDateSelectionWidget swTradable;

	// selection widget for OrderType
	OrderTypeSelectionWidget swOrderType;

	// spinner for lots
	JSpinner sbLots = NumberSpinner.createNumberSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1), false);

	// price 1
	PriceTextField priceTextField;

	// limit price field
	PriceTextField limitPriceTextField;

	// price 3 field
	PriceTextField price3TextField;

	// good til date
	DateSelectionWidget swGoodTill;

	// Trigger time
	JTextField tbTriggerTime;

	// Priority spinner
	JSpinner sbPriority = NumberSpinner.createNumberSpinner(new SpinnerNumberModel(0, 0, 9, 1), false);

	// any choice drop down for TraderAccount
	AccountSelectionWidget swAccount;

	// reference
	JTextField tbReference = new JTextField(10);

	private LotsPanel lotsPanel;

	// main panel for this dialog
	JPanel mainPanel = null;

	// button panel for this dialog
	JPanel buttonPanel = null;

	// Buttons
	JButton btnSave = new JButton(bundle.getString("SaveButtonText"));
	/**
	 * Starts as Next and is switched to Cancel for the last record by addIconAndText; in both
	 * states it calls doNext, so pressing it never writes the shown record.
	 */
	private JButton btnNextCancel = new JButton(bundle.getString("FillAlertNext"));

	Icon cancelIcon = ImageManager.getLocalizedImageIcon(bundle,"Cancel_image");

	/**
	 * Created by doEdit over listOrders; its nextIndex is both the 1-based position of the shown
	 * record and the test for the last one.
	 */
	private ListIterator<BulkOrder> ordersListIterator;

	private List<BulkOrder> listOrders;

	private OrderHandler orderHandler;

	/**
	 * Record currently shown; doSave writes into this object in place. It stays null until the
	 * first record is loaded, which is why the listeners test it before validating.
	 */
	private BulkOrder selectedBulkOrder;

	/**
	 * Tradable resolved from the record, or later from the contract widget; price parsing and most
	 * checks depend on it. A failed lookup stores EMPTY_TRADABLE, which isValidTradable rejects.
	 */
	private Tradable tradable;

	private OrderType orderType;

	private TraderAccount traderAccount;

	private Date gtdDate;

	private Date triggerDate;

	/**
	 * The three flags record which step of the tradable lookup failed; reset sets them back to
	 * true and a valid widget selection clears all three.
	 */
	private boolean exchangeValid = true;

	private boolean commodityValid = true;

	private boolean tradableValid = true;

	/**
	 * True only once a lots value has been accepted from the record or the spinner; validateLots
	 * fails while it is false, even if the spinner shows a number.
	 */
	private boolean lotsParsed = false;

	/**
	 * Set when a priority has been read from the record or the spinner; validate reports a
	 * priority error only while this is false and priority applies.
	 */
	private boolean priorityParsed = false;

	/**
	 * The three constructors differ only in the owner window; each delegates all setup to init.
	 */
	public BulkOrderEditor(JFrame frame, OrderHandler orderHandler ) {
		super(frame);
		init(orderHandler);
	}

	public BulkOrderEditor(javax.swing.JDialog frame, OrderHandler orderHandler ) {
		super(frame);
		init(orderHandler);
	}

	public BulkOrderEditor(OrderHandler orderHandler) {
		init(orderHandler);
	}

	/**
	 * Builds the whole layout and its listener wiring in one try block; any exception is logged,
	 * and sizing and packing still run afterwards.
	 */
	private void init( OrderHandler orderHandler ) {
		this.btnSave.setIcon(ImageManager.getLocalizedImageIcon(bundle, "OK_image") );
		try {
			// add listeners
			this.btnSave.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					BulkOrderEditor.this.doSave();
				}
			});

			// add listeners
			this.btnNextCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					BulkOrderEditor.this.doNext();
				}
			});

			this.orderHandler = orderHandler;

			// create main panel
			this.mainPanel = new JPanel(new BorderLayout());

			// panel for BuySell etc
			JPanel pnlFixedFields = new JPanel(new LabelLayout() );
			pnlFixedFields.setOpaque(false);
			mainPanel.add(pnlFixedFields, BorderLayout.WEST );

			// panel for UserDefined fields
			JPanel pnlUserDefinedFields = new JPanel(new LabelLayout() );
			mainPanel.add(pnlUserDefinedFields, BorderLayout.SOUTH);
			pnlUserDefinedFields.setOpaque(false);

			// panel for the lots on the right
			JPanel pnlLotsAndMessage = new JPanel(new GridBagLayout() );
			pnlLotsAndMessage.setOpaque(false);
			mainPanel.add(pnlLotsAndMessage, BorderLayout.EAST);

			// Lots edited in the lots panel are forwarded to the OrderHandler; because this dialog
			// also listens to the handler, a resulting lots property change reaches propertyChange
			// and is mirrored into sbLots.
			this.lotsPanel = new LotsPanel(false);
			LotsPanel.OrderHandlerLotsPropertyListener lotsPanelPropertyChangeListener = new LotsPanel.OrderHandlerLotsPropertyListener(orderHandler);
			this.lotsPanel.addPropertyChangeListener(lotsPanelPropertyChangeListener);
			orderHandler.addPropertyChangeListener(this);

			lbMessages = new JLabel();
			lbMessages.setForeground(Color.RED);

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			pnlLotsAndMessage.add(lotsPanel, constraints);
			constraints.gridy = 1;
			pnlLotsAndMessage.add(lbMessages, constraints);

			// buy/sell
			JLabel jLabel = new JLabel(bundle.getString("BulkOrderBuySell"));
			pnlFixedFields.add(jLabel);
			JPanel buySellPanel = new JPanel();
			buySellPanel.setOpaque(false);
			this.radioBuy = new JRadioButton(bundle.getString("Buy"));
			// Buy is the initial side; setBuySell may change it for each loaded record.
			this.radioBuy.setSelected(true);
			this.radioBuy.setOpaque(false);
			this.radioSell = new JRadioButton(bundle.getString("Sell"));
			this.radioSell.setOpaque(false);
			// for colour setting
			ActionListener actionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setBackGroundColour();
				}
			};
			this.radioBuy.addActionListener(actionListener);
			this.radioSell.addActionListener(actionListener);

			buySellPanel.add(this.radioBuy);
			buySellPanel.add(this.radioSell);
			pnlFixedFields.add(buySellPanel);

			// The group makes Buy and Sell mutually exclusive, so exactly one is selected after
			// the default above.
			ButtonGroup group = new ButtonGroup();
			group.add(this.radioBuy);
			group.add(this.radioSell);

			// Exchange
			pnlFixedFields.add(new JLabel(bundle.getString("ExchangeText")));
			this.swExchange = new ExchangeSelectionWidget(EXCHANGE_SELECTION, true);
			// Adds an empty entry so the widget can show no selection, in line with the EMPTY
			// placeholders that the isValid methods reject.
			this.swExchange.addChoice(WithAnyChoiceWidgetI.Choice.EMPTY);
			pnlFixedFields.add(this.swExchange);

			// Commodity Selection
			pnlFixedFields.add(new JLabel(bundle.getString("CommodityText")));
			// The commodity widget is seeded with the current exchange and then follows later
			// exchange changes through the listener below.
			this.swCommodity = new CommoditySelectionWidget(orderHandler, this.swExchange.getExchange(), COMMODITY_SELECTION);
			this.swCommodity.addChoice(WithAnyChoiceWidgetI.Choice.EMPTY);
			pnlFixedFields.add(this.swCommodity);
			// Chains the selectors: an exchange change refreshes the commodity widget, and a
			// commodity change refreshes the contract widget, so each list stays limited to its
			// parent's choices.
			this.swExchange.addPropertyChangeListener(
					"EXCHANGE_SELECTION_CHANGE", this.swCommodity);

			// Contract Date Selection
			pnlFixedFields.add(new JLabel(bundle.getString("JTContractDateText")));
			this.swTradable = new ContractDateSelectionWidget(orderHandler, this.swCommodity.getCommodity(), orderHandler
					.getSelectedTradable(), CONTRACTDATE_SELECTION);
			this.swTradable.addChoice(WithAnyChoiceWidgetI.Choice.EMPTY);
			pnlFixedFields.add(this.swTradable);

			// listen to the commodity
			this.swCommodity.addPropertyChangeListener("COMMODITYCHANGED", this.swTradable);

			// Order type
			pnlFixedFields.add(new JLabel(bundle.getString("OrderTypeText")));
			// Offers the order types the handler supports for the exchange selected at build time;
			// its own property changes come back through propertyChange and doOrderType.
			this.swOrderType = new OrderTypeSelectionWidget(orderHandler, this.swExchange.getExchange(),
					orderHandler.getOrderType(), ticketBundle.getString("ORDER_TYPE_SELECTOR_TITLE"),
					orderHandler.getSupportedTicketTypes(), orderHandler
							.getSupportedOrderTypes(this.swExchange.getExchange()),
					AbstractWidget.TradeTicketType.JTRADER);
			pnlFixedFields.add(this.swOrderType);
			this.swOrderType.addPropertyChangeListener(this);

			// lots
			pnlFixedFields.add(new JLabel(bundle.getString("LotsText")));
			setSpinnerFormat (this.sbLots );
			// Each spinner change pushes the new lots to the OrderHandler, marks lots as accepted
			// and revalidates; validate itself returns at once while no record is loaded.
			this.sbLots.addChangeListener(new ChangeListener() {

						@Override
						public void stateChanged(ChangeEvent e) {
							// The spinner's value object is turned into text and parsed back into
							// an Integer for the handler.
							Integer value = Integer.parseInt(String
									.valueOf(BulkOrderEditor.this.sbLots.getValue()));
							orderHandler.setLots(value);
							BulkOrderEditor.this.lotsParsed = true;
							BulkOrderEditor.this.validate(BulkOrderEditor.this.selectedBulkOrder);
						}
					});

			pnlFixedFields.add(this.sbLots);

			// price 1
			pnlFixedFields.add(new JLabel(bundle.getString("PriceText")));
			this.priceTextField = new PriceTextField(orderHandler, this, 0);
			pnlFixedFields.add(this.priceTextField);

			// listen for changes to validate
			this.priceTextField.getDocument().addDocumentListener(new DocumentListener(){
				public void changedUpdate(DocumentEvent event) {
					update();
				}
				public void insertUpdate(DocumentEvent event) {
					update();
				}
				public void removeUpdate(DocumentEvent event) {
					update();
				}
				private void update() {
					if( BulkOrderEditor.this.selectedBulkOrder != null ) {
						BulkOrderEditor.this.validate(BulkOrderEditor.this.selectedBulkOrder);
					}
				}
			});

			// price 2
			pnlFixedFields.add(new JLabel(bundle.getString("LimitPriceText")));
			this.limitPriceTextField = new PriceTextField(orderHandler, this, 1);
			pnlFixedFields.add(this.limitPriceTextField);

			// listen for changes to validate
			this.limitPriceTextField.getDocument().addDocumentListener(new DocumentListener(){
				public void changedUpdate(DocumentEvent event) {
					update();
				}
				public void insertUpdate(DocumentEvent event) {
					update();
				}
				public void removeUpdate(DocumentEvent event) {
					update();
				}
				private void update() {
					if( BulkOrderEditor.this.selectedBulkOrder != null ) {
						BulkOrderEditor.this.validate(BulkOrderEditor.this.selectedBulkOrder);
					}
				}
			});

			// price 3
			pnlFixedFields.add(new JLabel(bundle.getString("Price3Text")));
			this.price3TextField = new PriceTextField(orderHandler, this, 2);
			pnlFixedFields.add(this.price3TextField);

			// GoodTillDate
			pnlFixedFields.add(new JLabel(bundle.getString("GoodTillDate")));
			// Starts at the current date and stays disabled until doOrderType finds an order type
			// that uses a good-till date.
			this.swGoodTill = new DateSelectionWidget(GTD_SELECTION, new Date());
			this.swGoodTill.addPropertyChangeListener( new PropertyChangeListener () {

				public void propertyChange(PropertyChangeEvent evt) {
					// Keeps gtdDate in step with the widget, since validate reads the field rather
					// than the widget.
					BulkOrderEditor.this.gtdDate = BulkOrderEditor.this.swGoodTill.getDate();
					// validate
					if( BulkOrderEditor.this.selectedBulkOrder != null ) {
						BulkOrderEditor.this.validate(BulkOrderEditor.this.selectedBulkOrder);
					}
				}} );
			this.swGoodTill.setEnabled(false);
			pnlFixedFields.add(this.swGoodTill);

			// TriggerTime
			pnlFixedFields.add(new JLabel(bundle.getString("BulkOrdersTriggerTimeColumnHeader")+":"));
			this.tbTriggerTime = new JTextField(10);
			pnlFixedFields.add(this.tbTriggerTime);
			// Re-parses the trigger time on every edit; an unparsable text logs a warning and
			// clears triggerDate, which validate reports when the order type uses a trigger time.
			this.tbTriggerTime.getDocument().addDocumentListener(new DocumentListener(){

				public void removeUpdate(DocumentEvent event) {
					setText();
				}

				public void insertUpdate(DocumentEvent event) {
					setText();
				}

				public void changedUpdate(DocumentEvent event) {
					setText();
				}

				public void setText () {

					try {
						BulkOrderEditor.this.triggerDate = BulkOrderModelUtil.getTriggerDate(BulkOrderEditor.this.tbTriggerTime.getText());
					} catch (ParseException ex) {
						BulkOrderEditor.this.logger.warn( "[setBulkOrderInputOrder] Error Parsing Trigger Date "+ ex );
						BulkOrderEditor.this.triggerDate = null;
					}
					if( BulkOrderEditor.this.selectedBulkOrder != null ) {
						BulkOrderEditor.this.validate(BulkOrderEditor.this.selectedBulkOrder);
					}
				}} );

			// Disabled until doOrderType finds an order type that uses a trigger time.
			this.tbTriggerTime.setEnabled(false);

			// priority
			pnlFixedFields.add(new JLabel(bundle.getString("Priority")));
			pnlFixedFields.add(this.sbPriority);
			setSpinnerFormat (this.sbPriority);
			// The spinner model limits priority to 0 to 9; any change counts as a parsed priority
			// and revalidates.
			this.sbPriority.addChangeListener(new ChangeListener() {

						@Override
						public void stateChanged(ChangeEvent e) {
							Integer.valueOf(Integer
									.parseInt(String.valueOf(BulkOrderEditor.this.sbPriority.getValue())));
							BulkOrderEditor.this.priorityParsed = true;
							// validate
							BulkOrderEditor.this.validate(BulkOrderEditor.this.selectedBulkOrder);
						}
					});

			// Disabled until doOrderType finds an order type that uses priority.
			this.sbPriority.setEnabled(false);

			// Account widget
			pnlFixedFields.add(new JLabel(bundle.getString("Account")+":"));
			this.swAccount = new AccountSelectionWidget(ACCOUNT_SELECTION, orderHandler);
			pnlFixedFields.add(this.swAccount);

			// reference
			pnlFixedFields.add(new JLabel(bundle.getString("ReferenceText")));
			pnlFixedFields.add(this.tbReference);

			// Replacing the document caps the reference at 20 characters. A null insert is
			// ignored, and an insert that would exceed the cap is dropped whole, not cut: with 18
			// characters present, inserting "abc" gives 21 and nothing is added.
			tbReference.setDocument(new PlainDocument() {


				private static final long serialVersionUID = 1L;

				public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				    if (str == null) {
				      return;
				    }
				    if ((getLength() + str.length()) <= REFERENCE_TEXTFIELD_LIMIT) {
				    	super.insertString(offs, str, a);
				    }
				  }
			});

			// create button panel
			this.buttonPanel = new JPanel(new BorderLayout() );
			buttonPanel.add(btnSave,BorderLayout.WEST);
			buttonPanel.add(btnNextCancel,BorderLayout.EAST);

			// add to the panel
			add(mainPanel);
			add(buttonPanel,BorderLayout.SOUTH);

		} catch( Exception ex) {
			logger.error(ex.getLocalizedMessage(),ex);
		}

		// Sizes are set before pack so that pack lays out with the aligned preferred sizes.
		setComponentsSize();
		pack();
	}

	/**
	 * Gives the selectors, spinners and trigger field the preferred width of the first price field
	 * so the columns line up; the contract widget is 55 pixels wider, and each component keeps its
	 * own preferred height.
	 */
	private void setComponentsSize() {
		int spinnerHeight = (int)this.sbLots.getPreferredSize().getHeight();
		int swHeight = (int)this.swExchange.getPreferredSize().getHeight();
		int width = (int)this.priceTextField.getPreferredSize().getWidth();

		this.swExchange.setPreferredSize(new Dimension(width, swHeight));
		this.swTradable.setPreferredSize(new Dimension(width +55, swHeight));
		this.swCommodity.setPreferredSize(new Dimension(width, swHeight));
		this.swOrderType.setPreferredSize(new Dimension(width, swHeight));
		this.swAccount.setPreferredSize(new Dimension(width, swHeight));
		if( this.swGoodTill != null ) {
			this.swGoodTill.setPreferredSize(new Dimension(width, swHeight));
		}

		this.sbLots.setPreferredSize(new Dimension(width, spinnerHeight));
		this.sbPriority.setPreferredSize(new Dimension(width, spinnerHeight));

		this.tbTriggerTime.setPreferredSize(new Dimension(width, (int)this.tbTriggerTime.getPreferredSize().getHeight()));

	}

	/**
	 * Entry point for editing: wraps the array in a fixed-size list, resets the button to Next and
	 * shows the first record. With an empty array doNext disposes the dialog at once; with one
	 * record the button turns to Cancel straight away, since nextIndex 1 equals size 1.
	 */
	public void doEdit(BulkOrder[] arrBulkOrders) {
		addIconAndText(false);
		this.listOrders = Arrays.asList(arrBulkOrders);
		this.ordersListIterator = this.listOrders.listIterator();
		doNext();
	}

	/**
	 * set the next Bulk Order, or close the dialog when there is none left
	 */
	private void doNext() {
		// doNext reads ordersListIterator, which only doEdit sets. With three records, after the
		// third is loaded nextIndex is 3, equal to the size, so the button becomes Cancel and the
		// next press disposes the dialog.
		if (this.ordersListIterator.hasNext()) {
			setBulkOrderInputOrder (this.ordersListIterator.next());
			if( this.ordersListIterator.nextIndex() == this.listOrders.size() ) {
				// add icon and text
				addIconAndText( true);
			}
		} else  {
			dispose();
		}
	}

	/**
	 * true shows the Cancel text and icon, false shows Next with no icon.
	 */
	private void addIconAndText(boolean cancel) {
		if( cancel ) {
			this.btnNextCancel.setText(BulkOrderEditor.bundle.getString("Cancel"));
			this.btnNextCancel.setIcon(this.cancelIcon);
		} else {
			// no icon
			this.btnNextCancel.setText(BulkOrderEditor.bundle.getString("FillAlertNext"));
			this.btnNextCancel.setIcon(null);
		}
	}

	/**
	 * add the bulk order and set the gui
	 *
	 * @param bulkOrder
	 */
	public void setBulkOrderInputOrder(BulkOrder bulkOrder) {

		// Clears the flags left by the previous record before anything is parsed, so earlier
		// failures do not carry over.
		reset();
		this.selectedBulkOrder = bulkOrder;

		// Buy Sell
		setBuySell(bulkOrder.getBuySell());

		// Try and get the Tradable
		try {
			// The tradable is resolved first because order type and price parsing below both use
			// it. Each specific lookup failure sets its own flag; any other exception counts as a
			// tradable failure, and every failure stores EMPTY_TRADABLE.
			this.tradable = BulkOrderModelUtil.getTradable(bulkOrder.getExchange(), bulkOrder.getCommodity(), bulkOrder.getMaturity());
		} catch (IllegalExchangeException ex ) {
			this.tradable = AnyChoiceUtil.EMPTY_TRADABLE;
			this.exchangeValid = false;
		} catch (IllegalCommodityException ex ) {
			this.tradable = AnyChoiceUtil.EMPTY_TRADABLE;
			this.commodityValid = false;
		} catch (IllegalTradableException ex ) {
			this.tradable = AnyChoiceUtil.EMPTY_TRADABLE;
			this.tradableValid = false;
		} catch (Exception ex ) {
			this.tradable = AnyChoiceUtil.EMPTY_TRADABLE;
			this.tradableValid = false;
		}

		// Whenever a tradable is present, real or the placeholder, the three selectors are set
		// from it in parent-to-child order: exchange, commodity, contract.
		if( this.tradable != null ) {
			Exchange exchange = this.tradable.getExchange();
			Commodity commodity = this.tradable.getCommodity();
			this.swExchange.setExchange(exchange);
			this.swCommodity.setCommodity(commodity);
			this.swTradable.setSelectedTradable(this.tradable);
		}

		// OrderType
		try {
			// Try and get the OrderType
			this.orderType = BulkOrderModelUtil.getOrderType(bulkOrder.getOrderType(),this.tradable);
		} catch (IllegalArgumentException ex) {
			this.logger.warn( "[setBulkOrderInputOrder] Error Parsing Order Type "+ ex );
			this.orderType = null;
		}
		if( this.orderType != null ) {
			this.swOrderType.setOrderType(this.orderType);
		} else {
			this.swOrderType.setOrderType(AnyChoiceUtil.EMPTY_ORDER_TYPE);
		}

		// trader account
		try {
			// reset has already cleared traderAccount, so a failed lookup leaves it null, the
			// widget shows the empty account and validate reports the account error.
			this.traderAccount = BulkOrderModelUtil.getTraderAccount(bulkOrder.getAccount());
		} catch( Exception ex ) {
			this.logger.warn( "[setBulkOrderInputOrder] Error Parsing Account "+ ex );
		}

		if( this.traderAccount != null) {
			this.swAccount.setAccount(this.traderAccount);
		} else {
			this.traderAccount = null;
			this.swAccount.setAccount(AnyChoiceUtil.EMPTY_TRADER_ACCOUNT);
		}

		// Try and get the quantity
		if ((bulkOrder.getLots() != null)
				&& !"".equals(bulkOrder.getLots())) {
			try {
				if( BulkOrderModelUtil.isValidLots(bulkOrder.getLots()) ) {
					int lots = Integer.parseInt(bulkOrder.getLots());
					this.sbLots.setValue(Integer.valueOf(lots));
					this.orderHandler.setLots(Integer.parseInt(bulkOrder.getLots()));
					this.lotsParsed = true;
				} else {
					this.logger.warn( "[setBulkOrderInputOrder] invalid lots "+ bulkOrder.getLots() );
					this.orderHandler.resetLotsToDefault();
					this.lotsParsed = false;
				}
			} catch (NumberFormatException ex) {
				this.logger.warn( "[setBulkOrderInputOrder] Error Parsing Lots "+ ex );
				this.lotsParsed = false;
			} catch (Exception ex) {
				this.logger.warn( "[setBulkOrderInputOrder] Error Lots "+ ex );
				this.lotsParsed = false;
			}
		} else {
			this.logger.warn( "[setBulkOrderInputOrder] empty lots " );
			this.orderHandler.resetLotsToDefault();
			this.lotsParsed = false;
		}

		// Try and get the Priority
		this.sbPriority.setValue(Integer.parseInt("0"));
		if ((bulkOrder.getPriority() != null)
				&& !"".equals(bulkOrder.getPriority())) {
			try {
				this.sbPriority
						.setValue(Integer.parseInt(bulkOrder.getPriority()));
				this.priorityParsed = true;
			} catch (NumberFormatException ex) {
				this.logger.warn( "[setBulkOrderInputOrder] Error Parsing Priority "+ ex );
				this.priorityParsed = false;
			}
		}

		// set the trigger time
		this.tbTriggerTime.setText(bulkOrder.getTriggerTime());

		// set the gtd
		this.swGoodTill.setDate(new Date());
		if( BulkOrderUtil.fieldPopulated(bulkOrder.getGtDate() )) {
			try {
				this.gtdDate = BulkOrderModelUtil.getGoodTillDate(bulkOrder.getGtDate());
				if (this.gtdDate != null) {
					this.swGoodTill
							.setDate(this.gtdDate);
				}
			} catch (ParseException e) {
				this.logger.warn( "[setBulkOrderInputOrder] Error Parsing GTD Date "+ e );
				gtdDate = null;
			}
		} else {
			gtdDate = null;
		}

		// set the reference
		this.tbReference.setText(bulkOrder.getReference());

		// Prices are loaded after the tradable because their text is derived through the tradable.
		setPriceTextFields(bulkOrder);

		// set the values of the order types
		doOrderType();

		// create title
		String positionIndicator = "";
		if (this.listOrders.size() > 1) {
			positionIndicator = this.ordersListIterator.nextIndex()+ "/" + this.listOrders.size();
		}
		setTitle(bundle.getString("BulkOrderEdit")+ " - " + bulkOrder.getFile() + " "
				+ bulkOrder.getLoadTime() + " " + positionIndicator);

		// validate
		validate(bulkOrder);

		// repack
		pack();
	}

	/**
	 * set the buy / sell radio buttons
	 *
	 * @param buySell
	 */
	private void setBuySell(String buySell) {
		// Only the first non-blank character counts: "Sell" gives 'S', and null or blank text
		// gives 'B'. Any other character, such as a lowercase "b", leaves the current selection as
		// it is.
		char cBuySell = 'B';
		if( buySell != null && buySell.trim().length() >0 ) {
			cBuySell = buySell.trim().charAt(0);
		}
		if (cBuySell == 'B') {
			this.radioBuy.setSelected(true);
		} else if (cBuySell == 'S') {
			this.radioSell.setSelected(true);
		}

		setBackGroundColour();
	}

	/**
	 * Colours both panels by the selected side and repaints them so the change shows at once.
	 */
	private void setBackGroundColour() {
		if( this.radioBuy.isSelected() ) {
			this.mainPanel.setBackground(BulkOrderColorRule.BUY_BG);
			this.buttonPanel.setBackground(BulkOrderColorRule.BUY_BG);
		} else if( this.radioSell.isSelected() ) {
			this.mainPanel.setBackground(BulkOrderColorRule.SELL_BG);
			this.buttonPanel.setBackground(BulkOrderColorRule.SELL_BG);
		}
		this.mainPanel.repaint();
		this.buttonPanel.repaint();
	}

	/**
	 * get the order type and set the visibility of various components
	 *
	 */
	private void doOrderType() {
		// Enables the good-till date, trigger time and priority inputs according to the selected
		// order type, then updates the price fields; with no widget or no order type it changes
		// nothing.
		if (this.swOrderType == null) {
			return;
		}

		OrderType orderType = this.swOrderType.getOrderType();

		if (orderType == null) {
			return;
		}

		if (BulkOrderWindowUtil.gdtApplied(orderType)) {
			this.swGoodTill.setEnabled(true);
		} else {
			this.swGoodTill.setEnabled(false);
		}

		boolean triggerTimeApplied = BulkOrderWindowUtil.timeApplied(orderType);

		this.tbTriggerTime.setEnabled(triggerTimeApplied );

		// priority
		this.sbPriority.setEnabled(BulkOrderWindowUtil.priorityApplied(orderType));

		doPrices();
	}

	/** do the prices updates for this order type
	 */
	private void doPrices() {

		// get the order type and commodity
		OrderType orderType = this.swOrderType.getOrderType();
		Commodity commodity = this.swCommodity.getCommodity();

		if ((commodity != null) && (orderType != null)) {
			this.priceTextField.setEnabled(
					BulkOrderWindowUtil.priceApplied(orderType) );
			this.limitPriceTextField.setEnabled(
					BulkOrderWindowUtil.limitPriceApplied(orderType) );
			// price 3 is never editable here
			this.price3TextField.setEnabled(false);
		} else {
			this.priceTextField.setEnabled(false);
			this.limitPriceTextField.setEnabled(false);
			this.price3TextField.setEnabled(false);
		}
	}

	/**
	 * Parses the current trigger text on demand; a parse failure is logged and null is returned.
	 */
	public Date getTriggerTimeDate() {

		Date date = null;
		try {
			String dateString = this.tbTriggerTime.getText();
			date = BulkOrderModelUtil.getTriggerDate(dateString);
		} catch( ParseException e ) {
			logger.error("[getTriggerTime] Error Parsing trigger time" );
		}
		return date;
	}

	/**
	 * Writes the trigger time into the shown record in the given pattern, falling back to the
	 * current time when the text does not parse.
	 */
	public void getTriggerTime() {

		Date date = getTriggerTimeDate();

		// "HH" is the 24-hour clock, as there is no AM/PM marker.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		if (date == null) {
			this.selectedBulkOrder.setTriggerTime( format
					.format(new Date()));
		} else {
			this.selectedBulkOrder.setTriggerTime( format.format(date));
		}
	}

	/**
	 * Copies the widgets into the shown record, then advances to the next record; nothing happens
	 * while no record is loaded. String.valueOf turns a null selection into the text "null".
	 */
	protected void doSave() {

		if( this.selectedBulkOrder != null ){
			this.selectedBulkOrder.setBuySell(this.radioBuy.isSelected() ? "B" : "S");
			this.selectedBulkOrder.setExchange(String.valueOf(this.swExchange.getExchange()));
			this.selectedBulkOrder.setCommodity(String.valueOf(this.swCommodity.getCommodity()));
			this.selectedBulkOrder.setOrderType(String.valueOf(this.swOrderType.getOrderType()));
			if( this.swTradable.getSelectedTradable() != null ) {
				this.selectedBulkOrder.setMaturity(this.swTradable.getSelectedTradable().getShortDisplayName());
			}
			// Called once exchange, commodity, order type and maturity have been written into the
			// record.
			LocalisedBulkOrderUtil.setLocalisedAttributes(this.selectedBulkOrder);
			this.selectedBulkOrder.setAccount(String.valueOf(this.swAccount.getAccount()));
			this.selectedBulkOrder.setReference(this.tbReference.getText() == null ? "" : this.tbReference.getText());
			this.selectedBulkOrder.setLots(String.valueOf(this.sbLots.getValue()));
			// A disabled trigger field clears the record's trigger time; an enabled field whose
			// text does not parse leaves the record's old value in place.
			if( this.tbTriggerTime.isEnabled() ) {
				Date triggerTime = getTriggerTimeDate();
				if( triggerTime != null ) {
					this.selectedBulkOrder.setTriggerTime(BulkOrderModelUtil.getTriggerDate(getTriggerTimeDate()));
				}
			} else {
				this.selectedBulkOrder.setTriggerTime("");
			}

			// Priority is written only while its spinner is enabled; otherwise the record keeps
			// its earlier priority.
			if( this.sbPriority.isEnabled() ) {
				this.selectedBulkOrder.setPriority(String.valueOf(this.sbPriority.getValue()));
			}

			// Resolves the tradable again from the values just written, so prices are converted
			// with the price format of the saved contract.
			Tradable tradable = null;
			try {
				// look up from input
				tradable = BulkOrderModelUtil.getTradable(this.selectedBulkOrder.getExchange(),
						this.selectedBulkOrder.getCommodity(), this.selectedBulkOrder.getMaturity());
			} catch (IllegalArgumentException ex) {
				this.logger.error("Error Parsing Tradable");
			}

			if( tradable != null ) {
				OrderType orderType = this.swOrderType.getOrderType();
				if( orderType != null ) {

					// The good-till date is written only when the order type uses one.
					if( BulkOrderWindowUtil.gdtApplied(orderType) && this.swGoodTill.getDate() != null ) {
						this.selectedBulkOrder.setGtDate(BulkOrderModelUtil.getGoodTillDate(this.swGoodTill.getDate()));
					}

					// An empty first price is saved as null; otherwise the text is converted
					// through the tradable's price format and stored as text. The limit price
					// follows the same rule.
					if( BulkOrderWindowUtil.priceApplied(orderType) ) {
						if( this.priceTextField.getText() == null || this.priceTextField.getText().length() == 0 ) {
							this.selectedBulkOrder.setPrice1(null);
						} else {
							this.selectedBulkOrder.setPrice1(String.valueOf(tradable.getPriceFormat().getPriceFor(this.priceTextField.getText())));
						}
					}

					if( BulkOrderWindowUtil.limitPriceApplied(orderType) ) {
						if( this.limitPriceTextField.getText() == null || this.limitPriceTextField.getText().length() == 0 ) {
							this.selectedBulkOrder.setPrice2(null);
						} else {
							this.selectedBulkOrder.setPrice2(String.valueOf(tradable.getPriceFormat().getPriceFor(this.limitPriceTextField.getText())));
						}
					}
				}
			}

			// Advances after saving; on the last record this disposes the dialog.
			doNext();
		}
	}

	/**
	 * Converts the record's first and second price strings through the current tradable into
	 * display text; the third price field is not set here.
	 */
	public void setPriceTextFields(BulkOrder bulkOrder) {

		Price price = BulkOrderModelUtil.getPrice(bulkOrder.getPrice1(), this.tradable );
		String priceS = BulkOrderModelUtil.getPrice(price);
		this.priceTextField.setText(priceS);

		price = BulkOrderModelUtil.getPrice(bulkOrder.getPrice2(), this.tradable);
		this.limitPriceTextField.setText(BulkOrderModelUtil.getPrice(price));
	}

	/** update the fields with the latest values
	 *
	 * @param name
	 */
	public void populateValidationFields( String name ) {
		if (this.swAccount != null && this.swAccount.getAccount() != null && "selectedAccount".equals(name)) {
			this.traderAccount = this.swAccount.getAccount();
		}

		if (this.swOrderType != null && this.swOrderType.getOrderType() != null && "orderType".equals(name)) {
			this.orderType = this.swOrderType.getOrderType();
		}

		if (this.swTradable != null) {
			if (isValidTradable(this.swTradable.getSelectedTradable())) {
				this.tradable = this.swTradable.getSelectedTradable();
				this.exchangeValid = true;
				this.commodityValid = true;
				this.tradableValid = true;
			} else {
				this.tradable = null;
				this.tradableValid = false;
			}
		}

		if( this.tbTriggerTime != null && this.tbTriggerTime.isEnabled()
				&& BulkOrderUtil.fieldPopulated(this.tbTriggerTime.getText())) {
			this.triggerDate = getTriggerTimeDate();
		}
	}

	/**
	 * Handles events from the OrderHandler and the order type widget: an order type change
	 * re-enables fields, and a lots change is mirrored into the spinner. Then the cached state is
	 * refreshed and the shown record revalidated.
	 */
	public void propertyChange(PropertyChangeEvent evt) {

		String name = evt.getPropertyName();

		// order type
		if( name.equals("orderType") ) {
			doOrderType();
		} else if( name.equals("lots")) {
			if( this.sbLots.getValue() != evt.getNewValue() ) {
				this.sbLots.setValue(evt.getNewValue());
			}
		}

		populateValidationFields(name);

		// validate
		if( this.selectedBulkOrder != null ) {
			validate(this.selectedBulkOrder);
		}
	}

	/**
	 * Lots count as valid only after they have been accepted and the spinner's value also passes
	 * isValidLots.
	 */
	public boolean validateLots() {
		if (this.lotsParsed && BulkOrderModelUtil.isValidLots(String.valueOf(this.sbLots.getValue()))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns with an empty message when BulkOrderValidator accepts the record and lots are valid.
	 * The record holds the loaded or last saved values, not unsaved edits, while the checks below
	 * read the editor's cached fields and widgets.
	 */
	private void validate( BulkOrder bulkOrder ) {

		// for startup
		if( bulkOrder == null ) {
			return;
		}

		this.lbMessages.setText("");

		// validate the fields
		if( BulkOrderValidator.validate(bulkOrder,true)
				&& validateLots() ) {
			return;
		}

		StringBuffer message = new StringBuffer();
		// At most one of the exchange, commodity and contract errors is shown, the first that
		// applies: with both exchange and commodity invalid, only the exchange error appears.
		if( !this.exchangeValid ) {
			BulkOrderUtil.append( message, VALIDATION_ERROR_EXCHANGE);
		} else if( !this.commodityValid ) {
			BulkOrderUtil.append( message, VALIDATION_ERROR_COMMODITY);
		} else if( !this.tradableValid ) {
			BulkOrderUtil.append( message, VALIDATION_ERROR_TRADABLE);
		} else if( !isValidTradable(this.tradable) ) {
			BulkOrderUtil.append( message, VALIDATION_ERROR_TRADABLE);
		}

		// The order type and first price are checked only once a valid tradable exists, because
		// both depend on it.
		if( isValidTradable(this.tradable) && !isValidOrderType(this.orderType) ) {
			BulkOrderUtil.append( message,VALIDATION_ERROR_ORDER_TYPE);
		}

		if( isValidTradable(this.tradable) && this.priceTextField.isEnabled() &&
				!BulkOrderValidator.validatePrice(this.priceTextField.getText(), true, this.tradable) ) {
			BulkOrderUtil.append( message, VALIDATION_ERROR_PRICE_1);
		}

		// The limit price also needs a valid order type, which decides whether a limit price is
		// required.
		if( isValidTradable(this.tradable) && isValidOrderType(this.orderType) && this.limitPriceTextField.isEnabled() &&
				!BulkOrderValidator.validatePrice(this.limitPriceTextField.getText(),
						BulkOrderWindowUtil.limitPriceApplied(this.orderType),  this.tradable) ) {
			BulkOrderUtil.append( message, VALIDATION_ERROR_PRICE_2);
		}

		if( !isValidTraderAccount(this.traderAccount)) {
			BulkOrderUtil.append( message, VALIDATION_ERROR_ACCOUNT);
		}

		if( !validateLots()) {
			BulkOrderUtil.append(message, VALIDATION_ERROR_LOTS);
		}

		// Trigger time, good-till date and priority are checked only when the order type uses them
		// and their input is enabled.
		if( BulkOrderWindowUtil.timeApplied(this.swOrderType.getOrderType()) && this.tbTriggerTime.isEnabled() && this.triggerDate == null) {
			BulkOrderUtil.append(message, VALIDATION_ERROR_TRIGGER_TIME);
		}

		if( BulkOrderWindowUtil.gdtApplied(this.swOrderType.getOrderType()) && this.swGoodTill.isEnabled() && this.gtdDate == null) {
			BulkOrderUtil.append(message, VALIDATION_ERROR_GTD);
		}

		if( BulkOrderWindowUtil.priorityApplied(this.swOrderType.getOrderType()) && this.sbPriority.isEnabled() && !this.priorityParsed) {
			BulkOrderUtil.append(message, VALIDATION_ERROR_PRIORITY);
		}

		// Hands the collected messages to BulkOrderUtil for display in the red label.
		BulkOrderUtil.showLineBreakMessage(this.lbMessages, message);
	}

	/**
	 * Each isValid method rejects both null and the matching EMPTY placeholder from AnyChoiceUtil.
	 */
	public boolean isValidExchange(Exchange exchange ) {
		return (exchange != null) && !exchange.equals(AnyChoiceUtil.EMPTY_EXCHANGE );
	}

	public boolean isValidCommodity(Commodity commodity ) {
		return (commodity != null) && !commodity.equals(AnyChoiceUtil.EMPTY_COMMODITY );
	}

	public boolean isValidTradable(Tradable tradable ) {
		return (tradable != null) && !tradable.equals(AnyChoiceUtil.EMPTY_TRADABLE );
	}

	public boolean isValidTraderAccount( TraderAccount traderAccount ) {
		return (traderAccount != null) && !traderAccount.equals(AnyChoiceUtil.EMPTY_TRADER_ACCOUNT );
	}

	public boolean isValidOrderType( OrderType orderType ) {
		return (orderType != null) && !orderType.equals(AnyChoiceUtil.EMPTY_ORDER_TYPE );
	}

	/**
	 * Clears the per-record flags and account; the tradable, order type and dates are assigned
	 * again by setBulkOrderInputOrder itself.
	 */
	public void reset() {
		this.exchangeValid = true;
		this.commodityValid = true;
		this.tradableValid = true;
		this.lotsParsed = false;
		this.priorityParsed = false;
		this.traderAccount = null;
	}
	
	/**
	 * Left-aligns the spinner's text and removes bold. It expects the editor to be a
	 * JSpinner.DefaultEditor; any other editor fails the cast.
	 */
	private void setSpinnerFormat(JSpinner spinner) {
		JFormattedTextField tf = ((JSpinner.DefaultEditor) spinner.getEditor())
				.getTextField();
		tf.setHorizontalAlignment(SwingConstants.LEFT);
		Font f = tf.getFont();
		tf.setFont(f.deriveFont(f.getStyle() & ~Font.BOLD));
	}
}
