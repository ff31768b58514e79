/*
 * Swing panel that shows a two-part price ladder, with an upper and a lower RflrTable around a
 * DomeSplitter. Around it sit bid and offer pull buttons on top, sentiment bar charts and dime
 * buttons below, tick and recentre buttons, a market indicator, and an inside market shown either
 * as a popup or as a side panel. The constructor builds every component and registers with the
 * model, order handler, tool, display settings and shared colour settings; only after that does it
 * call refModel.init(), and dispose removes those registrations. Most property changes, wheel
 * events and table walk callbacks end in an RflrPanelLayout change followed by an explicit
 * layoutContainer call. Dragging an order state runs through startDragging, dragging and
 * dropOrderState, which share orderStateDragger and the AutoScrollTimer, and ends in a price amend
 * on the model.
 */
package com.peltalor.tools.reflector;

import com.peltalor.api.BuySell;
import com.peltalor.api.Price;
import com.peltalor.api.RoundingPreferences;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.jwt.JWTChart;
import com.peltalor.generalgui.jwt.chart.AbstractPlotModel;
import com.peltalor.generalgui.jwt.chart.ChartException;
import com.peltalor.generalgui.jwt.chart.PlotModel;
import com.peltalor.generalgui.jwt.chart.XAxis;
import com.peltalor.generalgui.jwt.chart.YAxis;
import com.peltalor.generalgui.ui.comp.button.PatsButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.swingext.RepeatingButtonModel;
import com.peltalor.tools.reflector.model.FarOrderListener;
import com.peltalor.tools.reflector.model.OrderStateHolder;
import com.peltalor.tools.reflector.model.RflrLowerTableModel;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.tools.reflector.model.RflrTableModel;
import com.peltalor.tools.reflector.model.RflrUpperTableModel;
import com.peltalor.tools.reflector.panels.ClassicToolbar;
import com.peltalor.tools.reflector.panels.DomeSplitter;
import com.peltalor.tools.reflector.panels.MarketIndicator;
import com.peltalor.tools.reflector.panels.MiscPanel;
import com.peltalor.tools.reflector.panels.RflrMarketIndicatorModel;
import com.peltalor.tools.reflector.panels.TickPanel;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * Implements TableWalkListener so the price tables can report keyboard moves past their edges,
 * cell selections and drags back to this panel; mouse wheel events are handled here as well.
 */
