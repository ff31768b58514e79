/*
 * Shows the bid, offer and last price and volume of one tradable in a three-cell row, and turns
 * clicks on those fields into trades or strategy legs. A tradable given to setTradable gets this
 * bar as its price listener. Each price event queues updateFields on the Swing event thread, and
 * order-handler property changes refresh the fields directly. LocalMouseAdapter maps the clicked
 * component to a trade initiator: a left click builds and activates a trade action, and any other
 * button posts a one-leg strategy from a new thread. Hover highlighting and price colouring share
 * the selection field, and dispose detaches the bar from both the order handler and the tradable.
 */
package com.peltalor.tools.options;

import com.peltalor.api.BuySell;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.ui.comp.LastPriceWindow;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.orders.TradingPriceTicker;
import com.peltalor.generalgui.ui.rendering.PriceColorRuleHelper;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.layoutmanagers.SandwichLayout;
import com.peltalor.tools.options.tradeinitiators.OptionsTradeInitiators;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.interconnect.Bus;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class UnderlyingBar extends TimerPanel implements
		PreferenceConfigurable, PriceListener, Disposable,
		PropertyChangeListener {

	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Highlight colours applied by setColors while the mouse is over a component that has a trade
	 * initiator.
	 */
	private Color selectedFg = Color.WHITE;
	private Color selectedBg = new Color(0, 0, 100);
	private Tradable tradable = null;
	private OrderHandler orderHandler;
	private MouseListener eventDelegator;
	private LastPriceWindow lastPriceWindow = null;
	private LocalMouseAdapter localMouseAdapter = new LocalMouseAdapter();
	/**
	 * Both maps are keyed by the component instances built in buildGUI and filled by initMaps, so
	 * lookups with an event source match only those exact fields.
	 */
	private Map<Object, PriceTicker.TickerType> tickerMap = new HashMap<Object, PriceTicker.TickerType>();
	private Map<Object, TradeInitiator> tradeInitMap = new HashMap<Object, TradeInitiator>();
	private TradingPriceTicker priceTicker;
	/**
	 * When set, a left click populates and activates this action instead of asking the initiator
	 * for a new one.
	 */
	private TradeAction overridingTradeAction;

	/**
	 * A single shared Runnable is handed to invokeLater by priceChange, so every price event
	 * repaints the fields on the event thread.
	 */
	private final Runnable fieldUpdater = new Runnable() {
		public void run() {
			updateFields();
		}
	};

	/*
	 * UI fields
	 */
	private JPanel bidPanel;
	private JPanel offerPanel;
	private JPanel lastPanel;
	private JLabel bidVolumeField;
	private PriceLabel bidPriceField;
	private PriceLabel offerPriceField;
	private JLabel offerVolumeField;
	private PriceLabel lastPriceField;
	private JLabel lastVolumeField;

	private boolean showTickers = true;

	/**
	 * @param eventDelegator
	 *            a listener that should be notified in addition to this bar if
	 *            the user performs operations on its components.
	 */
	public UnderlyingBar(OrderHandler orderHandler, MouseListener eventDelegator) {
		super();
		setName("UnderlyingBar");
		this.orderHandler = orderHandler;
		orderHandler.addPropertyChangeListener(this);
		// colorHelper is declared further down, but field initialisers run before the constructor
		// body, so it already exists here.
		colorHelper.setOrderHandler(orderHandler);
		this.eventDelegator = eventDelegator;
		// The order matters: buildGUI creates the fields, configure colours them, and initMaps
		// keys the maps by those same instances.
		priceTicker = new UnderlyingPriceTicker(orderHandler);
		buildGUI();
		configure();
		initMaps();
	}

	/**
	 * Maps a price field to the price type that updateFields reads for it. Volume fields and any
	 * other component give -1.
	 */
	private int getPriceTypeFor(Component comp) {
		if (comp == bidPriceField) {
			return 0;
		} else if (comp == offerPriceField) {
			return 1;
		} else if (comp == lastPriceField) {
			return 5;
		} else {
			return -1;
		}
	}

	/**
	 * Returns null for a non-component, for a component with no price type, or when no tradable is
	 * set. A click on a volume field therefore hands a null price to its initiator.
	 */
	private Price getPriceFor(Object obj) {
		if (!(obj instanceof Component))
			return null;
		Component comp = (Component) obj;
		boolean impl = orderHandler.getImpliedPrices();
		int priceType = getPriceTypeFor(comp);
		if (priceType == -1)
			return null;
		if (tradable == null)
			return null;
		return tradable.getPrice(priceType, impl);
	}

	protected int buildGUI() {
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
		// Three equal cells, left to right: bid, offer, last.
		setLayout(new GridLayout(1, 3));

		/*
		 * Bid Panel
		 */
		bidPanel = new JPanel(new SandwichLayout(new int[] { 30, 35, 35 }, 5,
				2));
		bidPanel.setOpaque(false);
		add(bidPanel);
		JLabel bidLabel = new JLabel(bundle.getString("BidOffer2"));
		bidLabel.setForeground(Color.WHITE);
		bidLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		bidPanel.add(bidLabel);
		bidVolumeField = new JLabel();
		bidVolumeField.setHorizontalAlignment(SwingConstants.CENTER);
		bidVolumeField.addMouseListener(localMouseAdapter);
		bidVolumeField.addMouseListener(eventDelegator);
		bidPanel.add(bidVolumeField);
		bidPriceField = new PriceLabel();
		bidPriceField.setHorizontalAlignment(SwingConstants.CENTER);
		bidPriceField.addMouseListener(localMouseAdapter);
		bidPriceField.addMouseListener(eventDelegator);
		bidPanel.add(bidPriceField);

		/*
		 * Offer Panel
		 */
		offerPanel = new JPanel(new SandwichLayout(new int[] { 30, 35, 35 }, 5,
				2));
		offerPanel.setOpaque(false);
		add(offerPanel);
		offerVolumeField = new JLabel();
		offerVolumeField.setHorizontalAlignment(SwingConstants.CENTER);
		offerVolumeField.addMouseListener(localMouseAdapter);
		offerVolumeField.addMouseListener(eventDelegator);
		offerPriceField = new PriceLabel();
		offerPriceField.setHorizontalAlignment(SwingConstants.CENTER);
		offerPriceField.addMouseListener(localMouseAdapter);
		offerPriceField.addMouseListener(eventDelegator);
		// The offer cell adds price before volume, the reverse of the bid cell, so the two price
		// fields face each other in the middle.
		offerPanel.add(offerPriceField);
		offerPanel.add(offerVolumeField);

		/*
		 * Last Panel
		 */
		lastPanel = new JPanel(new SandwichLayout(new int[] { 30, 35, 35 }, 5,
				2));
		lastPanel.setOpaque(false);
		add(lastPanel);
		JLabel lastLabel = new JLabel(bundle.getString("Last"));
		lastLabel.setForeground(Color.WHITE);
		lastLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lastPanel.add(lastLabel);
		lastVolumeField = new JLabel();
		lastVolumeField.setHorizontalAlignment(SwingConstants.CENTER);
		lastVolumeField.addMouseListener(localMouseAdapter);
		lastVolumeField.addMouseListener(eventDelegator);
		lastPanel.add(lastVolumeField);
		lastPriceField = new PriceLabel();
		lastPriceField.setHorizontalAlignment(SwingConstants.CENTER);
		lastPriceField.addMouseListener(localMouseAdapter);
		lastPriceField.addMouseListener(eventDelegator);
		lastPanel.add(lastPriceField);

		setPriceColors();

		return 0;

	}

	private void setPriceColors() {
		bidPriceField.setOpaque(true);
		offerPriceField.setOpaque(true);
		lastPriceField.setOpaque(true);
		lastPriceField.setBackground(OptionsTool.COLOR_OPTIONS_BG.getColor());
		lastVolumeField.setOpaque(true);
		lastVolumeField.setBackground(OptionsTool.COLOR_OPTIONS_BG.getColor());
		bidVolumeField.setOpaque(true);
		bidVolumeField.setBackground(OptionsTool.COLOR_OPTIONS_BG.getColor());
		offerVolumeField.setOpaque(true);
		offerVolumeField.setBackground(OptionsTool.COLOR_OPTIONS_BG.getColor());
	}

	/**
	 * Only the bid and offer fields get initiators, so clicks on the last fields just select the
	 * tradable. Tickers are keyed only for the two price fields.
	 */
	private void initMaps() {
		tradeInitMap.put(bidVolumeField,
				OptionsTradeInitiators.CLICK_ON_BID_VOLUME_INITIATOR);
		tradeInitMap.put(bidPriceField,
				OptionsTradeInitiators.CLICK_ON_BID_PRICE_INITIATOR);
		tradeInitMap.put(offerPriceField,
				OptionsTradeInitiators.CLICK_ON_OFFER_PRICE_INITIATOR);
		tradeInitMap.put(offerVolumeField,
				OptionsTradeInitiators.CLICK_ON_OFFER_VOLUME_INITIATOR);
		tickerMap.put(bidPriceField, PriceTicker.TickerType.SELL_TICKER);
		tickerMap.put(offerPriceField, PriceTicker.TickerType.BUY_TICKER);
	}

	/**
	 * Unregisters from the previous tradable before switching. Passing null clears the fields and
	 * leaves the bar with no listener registered.
	 */
	public void setTradable(Tradable tradable) {
		if (this.tradable != null) {
			this.tradable.removePriceListener(this);
		}
		this.tradable = tradable;
		addPriceListener(tradable);
	}

	/**
	 * Fields are cleared first so no values from a previous tradable stay on screen. The
	 * last-price window, if any, follows the new tradable.
	 */
	private void addPriceListener(Tradable tradable) {
		clearFields();
		if (tradable != null) {
			tradable.addPriceListener(this);
			updateFields();
			if (lastPriceWindow != null)
				lastPriceWindow.setTradable(tradable);
		}
	}

	private void configure() {
		bidVolumeField.setForeground(OptionsTool.COLOR_OPTIONS_FG.getColor());
		bidVolumeField.setBackground(OptionsTool.COLOR_OPTIONS_BG.getColor());

		offerPriceField.setForeground(OptionsColorRule.FG);
		offerVolumeField.setForeground(OptionsColorRule.FG);
		offerVolumeField.setBackground(OptionsColorRule.BG);
		lastPriceField.setForeground(OptionsColorRule.FG);
		lastPriceField.setBackground(OptionsColorRule.BG);
		lastVolumeField.setForeground(OptionsColorRule.FG);
		lastVolumeField.setBackground(OptionsColorRule.BG);
	}

	/**
	 * Reads each price with the order handler's implied-prices flag. A missing price clears that
	 * field pair instead of keeping the old value.
	 */
	private void updateFields() {
		if (tradable == null)
			return;
		Price price;

		/*
		 * bid
		 */
		price = tradable.getPrice(0, orderHandler
				.getImpliedPrices());
		if (price != null) {
			bidPriceField.setPrice(price, tradable.getTicksPerPoint());
			bidVolumeField.setText(String.valueOf(price.getVolume()));
		} else {
			bidPriceField.setPrice(null);
			bidVolumeField.setText("");
		}

		/*
		 * offer
		 */
		price = tradable.getPrice(1, orderHandler
				.getImpliedPrices());
		if (price != null) {
			offerPriceField.setPrice(price, tradable.getTicksPerPoint());
			offerVolumeField.setText(String.valueOf(price.getVolume()));
		} else {
			offerPriceField.setPrice(null);
			offerVolumeField.setText("");
		}
		/*
		 * last
		 */
		price = tradable.getPrice(5, orderHandler
				.getImpliedPrices());
		if (price != null) {
			lastPriceField.setPrice(price, tradable.getTicksPerPoint());
			lastVolumeField.setText(String.valueOf(price.getVolume()));
		} else {
			// When price type 5 is absent, the last field falls back to type 28. That value is
			// shown as its raw string through setText rather than formatted through setPrice.
			price = tradable.getPrice(28, orderHandler
					.getImpliedPrices());
			if (price != null) {
				lastPriceField.setText(price.getStringValue());
				lastVolumeField.setText(String.valueOf(price.getVolume()));
			} else {
				lastPriceField.setPrice(null);
				lastVolumeField.setText("");
			}
		}
		// Re-applies colours after the new values, keeping the highlight on a price field that is
		// still the current selection.
		refreshPriceColors();
	}

	private void clearFields() {
		String emptyStr = "";
		bidPriceField.setText(emptyStr);
		bidVolumeField.setText(emptyStr);
		offerPriceField.setText(emptyStr);
		offerVolumeField.setText(emptyStr);
		lastPriceField.setText(emptyStr);
		lastVolumeField.setText(emptyStr);
	}

	/**
	 * Removes the property listener first, then setTradable(null) unregisters the price listener
	 * and blanks the fields.
	 */
	public void dispose() {
		orderHandler.removePropertyChangeListener(this);
		setTradable(null);
	}

	/**
	 * Keeps the tradable so that startPriceListening can register again and refresh the fields
	 * from current prices.
	 */
	public void stopPriceListening() {
		if (tradable != null)
			tradable.removePriceListener(this);
	}

	public void startPriceListening() {
		addPriceListener(tradable);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		updateFields();
	}

	public void priceChange(PriceEvent evt) {
		SwingUtilities.invokeLater(fieldUpdater);
	}

	/**
	 * Nothing is stored or restored for this bar.
	 */
	public void saveState(Preferences node) throws BackingStoreException {
	}

	public void loadState(Preferences node) throws BackingStoreException {
	}

	/**
	 * Returns without a ticker when tickers are switched off, no account is selected, or the order
	 * handler refuses trading at this price.
	 */
	protected void displayTicker(JComponent source, Price price) {
		if (!showTickers)
			return;
		if (orderHandler.getSelectedAccount() == null
				|| !orderHandler.canTrade(tradable, price, 2)) {
			return;
		}
		TradeInitiator initiator = tradeInitMap.get(source);
		Rectangle rect = SwingUtilities.getLocalBounds(source);

		priceTicker.displayTicker(source, rect, tradable, price, initiator,
				null);
	}

	public TradeAction getTradeAction() {
		return overridingTradeAction;
	}

	/**
	 * Every clicked field first makes this bar's tradable the order handler's selected tradable,
	 * even a field with no initiator.
	 */
	private class LocalMouseAdapter extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			orderHandler.setSelectedTradable(tradable);
			TradeInitiator initiator = tradeInitMap.get(e.getSource());
			if (initiator != null && e.getButton() == MouseEvent.BUTTON1) {
				TradeAction action = overridingTradeAction;
				Price price = getPriceFor(e.getSource());
				if (action == null) {
					action = initiator.getTradeAction(orderHandler, price);
				} else {
					action.populate(orderHandler, initiator, price);
				}
				try {
					action.activate(DesktopController.getInstance()
							.getActiveDesktop());
				} catch (OrderException e1) {
					reportError(e1.getLocalizedMessage());
				}
			} else if (initiator != null && e.getSource() instanceof Component) {
				int priceType = initiator.getPriceType();
				sendStrategyLeg(priceType, orderHandler);
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// NOOP

		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// NOOP

		}

		@Override
		public void mouseEntered(MouseEvent e) {
			// The ticker uses the one-argument getPrice, without the implied-prices flag that the
			// click path uses.
			PriceTicker.TickerType tickerType = tickerMap.get(e.getSource());
			if (tradable == null) {
				return;
			}
			if (tickerType != null) {
				if (e.getSource() == bidPriceField) {
					displayTicker((JComponent) e.getSource(), tradable
							.getPrice(0));
				}
				if (e.getSource() == offerPriceField) {
					displayTicker((JComponent) e.getSource(), tradable
							.getPrice(1));
				}
			}
			// setColors highlights only components that have an initiator. For the last fields
			// this call resets them to their unselected colours.
			if (e.getSource() instanceof JComponent) {
				JComponent c = (JComponent) e.getSource();
				setColors(true, c);
				c.repaint();
			}
		}

		@Override
		public void mouseExited(MouseEvent e) {
			if (e.getSource() instanceof JComponent)
				setColors(false, (JComponent) e.getSource());
		}
	}

	/**
	 * Order errors from clicks and from the ticker both appear as a warning message attached to
	 * this bar.
	 */
	private void reportError(String localizedMessage) {
		MessagePoster.userMessage(localizedMessage, Message.MessageSeverity.WARN, this);
	}

	private class UnderlyingPriceTicker extends TradingPriceTicker {

		public UnderlyingPriceTicker(OrderHandler orderHandler) {
			super(orderHandler);
		}

		/**
		 * Ticker order errors are reported to the user as a warning.
		 */
		protected void handleOrderException(OrderException ex) {
			reportError(ex.getLocalizedMessage());
		}

	}

	public void enablePriceTicker(boolean onOff) {
		showTickers = onOff;
	}

	public void setTradeAction(TradeAction action) {
		overridingTradeAction = action;
	}

	/**************************************************************************
	 * Color helper code
	 **************************************************************************/

	private PriceColorRuleHelper colorHelper = new PriceColorRuleHelper();

	private JComponent selection;

	/**
	 * On highlight, records c as the selection so that refreshPriceColors keeps it highlighted
	 * after price updates. Otherwise it builds an array {foreground, background} of unselected
	 * colours and gives it to the colour helper together with the current price. The array's final
	 * contents are then applied.
	 */
	private void setColors(boolean selected, JComponent c) {
		int priceType = getPriceTypeFor(c);
		TradeInitiator initator = tradeInitMap.get(c);
		if (selected && initator != null) {
			c.setForeground(this.selectedFg);
			c.setBackground(selectedBg);
			this.selection = c;
		} else {
			// if this component was the selection, clear it
			if (this.selection == c) {
				this.selection = null;
			}
			Color colors[] = { getUnselectedFg(c), getUnselectedBg(c) };

			if (tradable != null && priceType != -1) {
				Price price = tradable.getPrice(priceType, orderHandler
						.getImpliedPrices());
				if (price != null) {
					colorHelper.overridePriceColors(price, tradable, colors);
				}
			}
			c.setBackground(colors[1]);
			c.setForeground(colors[0]);
		}
	}

	/**
	 * Only the volume fields and the last price field have fixed colours, matching configure. The
	 * bid and offer price fields get null here, so the helper is left to supply their colours.
	 */
	Color getUnselectedFg(JComponent c) {
		if (c == bidVolumeField) {
			return OptionsTool.COLOR_OPTIONS_FG.getColor();
		} else if (c == offerVolumeField) {
			return OptionsColorRule.FG;
		} else if (c == lastPriceField) {
			return OptionsColorRule.FG;
		} else if (c == lastVolumeField) {
			return OptionsColorRule.FG;
		}
		return null;
	}

	Color getUnselectedBg(JComponent c) {
		if (c == bidVolumeField) {
			return OptionsTool.COLOR_OPTIONS_BG.getColor();
		} else if (c == offerVolumeField) {
			return OptionsColorRule.BG;
		} else if (c == lastPriceField) {
			return OptionsColorRule.BG;
		} else if (c == lastVolumeField) {
			return OptionsColorRule.BG;
		}
		return null;
	}

	/**
	 * Runs after each field update. Only the price fields are recoloured, because their colours
	 * can depend on the price.
	 */
	private void refreshPriceColors() {
		setColors(bidPriceField == selection, bidPriceField);
		setColors(offerPriceField == selection, offerPriceField);
		setColors(lastPriceField == selection, lastPriceField);
	}

	/**
	 * The leg is built inside the new thread, so the selected tradable is read when the thread
	 * runs, not at the moment of the click. The bus receives a list holding exactly one leg,
	 * posted under the StrategyLeg type.
	 */
	static void sendStrategyLeg(final int priceType,
			final OrderHandler orderHandler) {
		new Thread(new Runnable() {
			public void run() {
				List<StrategyLeg> tradables = new ArrayList<StrategyLeg>();
				tradables.add(createStrategyLeg(priceType, orderHandler));
				Bus.getTypedAccessor().post(StrategyLeg.class, tradables);
			}
		}).start();
	}

	/**
	 * Builds a leg with fixed volume and price ratios of 1, no price, no raw price and a delta of
	 * 0. Only the side and the tradable vary.
	 */
	private static StrategyLeg createStrategyLeg(final int priceType,
			final OrderHandler orderHandler) {
		final Tradable t;
		t = orderHandler.getSelectedTradable();

		return new StrategyLeg() {

			public Price getPrice() {
				return null;
			}

			public Tradable getTradable() {
				return t;
			}

			public int getVolumeRatio() {
				return 1;
			}

			public double getPriceRatio() {
				return 1;
			}

			// Price type 1 (offer) gives a buy; every other type, 0 (bid) included, gives a sell.
			public BuySell getBuySell() {
				if (priceType == 1)
					return BuySell.BUY;
				return BuySell.SELL;
			}

			public int getDelta() {
				return 0;
			}

			public String getRawPrice() {
				return null;
			}

			@Override
			public String toString() {
				// For example, a buy leg on a tradable with code X prints as "B1 X", and a sell
				// prints as "S1 X".
				StringBuilder sb = new StringBuilder();
				sb
						.append(getBuySell().equals(BuySell.BUY) ? "B" : "S")
						.append(
								getVolumeRatio() > 0 ? getVolumeRatio()
										: -getVolumeRatio()).append(" ")
						.append(t.getCode());
				return sb.toString();
			}

		};

	}
}