public class RflrPanel extends JPanel implements Disposable, PropertyChangeListener, TableWalkListener,
		MouseWheelListener {

	public static final String COPYRIGHT = "Copyright (c) Example Trading Software 2000-2005";
	private static final Logger logger = Logger.getLogger(RflrPanel.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	/**
	 * Colour settings read only when the two sentiment charts are first built; the constructor
	 * assigns them from the tool's volume background constants.
	 */
	private GUIColor BID_COLOR;
	private GUIColor OFFER_COLOR;
	/**
	 * Cancel icon shown on both pull-contract buttons; initialiseComponents loads it again and
	 * setColumnOrder re-applies it.
	 */
	private LocalImageIcon cancel = ImageManager.getLocalizedImageIcon(bundle, "Cancel_image");
	/**
	 * Only top and bottom are read: they give the 20-pixel height of the drag auto-scroll strips
	 * next to the tick button panels.
	 */
	private static final Insets SCROLL_INSETS = new Insets(20, 20, 20, 20);
	/**
	 * Auto-scroll states held by AutoScrollTimer; any value above AUTOSCROLL_INACTIVE counts as
	 * active.
	 */
	public static final int AUTOSCROLL_INACTIVE = 0;
	public static final int AUTOSCROLL_UP = 1;
	public static final int AUTOSCROLL_DOWN = 2;
	public static final String MORE_ROWS = "MORE_ROWS";
	public static final String LESS_ROWS = "LESS_ROWS";
	private static final Icon TICK_UP_ICON = ImageManager.getLocalizedImageIcon(bundle, "DOMEUp_image");
	private static final Icon TICK_DOWN_ICON = ImageManager.getLocalizedImageIcon(bundle, "DOMEDown_image");
	private static final Icon TICK_RECENTER_ICON = ImageManager.getLocalizedImageIcon(bundle, "DOMERecenter_image");
	private static final String BID_LABEL = bundle.getString("DOMEBidHeader");
	private static final String OFFER_LABEL = bundle.getString("DOMEOfferHeader");
	/**
	 * Created in the constructor; dispose stops it and sets it to null.
	 */
	private AutoScrollTimer autoScrollTimer;
	private OrderHandler orderHandler;
	/**
	 * Kept in a field so dispose can remove the same instance it registered.
	 */
	private ComponentListener rfltComponentListener = new RflrComponentListener();
	/**
	 * Separate listener from the panel itself, registered on the model for volume changes and
	 * removed on its own in dispose.
	 */
	private PropertyChangeListener sentimentTableListener = new SentimentTableModelListener();
	// components
	private RflrTable upperPriceTable;
	private RflrTable lowerPriceTable;
	private RflrTable insideMarketPriceBidTable;
	private RflrTable insideMarketPriceOfferTable;
	private RflrTable insideMarketPriceSideTable;
	/**
	 * One dragger per side, each created on first use and reused for later drags;
	 * orderStateDragger points at whichever one is active and is null when no drag is in progress.
	 */
	private OrderStateDragger orderStateDraggerBid;
	private OrderStateDragger orderStateDraggerOffer;
	private OrderStateDragger orderStateDragger;
	private RflrModel refModel;
	private JPanel topLeftPanel;
	private JButton topLeftLabel;
	DomeSplitter splitter;
	private JPanel topButtonPanel;
	private JPanel bottomButtonPanel;
	private JPanel topRightPanel;
	private JButton topRightLabel;
	private JPanel bottomLeftPanel;
	private JPanel bottomRightPanel;
	/**
	 * Starts at -1 so the first setColumnOrder call, made from the constructor, always rebuilds
	 * the labels and bottom panels.
	 */
	private int columnOrder = -1;
	/**
	 * Popup for the inside market, created on first use in popUpInsideMarket.
	 */
	private InsideMarketPopup insideMarket;
	// panel on the right hand side to hold the market indicator and inside market panel
	public JPanel rightHandSidePanel;
	private Font font = FontManager.getDefaultFont();
	private JButton bidDimeButton = null;
	private JWTChart bidChart = null;
	private JButton offerDimeButton = null;
	private JWTChart offerChart = null;
	private BidSentiment bidSentiment = new BidSentiment();
	private OfferSentiment offerSentiment = new OfferSentiment();
	/**
	 * Holds the row count, scroll offset and recentring; most changes made through it here are
	 * followed by a layoutContainer call so the tables move at once.
	 */
	private RflrPanelLayout layout;
	private RflrTool tool;
	private MarketIndicator marketIndicator;
	private TickPanel tickPanel;
	private JButton leftMktBtn;
	private JButton rightMktBtn;

	// Constructors
	/**
	 * Create all GUI components and arrange them.
	 */
	RflrPanel(OrderHandler orderHandler, RflrTool tool, RflrModel refModel) {
		// Registers with all four shared volume colour settings so colour edits reach
		// propertyChange; dispose removes the same four registrations.
		OFFER_COLOR = RflrTool.VOLUME_BID_BACKGROUND;
		BID_COLOR = RflrTool.VOLUME_OFFER_BACKGROUND;
		RflrTool.VOLUME_OFFER_FOREGROUND.addPropertyChangeListener(this);
		RflrTool.VOLUME_OFFER_BACKGROUND.addPropertyChangeListener(this);
		RflrTool.VOLUME_BID_FOREGROUND.addPropertyChangeListener(this);
		RflrTool.VOLUME_BID_BACKGROUND.addPropertyChangeListener(this);
		this.orderHandler = orderHandler;
		this.tool = tool;
		this.refModel = refModel;
		// The panel listens to the tool, the order handler and the model, and propertyChange tells
		// them apart by the event source.
		tool.addPropertyChangeListener(this);
		orderHandler.addPropertyChangeListener(this);
		refModel.addPropertyChangeListener(this);
		putClientProperty("ButtonMarginProperty", GuiUtils.getNoMargin());
		putClientProperty("DisplayActionTextProperty", Boolean.FALSE);
		// This local shadows the field; it is passed to setColumnOrder below, which compares it
		// with the field's starting value of -1.
		int columnOrder = GUISettings.getDisplaySettings().getDOMEBidOfferLocation();
		// create tables
		upperPriceTable = new RflrTable(columnOrder, refModel.getUpperTableModel(), orderHandler);
		upperPriceTable.setName("Upper Panel");
		upperPriceTable.addTableWalkListener(this);
		lowerPriceTable = new RflrTable(columnOrder, refModel.getLowerTableModel(), orderHandler);
		lowerPriceTable.setName("Lower Panel");
		lowerPriceTable.addTableWalkListener(this);
		// inside market tables
		insideMarketPriceBidTable = new RflrTable(columnOrder, refModel.getInsideMarketModel(), orderHandler);
		insideMarketPriceBidTable.setTableHeader(null);
		insideMarketPriceBidTable.addTableWalkListener(this);
		insideMarketPriceOfferTable = new RflrTable(columnOrder, refModel.getInsideMarketModel(), orderHandler);
		insideMarketPriceOfferTable.setTableHeader(null); // set value to null so that no header for inside market
		insideMarketPriceOfferTable.addTableWalkListener(this);
		// keep only the price column
		removeAllColumnsButPriceColumn(insideMarketPriceBidTable);
		removeAllColumnsButPriceColumn(insideMarketPriceOfferTable);
		// Has to run before the bottom panels are built, since it creates the charts and dime
		// buttons they hold, and after the price tables exist, because the dime buttons take their
		// actions from them.
		initialiseComponents();
		// add listeners
		refModel.addPropertyChangeListener(sentimentTableListener);
		// reversed is true when the first view column of the inside bid table is model column 4;
		// it decides which side's chart and dime button go bottom-left.
		boolean reversed = (insideMarketPriceBidTable.convertColumnIndexToModel(0) == 4);
		if (reversed) {
			bottomLeftPanel = addOfferDetailsToPanel(reversed);
			bottomRightPanel = addBidDetailsToPanel(reversed);
		} else {
			bottomLeftPanel = addBidDetailsToPanel(reversed);
			bottomRightPanel = addOfferDetailsToPanel(reversed);
		}
		// The row count comes from display settings, and the layout places each child by the
		// constraint passed to add.
		layout = new RflrPanelLayout(this);
		layout.setNumberOfRows(GUISettings.getDisplaySettings().getReflectorRowCount());
		setLayout(layout);
		topLeftPanel = new JPanel(new GridLayout(1, 2));
		// If jtrader
		if (SessionContext.getSessionContext().isJTrader()) {
			// Market buttons are added only for this session type; their colour and action follow
			// whether bids come first (column order 0).
			leftMktBtn = getLeftMarketButton(columnOrder == 0);
			topLeftPanel.add(leftMktBtn);
		}
		// set the cancel labels
		topLeftPanel.add(topLeftLabel);
		add(topLeftPanel, RflrPanelLayout.TOP_LEFT_COMPONENT);
		topRightPanel = new JPanel(new GridLayout(1, 2));
		topRightPanel.add(topRightLabel);
		// If jtrader
		if (SessionContext.getSessionContext().isJTrader()) {
			rightMktBtn = getRightMarketButton(columnOrder == 0);
			topRightPanel.add(rightMktBtn);
		}
		add(topRightPanel, RflrPanelLayout.TOP_RIGHT_COMPONENT);
		// Runs after the labels exist and before the bottom panels are added; because the field is
		// still -1, it rebuilds the label actions and texts and both bottom panels for this order.
		setColumnOrder(columnOrder);
		// Has to be built before setSplitterSize, which resizes it along with the splitter.
		marketIndicator = new MarketIndicator(new RflrMarketIndicatorModel(refModel),
				RflrTool.MARKET_INDICATOR_RAISING.getColor(), RflrTool.MARKET_INDICATOR_FALLING.getColor(), 6);
		rightHandSidePanel = new JPanel();
		rightHandSidePanel.setLayout(new BorderLayout());
		add(rightHandSidePanel, RflrPanelLayout.RIGHT_SIDE_COMPONENT);
		// Added only when enabled; propertyChange adds or removes it later on
		// MARKET_INDICATOR_ENABLED.
		if (tool.isMarketIndicatorEnabled())
			rightHandSidePanel.add(marketIndicator, BorderLayout.WEST);
		add(upperPriceTable, RflrPanelLayout.CENTER_UPPER_COMPONENT);
		splitter = new DomeSplitter(tool, refModel);
		setSplitterSize();
		add(splitter, RflrPanelLayout.CENTER_MIDDLE_COMPONENT);
		topButtonPanel = new JPanel(new GridLayout(1, 2));
		// The up tick button listens to both ladder models for orders outside the visible range
		// and reacts only to orders above.
		JButton tickBtn = new TickButton(true);
		refModel.getUpperTableModel().addFarOrdersListener((FarOrderListener) tickBtn);
		refModel.getLowerTableModel().addFarOrdersListener((FarOrderListener) tickBtn);
		tickBtn.setMargin(new Insets(1, 1, 1, 1));
		tickBtn.setIcon(TICK_UP_ICON);
		topButtonPanel.add(tickBtn);
		tickBtn = new JButton();
		tickBtn.setMargin(new Insets(1, 1, 1, 1));
		tickBtn.setIcon(TICK_RECENTER_ICON);
		// Recentres and lays out straight away, so the tables move without waiting for a
		// revalidation.
		tickBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				layout.recenter();
				layout.layoutContainer(RflrPanel.this);
			}
		});
		topButtonPanel.add(tickBtn);
		add(topButtonPanel, RflrPanelLayout.TOP_CENTER_COMPONENT);
		bottomButtonPanel = new JPanel(new GridLayout(1, 2));
		// The down tick button is registered with both models as well, but reacts only to orders
		// below.
		tickBtn = new TickButton(false);
		refModel.getUpperTableModel().addFarOrdersListener((FarOrderListener) tickBtn);
		refModel.getLowerTableModel().addFarOrdersListener((FarOrderListener) tickBtn);
		bottomButtonPanel.add(tickBtn);
		tickBtn = new JButton();
		tickBtn.setMargin(new Insets(1, 1, 1, 1));
		tickBtn.setIcon(TICK_RECENTER_ICON);
		tickBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				layout.recenter();
				layout.layoutContainer(RflrPanel.this);
			}
		});
		bottomButtonPanel.add(tickBtn);
		add(bottomButtonPanel, RflrPanelLayout.BOTTOM_CENTER_COMPONENT);
		add(lowerPriceTable, RflrPanelLayout.CENTER_LOWER_COMPONENT);
		add(bottomLeftPanel, RflrPanelLayout.BOTTOM_LEFT_COMPONENT);
		add(bottomRightPanel, RflrPanelLayout.BOTTOM_RIGHT_COMPONENT);
		// Only DOME settings changes reach this panel; they re-apply the column order and colours.
		GUISettings.getSettings().addPropertyChangeListener("DOME", this);
		// Model initialisation runs after every component and listener is in place, so any event
		// fired during it reaches a fully built panel.
		refModel.init();
		addMouseWheelListener(this);
		autoScrollTimer = new AutoScrollTimer();
		addComponentListener(rfltComponentListener);
		// Fonts and colours are applied once here; later changes arrive through propertyChange and
		// the component listener.
		adjustFont();
		setColourOfVariousThings();
		// The side panel style is applied at start-up here; later style changes come through
		// propertyChange.
		if (refModel.getInsideMarketStyle() == InsideMarketStyle.IN_SIDE_PANEL) {
			showInsideMarketSidePanel();
		}
	}

	/**
	 * Reuses a single button instance and reconfigures it. With bid-then-offer order the right
	 * button is red and bound to the offer-market action; otherwise it is blue and bound to the
	 * bid-market action.
	 */
	private JButton getRightMarketButton(boolean isBidThenOffer) {
		rightMktBtn = rightMktBtn == null ? new JButton() : rightMktBtn;
		rightMktBtn.setForeground(isBidThenOffer ? Color.RED : Color.BLUE);
		rightMktBtn.setText(isBidThenOffer ? bundle.getString("OfferMarket") : bundle.getString("BidMarket"));
		rightMktBtn.setAction(isBidThenOffer ? orderHandler.getAction("OfferMarket") : orderHandler
				.getAction("BidMarket"));
		rightMktBtn.setMargin(new Insets(2, 0, 2, 0));
		rightMktBtn.setHorizontalTextPosition(JToggleButton.LEFT);
		rightMktBtn.setOpaque(true);
		return rightMktBtn;
	}

	/**
	 * Mirror of getRightMarketButton: with bid-then-offer order the left button is blue with the
	 * bid-market action, otherwise red with the offer-market action.
	 */
	private JButton getLeftMarketButton(boolean isBidThenOffer) {
		leftMktBtn = leftMktBtn == null ? new JButton() : leftMktBtn;
		leftMktBtn.setForeground(isBidThenOffer ? Color.BLUE : Color.RED);
		leftMktBtn.setText(isBidThenOffer ? bundle.getString("BidMarket") : bundle.getString("OfferMarket"));
		leftMktBtn.setAction(isBidThenOffer ? orderHandler.getAction("BidMarket") : orderHandler.getAction("OfferMarket"));
		leftMktBtn.setMargin(new Insets(2, 0, 2, 0));
		leftMktBtn.setHorizontalTextPosition(JToggleButton.LEFT);
		leftMktBtn.setOpaque(true);
		return leftMktBtn;
	}

	/**
	 * Called when the column order changes, so both market buttons swap colour, text and action in
	 * place.
	 */
	private void resetMarketBtns(boolean isBidThenOffer) {
		getRightMarketButton(isBidThenOffer);
		getLeftMarketButton(isBidThenOffer);
	}

	/**
	 * Leaves only model column 2 in the table. Each removal converts its model index to the
	 * current view index again, because removing a column shifts the view positions of the columns
	 * after it.
	 */
	private void removeAllColumnsButPriceColumn(RflrTable table) {
		TableColumnModel tm = table.getColumnModel();
		tm.removeColumn(tm.getColumn(table.convertColumnIndexToView(0)));
		tm.removeColumn(tm.getColumn(table.convertColumnIndexToView(4)));
		tm.removeColumn(tm.getColumn(table.convertColumnIndexToView(1)));
		tm.removeColumn(tm.getColumn(table.convertColumnIndexToView(3)));
	}

	/**
	 * Sizes 1, 2 and 3 give splitter heights of 3, 6 and 12 pixels, and the indicator gets the
	 * same split size; any other value leaves both unchanged.
	 */
	private void setSplitterSize() {
		switch (tool.getInsideMarketIndicatorSize()) {
		case 1:
			splitter.setPreferredSize(new Dimension(5, 3));
			marketIndicator.setSplitSize(3);
			break;
		case 2:
			splitter.setPreferredSize(new Dimension(5, 6));
			marketIndicator.setSplitSize(6);
			break;
		case 3:
			splitter.setPreferredSize(new Dimension(5, 12));
			marketIndicator.setSplitSize(12);
			break;
		}
	}

	/**
	 * Builds the two sentiment charts, the two pull-contract label buttons and the two dime
	 * buttons. The dime buttons take their actions from the price tables, so this must run after
	 * those tables are created.
	 */
	private void initialiseComponents() {
		bidChart = initialiseChart(getBidSentiment(), BID_COLOR.getColor(), RflrTool.VOLUME_BID_FOREGROUND.getColor());
		offerChart = initialiseChart(getOfferSentiment(), OFFER_COLOR.getColor(),
				RflrTool.VOLUME_OFFER_FOREGROUND.getColor());
		cancel = ImageManager.getLocalizedImageIcon(bundle, "Cancel_image");
		topLeftLabel = new JButton();
		topLeftLabel.setMargin(new Insets(2, 0, 2, 0));
		topLeftLabel.setAction(orderHandler.getAction("PullContractBids")); // initializing to bid
																			// label
		topLeftLabel.setText(BID_LABEL);
		topLeftLabel.setOpaque(true);
		// Light grey is only a starting colour; setColourOfVariousThings replaces it at the end of
		// construction.
		topLeftLabel.setBackground(Color.lightGray);
		topLeftLabel.setIcon(cancel);
		topRightLabel = new JButton();
		topRightLabel.setMargin(new Insets(2, 0, 2, 0));
		topRightLabel.setAction(orderHandler.getAction("PullContractOffers"));
		topRightLabel.setBackground(Color.lightGray);
		topRightLabel.setText(OFFER_LABEL);
		topRightLabel.setHorizontalTextPosition(JToggleButton.LEFT);
		topRightLabel.setOpaque(true);
		topRightLabel.setIcon(cancel);
		// The bid dime button takes the lower table's action and the offer dime button takes the
		// upper table's.
		bidDimeButton = new JButton(lowerPriceTable.getAction("BidDimeAction"));
		bidDimeButton.setMargin(new Insets(2, 0, 2, 0));
		bidDimeButton.setBackground(RflrTool.VOLUME_BID_DIME_BACKGROUND.getColor());
		bidDimeButton.setFont(font);
		offerDimeButton = new JButton(upperPriceTable.getAction("OfferDimeAction"));
		offerDimeButton.setBackground(RflrTool.VOLUME_OFFER_DIME_BACKGROUND.getColor());
		offerDimeButton.setMargin(new Insets(2, 0, 2, 0));
		offerDimeButton.setFont(font);
		PatsButton.patsifyButton(offerDimeButton, null);
		PatsButton.patsifyButton(bidDimeButton, null);
	}

	/**
	 * Builds a chart holding one bar plot on 0 to 100 axes, matching the percentage values held by
	 * the sentiment models. If plot creation throws, the error is logged and a chart without the
	 * plot is still returned, so callers never get null.
	 */
	private JWTChart initialiseChart(PlotModel model, Color bg, Color fg) {
		JWTChart chart = new JWTChart();
		try {
			YAxis yAxis = new YAxis(0f, 100f);
			yAxis.setTicks(100f, 100f);
			yAxis.setTitle("");
			yAxis.setVisible(false);
			RflrBarChart bChart = new RflrBarChart(model, new XAxis(0f, 100f), yAxis);
			bChart.setBackground(bg);
			bChart.setForeground(fg);
			bChart.setTitle("");
			bChart.setUnitSymbol("%");
			bChart.setValueTitleVisible(true);
			chart.addPlot(bChart);
		} catch (ChartException e) {
			logger.error("ChartException: Unable to create plot: ", e);
		} catch (Exception ex) {
			logger.error("Unknown Exception: Unable to create plot: ", ex);
		}
		return chart;
	}

	/**
	 * Puts the bid dime button and the bid chart side by side: button first normally, chart first
	 * when reversed. A Swing component has only one parent, so each call moves the shared button
	 * and chart into the new container.
	 */
	private JPanel addBidDetailsToPanel(boolean reversed) {
		JPanel panel = new JPanel(new GridLayout(1, 1, 0, 10));
		panel.add(bidDimeButton);
		JPanel containerPanel = new JPanel(new GridLayout(1, 2));
		if (!reversed) {
			containerPanel.add(panel);
			containerPanel.add(bidChart);
		} else {
			containerPanel.add(bidChart);
			containerPanel.add(panel);
		}
		return containerPanel;
	}

	/**
	 * Mirror of addBidDetailsToPanel with the opposite order: chart first normally, button first
	 * when reversed. Together the two keep each side's dime button on the outer edge of the panel.
	 */
	private JPanel addOfferDetailsToPanel(boolean reversed) {
		JPanel panel = new JPanel(new GridLayout(1, 1, 0, 10));
		panel.add(offerDimeButton);
		JPanel containerPanel = new JPanel(new GridLayout(1, 2));
		if (!reversed) {
			containerPanel.add(offerChart);
			containerPanel.add(panel);
		} else {
			containerPanel.add(panel);
			containerPanel.add(offerChart);
		}
		return containerPanel;
	}

	/** Getters */
	public RflrModel getModel() {
		return refModel;
	}

	/** Setters */
	public void setColumnOrder(int columnOrder) {
		// Does nothing when the order is unchanged. Otherwise it removes the old bottom panels,
		// swaps the label actions and texts, builds and adds new bottom panels, and passes the new
		// order to both ladders. Order 0 puts bids on the left; any other value puts offers on the
		// left.
		if (columnOrder != this.columnOrder) {
			this.columnOrder = columnOrder;
			if (bottomLeftPanel != null)
				remove(bottomLeftPanel);
			if (bottomRightPanel != null)
				remove(bottomRightPanel);
			if (columnOrder == 0) {
				topLeftLabel.setAction(orderHandler.getAction("PullContractBids")); // initializing to bid
																					// label
				topRightLabel.setAction(orderHandler.getAction("PullContractOffers"));
				topLeftLabel.setText(BID_LABEL);
				topRightLabel.setText(OFFER_LABEL);
				bottomLeftPanel = addBidDetailsToPanel(false);
				bottomRightPanel = addOfferDetailsToPanel(false);
			} else {
				topLeftLabel.setAction(orderHandler.getAction("PullContractOffers"));
				topRightLabel.setAction(orderHandler.getAction("PullContractBids"));
				topLeftLabel.setText(OFFER_LABEL);
				topRightLabel.setText(BID_LABEL);
				bottomLeftPanel = addOfferDetailsToPanel(true);
				bottomRightPanel = addBidDetailsToPanel(true);
			}
			// If jtrader
			if (SessionContext.getSessionContext().isJTrader()) {
				resetMarketBtns(columnOrder == 0);
			}
			topRightLabel.setIcon(cancel);
			topLeftLabel.setIcon(cancel);
			topRightLabel.setHorizontalTextPosition(JToggleButton.LEFT);
			// The new panels are added under the same layout constraints the old ones used.
			add(bottomLeftPanel, RflrPanelLayout.BOTTOM_LEFT_COMPONENT);
			add(bottomRightPanel, RflrPanelLayout.BOTTOM_RIGHT_COMPONENT);
			upperPriceTable.setColumnOrder(columnOrder);
			lowerPriceTable.setColumnOrder(columnOrder);
		}
	}

	/**
	 * Actions are looked up on the upper table only.
	 */
	public BasicAction getAction(String name) {
		return upperPriceTable.getAction(name);
	}

	/*
	 * Removes registered listeners and releases resources.
	 */
	public void dispose() {
		// Undoes the registrations made in the constructor and by getToolbar, stops the
		// auto-scroll timer, and disposes the splitter, the toolbar, the inside market tables and
		// the draggers. After this the timer and the sentiment models are null, so no drag or
		// sentiment update should reach this panel.
		orderHandler.removePropertyChangeListener(this);
		if (toolbar != null && refModel != null)
			refModel.removePropertyChangeListener(toolbar);
		GUISettings.getSettings().removePropertyChangeListener("DOME", this);
		splitter.dispose();
		if (toolbar != null)
			toolbar.dispose();
		tool.removePropertyChangeListener(this);
		RflrTool.VOLUME_OFFER_FOREGROUND.removePropertyChangeListener(this);
		RflrTool.VOLUME_OFFER_BACKGROUND.removePropertyChangeListener(this);
		RflrTool.VOLUME_BID_FOREGROUND.removePropertyChangeListener(this);
		RflrTool.VOLUME_BID_BACKGROUND.removePropertyChangeListener(this);
		if (autoScrollTimer != null)
			autoScrollTimer.stop();
		autoScrollTimer = null;
		bidSentiment = null;
		offerSentiment = null;
		removeComponentListener(rfltComponentListener);
		rfltComponentListener = null;
		refModel.removePropertyChangeListener(this);
		refModel.removePropertyChangeListener(sentimentTableListener);
		sentimentTableListener = null;
		insideMarketPriceBidTable.dispose();
		insideMarketPriceOfferTable.dispose();
		if (orderStateDraggerBid != null)
			orderStateDraggerBid.dispose();
		if (orderStateDraggerOffer != null)
			orderStateDraggerOffer.dispose();
		orderStateDraggerBid = null;
		orderStateDraggerOffer = null;
		orderStateDragger = null;
	}

	/**
	 * Handle property changes from the model, the order handler, the settings and the colours
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Dispatches on the event source first and then on the property name. Events from the
		// model and from the order handler are handled entirely in their own branches.
		// MarketIndicatorSize and the colour checks apply to any other source, and the last branch
		// takes the tool's remaining events.
		Object source = evt.getSource();
		String name = evt.getPropertyName();
		if (source == refModel) {
			if (name.equals("selectedAccount")) {
				// Both ladders are invalidated and repainted; no data is reloaded here.
				upperPriceTable.invalidate();
				upperPriceTable.repaint();
				lowerPriceTable.invalidate();
				lowerPriceTable.repaint();
			} else if (name.equals("insidemarketstyle")) {
				// Switching to side-panel style shows the panel; any other style removes it, but
				// only if it was ever created.
				if (refModel.getInsideMarketStyle() == InsideMarketStyle.IN_SIDE_PANEL) {
					showInsideMarketSidePanel();
					revalidate();
				} else {
					if (insideMarketOnSideComponent != null) {
						rightHandSidePanel.remove(insideMarketOnSideComponent);
						revalidate();
					}
				}
				repaint();
			} else if (name.equals("tickSize")) {
				tickPanel.refreshTickSize(orderHandler.getSelectedTradable());
				marketIndicator.getModel().reset(); // Should this be in the model?
				adjustFont();
				double oldTickSize = ((Double) evt.getOldValue()).doubleValue();
				double newTickSize = ((Double) evt.getNewValue()).doubleValue();
				// Keeps roughly the same prices in view when the tick size changes by scaling the
				// layout offset, counted in rows, by old/new tick. Example: offset 10 with the
				// tick going from 0.25 to 0.5 gives magnification 0.5 and offset 5; the int cast
				// truncates toward zero, so -7 becomes -3.
				double magnification = oldTickSize / newTickSize;
				int offset = layout.getOffset();
				int newOffset = (int) (offset * magnification);
				layout.setOffset(newOffset);
				layout.layoutContainer(this);
			} else if (name.equals("OVER_CHANGE") || name.equals("UNDER_CHANGE")
					|| name.equals("NARIYUKI_CHANGE") || name.equals("REFERENCE_CHANGE"))
				repaint();
			else if (name.equals("RECENTER_REFLECTOR")) {
				// Recentres at once on request from the model.
				layout.recenter();
				layout.layoutContainer(this);
			}
		} else if (source == orderHandler) {
			if (name.equals("selectedAccount")) {
				upperPriceTable.invalidate();
				upperPriceTable.repaint();
				lowerPriceTable.invalidate();
				lowerPriceTable.repaint();
			} else if (name == "selectedTradable") {
				if (tickPanel != null)
					tickPanel.refreshTickSize(orderHandler.getSelectedTradable());
			}
		} else if (source == GUISettings.getSettings() && name.equals("DOME")) {
			// Column order is read again and colours are re-applied, because the header label
			// colours depend on the order.
			setColumnOrder(GUISettings.getDisplaySettings().getDOMEBidOfferLocation());
			setColourOfVariousThings();
		} else if (evt.getPropertyName().equals("MarketIndicatorSize")) {
			// Reached for this name from any source other than the model, the order handler or a
			// DOME settings change.
			setSplitterSize();
			layout.layoutContainer(this); // lay out everything again
		} else if (evt.getSource() == RflrTool.VOLUME_OFFER_FOREGROUND
				|| evt.getSource() == RflrTool.VOLUME_OFFER_BACKGROUND
				|| evt.getSource() == RflrTool.VOLUME_BID_FOREGROUND
				|| evt.getSource() == RflrTool.VOLUME_BID_BACKGROUND) {
			setColourOfVariousThings();
		} else {
			// Adds or removes the market indicator on the west side of the right-hand panel, then
			// lays out again.
			if (name.equals("MARKET_INDICATOR_ENABLED")) {
				if (tool.isMarketIndicatorEnabled())
					rightHandSidePanel.add(marketIndicator, BorderLayout.WEST);
				else
					rightHandSidePanel.remove(marketIndicator);
				getLayout().layoutContainer(this);
				repaint();
			} else if (name.equals("Contract")) {
				tickPanel.refreshTickSize(orderHandler.getSelectedTradable());
			}
		}
	}

	/**
	 * Resets both dime buttons to their dime colours with black text, recolours both charts and
	 * colours the two header buttons by the side they show. When the inside bid table's first view
	 * column is not model column 4, each chart gets its own side's colours; otherwise the two
	 * charts swap colours. The header buttons follow columnOrder, where 0 gives bid colours on the
	 * left.
	 */
	private void setColourOfVariousThings() {
		offerDimeButton.setBackground(RflrTool.VOLUME_OFFER_DIME_BACKGROUND.getColor());
		offerDimeButton.setForeground(Color.BLACK);
		bidDimeButton.setBackground(RflrTool.VOLUME_BID_DIME_BACKGROUND.getColor());
		bidDimeButton.setForeground(Color.BLACK);
		if (insideMarketPriceBidTable.convertColumnIndexToModel(0) != 4) {
			// call getPlots() for all Plots to update background and foreground
			for (Object c : offerChart.getPlots()) {
				if (c instanceof RflrBarChart) {
					((RflrBarChart) c).setBackground(RflrTool.VOLUME_OFFER_BACKGROUND.getColor());
					((RflrBarChart) c).setForeground(RflrTool.VOLUME_OFFER_FOREGROUND.getColor());
				}
			}
			for (Object c : bidChart.getPlots()) {
				if (c instanceof RflrBarChart) {
					((RflrBarChart) c).setBackground(RflrTool.VOLUME_BID_BACKGROUND.getColor());
					((RflrBarChart) c).setForeground(RflrTool.VOLUME_BID_FOREGROUND.getColor());
				}
			}
		} else {
			for (Object c : bidChart.getPlots()) {
				if (c instanceof RflrBarChart) {
					((RflrBarChart) c).setBackground(RflrTool.VOLUME_OFFER_BACKGROUND.getColor());
					((RflrBarChart) c).setForeground(RflrTool.VOLUME_OFFER_FOREGROUND.getColor());
				}
			}
			for (Object c : offerChart.getPlots()) {
				if (c instanceof RflrBarChart) {
					((RflrBarChart) c).setBackground(RflrTool.VOLUME_BID_BACKGROUND.getColor());
					((RflrBarChart) c).setForeground((RflrTool.VOLUME_BID_FOREGROUND.getColor()));
				}
			}
		}
		if (columnOrder == 0) {
			topLeftLabel.setBackground(RflrTool.VOLUME_BID_BACKGROUND.getColor());
			topLeftLabel.setForeground(RflrTool.VOLUME_BID_FOREGROUND.getColor());
			topRightLabel.setBackground(RflrTool.VOLUME_OFFER_BACKGROUND.getColor());
			topRightLabel.setForeground(RflrTool.VOLUME_OFFER_FOREGROUND.getColor());
		} else {
			topLeftLabel.setBackground(RflrTool.VOLUME_OFFER_BACKGROUND.getColor());
			topLeftLabel.setForeground(RflrTool.VOLUME_OFFER_FOREGROUND.getColor());
			topRightLabel.setBackground(RflrTool.VOLUME_BID_BACKGROUND.getColor());
			topRightLabel.setForeground(RflrTool.VOLUME_BID_FOREGROUND.getColor());
		}
	}

	/**
	 * Passes the implied-price flag to the order handler and keeps the toolbar in step if it has
	 * been built; isImplied reads the flag back from the order handler.
	 */
	public void setImplied(boolean on) {
		orderHandler.setImpliedPrices(on);
		if (toolbar != null)
			toolbar.setImpliedPrices(on);
	}

	public boolean isImplied() {
		return orderHandler.getImpliedPrices();
	}

	private MiscListener miscListener = new MiscListener();
	private ClassicToolbar toolbar;
	Component insideMarketOnSideComponent;

	/**
	 * Builds a new panel on every call, wired to the shared misc listener and registered with the
	 * model.
	 */
	public MiscPanel getMiscPanel() {
		MiscPanel miscPanel = new MiscPanel(miscListener);
		refModel.addPropertyChangeListener(miscPanel);
		return miscPanel;
	}

	/**
	 * Created once; its DecreaseTicks and IncreaseTicks commands step the tick size by one in
	 * either direction. The commands are matched by reference, so they match only when the panel
	 * fires these same string constants.
	 */
	public TickPanel getTickPanel() {
		if (tickPanel == null) {
			tickPanel = new TickPanel(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					if (e.getActionCommand() == "DecreaseTicks")
						changeTickSize(-1);
					else if (e.getActionCommand() == "IncreaseTicks")
						changeTickSize(1);
				}
			});
			tickPanel.refreshTickSize(orderHandler.getSelectedTradable());
		}
		return tickPanel;
	}

	/**
	 * Default title for the toolbar.
	 */
	public ClassicToolbar getToolbar() {
		return getToolbar("Account:");
	}

	/**
	 * The toolbar is built on the first call only, so the title is used only then; every call
	 * registers the toolbar with the model.
	 */
	public ClassicToolbar getToolbar(String title) {
		if (toolbar == null)
			toolbar = new ClassicToolbar(orderHandler, new MiscListener(), title);
		refModel.addPropertyChangeListener(toolbar);
		return toolbar;
	}

	/**
	 * The hold flags live in the model; these four accessors only pass values through.
	 */
	public boolean isHoldPrices() {
		return refModel.isHoldLotsPrices();
	}

	public void setHoldPrices(boolean holdPrices) {
		refModel.setLotsPriceLockActive(holdPrices);
	}

	public boolean isHoldOrders() {
		return refModel.isHoldOrderPrices();
	}

	public void setHoldOrders(boolean holdOrders) {
		refModel.setOrderPriceLockActive(holdOrders);
	}

	/**
	 * Re-applies fonts to every ladder and inside market table, including the side-panel table
	 * once it exists.
	 */
	public void adjustFont() {
		upperPriceTable.adjustFont();
		lowerPriceTable.adjustFont();
		// adjust font for inside market tables
		insideMarketPriceBidTable.adjustFont();
		insideMarketPriceOfferTable.adjustFont();
		if (insideMarketPriceSideTable != null)
			insideMarketPriceSideTable.adjustFont();
	}

	/**
	 * Called when keyboard navigation leaves a table upward. Leaving the lower table selects the
	 * upper table's bottom row in the same column; leaving the upper table scrolls the layout by
	 * steps and selects its row 0.
	 */
	public void movedUpFromTable(JTable t, int col, int steps) {
		if (t == lowerPriceTable) {
			lowerPriceTable.clearSelection();
			upperPriceTable.getSelectionModel().setSelectionInterval(upperPriceTable.getRowCount() - 1,
					upperPriceTable.getRowCount() - 1);
			upperPriceTable.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
			upperPriceTable.requestFocusInWindow();
		} else {
			layout.scrollDown(steps);
			layout.layoutContainer(this);
			upperPriceTable.getSelectionModel().setSelectionInterval(0, 0);
			upperPriceTable.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
		}
	}

	/**
	 * Mirror for downward moves: from the upper table, row steps-1 of the lower table is selected,
	 * so steps 1 gives row 0; from the lower table the layout scrolls and its last row is
	 * selected.
	 */
	public void movedDownFromTable(JTable t, int col, int steps) {
		if (t == upperPriceTable) {
			upperPriceTable.clearSelection();
			lowerPriceTable.getSelectionModel().setSelectionInterval(steps - 1, steps - 1);
			lowerPriceTable.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
			lowerPriceTable.requestFocusInWindow();
		} else {
			layout.scrollUp(steps);
			layout.layoutContainer(this);
			lowerPriceTable.getSelectionModel().setSelectionInterval(lowerPriceTable.getRowCount() - 1,
					lowerPriceTable.getRowCount() - 1);
			lowerPriceTable.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
		}
	}

	/**
	 * @param centerPrice
	 */
	public void setCenterPrice(Price centerPrice) {
		// Rounds the model's start bid, start offer and the requested price to the configured
		// tick, then turns the requested price into a layout offset. Nothing moves if either start
		// price is null.
		Tradable tradable = orderHandler.getSelectedTradable();
		RoundingPreferences roundingPreference = RoundingPreferences.ROUND_NEAREST;
		Price offer = PriceUtils.adjustToConfiguredTickSize(refModel.getStartOfferPrice(), tradable,
				roundingPreference, true);
		Price bid = PriceUtils.adjustToConfiguredTickSize(refModel.getStartBidPrice(), tradable, roundingPreference,
				true);
		centerPrice = PriceUtils.adjustToConfiguredTickSize(centerPrice, tradable, roundingPreference, true);
		if (bid == null || offer == null)
			return;
		// use the models bid and offer prices
		// to tell us how far we are away from the
		// bid or offer price.
		// then set that offset in the layout manager
		int offset;
		// Prices below the offer are measured in ticks from the bid; prices at or above it are
		// measured from the offer.
		if (centerPrice.getPrice() < offer.getPrice()) {
			offset = centerPrice.getPriceOffset(bid);
		} else {
			offset = centerPrice.getPriceOffset(offer);
		}
		layout.setOffset(offset);
		layout.layoutContainer(this);
	}

	/**
	 * @param e
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		// i is the signed wheel movement in notches, e.g. 6 units at 3 per notch gives 2. Ctrl
		// changes the row count, Shift changes the tick size in the opposite direction, and a
		// plain wheel scrolls in the direction set by the tool's reverse-scroll option.
		int i = e.getUnitsToScroll() / e.getScrollAmount();
		if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0) {
			layout.setNumberOfRows(layout.getNumberOfRows() + i);
			layout.layoutContainer(this);
			adjustFont();
			repaint();
		} else {
			if ((e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) != 0)
				changeTickSize(-i);
			else { // normal scrolling
				if (tool.isReverseScrollDirection())
					layout.scrollDown(i);
				else
					layout.scrollUp(i);
				layout.layoutContainer(this);
			}
		}
	}

	/**
	 * True only for the ten powers of ten that fit in an int, 1 through 1,000,000,000; any other
	 * input, including 0 and negatives, gives false.
	 */
	private boolean isEvenMultipleOf10(int number) {
		switch (number) {
		case (1):
		case (10):
		case (100):
		case (1000):
		case (10000):
		case (100000):
		case (1000000):
		case (10000000):
		case (100000000):
		case (1000000000):
			return true;
		default:
			return false;
		}
	}

	/**
	 * Steps the display tick size for the selected tradable by steps, negative for smaller, and
	 * saves it in the contract settings. Does nothing if the tradable's price format cannot be
	 * adjusted. Ticks per point picks the scheme: a power of ten uses the decimal ladder, anything
	 * else uses doubling below 1 and factors of ten from 1 up.
	 */
	void changeTickSize(int steps) {
		Tradable tradable = orderHandler.getSelectedTradable();
		if (!tradable.getPriceFormat().canAdjust())
			return;
		double currentTickSize = PriceUtils.getTickSize(tradable);
		double smallestTickSize = tradable.getTickSize();
		double factor = currentTickSize / smallestTickSize;
		int tpp = tradable.getTicksPerPoint();
		double newTickSize;
		boolean isMultipleOfTenThing = isEvenMultipleOf10(tpp);
		if (!isMultipleOfTenThing) {
			// For other ticks per point, the digits become a fraction: 32 gives 0.32. That value
			// is treated as the step just below 1.
			double zeroPointTpp = Double.parseDouble("0." + tpp);
			// Stepping down from exactly 1 restarts from that fraction, which is then halved: with
			// 32 ticks per point, 1 and steps -1 give 0.16.
			if (steps < 0 && currentTickSize == 1.0)
				currentTickSize = zeroPointTpp;
			if (currentTickSize < 1) {
				// Below 1, each step doubles or halves the size. 0.16 with steps 1 gives 0.32,
				// which lies within 0.00001 of the fraction and so becomes 1.
				factor = Math.pow(2, steps); // only ever scale by 2
				newTickSize = currentTickSize * factor;
				if (Math.abs(newTickSize - zeroPointTpp) < .00001)
					newTickSize = 1;
			} else { // 1 <= tickSize
				// From 1 upward, each step is a factor of ten, e.g. 10 with steps -1 gives 1.
				factor = Math.pow(10, steps);
				newTickSize = factor * currentTickSize;
			}
			// Never goes below the tradable's smallest tick.
			if (newTickSize < smallestTickSize)
				newTickSize = smallestTickSize;
		} else { // isMultipleOfTenThing
			// Decimal scheme: one ladder step for each unit of steps, up or down; steps 0 leaves
			// the size unchanged.
			newTickSize = currentTickSize;
			for (int i = 0; i < steps; ++i)
				newTickSize = nextHigherDecimalTickSize(newTickSize);
			for (int i = 0; i > steps; --i)
				newTickSize = nextSmallerDecimalTickSize(newTickSize);
			if (newTickSize < smallestTickSize)
				newTickSize = smallestTickSize;
		}
		// Capped at 10000 in both schemes.
		if (newTickSize > 10000)
			newTickSize = 10000;
		// Reaching the tradable's own tick stores null, so no override is kept; any other size is
		// stored as its decimal string.
		if (smallestTickSize == newTickSize) {
			GUISettings.getContractSettings().setTickSize(tradable, null);
		} else {
			GUISettings.getContractSettings().setTickSize(tradable, Double.toString(newTickSize));
		}
		GUISettings.getSettings().setUpdating(false);
	}

	/**
	 * Next size up on the decimal ladder. Sizes of 1 or more, and sizes no bigger than about
	 * 0.000001, are multiplied by ten. Between those, a size whose rounded reciprocal is a power
	 * of ten is multiplied by 2.5 and any other is doubled, giving 0.01, 0.025, 0.05, 0.1, 0.25,
	 * 0.5, 1, 10.
	 */
	private double nextHigherDecimalTickSize(double tickSize) {
		if (tickSize - .0000000001 < .000001 || tickSize >= 1)
			tickSize *= 10;
		else { // 1 > tickSize
			if (tickSize < 1 && isEvenMultipleOf10((int) (.5 + (1 / tickSize))))
				tickSize *= 2.5;
			else
				tickSize *= 2;
		}
		return tickSize;
	}

	/**
	 * Reverse of nextHigherDecimalTickSize. Sizes of 10 or more, or no bigger than about 0.00001,
	 * are divided by ten. Up to 1, the size is halved when the rounded 1/(2t) or 1/t is a power of
	 * ten, and divided by 2.5 otherwise: 1 steps to 0.5, 0.25, 0.1, 0.05, 0.025, 0.01. A size
	 * between 1 and 10, such as 5, is divided by 2.5.
	 */
	private double nextSmallerDecimalTickSize(double tickSize) {
		if (tickSize - .0000000001 <= .00001 || tickSize >= 10)
			tickSize /= 10;
		else if (tickSize <= 1.000000001 && isEvenMultipleOf10((int) (.5 + (1 / (2 * tickSize)))))
			tickSize /= 2;
		else if (tickSize <= 1.000000001 && isEvenMultipleOf10((int) (.5 + (1 / (tickSize)))))
			tickSize /= 2;
		else
			tickSize /= 2.5;
		return tickSize;
	}

	/**
	 * Re-applies table colours to the ladders and the popup tables, and re-reads the market
	 * indicator's arrow colours.
	 */
	void refreshColors() {
		upperPriceTable.refreshColors();
		lowerPriceTable.refreshColors();
		// refresh colours for inside markets
		insideMarketPriceBidTable.refreshColors();
		insideMarketPriceOfferTable.refreshColors();
		if (marketIndicator != null) {
			marketIndicator.setUpArrowColor(RflrTool.MARKET_INDICATOR_RAISING.getColor());
			marketIndicator.setDownArrowColor(RflrTool.MARKET_INDICATOR_FALLING.getColor());
		}
	}

	/**
	 * Handles the row-count and hold toggle commands sent from the misc panel and the toolbar.
	 */
	class MiscListener implements ActionListener {

		public void actionPerformed(ActionEvent actionEvent) {
			String ac = actionEvent.getActionCommand();
			// Row changes are laid out and repainted at once.
			if (ac.equals("C_LESS_ROWS")) {
				adjustFont();
				layout.setNumberOfRows(layout.getNumberOfRows() - 1);
				layout.layoutContainer(RflrPanel.this);
				repaint();
			} else if (ac.equals("C_MORE_ROWS")) {
				layout.setNumberOfRows(layout.getNumberOfRows() + 1);
				layout.layoutContainer(RflrPanel.this);
				repaint();
			} else if (ac.equals("ORDER_ON_HOLD") || ac.equals("ORDER_ON_HOLD")) {
				// Hold commands must come from a JToggleButton; its selected state becomes the
				// model's lock flag.
				JToggleButton tb = (JToggleButton) actionEvent.getSource();
				refModel.setOrderPriceLockActive(tb.isSelected());
			} else if (ac.equals("LOTS_ON_HOLD") || ac.equals("LOTS_ON_HOLD")) {
				JToggleButton tb = (JToggleButton) actionEvent.getSource();
				refModel.setLotsPriceLockActive(tb.isSelected());
			}
		}
	}

	/**
	 * Up or down tick button. A click scrolls the ladder by one row or, when outside orders are
	 * indicated, jumps to the next order price beyond the display. As a FarOrderListener it turns
	 * yellow while such an order exists on its own side.
	 */
	private class TickButton extends JButton implements FarOrderListener {

		private static final long serialVersionUID = 3335376052242556707L;
		boolean upperHighLight = false;
		boolean lowerHighLight = false;
		boolean up;
		/**
		 * Read once when the button is created, so later tool changes do not reach existing
		 * buttons.
		 */
		boolean enableIndicateOutsideOrders = tool.isIndicateOutsideOrders();

		TickButton(boolean up) {
			this.up = up;
			setModel(new RepeatingButtonModel());
			setMargin(new Insets(1, 1, 1, 1));
			if (up) {
				setIcon(TICK_UP_ICON);
				addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						RflrUpperTableModel upperTableModel = RflrPanel.this.getModel().getUpperTableModel();
						RflrLowerTableModel lowerTableModel = RflrPanel.this.getModel().getLowerTableModel();
						int upperTableRowCount = upperTableModel.getRowCount();
						if (isDomeControlSelected()) {
							// With DOM control selected, it scrolls only while the upper table has
							// fewer than 20 rows.
							if (upperTableRowCount < 20)
								layout.scrollDown();
						} else if (enableIndicateOutsideOrders) {
							// The base is the top row of the upper table, or the lower table's
							// first row when the upper table is empty; if no order lies beyond it,
							// the button falls back to a one-row scroll.
							Price basePrice = upperTableRowCount < 1 ? lowerTableModel.getPriceAtRow(0)
									: upperTableModel.getPriceAtRow(0);
							Price newPrice = upperTableModel.getNextOrderPriceOutsideOfDisplay(true, basePrice);
							if (newPrice != null)
								setCenterPrice(newPrice);
							else
								layout.scrollDown();
						} else
							layout.scrollDown();
						// Lays out at once, whichever branch ran.
						layout.layoutContainer(RflrPanel.this);
					}
				});
			} else {
				setIcon(TICK_DOWN_ICON);
				addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						RflrUpperTableModel upperTableModel = RflrPanel.this.getModel().getUpperTableModel();
						RflrLowerTableModel lowerTableModel = RflrPanel.this.getModel().getLowerTableModel();
						int lowerTableRowCount = lowerTableModel.getRowCount();
						if (isDomeControlSelected()) {
							if (lowerTableRowCount < 20)
								layout.scrollUp();
						} else if (enableIndicateOutsideOrders) {
							// The base is the lower table's last row, or the upper table's last
							// row when the lower table is empty.
							Price basePrice = lowerTableRowCount < 1 ? upperTableModel
									.getPriceAtRow(upperTableModel.getRowCount() - 1) : lowerTableModel
									.getPriceAtRow(lowerTableModel.getRowCount() - 1);
							Price newPrice = lowerTableModel.getNextOrderPriceOutsideOfDisplay(false, basePrice);
							if (newPrice != null)
								setCenterPrice(newPrice);
							else
								layout.scrollUp();
						} else
							layout.scrollUp();
						layout.layoutContainer(RflrPanel.this);
					}
				});
			}
		}

		private boolean isDomeControlSelected() {
			// The order handler must be a DefaultOrderHandler, or this cast throws.
			boolean activeDomSelected = ((DefaultOrderHandler) orderHandler).isDomeControlSelected();
			return activeDomSelected;
		}

		/**
		 * Only the up button reacts, and only when outside orders are indicated. The colour change
		 * is queued with invokeLater, so it runs on the event dispatch thread whatever thread
		 * reports the change.
		 */
		public void hasOrderAbove(boolean yesNo, RflrTableModel tableModel) {
			if (up && enableIndicateOutsideOrders) {
				upperHighLight = yesNo;
				EventQueue.invokeLater(new Runnable() {

					public void run() {
						setBackground(upperHighLight ? Color.YELLOW : Color.GRAY);
					}
				});
			}
		}

		/**
		 * Mirror of hasOrderAbove, for the down button only.
		 */
		public void hasOrderBelow(boolean yesNo, RflrTableModel tableModel) {
			if (!up && enableIndicateOutsideOrders) {
				lowerHighLight = yesNo;
				EventQueue.invokeLater(new Runnable() {

					public void run() {
						setBackground(lowerHighLight ? Color.YELLOW : Color.GRAY);
					}
				});
			}
		}
	}

	/**
	 * Decides whether to open or close the inside market popup after a cell is selected. Popups
	 * open only in popup style, at the boundary rows: row 0 of the lower table opens the bid side,
	 * and the last row of the upper table opens the offer side. Without a drag, columns 1 and 3
	 * open it; during a drag, columns 0 and 4 do, unless price amend is fixed. Selections
	 * elsewhere in either ladder close it.
	 */
	public void cellSelection(int row, int col, JTable table) {
		if (refModel.hasInsideMarket() && refModel.getInsideMarketStyle() == InsideMarketStyle.IN_POPUPS) {
			if (row == 0 && table == lowerPriceTable) {
				if (col == 1 && orderStateDragger == null) {
					popUpInsideMarket(true, col);
				} else if (col == 0 && orderStateDragger != null && tool.getPriceAmendMethod() != RflrTool.FIX_PRICE_AMEND)
					popUpInsideMarket(true, col);
			} else if (row == upperPriceTable.getRowCount() - 1 && table == upperPriceTable) {
				if (col == 3 && orderStateDragger == null) {
					popUpInsideMarket(false, col);
				} else if (col == 4 && orderStateDragger != null && tool.getPriceAmendMethod() != RflrTool.FIX_PRICE_AMEND)
					popUpInsideMarket(false, col);
				else if (col != -1) {
					insideMarketClose();
				}
			} else if (col > -1 && row > -1 && (table == upperPriceTable || table == lowerPriceTable)) {
				insideMarketClose();
			}
		} else if (!refModel.hasInsideMarket())
			insideMarketClose();
	}

	/**
	 * Builds the side-panel scroll pane and its price-only table on the first call, then sizes it
	 * and puts it on the east side of the right-hand panel. Example: 18-pixel rows and 5 inside
	 * market rows give a height of 90, and a 100-pixel price column gives a width of 70.
	 */
	private void showInsideMarketSidePanel() {
		if (insideMarketOnSideComponent == null) {
			JScrollPane scroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scroll.setBorder(BorderFactory.createLineBorder(Color.YELLOW));
			scroll.getViewport().setLayout(new MyViewPortLayout());
			scroll.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
			scroll.getViewport().setBackground(RflrTool.PRICE_INSIDE_BACKGROUND.getColor());
			insideMarketOnSideComponent = scroll;
			if (insideMarketPriceSideTable == null) {
				insideMarketPriceSideTable = new RflrTable(GUISettings.getDisplaySettings()
						.getDOMEBidOfferLocation(), refModel.getInsideMarketModel(), orderHandler);
				// Constructed and not kept in any field.
				new RowHeightPropertyListener(upperPriceTable, insideMarketPriceSideTable, scroll);
				removeAllColumnsButPriceColumn(insideMarketPriceSideTable);
				insideMarketPriceSideTable.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			}
			scroll.setViewportView(insideMarketPriceSideTable);
		}
		// The side is set before the row count is read, so the height covers the rows for that
		// setting.
		refModel.getInsideMarketModel().setSide(-1);
		refModel.getInsideMarketModel().setSide(-1);
		int height = upperPriceTable.getRowHeight() * refModel.getInsideMarketModel().getRowCount();
		int width = (int) (upperPriceTable.getColumnModel().getColumn(2).getWidth() * 0.7);
		insideMarketPriceSideTable.setRowHeight(upperPriceTable.getRowHeight());
		insideMarketOnSideComponent.setPreferredSize(new Dimension(width, height));
		// add component to the east side of the rightHandSidePanel
		rightHandSidePanel.add(insideMarketOnSideComponent, BorderLayout.EAST);
		invalidate();
	}

	/**
	 * Shows the popup for one side: up selects side 0 and the bid table, otherwise side 1 and the
	 * offer table. The side is set before the row count is read, so the height matches the rows
	 * shown. Both ladders are then given the popup through coverArea.
	 */
	private void popUpInsideMarket(boolean up, int column) {
		if (!refModel.hasInsideMarket())
			return;
		if (insideMarket == null) {
			insideMarket = new InsideMarketPopup();
		}
		Point p = layout.getInsideMarketLocation(insideMarket, up, upperPriceTable.convertColumnIndexToView(column));
		int width = upperPriceTable.getColumnModel().getColumn(column).getWidth();
		if (up) {
			refModel.getInsideMarketModel().setSide(0);
			int height = upperPriceTable.getRowHeight() * refModel.getInsideMarketModel().getRowCount();
			insideMarketPriceBidTable.setRowHeight(upperPriceTable.getRowHeight());
			refModel.getInsideMarketModel().setSide(0);
			insideMarket.show(insideMarketPriceBidTable, up, upperPriceTable.getHeight(), p, this, width, height);
		} else {
			refModel.getInsideMarketModel().setSide(1);
			int height = upperPriceTable.getRowHeight() * refModel.getInsideMarketModel().getRowCount();
			insideMarketPriceOfferTable.setRowHeight(upperPriceTable.getRowHeight());
			refModel.getInsideMarketModel().setSide(1);
			insideMarket.show(insideMarketPriceOfferTable, up, lowerPriceTable.getHeight(), p, this, width, height);
		}
		insideMarket.repaint();
		upperPriceTable.coverArea(insideMarket);
		lowerPriceTable.coverArea(insideMarket);
	}

	/**
	 * Hide the small popup table showing a single price.
	 */
	public void insideMarketClose() {
		// Hides the popup, clears the covered area on both ladders and stops any auto-scroll that
		// a drag over the popup may have started.
		if (insideMarket != null) {
			insideMarket.setVisible(false);
			upperPriceTable.coverArea(null);
			lowerPriceTable.coverArea(null);
			if (autoScrollTimer.isAutoScrolling())
				autoScrollTimer.setAutoScrolling(AUTOSCROLL_INACTIVE, null, -1);
		}
	}

	/**
	 * @param table
	 * @param row
	 * @param col
	 * @param x
	 * @param y
	 * @param offsetX
	 *            offset from cursor location
	 * @param offsetY
	 *            offset from cursor location
	 */
	public void startDragging(JTable table, int row, int col, int x, int y, int offsetX, int offsetY) {
		// Starts dragging the order state in a cell. A cell with no holder, or with no working and
		// no stop lots, is ignored. The model's order state for that side stays locked until
		// dropOrderState unlocks both sides.
		int viewCol = table.convertColumnIndexToView(col);
		OrderStateHolder orderState = (OrderStateHolder) table.getValueAt(row, viewCol);
		if (orderState == null || (orderState.getWorkingLots() == 0 && orderState.getStopLots() == 0))
			return;
		if (orderState.getSide() == BuySell.BUY) {
			refModel.lockBidOrderState(true);
			// Buy drags use the bid dragger, built with 1; sell drags use the offer dragger, built
			// with 0. Each is made once and reused.
			if (orderStateDraggerBid == null)
				orderStateDraggerBid = new OrderStateDragger(1, upperPriceTable.getSmallFont());
			orderStateDragger = orderStateDraggerBid;
		}
		if (orderState.getSide() == BuySell.SELL) {
			refModel.lockOfferOrderState(true);
			if (orderStateDraggerOffer == null)
				orderStateDraggerOffer = new OrderStateDragger(0, upperPriceTable.getSmallFont());
			orderStateDragger = orderStateDraggerOffer;
		}
		orderStateDragger.setOrderStateHolder(orderState, table, row, col);
		// The dragger is sized to one cell: first column width by row height.
		int width = upperPriceTable.getColumnModel().getColumn(0).getWidth();
		orderStateDragger.setSize(new Dimension(width, upperPriceTable.getRowHeight()));
		// Starts as a valid drop position until dragging decides otherwise.
		orderStateDragger.setValidDropPosition(true);
		orderStateDragger.setLocation(x, y);
		orderStateDragger.setVisible(true);
		orderStateDragger.setOffset(offsetX, offsetY);
	}

	/**
	 * When the order state holder is dragged in price ticks across several tables we need to re-calculate the offset
	 * from the start price on the original table.
	 * 
	 * @param table
	 * @param row
	 * @param dragger
	 * @return
	 */
	public int getPriceDragOffset(JTable table, int row, OrderStateDragger dragger) {
		// Rows between the drag start and the current row. Crossing into the lower table subtracts
		// the upper table's row count, and crossing into the upper table adds it. Example: start
		// at row 8 of a 10-row upper table, now at row 2 of the lower table: 8 - 2 - 10 = -4.
		int offset = orderStateDragger.getStartRow() - row; // default if dragging within the same table
		if (table != orderStateDragger.getStartTable()) { // we're dragging into new table
			if (table == lowerPriceTable)
				offset -= upperPriceTable.getRowCount();
			else
				offset += upperPriceTable.getRowCount();
		}
		return offset;
	}

	/*
	 * Highlights valid drop locs. If this point is not a valid drop location it is cleared.
	 */
	public void dragging(RflrTable table, int row, int col, int x, int y) {
		// Called as the mouse moves during a drag. When the component under the screen point is
		// another ladder table, the row is recomputed for that table, the table takes focus and
		// the popup closes. The method then settles the drag price, whether the drop is valid and
		// the auto-scroll state, and moves the dragger.
		if (orderStateDragger == null)
			return; // no drag actually in progress.
		boolean isInsideMarket = (table == insideMarketPriceBidTable || table == insideMarketPriceOfferTable);
		Component comp = getComponentAt(x - getLocationOnScreen().x, y - getLocationOnScreen().y);
		boolean isRflrTable = (comp instanceof RflrTable);
		if (comp != table && !isInsideMarket && isRflrTable) {
			RflrTable t2 = (RflrTable) comp;
			row = t2.rowAtPoint(new Point(x - t2.getLocationOnScreen().x, y - t2.getLocationOnScreen().y));
			t2.requestFocus(true);
			table = t2;
			if (insideMarket != null && insideMarket.isVisible())
				insideMarketClose();
		}
		Price p = orderStateDragger.getDragPrice();
		boolean allowScroll = false;
		// Away from the tables the drop is invalid, but auto-scroll is still allowed over the
		// splitter.
		if (!isRflrTable) {
			orderStateDragger.setValidDropPosition(false);
			if (comp instanceof DomeSplitter)
				allowScroll = true;
		} else { // we are ok to work out a drop position
			// && binds tighter than ||, so inside market tables are accepted at any row, while a
			// ladder must be in the drag's start column with a row of 0 or more.
			if (isInsideMarket || table.convertColumnIndexToView(col) == orderStateDragger.getStartCol() && row >= 0) {
				if (tool.getPriceAmendMethod() == RflrTool.FIX_PRICE_AMEND && p != null) { // don't amend if mouse
																	// hasn't moved
					p = getCurrentDragPrice();
					if (p != null && orderStateDragger != null) {
						// With fixed amend, the price is the start price moved by the tick
						// distance under the mouse. When the drag has crossed to another table and
						// an inside market exists, that distance is moved toward zero by the
						// inside market's row count minus one. Example: offset -6 with 4 inside
						// rows becomes -3.
						int offset = p.getPriceOffset(orderStateDragger.getStartPrice());
						if (orderStateDragger.getStartTable() != table && refModel.hasInsideMarket()) {
							if (offset < 0)
								offset += refModel.getInsideMarketModel().calcRowCount() - 1;
							else
								offset -= refModel.getInsideMarketModel().calcRowCount() - 1;
						}
						p = orderStateDragger.getStartPrice(); // what the order was set to
						p = PriceUtils.addTicks(offset, p, orderHandler.getSelectedTradable()); // add offset to
																								// current price
					}
				} else {
					// Other amend methods take the price straight from the cell under the mouse.
					RflrTableModel m = (RflrTableModel) table.getModel();
					p = m.getOrderStatePriceAtCell(row, col);
				}
				if (orderStateDragger != null) {
					orderStateDragger.setValidDropPosition(true);
				}
				allowScroll = true;
			} else {
				orderStateDragger.setValidDropPosition(false);
			}
		}
		if (allowScroll) {
			Point point = new Point(x, y);
			if (isInsideMarket) { // test within scroll top strip
				// The popup's top and bottom strips are each one row high; the bottom strip starts
				// scrolling only if the popup allows scrolling that way.
				Point insideLocation = insideMarket.getLocationOnScreen();
				Rectangle rect = new Rectangle(insideLocation.x, insideLocation.y, insideMarket.getWidth(), insideMarket
						.getRflrTable().getRowHeight()); // shouldn't need to apply
															// SCROLL_INSETS.top
				if (rect.contains(point)) {
					// Auto-scroll starts only when it is not already running, so the direction and
					// row first set are kept until it stops.
					if (!autoScrollTimer.isAutoScrolling())
						autoScrollTimer.setAutoScrolling(AUTOSCROLL_UP, table, row);
				} else { // test within scroll bottom strip
					rect.y += insideMarket.getHeight() - rect.height;
					if (rect.contains(point)) {
						if (!autoScrollTimer.isAutoScrolling() && insideMarket.isScrollAllowed(false))
							autoScrollTimer.setAutoScrolling(AUTOSCROLL_DOWN, table, row);
					} else { // stop!
						if (autoScrollTimer.isAutoScrolling())
							autoScrollTimer.setAutoScrolling(AUTOSCROLL_INACTIVE, null, -1);
					}
				}
			} else {
				// Ladder strips: near the top button panel the state is AUTOSCROLL_DOWN, and near
				// the bottom one it is AUTOSCROLL_UP. These are the same layout directions the up
				// and down tick buttons use.
				SwingUtilities.convertPointFromScreen(point, this);
				if (getTopScrollRectangle().contains(point)) {
					if (!autoScrollTimer.isAutoScrolling())
						autoScrollTimer.setAutoScrolling(AUTOSCROLL_DOWN, table, row);
				} else if (getBottomScrollRectangle().contains(point)) {
					if (!autoScrollTimer.isAutoScrolling())
						autoScrollTimer.setAutoScrolling(AUTOSCROLL_UP, table, row);
				} else if (autoScrollTimer.isAutoScrolling())
					autoScrollTimer.setAutoScrolling(AUTOSCROLL_INACTIVE, null, -1);
			}
		} else if (autoScrollTimer.isAutoScrolling())
			autoScrollTimer.setAutoScrolling(AUTOSCROLL_INACTIVE, null, -1);
		// The dragger is moved to the mouse with the settled price even when the position is
		// invalid.
		moveOrderState(p, x, y);
	}

	/**
	 * Reads the price under the mouse's current screen position rather than a passed point, so it
	 * stays correct after auto-scroll moves the tables. Returns null when no drag is active or the
	 * mouse is not over a table.
	 */
	private Price getCurrentDragPrice() {
		if (orderStateDragger == null)
			return null;
		Point p = orderStateDragger.getMouseLocationOnScreen();
		Component comp = getComponentAt(p.x - getLocationOnScreen().x, p.y - getLocationOnScreen().y);
		if (!(comp instanceof RflrTable))
			return null; // not over table? maybe we've scrolled
		RflrTable rt = (RflrTable) comp;
		int row = rt.rowAtPoint(new Point(p.x - rt.getLocationOnScreen().x, p.y - rt.getLocationOnScreen().y));
		int col = rt.columnAtPoint(new Point(p.x - rt.getLocationOnScreen().x, p.y - rt.getLocationOnScreen().y));
		int modelColum = rt.convertColumnIndexToModel(col);
		RflrTableModel m = (RflrTableModel) rt.getModel();
		return m.getOrderStatePriceAtCell(row, modelColum);
	}

	/**
	 * Strip SCROLL_INSETS.top pixels high just below the top button panel, as wide as the splitter
	 * and lined up with it, in this panel's coordinates.
	 */
	private Rectangle getTopScrollRectangle() {
		Rectangle rect = topButtonPanel.getBounds();
		return new Rectangle(splitter.getLocation().x, rect.y + rect.height, splitter.getWidth(), SCROLL_INSETS.top);
	}

	/**
	 * Strip SCROLL_INSETS.bottom pixels high just above the bottom button panel, lined up with the
	 * splitter.
	 */
	private Rectangle getBottomScrollRectangle() {
		Rectangle rect = bottomButtonPanel.getBounds();
		return new Rectangle(splitter.getLocation().x, rect.y - SCROLL_INSETS.bottom, splitter.getWidth(),
				SCROLL_INSETS.bottom);
	}

	/**
	 * Auto-scroll step for AUTOSCROLL_UP. For a ladder table, the model and the layout scroll by
	 * one and the dragger's price is recomputed from the mouse; if no price is found, the dragger
	 * is left as it is. For an inside market table, the popup scrolls only while row is in range,
	 * and the dragger's price moves up one tick.
	 */
	void scrollTableUp(RflrTable currentTable, int row) {
		if (currentTable != insideMarketPriceBidTable && currentTable != insideMarketPriceOfferTable) {
			refModel.scrollUp();
			layout.scrollUp();
			layout.layoutContainer(this);
			if (orderStateDragger != null) {
				Price price = getCurrentDragPrice();
				if (tool.getPriceAmendMethod() == RflrTool.FIX_PRICE_AMEND && price != null) {
					// Here the offset runs from the start price to the current one and is applied
					// negated; the same inside market correction as in dragging is used.
					int offset = orderStateDragger.getStartPrice().getPriceOffset(price);
					if (orderStateDragger.getStartTable() != currentTable && refModel.hasInsideMarket()) {
						if (offset < 0)
							offset += refModel.getInsideMarketModel().calcRowCount() - 1;
						else
							offset -= refModel.getInsideMarketModel().calcRowCount() - 1;
					}
					price = orderStateDragger.getStartPrice().addTicks(-offset);
				}
				if (price == null) {
					return;
				}
				orderStateDragger.scrollUp();
				orderStateDragger.setPrice(price, refModel.getShortOrderPrice(price));
				orderStateDragger.invalidate();
				orderStateDragger.repaint();
			}
		} else /* 2 inside market table */{
			// The timer lowers row by one on each tick, so stepping here stops once row drops
			// below 0.
			if (row >= 0 && row < currentTable.getModel().getRowCount() - 1) {
				insideMarket.scrollInsideMarket(true);
				if (orderStateDragger != null) {
					orderStateDragger.scrollUp();
					Price tmpPrice = orderStateDragger.getDragPrice().addTicks(1);
					orderStateDragger.setPrice(tmpPrice, refModel.getShortOrderPrice(tmpPrice));
					orderStateDragger.invalidate();
					orderStateDragger.repaint();
				}
			}
		}
	}

	/**
	 * Mirror of scrollTableUp for AUTOSCROLL_DOWN. The inside market steps only when
	 * scrollInsideMarket(false) returns true, and the dragger's price then drops one tick.
	 */
	void scrollTableDown(RflrTable currentTable, int row) {
		if (currentTable != insideMarketPriceBidTable && currentTable != insideMarketPriceOfferTable) {
			refModel.scrollDown();
			layout.scrollDown();
			layout.layoutContainer(this);
			if (orderStateDragger != null) {
				Price price = getCurrentDragPrice();
				if (tool.getPriceAmendMethod() == RflrTool.FIX_PRICE_AMEND && price != null) {
					int offset = orderStateDragger.getStartPrice().getPriceOffset(price);
					if (orderStateDragger.getStartTable() != currentTable && refModel.hasInsideMarket()) {
						if (offset < 0)
							offset += refModel.getInsideMarketModel().calcRowCount() - 1;
						else
							offset -= refModel.getInsideMarketModel().calcRowCount() - 1;
					}
					price = orderStateDragger.getStartPrice().addTicks(-offset);
				}
				if (price == null) {
					return;
				}
				orderStateDragger.scrollDown();
				orderStateDragger.setPrice(price, refModel.getShortOrderPrice(price));
				orderStateDragger.invalidate();
				orderStateDragger.repaint();
			}
		} else /* 2 inside market table */{
			// Row rises by one on each tick, so stepping stops when it reaches the table's last
			// row.
			if (row >= 0 && row < currentTable.getModel().getRowCount() - 1 && insideMarket.scrollInsideMarket(false)) {
				if (orderStateDragger != null) {
					orderStateDragger.scrollDown();
					Price tmpPrice = orderStateDragger.getDragPrice().addTicks(-1);
					orderStateDragger.setPrice(tmpPrice, refModel.getShortOrderPrice(tmpPrice));
					orderStateDragger.invalidate();
					orderStateDragger.repaint();
				}
			}
		}
	}

	/**
	 * Moves the dragger to the mouse, shows the price and its short form, and marks all four
	 * tables as dragging; dropOrderState clears the flag on the two ladders.
	 */
	public void moveOrderState(Price p, int x, int y) {
		if (orderStateDragger != null) {
			orderStateDragger.moveMouseTo(x, y);
			orderStateDragger.setPrice(p, refModel.getShortOrderPrice(p));
			RflrTable upperPriceTable = this.upperPriceTable;
			RflrTable lowerPriceTable = this.lowerPriceTable;
			RflrTable insideMarketPriceBidTable = this.insideMarketPriceBidTable;
			insideMarketPriceOfferTable.isDragging = true;
			insideMarketPriceBidTable.isDragging = true;
			lowerPriceTable.isDragging = true;
			upperPriceTable.isDragging = true;
			orderStateDragger.repaint();
		}
	}

	/*
	 * Dropping an order state. We may be dropping somewhere that is not valid. If the drop point is valid move the
	 * volume if it isn't we ignore keep dragging. Or clear whatever information and wait for another click.
	 */
	public void dropOrderState(JTable table, int row, int column) {
		// Ends a drag, stopping auto-scroll first. An invalid position just closes the dragger. A
		// valid, visible one closes it and asks the model to amend the order, unless the price is
		// null or equals the start price. In every case the drag state is cleared, the covered
		// areas are reset and both sides are unlocked.
		if (autoScrollTimer.isAutoScrolling())
			autoScrollTimer.setAutoScrolling(AUTOSCROLL_INACTIVE, null, -1);
		if (orderStateDragger == null) {
			return; // no action
		}
		if (orderStateDragger.isValidDropPosition() == false) {
			orderStateDragger.closeDragger(); // close
		} else /* Valid so change order */{
			if (orderStateDragger.isVisible()) {
				orderStateDragger.closeDragger();
				Price price = orderStateDragger.getPrice(); // set new price!
				Price startPrice = orderStateDragger.getStartPrice();
				if (price == null || price.getPrice() == startPrice.getPrice()) {
					// no amend
				} else
					refModel.amendPrice(orderStateDragger.getOrderStateHolder(), price, this);
			}
		}
		// Cleared only after the price has been read, so later dragging calls return at once.
		orderStateDragger = null;
		upperPriceTable.coverArea(null);
		lowerPriceTable.coverArea(null);
		refModel.lockBidOrderState(false);
		refModel.lockOfferOrderState(false);
		upperPriceTable.isDragging = false;
		lowerPriceTable.isDragging = false;
	}

	/**
	 * True if the volume amender of either ladder has focus.
	 */
	public boolean volumeAmenderHasFocus() {
		return (upperPriceTable.volumeAmenderHasFocus() || lowerPriceTable.volumeAmenderHasFocus());
	}

	/**
	 * Swing timer that drives auto-scroll during drags. It fires every 500 ms at first and every
	 * 50 ms from the third tick on. Example: ticks at 500, 1000 and 1500 ms, then 1550, 1600 and
	 * so on. Each tick moves the stored row one step and calls scrollTableUp or scrollTableDown.
	 */
	private class AutoScrollTimer extends Timer {

		private static final int LONG_DELAY = 500;
		private static final int SHORT_DELAY = 50;
		private static final int DELAY_THRESHOLD = 3;
		private int eventCount;
		private RflrTable currentTable;
		private int currentRow = 0;
		/**
		 * One of AUTOSCROLL_INACTIVE, AUTOSCROLL_UP or AUTOSCROLL_DOWN.
		 */
		int autoScrolling = AUTOSCROLL_INACTIVE;

		public AutoScrollTimer() {
			super(LONG_DELAY, null);
			addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					if (autoScrolling > AUTOSCROLL_INACTIVE) {
						++eventCount;
						// The count is reset only on stop, so once the short delay is reached it
						// stays until the timer is stopped.
						if (eventCount == DELAY_THRESHOLD)
							setDelay(SHORT_DELAY);
						switch (autoScrolling) {
						case AUTOSCROLL_UP:
							// Pre-decrement, so the scroll call gets the row already moved by one.
							scrollTableUp(currentTable, --currentRow);
							break;
						case AUTOSCROLL_DOWN:
							scrollTableDown(currentTable, ++currentRow);
							break;
						}
					}
				}
			});
		}

		public RflrTable getTable() {
			return currentTable;
		}

		public boolean isAutoScrolling() {
			return autoScrolling > AUTOSCROLL_INACTIVE;
		}

		/**
		 * @param state
		 *            If greater than AUTOSCROLL_INACTIVE then start the timer, otherwise stop it.
		 */
		public void setAutoScrolling(int state, RflrTable table, int row) {
			// Records the table, state and row, then either starts with the long delay or stops
			// and resets the tick count.
			currentTable = table;
			autoScrolling = state;
			currentRow = row;
			if (state > AUTOSCROLL_INACTIVE) {
				setDelay(LONG_DELAY);
				start();
			} else {
				stop();
				eventCount = 0;
			}
		}
	}

	/**
	 * Chart models whose single value is a percentage from 0 to 100.
	 */
	public PlotModel getBidSentiment() {
		return bidSentiment;
	}

	public PlotModel getOfferSentiment() {
		return offerSentiment;
	}

	public class SentimentTableModelListener implements PropertyChangeListener {

		/**
		 * Reacts only to bid and offer volume changes and updates the charts on the event dispatch
		 * thread, posting with invokeLater when called from another thread.
		 */
		public void propertyChange(final PropertyChangeEvent pce) {
			if (!"BID_VOLUME_CHANGE".equals(pce.getPropertyName())
					&& !"OFFER_VOLUME_CHANGE".equals(pce.getPropertyName()))
				return;
			if (!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						updateSentimentValues(pce);
					}
				});
			} else {
				updateSentimentValues(pce);
			}
		}
	}

	/**
	 * Turns the model's bid and offer strengths into whole percentages: 0.456 gives 46. Each dime
	 * button is enabled only while its side's strength is above 0.
	 */
	private void updateSentimentValues(PropertyChangeEvent pce) {
		int bidSentimentValue = (int) Math.round(refModel.getBidStrength() * 100);
		bidSentiment.setValue(bidSentimentValue);
		bidDimeButton.setEnabled(refModel.getBidStrength() > 0);
		int offerSentimentValue = (int) Math.round(refModel.getOfferStrength() * 100);
		offerSentiment.setValue(offerSentimentValue);
		offerDimeButton.setEnabled(refModel.getOfferStrength() > 0);
		if (pce.getPropertyName() == "insidemarketstyle") {
			if (refModel.getInsideMarketStyle() == InsideMarketStyle.IN_SIDE_PANEL) {
				showInsideMarketSidePanel();
			}
		}
	}

	/**
	 * Single-point plot model for the bid chart; setting a value fires a plot model event so its
	 * listeners, such as the chart, are notified.
	 */
	public class BidSentiment extends AbstractPlotModel {

		public static final String COPYRIGHT = "Copyright (c) Example Trading Software 2000-2005";
		/** Current value of the sentiment as an Integer */
		private Integer value = new Integer(0);

		public void setValue(int i) {
			value = new Integer(i);
			super.firePlotModelEvent();
		}

		/**
		 * Always one point; getPoint ignores its index.
		 */
		public int getPointCount() {
			return 1;
		}

		public Object getPoint(int index) {
			return value;
		}
	}

	/**
	 * Same as BidSentiment, for the offer chart.
	 */
	public class OfferSentiment extends AbstractPlotModel {

		public static final String COPYRIGHT = "Copyright (c) Example Trading Software 2000-2005";
		/** Current value of the sentiment as an Integer */
		private Integer value = new Integer(0);

		public void setValue(int i) {
			value = new Integer(i);
			super.firePlotModelEvent();
		}

		public int getPointCount() {
			return 1;
		}

		public Object getPoint(int index) {
			return value;
		}
	}

	/**
	 * Use this to set the number of rows in the display
	 */
	public void setNumOfRows(int rows) {
		// Only stores the count in the layout; unlike the wheel and misc commands, it starts no
		// layout pass or font change.
		layout.setNumberOfRows(rows);
	}

	/**
	 * Use this to get the number or rows in the display
	 */
	public int getNumOfRows() {
		return layout.getNumberOfRows();
	}

	private class RflrComponentListener implements ComponentListener {

		/**
		 * Re-applies table fonts and repaints on every resize; moves, shows and hides are ignored.
		 */
		public void componentResized(ComponentEvent e) {
			adjustFont();
			repaint();
		}

		public void componentMoved(ComponentEvent e) {

		}

		public void componentShown(ComponentEvent e) {

		}

		public void componentHidden(ComponentEvent e) {

		}
	}
}
