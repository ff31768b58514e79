/*
 * Keeps the per-price state behind a depth-of-market reflector for the selected account and
 * tradable. It caches best bid and offer, start prices used to place the ladder, last, high and
 * low prices, limits, depth volumes, market sentiment and per-price order state, all in
 * PriceDataItem objects keyed by price string. Price callbacks only set a volatile flag. A daemon
 * timer checks that flag every 200 ms, runs updateReflector to re-read the tradable and fire
 * property changes, and then asks the three lazily created table models to apply their updates on
 * the Swing thread. Changes of account, tradable, implied prices, contract settings or DOM control
 * arrive as property changes and mostly end in resetAll, which clears and rebuilds the cache in a
 * fixed order. Order amendments, lock flags, anchors and the inside-market style action go to the
 * order handler or reach listeners through the same PropertyChangeSupport.
 */
package com.peltalor.tools.reflector.model;

import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderPositionEntry;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.PriceListener;
import com.peltalor.api.RoundingPreferences;
import com.peltalor.api.TotalPositionListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.api.TraderPositionEvent;
import com.peltalor.api.TraderPositionListener;
import com.peltalor.api.common.MarketStatus;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.tools.reflector.InsideMarketStyle;
import com.peltalor.tools.reflector.RflrTool;
import com.peltalor.util.DaemonThreadFactory;
import com.peltalor.util.Disposable;
import com.peltalor.util.PropertyChangeSource;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Listens for price events, trader and total position events, and property changes from the order
 * handler, the tool and the GUI settings, and republishes its derived state to the reflector views
 * under the string constants below.
 */
public class RflrModel implements PriceListener, PropertyChangeSource,
		TraderPositionListener, TotalPositionListener, PropertyChangeListener,
		Disposable {
	private static Logger logger = Logger.getLogger(RflrModel.class);

	private final static ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Tick and cross icons shown by InsideMarketStyleAction to mark whether the side-panel style
	 * is active.
	 */
	private final static Icon SELECTED_ICON = ImageManager
			.getLocalizedImageIcon(bundle, "TickIcon");
	private final static Icon NOT_SELECTED_ICON = ImageManager
			.getLocalizedImageIcon(bundle, "CrossIcon");

	private InsideMarketStyle insideMarketStyle;
	private InsideMarketStyleAction insideMarketStyleAction;
	private Tradable tradable;
	private TraderAccount traderAccount;

	/**
	 * Clones of the depth levels last written into priceDataItems, read from price types 30 to 49
	 * here and 50 to 69 in offerDepth; checkVolumes compares the tradable against them to detect
	 * change and uses them to zero the old levels. A null slot ends the stored depth.
	 */
	private Price[] bidDepth = new Price[20];
	private Price[] offerDepth = new Price[20];
	/**
	 * Keyed by Price.getStringValue of the looked-up price, which is first adjusted to the
	 * configured tick unless DOM control is selected. Access goes through getPriceDataItem and
	 * resetAll, both synchronized on this, and dispose sets the map to null, which every lookup
	 * then treats as no item.
	 */
	private Map<String, PriceDataItem> priceDataItems = new HashMap<String, PriceDataItem>();
	/**
	 * Clones of the last observed values; null means the tradable reported no such price at the
	 * last check.
	 */
	private Price bidPrice;
	private Price offerPrice;
	private Price startBidPrice;
	private Price startOfferPrice;
	private Price overPrice;
	private Price underPrice;
	private Price referencePrice;
	private Price nariyukiPrice;
	private Price lastPrice;
	private Price highPrice;
	private Price lowPrice;
	private Price upperLimit;
	private Price lowerLimit;
	private PropertyChangeSupport propertyChangeSupport;

	public static final String BID_PRICE_CHANGE = "BID_CHANGE";
	public static final String OFFER_PRICE_CHANGE = "OFFER_CHANGE";
	public static final String START_BID_CHANGE = "START_BID_CHANGE";
	public static final String START_OFFER_CHANGE = "START_OFFER_CHANGE";
	public static final String LAST_PRICE_CHANGE = "LAST_CHANGE";
	public static final String LAST_VOLUME_CHANGE = "LAST_VOLUME";
	public static final String HIGH_PRICE_CHANGE = "HIGH_CHANGE";
	public static final String LOW_PRICE_CHANGE = "LOW_CHANGE";
	public static final String OVER_PRICE_CHANGE = "OVER_CHANGE";
	public static final String UNDER_PRICE_CHANGE = "UNDER_CHANGE";
	public static final String NARIYUKI_CHANGE = "NARIYUKI_CHANGE";
	public static final String REFERENCE_CHANGE = "REFERENCE_CHANGE";
	public static final String BID_VOLUME_CHANGE = "BID_VOLUME_CHANGE";
	public static final String OFFER_VOLUME_CHANGE = "OFFER_VOLUME_CHANGE";
	public static final String BID_ORDER_CHANGE = "BID_ORDER_CHANGE";
	public static final String OFFER_ORDER_CHANGE = "OFFER_ORDER_CHANGE";

	public static final String BID_ORDER_STATE_LOCK = "BID_ORDER_STATE_LOCK";
	public static final String OFFER_ORDER_STATE_LOCK = "OFFER_ORDER_STATE_LOCK";

	public static final String ORDERPRICE_LOCK = "ORDERPRICE_LOCK";
	public static final String LOTSPRICE_LOCK = "LOTSPRICE_LOCK";
	public static final String TRADABLE_UPDDATED = "TRADABLE_UPDDATED";
	public static final String NEW_MESSAGE = "MESSAGE";
	public static final String LIMIT_ON_STOP_LIMIT_CHANGE = "LIMIT_ON_STOP_LIMIT_CHANGE";
	public static final String UPPER_LIMIT_CHANGE = "UPPER_LIMIT_CHANGE";
	public static final String LOWER_LIMIT_CHANGE = "LOWER_LIMIT_CHANGE";
	public static final String TRADER_POSITION_CHANGE = "TRADER_POSITION_CHANGE";
	public static final String TOTAL_POSITION_CHANGE = "TOTAL_POSITION_CHANGE";
	public static final String ANCHOR_CHANGE = "ANCHOR_CHANGE";

	private RflrInsideMarketTableModel insideModel;
	private RflrUpperTableModel upperModel;
	private RflrLowerTableModel lowerModel;
	private OrderHandler orderHandler;

	public static final String RECENTER_REFLECTOR = "RECENTER_REFLECTOR";

	/**
	 * Both locks start active, so isHoldPrices is true until a view turns them off.
	 */
	private boolean ordersLocked = true;
	private boolean lotsLocked = true;

	/**
	 * Can change only while ordersLocked is true; see lockBidOrderState and lockOfferOrderState.
	 */
	private boolean isBidOrdersLocked = false;

	private boolean isOfferOrdersLocked = false;

	private RflrTool tool;
	/**
	 * Read from the contract settings on each tradable change and on the Contract settings event;
	 * shortPriceOrders is the suffix length used by getShortOrderPrice.
	 */
	private int shortPriceOrders;
	private int shortPrice;
	/**
	 * Share of inverse-distance-weighted depth volume on each side, recomputed by
	 * udpateMarketSentiment.
	 */
	private double bidStrength = 0d;
	private double offerStrength = 0d;
	private Price bidAnchor;
	private Price offerAnchor;
	/**
	 * Set back to true by each anchor change and recomputed by validateAnchor against a candidate
	 * price.
	 */
	private boolean anchorValid = true;
	public static final String TICKSIZE = "tickSize";
	private boolean protectionEnabled;
	private boolean showProtectionPanel;
	private boolean showLastPricePanel;
	private boolean iopCenteringEnabled;
	private RflrProtectionAttributes protectionAttributes = new RflrProtectionAttributes();

	/**
	 * 
	 * @return the PropertyChangeSupport instance associated with the reflector.
	 */
	private PropertyChangeSupport getPropertyChangeSupport() {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}

		return propertyChangeSupport;
	}

	/**
	 * Registers with the order handler, with the tool for the DOM control property only, and with
	 * both GUI settings sources, then starts the timer at once with no delay; init must follow to
	 * load account and tradable, and dispose must be called to unregister and stop the timer.
	 */
	public RflrModel(OrderHandler orderHandler, RflrTool tool) {
		this.orderHandler = orderHandler;
		orderHandler.addPropertyChangeListener(this);
		this.tool = tool;
		tool.addPropertyChangeListener("ENABLE_DOM_CONTROL_PROPERTY_CHANGE", this);
		insideMarketStyle = tool.getInsideMarketStyle();

		GUISettings.getSettings().addPropertyChangeListener(this);
		GUISettings.getDisplaySettings().addPropertyChangeListener(this);
		timer = DaemonThreadFactory.newTimer(new UpdateReflectorTimer(), "Timer - RflrModel", 0, TIMER_INTERVAL);

	}

	/**
	 * Sets the starting trader account and tradable from the order handler.
	 * Called separately from the constructor once the model is ready to be
	 * used.
	 */
	public void init() {
		// The account is set first, so that setTradable can attach the position listeners for it
		// when it installs the tradable.
		setTraderAccount(orderHandler.getSelectedAccount());
		setTradable(orderHandler.getSelectedTradable());
	}

	/**
	 * Compared by identity. Position listeners come off the old account on the current tradable
	 * before the switch, the cache is rebuilt, and then listeners go on for the new account.
	 */
	private void setTraderAccount(TraderAccount traderAccount) {
		if (this.traderAccount != traderAccount) {
			removePosListeners(this.traderAccount);
			this.traderAccount = traderAccount;
			resetAll();
			addPosListeners(traderAccount);
		}
	}

	/**
	 * Tick size of the current tradable. The Contract settings branch of propertyChange compares
	 * it with a 1e-11 tolerance to decide whether a reset is needed.
	 */
	private double tickSize=0d;
	/**
	 * Set the tradable, moving the price and position listeners to it and
	 * resetting all cached price data.
	 * 
	 * @param tradable
	 *            the tradable instance
	 */
	private void setTradable(Tradable tradable) {
		if(this.tradable == tradable){
			return;
		}
		tickSize=0d;

		if (this.tradable != null) {
			removePriceListeners();
			removePosListeners(traderAccount);
		}

		if (tradable != null) {

			Tradable oldTradable = this.tradable;
			this.tradable = tradable;

			addPriceListeners();
			addPosListeners(traderAccount);

			getPropertyChangeSupport().firePropertyChange(TRADABLE_UPDDATED,
					oldTradable, tradable);
			// Recomputed here and again in resetAll, which reads the order handler's selected
			// tradable rather than this field.
			tickSize=PriceUtils.getTickSize(tradable);
			shortPriceOrders = GUISettings.getContractSettings()
					.getShortPriceOrders(tradable, true);
			shortPrice = GUISettings.getContractSettings().getShortPrice(
					tradable, true);
			
			resetAll();
		} else {
			this.tradable = null;
		}
	}

	private void addPriceListeners() {
		if (tradable != null) {
			tradable.addDOMPriceListener(this);
			tradable.addPriceListener(this);
		}
	}

	/**
	 * Besides the tradable-level listeners, also listens on the TAG position when the account has
	 * one. The two events carry null values so that every listener re-reads the position.
	 */
	private void addPosListeners(TraderAccount account) {
		if (tradable != null && account != null) {
			tradable.addTraderPositionListener(account, this);
			tradable.addTotalPositionListener(account, this);

			TraderPosition tPos = account.getTraderPosition(tradable);
			if(tPos != null) {
				tPos = tPos.getTAGPosition();
				if(tPos != null) {
					tPos.addTraderPositionListener(this);
				}
			}
			propertyChangeSupport.firePropertyChange(TRADER_POSITION_CHANGE, null, null); 
			propertyChangeSupport.firePropertyChange(TOTAL_POSITION_CHANGE, null, null); 
		}
	}

	public RflrTool getReflectorTool() {
		return tool;
	}
	
	/**
	 * Only records that something changed. The timer picks this up and runs at most one
	 * updateReflector per 200 ms tick, however many events arrived.
	 */
	public void priceChange(PriceEvent evt) {
		isLastPriceUpdated = true;
	}
	
	/**
	 * Runs on the timer thread. Bid and offer come first because the start-price checks read
	 * bidPrice, offerPrice and hasInsideMarket, and the start offer is clamped against the start
	 * bid computed just before. With force false, each check fires only on a real change.
	 */
	private void updateReflector() {
		checkBidPrice(false);
		checkOfferPrice(false);
		checkStartBidPrice();
		checkStartOfferPrice();
		checkLastPrice();
		checkHighPrice();
		checkLowPrice();
		checkUpperLimit();
		checkLowerLimit();
		udpateMarketSentiment();
		resetNariyukiMarketPrices();
		// The bid side is keyed by rounding down and the offer side by rounding up, the same
		// rounding the getters and order-state lookups use, so writes and reads hit the same
		// items.
		checkVolumes(30, bidDepth, BID_VOLUME_CHANGE, false,
				RoundingPreferences.ROUND_DOWN);
		checkVolumes(50, offerDepth, OFFER_VOLUME_CHANGE, false,
				RoundingPreferences.ROUND_UP);
		setNariyukiMarketPrices(); 
		// When DOM control is selected, the table models are fully rebuilt on the Swing thread
		// after each update, which also runs resetAll there.
		final DefaultOrderHandler defOrderHandler = (DefaultOrderHandler) orderHandler;
		if (defOrderHandler.isDomeControlSelected()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The model may have been disposed before this runs.
					if (priceDataItems != null)
						updateTableModels(defOrderHandler.isDomeControlSelected());
				}
			});
		}
	}

	/**
	 * Returns the price of the buy order entry whose offset from bidPrice is positive and from
	 * offerPrice negative, keeping the one with the largest offset over earlier matches. Entries
	 * with no working or stop buys are skipped. Returns null without an account, a tradable or an
	 * inside market.
	 */
	private Price getBidOrdersInInsideMarket() {
		TraderAccount account = orderHandler.getSelectedAccount();
		Tradable tradable = orderHandler.getSelectedTradable();

		if (account != null && tradable != null && hasInsideMarket()) {
			TraderPosition pos = tradable.getTraderPosition(account);

			Iterator<OrderPositionEntry> iter = pos.getOrderPositionEntries();
			Price result = null;
			while (iter.hasNext()) {
				OrderPositionEntry entry = iter.next();
				Price price = entry.getPrice();
				if (price != null && price.getPriceOffset(bidPrice) > 0
						&& price.getPriceOffset(offerPrice) < 0
						&& entry.getWorkingBuys() + entry.getStopBuys() > 0
						&& (result == null || price.getPriceOffset(result) > 0)) {
					result = price;
				}
			}

			return result;
		}

		return null;
	}

	/**
	 * Mirrors the bid search for sell entries but keeps the smallest match. A
	 * ConcurrentModificationException from the entry iterator is logged, and the best price found
	 * before it is returned.
	 */
	private Price getOfferOrdersInInsideMarket() {
		TraderAccount account = orderHandler.getSelectedAccount();
		Tradable tradable = orderHandler.getSelectedTradable();

		if (account != null && tradable != null && hasInsideMarket()) {
			Price result = null;
			try {
				TraderPosition pos = tradable.getTraderPosition(account);

				Iterator<OrderPositionEntry> iter = pos
						.getOrderPositionEntries();

				while (iter.hasNext()) {
					OrderPositionEntry entry = iter.next();
					Price price = entry.getPrice();
					if (price.getPriceOffset(bidPrice) > 0
							&& price.getPriceOffset(offerPrice) < 0
							&& entry.getWorkingSells() + entry.getStopSells() > 0
							&& (result == null || price.getPriceOffset(result) < 0)) {
						result = price;
					}
				}
			} catch (ConcurrentModificationException ex) {
				logger.error(ex);
			}

			return result;
		}

		return null;
	}

	/**
	 * Works in two phases. Levels are compared with the stored reference until both end, and the
	 * first mismatch marks a change. On change or force, every previously stored level has its
	 * volume zeroed, so a vanished level keeps no stale volume, and then the current levels are
	 * written and cloned. The closing event always fires in that case, because
	 * PropertyChangeSupport delivers null-to-null changes.
	 */
	private void checkVolumes(int priceType, Price[] reference,
			String property, boolean force, RoundingPreferences rounding) {
		if (tradable == null) {
			return;
		}

		int i;
		boolean changed = false;
		for (i = 0; i < 20; i++) {
			Price referencePrice = reference[i];
			Price price = tradable.getPrice(priceType + i,
					orderHandler.getImpliedPrices());

			// The last clause catches a level whose equals still holds but whose volume differs,
			// so a size-only change also counts as a change.
			if (price == null && referencePrice == null) { // reached end of
															// depth - finished
															// now
				break;
			} else if (referencePrice == null || price == null
					|| !referencePrice.equals(price)
					|| referencePrice.equals(price)
					&& referencePrice.getVolume() != price.getVolume()) {
				changed = true;
				break;
			}
		}

		if (changed || force) {
			for (i = 0; i < 20; i++) {
				Price referencePrice = reference[i];

				if (referencePrice == null) {
					break;
				}

				reference[i] = null;
				getPriceDataItem(referencePrice, rounding).setVolume(priceType,
						0, false);
			}

			for (i = 0; i < 20; i++) {
				Price price = tradable.getPrice(priceType + i,
						orderHandler.getImpliedPrices());

				if (price == null) {
					break;
				}
				int volume = price.getVolume();
				reference[i] = price.getClone();
				PriceDataItem priceDataItem = getPriceDataItem(price, rounding);
				// Without DOM control, several raw levels can land on one adjusted key, so their
				// volumes add up. If two levels of 5 and 3 lots round to the same item, it ends at
				// 8, which works because that item was zeroed above or left untouched by earlier
				// writes.
				if(!((DefaultOrderHandler) orderHandler).isDomeControlSelected()){
					volume += priceDataItem.getVolume(priceType);
				}
				// The implied flag on a shared item is that of the last level written to it.
				priceDataItem.setVolume(priceType, volume,
						price.isImplied());
			}

			/*
			 * The volumes of the previously referenced depth levels were
			 * zeroed above and the current depth has been written, so
			 * listeners can refresh every price holder.
			 */
			getPropertyChangeSupport().firePropertyChange(property, null, null);
			
		}
	}

	/**
	 * When both price types 88 and 89 are present, the 89 price wins because it is assigned last.
	 * The method returns early only when both are absent and nothing was stored before.
	 */
	private void checkNariyukiVolume() {
		if (isNariyukiMarket()) {
			Price newNariyukiBid = tradable
					.getPrice(88);
			Price newNariyukiOffer = tradable
					.getPrice(89);
			if (nariyukiPrice == null && newNariyukiBid == null
					&& newNariyukiOffer == null) {
				return;
			}
			nariyukiPrice = null;
			if (newNariyukiBid != null) {
				nariyukiPrice = newNariyukiBid.getClone(); 
			}
			if (newNariyukiOffer != null) {
				nariyukiPrice = newNariyukiOffer.getClone(); 
			}
			getPropertyChangeSupport().firePropertyChange(NARIYUKI_CHANGE,
					null, nariyukiPrice);
		}
	}

	/**
	 * Flags the items of price types 84 and 85 as over prices and stores their volumes under types
	 * 0 and 1. If both are present, overPrice ends as the 85 clone.
	 */
	private void checkOverPrice() {
		if (isNariyukiMarket()) {
			Price overBidPrice = tradable.getPrice(84);
			Price overOfferPrice = tradable.getPrice(85);

			if (overPrice == null && overBidPrice == null
					&& overOfferPrice == null) {
				return;
			}
			overPrice = null;
			if (overBidPrice != null) {
				overPrice = overBidPrice.getClone();
				PriceDataItem item = getPriceDataItem(overPrice,
						RoundingPreferences.ROUND_UP);
				if (item != null) {
					item.isOverPrice = true;
					item.setVolume(0,
							overPrice.getVolume(), false);
					item.setNariyukiMarket(true);
				}
			}
			if (overOfferPrice != null) {
				overPrice = overOfferPrice.getClone();
				PriceDataItem item = getPriceDataItem(overPrice,
						RoundingPreferences.ROUND_UP);
				if (item != null) {
					item.isOverPrice = true;
					item.setVolume(1,
							overPrice.getVolume(), false);
					item.setNariyukiMarket(true);
				}
			}

			getPropertyChangeSupport().firePropertyChange(OVER_PRICE_CHANGE,
					null, overPrice);

		}
	}

	private void checkUnderPrice() {
		if (isNariyukiMarket()) {
			Price underBidPrice = tradable.getPrice(86);
			Price underOfferPrice = tradable.getPrice(87);

			if (underPrice == null && underBidPrice == null
					&& underOfferPrice == null)
				return;

			underPrice = null;
			if (underBidPrice != null) {
				underPrice = underBidPrice.getClone();
				PriceDataItem item = getPriceDataItem(underPrice,
						RoundingPreferences.ROUND_DOWN);
				if (item != null) {
					item.isUnderPrice = true;
					item.setVolume(0,
							underPrice.getVolume(),false);
					item.setNariyukiMarket(true);
				}
			}
			if (underOfferPrice != null) {
				underPrice = underOfferPrice.getClone();
				PriceDataItem item = getPriceDataItem(underPrice,
						RoundingPreferences.ROUND_DOWN);
				if (item != null) {
					item.isUnderPrice = true;
					item.setVolume(1,
							underPrice.getVolume(),false);
					item.setNariyukiMarket(true);
				}
			}

			getPropertyChangeSupport().firePropertyChange(UNDER_PRICE_CHANGE,
					null, underPrice);

		}
	}

	private void checkReferencePrice() {
		if (isNariyukiMarket()) {
			Price newReferencePrice = tradable
					.getPrice(74);

			if (referencePrice == null && newReferencePrice == null) {
				return;
			}
			referencePrice = null;
			if (newReferencePrice != null) {
				referencePrice = newReferencePrice.getClone();
				PriceDataItem item = getPriceDataItem(referencePrice,
						RoundingPreferences.ROUND_DOWN);
				if (item != null) {
					item.isReferencePrice = true;
					item.setNariyukiMarket(true);
				}
			}
			getPropertyChangeSupport().firePropertyChange(REFERENCE_CHANGE,
					null, referencePrice);
		}
	}

	/**
	 * Clears the flags and volumes that the nariyuki checks set on the previously stored prices,
	 * so that items left behind by a price move keep no stale markings. It runs before
	 * checkVolumes and before setNariyukiMarketPrices in every update sequence.
	 */
	private void resetNariyukiMarketPrices() {
		if (isNariyukiMarket()) {
			Price old = referencePrice;
			if (old != null) {
				PriceDataItem oldItem = getPriceDataItem(old,
						RoundingPreferences.ROUND_DOWN);
				oldItem.isReferencePrice = false;
				oldItem.setNariyukiMarket(false);
			}
			old = underPrice;
			if (old != null) {
				PriceDataItem oldItem = getPriceDataItem(old,
						RoundingPreferences.ROUND_DOWN);
				oldItem.isUnderPrice = false;
				oldItem.setVolume(0, 0,false);
				oldItem.setVolume(1, 0,false);
				oldItem.setNariyukiMarket(false);
			}
			old = overPrice;
			if (old != null) {
				PriceDataItem oldItem = getPriceDataItem(old,
						RoundingPreferences.ROUND_DOWN);
				oldItem.isOverPrice = false;
				oldItem.setVolume(0, 0,false);
				oldItem.setVolume(1, 0,false);
				oldItem.setNariyukiMarket(false);
			}
		}
	}

	private void setNariyukiMarketPrices() {
		if (isNariyukiMarket()) {
			checkNariyukiVolume();
			checkReferencePrice();
			checkOverPrice();
			checkUnderPrice();
		}
	}

	/**
	 * Picks the source first. With IOP centering or the MarketStatus check, type 98 is used one
	 * tick lower; in that market, if 98 is absent, the last or type 77 price is used, again one
	 * tick lower; otherwise type 0. For example, a type 98 price of 100.5 with a 0.5 tick gives a
	 * bid of 100.0.
	 */
	private void checkBidPrice(boolean force) {
		if (tradable == null) {
			return;
		}

		Price bid = null; 
		boolean tdxPlusMkt = MarketStatus.checkTDEXPlusMarketStatus(tradable); 
		if(isIopCenteringEnabled() || tdxPlusMkt){
			bid = tradable.getPrice(98, orderHandler.getImpliedPrices());
			bid = PriceUtils.addTicks(-1, bid, tradable);
		}
		
		if(bid == null && tdxPlusMkt){
			bid = populateBidOrOfferForTDEXPlus();
			bid = PriceUtils.addTicks(-1, bid, tradable);
		}
		
		if(bid == null){
			bid = tradable.getPrice(0, orderHandler.getImpliedPrices());
		}
		
		// Rounding down keeps the bid on the configured tick grid and matches the key used for
		// bid-side lookups.
		bid = PriceUtils.adjustToConfiguredTickSize(bid, tradable,
				RoundingPreferences.ROUND_DOWN, true);

		// Three cases follow: the bid vanished, appeared, or is present both times. In the last
		// case the isBidPrice flag moves from the old item to the new one and bidPrice is always
		// refreshed, but the event fires only when forced or unequal. When both are null, nothing
		// happens.
		Price old = bidPrice;
		if (bid == null && old != null) {
			// special case of market data going from present to no bid (market
			// closed?)
			PriceDataItem oldItem = getPriceDataItem(old,
					RoundingPreferences.ROUND_DOWN);
			if (oldItem != null) {
				oldItem.isBidPrice = false;
			}
			bidPrice = null;
			getPropertyChangeSupport().firePropertyChange(BID_PRICE_CHANGE,
					old, bidPrice);
		} else if (bid != null && old == null) {
			// special case of market data going from no price to present
			// (market just open?)
			PriceDataItem newItem = getPriceDataItem(bid,
					RoundingPreferences.ROUND_DOWN);
			if (newItem != null) {
				newItem.isBidPrice = true;
			}
			bidPrice = bid.getClone();
			getPropertyChangeSupport().firePropertyChange(BID_PRICE_CHANGE,
					old, bidPrice);
		} else if (bid != null) {
			PriceDataItem oldItem = getPriceDataItem(old,
					RoundingPreferences.ROUND_DOWN);
			if (oldItem != null) {
				oldItem.isBidPrice = false;
			}
			PriceDataItem newItem = getPriceDataItem(bid,
					RoundingPreferences.ROUND_DOWN);
			if (newItem != null) {
				newItem.isBidPrice = true;
			}
			bidPrice = bid.getClone(); 
			if (force || !bid.equals(old)) {
				getPropertyChangeSupport().firePropertyChange(BID_PRICE_CHANGE,
						old, bidPrice);
			}
		}
	}

	/**
	 * Falls back from the last price, type 5, to type 77; it returns null when both are absent.
	 */
	private Price populateBidOrOfferForTDEXPlus() {  
		Price price = tradable.getPrice(5, orderHandler.getImpliedPrices());
		if(price==null){
			price = tradable.getPrice(77, orderHandler.getImpliedPrices()); 
		}
		return price;
	}	
	/**
	 * Uses the same source choice as checkBidPrice but keeps the type 98 price itself, with no
	 * tick shift, rounded up. A 98 price of 100.5 therefore gives an offer of 100.5 against a bid
	 * of 100.0. In the present-both-times case, offerPrice is replaced only when forced or
	 * unequal.
	 */
	private void checkOfferPrice(boolean force) {
		if (tradable == null) {
			return;
		}

		Price old = offerPrice;
		Price offer = null;
		boolean tdxPlusMkt = MarketStatus.checkTDEXPlusMarketStatus(tradable); 
		if(	isIopCenteringEnabled() || tdxPlusMkt){ 
			offer = tradable.getPrice(98, orderHandler.getImpliedPrices());	
		}
		if(offer==null && tdxPlusMkt){
			offer = populateBidOrOfferForTDEXPlus();
		}
		if(offer==null){
			offer = tradable.getPrice(1, orderHandler.getImpliedPrices());
		}
		
		offer = PriceUtils.adjustToConfiguredTickSize(offer, tradable,
				RoundingPreferences.ROUND_UP, true);

		if (offer == null && old != null) {
			// special case of market data going from present to no offer
			// (market closed?)
			PriceDataItem oldItem = getPriceDataItem(old,
					RoundingPreferences.ROUND_UP);
			if (oldItem != null) {
				oldItem.isOfferPrice = false;
			}
			offerPrice = null;
			getPropertyChangeSupport().firePropertyChange(OFFER_PRICE_CHANGE,
					old, offerPrice);
		} else if (offer != null && old == null) {
			// special case of market data going from no price to present
			// (market just open?)
			PriceDataItem newItem = getPriceDataItem(offer,
					RoundingPreferences.ROUND_UP);
			if (newItem != null) {
				newItem.isOfferPrice = true;
			}
			offerPrice = offer.getClone();
			getPropertyChangeSupport().firePropertyChange(OFFER_PRICE_CHANGE,
					old, offerPrice);
		} else if (offer != null) {
			PriceDataItem oldItem = getPriceDataItem(old,
					RoundingPreferences.ROUND_UP);
			if (oldItem != null) {
				oldItem.isOfferPrice = false;
			}
			PriceDataItem newItem = getPriceDataItem(offer,
					RoundingPreferences.ROUND_UP);
			if (newItem != null) {
				newItem.isOfferPrice = true;
			}
			if (force || !offer.equals(old)) {
				offerPrice = offer.getClone();
				getPropertyChangeSupport().firePropertyChange(
						OFFER_PRICE_CHANGE, old, offerPrice);
			}
		}
	}

	/**
	 * The last price is keyed with ROUND_NEAREST. A move clears isLastPrice and lastVolume at the
	 * old item and sets them at the new one. A volume change at the same price fires
	 * LAST_VOLUME_CHANGE with the two volumes. When both are null, LAST_PRICE_CHANGE still fires,
	 * so listeners learn there is no last price.
	 */
	private void checkLastPrice() {
		if (tradable == null) {
			return;
		}

		Price last = tradable.getPrice(5, orderHandler
				.getImpliedPrices());
		Price old = lastPrice;
		if (last == null && old != null) {
			// special case of market data going from present to no last price
			// (market closed?)
			PriceDataItem oldItem = getPriceDataItem(old,
					RoundingPreferences.ROUND_NEAREST);
			if (oldItem != null) {
				oldItem.isLastPrice = false;
				oldItem.lastVolume = 0;
			}
			lastPrice = null;
			getPropertyChangeSupport().firePropertyChange(LAST_PRICE_CHANGE,
					old, lastPrice);
		} else if (last != null && old == null) {
			// special case of market data going from no price to present
			// (market just open?)
			PriceDataItem newItem = getPriceDataItem(last,
					RoundingPreferences.ROUND_NEAREST);
			if (newItem != null) {
				newItem.isLastPrice = true;
			}
			lastPrice = last.getClone();
			newItem.lastVolume = lastPrice.getVolume();
			getPropertyChangeSupport().firePropertyChange(LAST_PRICE_CHANGE,
					old, lastPrice);
		} else if (last != null && old != null) {
			if (last.getPriceOffset(old) != 0) {
				// clear fill data at the old price
				PriceDataItem oldItem = getPriceDataItem(old,
						RoundingPreferences.ROUND_NEAREST);
				if (oldItem != null) { 
					oldItem.isLastPrice = false;
					oldItem.lastVolume = 0;
				}
				PriceDataItem newItem = getPriceDataItem(last,
						RoundingPreferences.ROUND_NEAREST);

				lastPrice = last.getClone();
				if (newItem != null) {
					newItem.isLastPrice = true;
					newItem.lastVolume = lastPrice.getVolume();
				}
				getPropertyChangeSupport().firePropertyChange(LAST_PRICE_CHANGE,
						old, lastPrice);
			} else if (old.getVolume() != last.getVolume()) {
				PriceDataItem newItem = getPriceDataItem(last,
						RoundingPreferences.ROUND_NEAREST);

				lastPrice = last.getClone();

				if (newItem != null) {
					newItem.isLastPrice = true;
					newItem.lastVolume = lastPrice.getVolume();
				}
				getPropertyChangeSupport().firePropertyChange(LAST_VOLUME_CHANGE,
						old.getVolume(), lastPrice.getVolume());
			}
		} else if (last == null && old == null) {
			getPropertyChangeSupport().firePropertyChange(LAST_PRICE_CHANGE,
					old, lastPrice);
		}
	}

	/**
	 * Stores a clone of price type 26 and reports any appearance, disappearance or inequality;
	 * isHigh compares against the stored value.
	 */
	private void checkHighPrice() {
		if (tradable == null) {
			return;
		}

		Price high = tradable.getPrice(26,
				orderHandler.getImpliedPrices());
		Price old = highPrice;
		
		boolean change = false;
		if (high == null && old != null) {
			highPrice = null;
			change=true;
		} else if (high != null && old == null) {
			highPrice = high.getClone();
			change=true;
		} else if (high != null && !high.equals(old)) {
			highPrice = high.getClone();
			change=true;
		}
		if(change){
			getPropertyChangeSupport().firePropertyChange(HIGH_PRICE_CHANGE, old,
					lastPrice);
		}
	}

	/**
	 * Same pattern as checkHighPrice for price type 27, used by isLow.
	 */
	private void checkLowPrice() {
		if (tradable == null) {
			return;
		}

		Price low = tradable.getPrice(27, orderHandler
				.getImpliedPrices());
		Price old = lowPrice;
		boolean change = false;
		if (low == null && old != null) {
			lowPrice = null;
			change = true;
		} else if (low != null && old == null) {
			lowPrice = low.getClone();
			change = true;
		} else if (low != null && !low.equals(old)) {
			lowPrice = low.getClone();
			change = true;
		}
		if(change){
			getPropertyChangeSupport().firePropertyChange(LOW_PRICE_CHANGE, old, lastPrice);
		}
	}
	
	/**
	 * Limits come from price types 70 and 71 and feed isAboveLimit and isBelowLimit; both values
	 * in the event are the stored clones.
	 */
	private void checkUpperLimit() {
		if (tradable == null) {
			return;
		}

		Price newUpper = tradable.getPrice(70);
		Price oldUpper =  upperLimit;
		boolean change = false;
		if (newUpper == null && oldUpper != null) {
			upperLimit = null;
			change = true;
		} else if (newUpper != null && oldUpper == null) {
			upperLimit = newUpper.getClone();
			change = true;
		} else if (newUpper != null && !newUpper.equals(oldUpper)) {
			upperLimit = newUpper.getClone();
			change=true;
		}
		if(change){
			getPropertyChangeSupport().firePropertyChange(UPPER_LIMIT_CHANGE, oldUpper, upperLimit);
		}
	}
	private void checkLowerLimit() {
		if (tradable == null) {
			return;
		}

		Price newLower = tradable.getPrice(71);
		Price oldLower =  lowerLimit;
		boolean change = false;
		if (newLower == null && oldLower != null) {
			lowerLimit = null;
			change = true;
		} else if (newLower != null && oldLower == null) {
			lowerLimit = newLower.getClone();
			change = true;
		} else if (newLower != null && !newLower.equals(oldLower)) {
			lowerLimit = newLower.getClone();
			change=true;
		}
		if(change){
			getPropertyChangeSupport().firePropertyChange(LOWER_LIMIT_CHANGE, oldLower, lowerLimit);
		}
	}

	public Price getStartBidPrice() {
		return startBidPrice;
	}

	/**
	 * Tries sources in order, and each later one applies only while the result is still null:
	 * bidPrice, overridden by the best own buy inside the market; offerPrice one tick lower,
	 * dropped if it reports zero volume; the last price one tick lower, also dropped on zero
	 * volume; type 98 one tick lower unless IOP centering is on; then types 77, 28 and 29, each
	 * one tick lower. With no bid and an offer of 101 at a 1 tick, the start bid is 100.
	 */
	private Price checkStartBidPrice() {    
		if (tradable == null) {
			return null;
		}

		Price old = startBidPrice;
		startBidPrice = bidPrice;

		Price orderPrice = getBidOrdersInInsideMarket();
		if (orderPrice != null) {
			startBidPrice = orderPrice;
		}
		if (startBidPrice == null) {
			startBidPrice = offerPrice;
			if (startBidPrice != null) {
				startBidPrice = PriceUtils.addTicks(-1, startBidPrice, tradable); 
				if (startBidPrice != null && startBidPrice.getVolume() == 0) {
					startBidPrice = null;
				}
			}
		}
		if (isNariyukiMarket()) {
			startBidPrice = tradable
					.getPrice(74, false);
			if (startBidPrice != null) {
				startBidPrice = startBidPrice.addTicks(-1);
			}
		}

		if (startBidPrice == null) {
			startBidPrice = tradable.getPrice(5, orderHandler
					.getImpliedPrices());
			if (startBidPrice != null) {
				startBidPrice = startBidPrice.addTicks(-1);
				if (startBidPrice != null && startBidPrice.getVolume() == 0) {
					startBidPrice = null;
				}
			}
		}
		if (startBidPrice == null && !(isIopCenteringEnabled())) { 
			startBidPrice = tradable.getPrice(98,
					orderHandler.getImpliedPrices());
			if (startBidPrice != null) {
				startBidPrice = startBidPrice.addTicks(-1);
			}
		}
		if (startBidPrice == null) {
			startBidPrice = tradable.getPrice(77,
					orderHandler.getImpliedPrices());
			if (startBidPrice != null) {
				startBidPrice = startBidPrice.addTicks(-1);
			}
		}
		if (startBidPrice == null) {
			startBidPrice = tradable.getPrice(28,
					orderHandler.getImpliedPrices());
			if (startBidPrice != null) {
				startBidPrice = startBidPrice.addTicks(-1);
			}
		}
		if (startBidPrice == null) {
			startBidPrice = tradable.getPrice(29,
					orderHandler.getImpliedPrices());
			if (startBidPrice != null) {
				startBidPrice = startBidPrice.addTicks(-1);
			}
		}

		// Rounded as RoundingPreferences.forPriceType(0) gives for the bid type. If every source
		// was empty, the price format's price for -1.0 is used instead, so listeners see a value
		// rather than null.
		if (startBidPrice != null) {
			startBidPrice = PriceUtils.adjustToConfiguredTickSize(
					startBidPrice, tradable, RoundingPreferences
							.forPriceType(0), true);
		}
		if (startBidPrice == null) {
			startBidPrice = tradable.getPriceFormat().getPriceFor(-1.0);
		}

		// Fires on a change in presence or in tick offset. Callers in this class ignore the return
		// value.
		if ((old == null && startBidPrice != null)
				|| (old != null && startBidPrice == null)) {
			getPropertyChangeSupport().firePropertyChange(START_BID_CHANGE,
					old, startBidPrice);
		} else if (startBidPrice != null && old != null
				&& startBidPrice.getPriceOffset(old) != 0) {
			getPropertyChangeSupport().firePropertyChange(START_BID_CHANGE,
					old, startBidPrice);
		}
		
		return startBidPrice;
	}

	public Price getStartOfferPrice() {
		return startOfferPrice;
	}

	/**
	 * Starts from offerPrice, which is dropped on zero volume unless IOP centering or the
	 * MarketStatus check applies. Next come the best own sell inside the market, the type 0 price
	 * one tick higher (dropped on zero volume), the last price, type 98 unless IOP centering is
	 * on, and types 77, 28 and 29. None of the later sources is shifted.
	 */
	private void checkStartOfferPrice() {
		if (tradable == null) {
			return;
		}

		Price old = startOfferPrice;
		startOfferPrice = offerPrice;

		if (startOfferPrice != null && startOfferPrice.getVolume() == 0
				&& !isIopCenteringEnabled()
				&& !MarketStatus.checkTDEXPlusMarketStatus(tradable)) { 
			startOfferPrice = null;
		}

		Price orderPrice = getOfferOrdersInInsideMarket();
		if (orderPrice != null) {
			startOfferPrice = orderPrice;
		}
		if (startOfferPrice == null) {
			startOfferPrice = tradable.getPrice(0,
					orderHandler.getImpliedPrices());
			if (startOfferPrice != null) {
				startOfferPrice = PriceUtils.addTicks(1, startOfferPrice,
						tradable);
				if (startOfferPrice != null && startOfferPrice.getVolume() == 0) {
					startOfferPrice = null;
				}
			}
		}
		if (isNariyukiMarket()) {
			startOfferPrice = tradable.getPrice(
					74, false);
			if (startOfferPrice != null) {
				startOfferPrice = startOfferPrice.addTicks(1);
			}
		}
		
		if (startOfferPrice == null) {
			startOfferPrice = tradable.getPrice(5, orderHandler
					.getImpliedPrices());
			if (startOfferPrice != null && startOfferPrice.getVolume() == 0) {
				startOfferPrice = null;
			}
		}
		if (startOfferPrice == null && !(isIopCenteringEnabled())) { 
			startOfferPrice = tradable.getPrice(98,
					orderHandler.getImpliedPrices());
		}
		if(startOfferPrice ==null){
			startOfferPrice = tradable.getPrice(77,
					orderHandler.getImpliedPrices()); 
		}
		
		if(startOfferPrice ==null){
			startOfferPrice = tradable.getPrice(28,
					orderHandler.getImpliedPrices()); 
		}
		if(startOfferPrice ==null){
			startOfferPrice = tradable.getPrice(29,
					orderHandler.getImpliedPrices()); 
		}

		// Must run after checkStartBidPrice. A start offer at or below the start bid is pushed one
		// tick above it, so with a start bid of 100 and a candidate of 100 at a 1 tick, the start
		// offer becomes 101.
		if (startOfferPrice != null) {
			startOfferPrice = PriceUtils.adjustToConfiguredTickSize(
					startOfferPrice, tradable, RoundingPreferences.ROUND_UP,
					true);
			if (startBidPrice != null
					&& startOfferPrice.getPriceOffset(startBidPrice) <= 0) { 
				startOfferPrice = PriceUtils
						.addTicks(1, startBidPrice, tradable);
			}
		}

		if (startOfferPrice == null && startBidPrice != null) { 
			startOfferPrice = startBidPrice.addTicks(1);
		}

		if ((old == null && startOfferPrice != null)
				|| (old != null && startOfferPrice == null)) {
			getPropertyChangeSupport().firePropertyChange(START_OFFER_CHANGE,
					old, startOfferPrice);
		} else if (startOfferPrice != null && old != null
				&& startOfferPrice.getPriceOffset(old) != 0) {
			getPropertyChangeSupport().firePropertyChange(START_OFFER_CHANGE,
					old, startOfferPrice);
		}
	}

	public Price getLastPrice() {
		return lastPrice;
	}

	/**
	 * Synchronized because the timer thread and the Swing thread both reach it, and resetAll
	 * clears the map under the same lock. A missing key creates and stores an empty item, so even
	 * read-only getters add entries.
	 */
	private synchronized PriceDataItem getPriceDataItem(Price p,
			RoundingPreferences prefs) {
		if (priceDataItems == null || p == null) {
			return null;
		}

		PriceDataItem item = null;
		// With DOM control selected, the raw price string is the key and prefs is ignored.
		// Otherwise the price is first adjusted with the given rounding, so an off-grid price can
		// map to different items for bid and offer; 100.5 on a grid of 1.0 reaches the item of 100
		// when rounded down and of 101 when rounded up.
		if (((DefaultOrderHandler) orderHandler).isDomeControlSelected()) {
			item = priceDataItems.get(p.getStringValue());
		} else {
			p = PriceUtils.adjustToConfiguredTickSize(p, tradable, prefs, true);
			item = (PriceDataItem) priceDataItems.get(p.getStringValue());
		}

		if (item == null) {
			item = new PriceDataItem();
			priceDataItems.put(p.getStringValue(), item);
		}

		return item;
	}

	public void addPropertyChangeListener(String name, PropertyChangeListener l) {
		getPropertyChangeSupport().addPropertyChangeListener(name, l);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		getPropertyChangeSupport().addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(String name,
			PropertyChangeListener l) {
		getPropertyChangeSupport().removePropertyChangeListener(name, l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		getPropertyChangeSupport().removePropertyChangeListener(l);
	}

	/**
	 * Uses ROUND_DOWN, the same rounding checkVolumes uses for bid depth, so it reads the item the
	 * volume was written to; getOfferVolume does the same with ROUND_UP.
	 */
	public int getBidVolume(Price price) {
		if(price == null) {
			return 0;
		}
		PriceDataItem item = getPriceDataItem(price,
				RoundingPreferences.ROUND_DOWN);
		if (item == null) {
			return 0;
		}
		return item.bidVolume;
	}

	/**
	 * Reads price type 88 straight from the tradable rather than from the cache;
	 * getOfferVolumeNariyuki does the same with type 89.
	 */
	public int getBidVolumeNariyuki() {
		int nv = 0;
		Tradable trb = getTradable();
		if (trb != null) {
			Price nbp = trb.getPrice(88);
			if (nbp != null) {
				nv = nbp.getVolume();
			}
		}
		return nv;
	}

	public int getOfferVolume(Price price) {
		if(price == null){
			return 0;
		}
		PriceDataItem item = getPriceDataItem(price,
				RoundingPreferences.ROUND_UP);
		if (item == null) {
			return 0;
		}
		return item.offerVolume;
	}

	public int getOfferVolumeNariyuki() {
		int nv = 0;
		Tradable trb = getTradable();
		if (trb != null) {
			Price nbp = trb.getPrice(89);
			if (nbp != null) {
				nv = nbp.getVolume();
			}
		}
		return nv;
	}

	/**
	 * True while either lock is active; both start active.
	 */
	public boolean isHoldPrices() {
		return ordersLocked || lotsLocked;
	}

	public boolean isHoldOrderPrices() {
		return ordersLocked;
	}

	public boolean isHoldLotsPrices() {
		return lotsLocked;
	}

	public Tradable getTradable() {
		return tradable;
	}

	public boolean isImplied() {
		return orderHandler.getImpliedPrices();
	}

	public boolean isProtectionEnabled() {
		return protectionEnabled;
	}

	public void setProtectionEnabled(boolean protectionEnabled) {
		this.protectionEnabled = protectionEnabled;
	}

	public boolean isShowProtectionPanel() {
		return showProtectionPanel;
	}

	public void setShowProtectionPanel(boolean showProtectionPanel) {
		this.showProtectionPanel = showProtectionPanel;
	}

	public boolean isShowLastPricePanel() {
		return showLastPricePanel;
	}

	public void setShowLastPricePanel(boolean showLastPricePanel) {
		this.showLastPricePanel = showLastPricePanel;
	}

	/**
	 * The flag changes the bid and offer sources and the start-price fallbacks, so the whole cache
	 * is rebuilt at once.
	 */
	public void setIopCenteringEnabled(boolean iopCenteringEnabled) {
		this.iopCenteringEnabled = iopCenteringEnabled;
		resetAll();
	}

	public boolean isIopCenteringEnabled() {
		return iopCenteringEnabled;
	}

	/**
	 * Each level's volume is weighted by the inverse of its distance from the midpoint between the
	 * first bid and first offer levels. With a bid of 99 for 10 lots and an offer of 101 for 30
	 * lots, the midpoint is 100, the weights give 10 and 30, and the strengths come out at 0.25
	 * and 0.75. If either side is empty, the present side gets 1 and the absent side 0.
	 */
	protected void udpateMarketSentiment() {
		if (tradable == null) {
			return;
		}
		try {
			Price domBidPrice = tradable.getPrice(
					30, isImplied());
			Price domOfferPrice = tradable.getPrice(
					50, isImplied());

			if (domBidPrice == null || domOfferPrice == null) {
				bidStrength = domBidPrice == null ? 0d : 1d;
				offerStrength = domOfferPrice == null ? 0d : 1d;
				return;
			}

			double boPrice = domOfferPrice.getPrice();
			double bbPrice = domBidPrice.getPrice();
			double centerPrice = (boPrice + bbPrice) / 2d;

			double bidTotalWeight = 0d;
			for (int t = 0; t < 20; t++) {
				Price price = tradable.getPrice(
						30 + t, isImplied());
				if (price != null) {
					double weight = 1 / (centerPrice - price.getPrice());
					double weightedPrice = price.getVolume() * weight;

					bidTotalWeight += weightedPrice;
				}
			}

			double offerTotalWeight = 0d;
			for (int t = 0; t < 20; t++) {
				Price price = tradable.getPrice(
						50 + t, isImplied());
				if (price != null) {
					double weight = 1 / (price.getPrice() - centerPrice);
					double weightedPrice = price.getVolume() * weight;

					offerTotalWeight += weightedPrice;
				}
			}

			bidStrength = bidTotalWeight
					/ (bidTotalWeight + offerTotalWeight);
			offerStrength = offerTotalWeight
					/ (bidTotalWeight + offerTotalWeight);
		} finally {
			notifySentimentTblMdlListeners();
		}
	}

	/**
	 * Reuses the volume property names, so views that repaint on volume changes also pick up the
	 * new strengths.
	 */
	public void notifySentimentTblMdlListeners() {
		getPropertyChangeSupport().firePropertyChange(BID_VOLUME_CHANGE, null,
				null);
		getPropertyChangeSupport().firePropertyChange(OFFER_VOLUME_CHANGE,
				null, null);
	}

	public double getBidStrength() {
		return bidStrength;
	}

	public double getOfferStrength() {
		return offerStrength;
	}

	/**
	 * The TAGMarketIndicator check comes first and applies to any source. It resets only when a
	 * tradable and an account are set, because installOrderStateHolders picks the TAG position
	 * from that display setting.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		Object src = evt.getSource();
		String propertyName = evt.getPropertyName();
		GUISettings.getDisplaySettings();
		if(propertyName.equals("TAGMarketIndicator")){
			if(tradable != null && traderAccount != null) {
				resetAll();
			}
			return;
		}
		if (src == orderHandler) {
			if (evt.getPropertyName()
					.equals("selectedAccount")) {
				setTraderAccount(orderHandler.getSelectedAccount());
			} else if (evt.getPropertyName().equals(
					"selectedTradable")) {
				setTradable(orderHandler.getSelectedTradable());
			} else if (evt.getPropertyName().equals(
					"IMPLIEDS")) {
				checkBidPrice(true);
				checkOfferPrice(true);
				checkStartBidPrice();
				checkStartOfferPrice();
				checkLastPrice();
				checkHighPrice();
				checkLowPrice();
				checkUpperLimit();
				checkLowerLimit();
				udpateMarketSentiment();
				resetNariyukiMarketPrices();
				checkVolumes(30, bidDepth, BID_VOLUME_CHANGE,
						true, RoundingPreferences.ROUND_DOWN);
				checkVolumes(50, offerDepth,
						OFFER_VOLUME_CHANGE, true, RoundingPreferences.ROUND_UP);
				setNariyukiMarketPrices();
				updateTableModels(((DefaultOrderHandler) orderHandler).isDomeControlSelected());
			} else if (evt.getPropertyName().equals(
					"updateActionStates")) {
				setTradable(orderHandler.getSelectedTradable());
				resetAll();
				udpateMarketSentiment();
			}
		} else if (src == GUISettings.getSettings()) {
			String name = evt.getPropertyName();

			// The short-price lengths are refreshed on every Contract event. A reset follows only
			// when the tick size moved by more than 1e-11, a tolerance for comparing doubles. The
			// TICKSIZE event carries the tick size that resetAll has just re-read.
			if ("Contract".equals(name)) {
				shortPriceOrders = GUISettings.getContractSettings()
						.getShortPriceOrders(tradable, true);
				shortPrice = GUISettings.getContractSettings().getShortPrice(
						tradable, true);
				Tradable tradable = orderHandler.getSelectedTradable();

				if (tradable != null
						&& Math.abs(PriceUtils.getTickSize(tradable) - tickSize) > 1e-11) {
					// Recalculate price values for tick size change.
					double oldTickSize = tickSize;
					
					resetAll();
					getPropertyChangeSupport().firePropertyChange(TICKSIZE,
							oldTickSize, tickSize);
				}
			}
		} else if (src == tool) {
			String name = evt.getPropertyName();
			if ("ENABLE_DOM_CONTROL_PROPERTY_CHANGE".equals(name)) {
				updateTableModels(((Boolean) evt.getNewValue()).booleanValue() );
			}
		}
	}

	/**
	 * This method is called more than once for a given tradable...
	 */
	private void resetAll() {
		lastPrice = null;
		synchronized (this) {
			priceDataItems.clear();
		}
		tickSize = PriceUtils.getTickSize(orderHandler
				.getSelectedTradable());
		for (int i = 0; i < 20; i++) {
			bidDepth[i] = offerDepth[i] = bidDepth[i] = null;
		}

		checkBidPrice(true);
		checkOfferPrice(true);
		checkHighPrice();
		checkLowPrice();
		checkUpperLimit();
		checkLowerLimit();
		installOrderStateHolders();
		checkStartBidPrice();
		checkStartOfferPrice();
		resetNariyukiMarketPrices();
		checkVolumes(30, bidDepth, BID_VOLUME_CHANGE, true,
				RoundingPreferences.ROUND_DOWN);
		checkVolumes(50, offerDepth, OFFER_VOLUME_CHANGE, true,
				RoundingPreferences.ROUND_UP);
		checkLastPrice();
		setNariyukiMarketPrices(); 
		getPropertyChangeSupport().firePropertyChange(BID_VOLUME_CHANGE, null,
				null);
		getPropertyChangeSupport().firePropertyChange(OFFER_VOLUME_CHANGE,
				null, null);

		getPropertyChangeSupport().firePropertyChange(START_BID_CHANGE, null,
				null);
		getPropertyChangeSupport().firePropertyChange(START_OFFER_CHANGE, null,
				null);
	}

	/**
	 * Needs both prices and an offer offset from the bid greater than 1, so adjacent prices count
	 * as no inside market.
	 */
	public boolean hasInsideMarket() {
		Price bid = bidPrice;
		Price offer = offerPrice;
		if (bid != null && offer != null) {
			return offer.getPriceOffset(bid) > 1; 
		}
		return false;
	}

	private ScheduledExecutorService timer;
	private static final long TIMER_INTERVAL = 200;
	/**
	 * Volatile because price events set it on their own thread while the timer thread reads and
	 * clears it.
	 */
	private volatile boolean isLastPriceUpdated = false; 
	
	private class UpdateReflectorTimer implements Runnable {
		
		/**
		 * The flag is cleared after updateReflector returns. The table-model updates are queued to
		 * the Swing thread on every tick, whether or not the reflector was updated.
		 */
		public void run() {
			if (isLastPriceUpdated) {
				updateReflector();
			}
			isLastPriceUpdated = false;

			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					if (upperModel != null) {
						upperModel.doUpdates();
					}
					if (lowerModel != null) {
						lowerModel.doUpdates();
					}
					if (insideModel != null) {
						insideModel.doUpdates();
					}
				}
			});
		}
	}

	/**
	 * {@inheritDoc}
	 * @see Disposable
	 */
	public void dispose() {

		if (timer != null) {
			timer.shutdownNow();
			timer = null;
		}
		if (orderHandler != null) {
			orderHandler.removePropertyChangeListener(this);
		}

		if (priceDataItems != null) {
			priceDataItems.clear();
			priceDataItems = null;
		}

		GUISettings.getSettings().removePropertyChangeListener(this);
		tool.removePropertyChangeListener("ENABLE_DOM_CONTROL_PROPERTY_CHANGE", this);
		GUISettings.getDisplaySettings().removePropertyChangeListener(this);

		removeAllListeners(traderAccount);
	}

	/**
	 * Total-position callbacks carry no data forward; listeners re-read the position after the
	 * event.
	 */
	public void positionChanged() {
		propertyChangeSupport.firePropertyChange(TOTAL_POSITION_CHANGE, null, null); 
	}

	public void newFill(Fill fill) {
		propertyChangeSupport.firePropertyChange(TOTAL_POSITION_CHANGE, null, null); 
	}

	/**
	 * Returns the volume of price type 25, or 0 without a tradable or that price.
	 */
	public int getTotalVolume() { 
		if (tradable != null) {
			Price total = tradable.getPrice(25);
			if (total != null) {
				return total.getVolume();
			}
		}
		return 0;
	}

	/**
	 * Uses the same rounding as the depth writes, so the flag is the one setVolume stored for the
	 * last bid level written to that key.
	 */
	public boolean isBidImplied(Price price) {
		PriceDataItem p = getPriceDataItem(price,
				RoundingPreferences.ROUND_DOWN);
		if (p == null) {
			return false;
		}
		return p.isBidImplied();
	}

	public boolean isOfferImplied(Price price) {
		PriceDataItem p = getPriceDataItem(price, RoundingPreferences.ROUND_UP);
		if (p == null) {
			return false;
		}
		return p.isOfferImplied();
	}

	public boolean isNariyukiMarket() {
		return false;
	}

	/**
	 * Compared by identity. anchorValid is reset to true only after the event fires, so listeners
	 * that read isAchorValid during the event still see the previous validity.
	 */
	public void setBidAnchor(Price price) {
		if (price != bidAnchor) {
			Price oldAnchor = bidAnchor;
			bidAnchor = price;
			propertyChangeSupport.firePropertyChange(ANCHOR_CHANGE,
					oldAnchor, bidAnchor);
			anchorValid = true;
		}
	}

	public void setOfferAnchor(Price price) {
		if (price != offerAnchor) {
			Price oldAnchor = offerAnchor;
			offerAnchor = price;
			propertyChangeSupport.firePropertyChange(ANCHOR_CHANGE,
					oldAnchor, offerAnchor);
			anchorValid = true;
		}
	}

	public Price getAnchor(boolean bid) {
		if (bid) {
			return bidAnchor;
		}
		return offerAnchor;
	}

	public boolean isAchorValid() {
		return anchorValid;
	}

	/**
	 * A null price is invalid. For the bid, the anchor's offset from the price must be at most 0;
	 * for the offer, at least 0. If the anchor for that side is null, the previous validity stays.
	 * The event fires only when validity changes.
	 */
	public void validateAnchor(Price price, boolean bid) {
		boolean old = anchorValid;
		if(price == null) {
			anchorValid = false;
		} else if (bid && bidAnchor != null) {
			anchorValid = bidAnchor.getPriceOffset(price) <= 0;
		} else if (!bid && offerAnchor != null) {
			anchorValid = offerAnchor.getPriceOffset(price) >= 0;
		}
		if (anchorValid != old) {
			propertyChangeSupport.firePropertyChange(ANCHOR_CHANGE, null, null);
		}
	}
	
	/**
	 * The DOM control flag is stored in the order handler first, because getPriceDataItem and the
	 * order-state code read it to choose their keys. resetAll then rebuilds the cache under that
	 * key scheme before the views recenter and the lower and upper models repopulate.
	 */
	public void updateTableModels(boolean DOMEEnabled) {
		( (DefaultOrderHandler) orderHandler).setDomeControlSelected(DOMEEnabled);
		resetAll();
		getPropertyChangeSupport().firePropertyChange(RECENTER_REFLECTOR,
				null, null);
		getLowerTableModel().populatePrices();
		getLowerTableModel().fireTableDataChanged();
		getUpperTableModel().populatePrices();
		getUpperTableModel().fireTableDataChanged();
	}
	/**
	 * Holds everything shown at one price key: depth and last volumes, price markers, implied
	 * flags and the bid and offer order-state holders. It uses the outer orderHandler and tradable
	 * when it rounds order prices.
	 */
	private class PriceDataItem {
		private int bidVolume;
		private int offerVolume;
		private int lastVolume;
		private boolean priceMovementIndicator;
		private boolean isBidPrice;
		private boolean isOfferPrice;
		private boolean isOverPrice;
		private boolean isUnderPrice;
		private boolean isReferencePrice;
		private boolean isBidImplied;
		private boolean isOfferImplied;
		private boolean isLastPrice;
		private boolean isNariyukiMarket;

		private boolean isWorkingOrderPrice;
		private boolean isWorkingBidPrice;
		private boolean isWorkingOfferPrice;

		private OrderStateHolder bidOrderHolder;
		private OrderStateHolder offerOrderHolder;

		/**
		 * Adds the volumes and ORs the markers of another item into this one. higher decides
		 * whether the bid marker or the offer marker is merged; a null item is ignored.
		 */
		public void add(PriceDataItem anOther, boolean higher) { 
			if(anOther != null) {
				bidVolume += anOther.bidVolume;
				offerVolume += anOther.offerVolume;
				lastVolume += anOther.lastVolume;
				if (higher) {
					isBidPrice |= anOther.isBidPrice; 
				} else {
					isOfferPrice |= anOther.isOfferPrice; 
				}
				isOverPrice |= anOther.isOverPrice;
				isUnderPrice |= anOther.isUnderPrice;
				isReferencePrice |= anOther.isReferencePrice;
				isBidImplied |= anOther.isBidImplied;
				isOfferImplied |= anOther.isOfferImplied;
				isLastPrice |= anOther.isLastPrice;
			}
		}

		/**
		 * Price types 0 and 30 write the bid volume, 1 and 50 the offer volume, and 5 the last
		 * volume; any other type is ignored.
		 */
		public void setVolume(int priceType, int lots, boolean implied) {
			if (priceType == 0
					|| priceType == 30) {
				bidVolume = lots;
				isBidImplied = implied;
			} else if (priceType == 1
					|| priceType == 50) {
				offerVolume = lots;
				isOfferImplied = implied;
			} else if (priceType == 5) {
				lastVolume = lots;
			}
		}

		/**
		 * Any type other than the bid and offer ones returns lastVolume.
		 */
		public int getVolume(int priceType) {
			if (priceType == 0
					|| priceType == 30) {
				return bidVolume;
			} else if (priceType == 1
					|| priceType == 50) {
				return offerVolume;
			}
			return lastVolume;
		}

		public boolean isBidImplied() {
			return isBidImplied;
		}

		public boolean isOfferImplied() {
			return isOfferImplied;
		}

		public OrderStateHolder getOrderStateHolder(boolean bid) {
			if (bid) {
				return bidOrderHolder;
			} else {
				return offerOrderHolder;
			}
		}

		/**
		 * With DOM control, the entry price is snapped to the format matching the tradable's own
		 * tick size; otherwise it goes to the configured tick, rounding down in both cases. The
		 * first entry creates the holder with that price and its short text, each later entry is
		 * added, and values are recalculated after each add.
		 */
		public void updateBidOrderState(OrderPositionEntry entry) {
			Price price = entry.getPrice();
			if (((DefaultOrderHandler) orderHandler).isDomeControlSelected()
					) {
				PriceFormat format = PriceUtils
						.getMatchingPriceFormat(tradable, tradable
								.getTickSize(), true);
				if (format != null) {
					price = format.getPriceFor(price.getPrice(), price
							.getVolume(), RoundingPreferences.ROUND_DOWN);
				}
			} else {
				price = PriceUtils.adjustToConfiguredTickSize(price, tradable,
						RoundingPreferences.ROUND_DOWN, true);
			}
			if(bidOrderHolder == null) {
				bidOrderHolder = new OrderStateHolder(price,
						getShortOrderPrice(price), true, entry, RflrModel.this);
			}
			bidOrderHolder.add(entry);
			bidOrderHolder.calculateValues();
		}

		/**
		 * Same as updateBidOrderState but rounds up and fills the offer-side holder.
		 */
		public void updateOfferOrderState(OrderPositionEntry entry) {
			Price price = entry.getPrice();
			if (((DefaultOrderHandler) orderHandler).isDomeControlSelected()
					) {
				PriceFormat format = PriceUtils
						.getMatchingPriceFormat(tradable, tradable
								.getTickSize(), true);
				if (format != null) {
					price = format.getPriceFor(price.getPrice(), price
							.getVolume(), RoundingPreferences.ROUND_UP);
				}
			} else {
				price = PriceUtils.adjustToConfiguredTickSize(price, tradable,
						RoundingPreferences.ROUND_UP, true);
			}
			if(offerOrderHolder == null) {
				offerOrderHolder = new OrderStateHolder(price,
						getShortOrderPrice(price), false, entry, RflrModel.this);
			}
			offerOrderHolder.add(entry);
			offerOrderHolder.calculateValues();
		}

		/**
		 * Creates a holder with no entry, so a price without its own order can still show order
		 * state. An existing holder is kept.
		 */
		public void updateEmptyOrderState(Price price, boolean isBid) {
			if(isBid) {
				if(bidOrderHolder == null) {
					bidOrderHolder = new OrderStateHolder(price,
							getShortOrderPrice(price), true, null, RflrModel.this);
					bidOrderHolder.calculateValues();
				}
			}
			else {
				if(offerOrderHolder == null) {
					offerOrderHolder = new OrderStateHolder(price,
							getShortOrderPrice(price), false, null, RflrModel.this);
					offerOrderHolder.calculateValues();
				}
			}
		}

		public void setNariyukiMarket(boolean value) {
			isNariyukiMarket = value;
		}

		/**
		 * Recomputed from the holders on each call; the three fields only keep the last answer.
		 */
		public boolean isWorkingOrderPrice() {
			isWorkingOrderPrice = (bidOrderHolder != null && bidOrderHolder.getWorkingLots() > 0)
					|| (offerOrderHolder != null && offerOrderHolder.getWorkingLots() > 0);
			return isWorkingOrderPrice;
		}

		public boolean isWorkingBidPrice() {
			isWorkingBidPrice = bidOrderHolder != null && bidOrderHolder.getWorkingLots() > 0;
			return isWorkingBidPrice;
		}

		public boolean isWorkingOfferPrice() {
			isWorkingOfferPrice = offerOrderHolder != null && offerOrderHolder.getWorkingLots() > 0;
			return isWorkingOfferPrice;
		}

	}

	/**
	 * The TAG position replaces the account position when the display setting asks for it. Each
	 * priced entry is filed on the rounded-down item for working buys and on the rounded-up item
	 * for working sells, the same rounding getOrderStateHolder uses to find them.
	 */
	private void installOrderStateHolders() {
		if (tradable == null || traderAccount == null) {
			return;
		}

		TraderPosition pos = tradable.getTraderPosition(traderAccount);
		if(GUISettings.getDisplaySettings().tagMarketIndicator()) {
			pos = pos.getTAGPosition();
		}
		if(pos == null) {
			return;
		}
		
		Iterator<OrderPositionEntry> iter = pos.getOrderPositionEntries();
		while (iter.hasNext()) {
			OrderPositionEntry entry = iter.next();
			Price price = entry.getPrice();
			if (price != null) {
				PriceDataItem bidOrderState = getPriceDataItem(price,
						RoundingPreferences.ROUND_DOWN);
				PriceDataItem offerOrderState = getPriceDataItem(price,
						RoundingPreferences.ROUND_UP);
				if (bidOrderState != null
						&& entry.getWorkingOrderQuantity(true) > 0) {
					bidOrderState.updateBidOrderState(entry);
				}
				if (offerOrderState != null
						&& entry.getWorkingOrderQuantity(false) > 0) {
					offerOrderState.updateOfferOrderState(entry);
				}
			}
		}
		fireEvents();
	}

	/**
	 * Null-to-null events are always delivered by PropertyChangeSupport, so these act as refresh
	 * signals.
	 */
	private void fireEvents() {
		getPropertyChangeSupport().firePropertyChange(BID_VOLUME_CHANGE, null, null);
		getPropertyChangeSupport().firePropertyChange(OFFER_VOLUME_CHANGE,null, null);
		getPropertyChangeSupport().firePropertyChange(START_BID_CHANGE, null, null); 		
		getPropertyChangeSupport().firePropertyChange(START_OFFER_CHANGE, null,	null); 
	}

	/**
	 * The three table models are created on first request with this model; scrollUp and scrollDown
	 * use the fields directly and need them created first.
	 */
	public RflrInsideMarketTableModel getInsideMarketModel() {
		if (insideModel == null) {
			insideModel = new RflrInsideMarketTableModel(this);
		}
		return insideModel;
	}

	public RflrUpperTableModel getUpperTableModel() {
		if (upperModel == null) {
			upperModel = new RflrUpperTableModel(this);
		}
		return upperModel;
	}

	public RflrLowerTableModel getLowerTableModel() {
		if (lowerModel == null) {
			lowerModel = new RflrLowerTableModel(this);
		}
		return lowerModel;
	}

	private void removeAllListeners(TraderAccount account) {
		removePriceListeners();
		removePosListeners(account);
	}

	private void removePriceListeners() {
		if (tradable != null) {
			tradable.removeDOMPriceListener(this);
			tradable.removePriceListener(this);
		}
	}

	/**
	 * Acts on the current tradable field, so it must run before that field is replaced; the TAG
	 * position listener comes off too.
	 */
	public void removePosListeners(TraderAccount account) {
		if (tradable != null) {
			if (account != null) {
				tradable.removeTraderPositionListener(account, this);
			}
			if (account != null) {
				tradable.removeTotalPositionListener(account, this);
				TraderPosition tPos = account.getTraderPosition(tradable);
				if (tPos != null && tPos.getTAGPosition() != null) {
					tPos.getTAGPosition().removeTraderPositionListener(this);
				}
			}
		}
	}

	public boolean isMovementIndicator(Price price) {
		PriceDataItem item = getPriceDataItem(price, null);
		if (item == null) {
			return false;
		}
		return item.priceMovementIndicator;
	}

	/**
	 * Keyed with ROUND_NEAREST, the same rounding as the last-price item.
	 */
	public void setMovementIndicator(Price price, boolean onOff) {
		PriceDataItem item = getPriceDataItem(price,
				RoundingPreferences.ROUND_NEAREST);
		if (item != null) {
			item.priceMovementIndicator = onOff;
		}
	}

	/**
	 * Creates a price holder which holds all price relevant attributes for a
	 * given price level.
	 * 
	 * @param price
	 *            the DOM price as it is shown in the reflector table model.
	 * @param rounding
	 *            the rounding used to look up the price data.
	 * @return a price holder with all required information or
	 *         <code>null</code> if
	 *         {@link #getPriceDataItem(Price, RoundingPreferences)} fails
	 */

	public PriceHolder createPriceHolder(Price price,
			RoundingPreferences rounding) {
		PriceDataItem item = getPriceDataItem(price, rounding);
		if (item == null) {
			return null;
		}

		// Markers stored on the item are combined with comparisons computed now against the high,
		// low, start and limit prices, and the working-order flags are recomputed from the
		// holders.
		PriceHolder pHolder = new PriceHolder(price,
				item.priceMovementIndicator, item.isBidPrice, item.isOfferPrice,
				item.isOverPrice, item.isUnderPrice,
				item.isReferencePrice, isHigh(price), isLow(price),
				item.lastVolume, isInsideMarket(price), isAboveLimit(price),
				isBelowLimit(price), item.isWorkingOrderPrice(), item.isWorkingBidPrice(), item.isWorkingOfferPrice());

		pHolder.setNariyukiMarket(item.isNariyukiMarket);

		return pHolder;
	}

	/**
	 * True when the price's offset from highPrice is positive; isLow is the same test against
	 * lowPrice with a negative offset.
	 */
	private boolean isHigh(Price p) {
		return p != null && highPrice != null && p.getPriceOffset(highPrice) > 0;
	}

	private boolean isLow(Price p) {
		return p != null && lowPrice != null && p.getPriceOffset(lowPrice) < 0;
	}
	
	/**
	 * Compares doubles against the start prices, not bidPrice and offerPrice. With a start bid of
	 * 100 and a start offer of 102 on a 1 tick, only 101 is inside, and a null start price means
	 * none. The price itself must not be null.
	 */
	private boolean isInsideMarket(Price price) {
		Price bid = getStartBidPrice();
		Price offer = getStartOfferPrice();
		if (bid != null && offer != null) {
			// Strictly between start bid and start offer (with a small tolerance),
			// so the start prices themselves are not shown as inside market.
			return price.getPrice() > bid.getPrice() + 1E-7 && price.getPrice() < offer.getPrice() - 1E-7; 
		}
		return false;
	}

	public boolean isOverPrice(Price price) {
		return isNariyukiMarket() && price != null && overPrice != null
				&& price.getPriceOffset(overPrice) == 0;
	}

	public boolean isUnderPrice(Price price) {
		return isNariyukiMarket() && price != null && underPrice != null
				&& price.getPriceOffset(underPrice) == 0;
	}
	
	/**
	 * Strict comparisons, so the limit price itself is neither above nor below.
	 */
	public boolean isAboveLimit(Price price) {
		return price != null && upperLimit != null
		&& price.getPrice()  - upperLimit.getPrice()  > 0.0;
	}
	
	public boolean isBelowLimit(Price price) {
		return price != null && lowerLimit != null
		&& price.getPrice()  - lowerLimit.getPrice()  < 0.0;
	}

	public OrderHandler getOrderHandler() {
		return orderHandler;
	}

	/**
	 * Logs the text and publishes it as the new value of NEW_MESSAGE for the views to show.
	 */
	public void reportError(String string) {
		logger.error(string);
		propertyChangeSupport.firePropertyChange(NEW_MESSAGE, null, string);
	}

	/**
	 * Keeps the last shortPriceOrders characters of the price string, so "12345" with a length of
	 * 3 gives "345". A length of 0 or less, or one reaching the full length, returns the whole
	 * string; null comes back without a tradable or a price.
	 */
	public String getShortOrderPrice(Price price) {
		String result = null;
		if (tradable != null && price != null) {
			result = price.getStringValue();
			int len = shortPriceOrders;
			if (len <= 0 || len >= result.length()) {
				return result;
			} else {
				return result.substring(result.length() - len, result.length());
			}
		}
		return result;
	}

	/**
	 * Bid lookups round down and offer lookups round up, as installOrderStateHolders does. A miss
	 * creates an empty item and returns its null holder.
	 */
	public OrderStateHolder getOrderStateHolder(Price price, boolean isBid) {
		RoundingPreferences rounding;
		if (tradable != null && orderHandler.getSelectedAccount() != null
				&& price != null) {
			rounding = RoundingPreferences.ROUND_UP;
			if (isBid) {
				rounding = RoundingPreferences.ROUND_DOWN;
			}
			PriceDataItem item = getPriceDataItem(price, rounding);
			return item.getOrderStateHolder(isBid);
		} else {
			return null;
		}
	}

	/**
	 * Price strings of stop-limit limit prices. markedStopLimitBid records the side of the last
	 * order added, and isLimitOfStopLimit answers false for the other side, so adding an order of
	 * the other side switches all stored prices to that side.
	 */
	private HashSet<String> limitOfStopLimitPrices = new HashSet<String>();
	private boolean markedStopLimitBid;
	
	boolean isLimitOfStopLimit(Price price, boolean bid) {
		if(bid != markedStopLimitBid) {
			return false;
		}
		return limitOfStopLimitPrices.contains(price.getStringValue());
	}

	/**
	 * Records the side and the limit price, and gives the limit price an empty holder where
	 * addEmptyOrderStateForPrice2 finds one is needed.
	 */
	public void addMarketStopLimit(Order stopLimitOrder, boolean bid) {
		markedStopLimitBid = bid;
		Price price2 = stopLimitOrder.getOrderInfo().getPrice2();
		addEmptyOrderStateForPrice2(stopLimitOrder);
		if(price2 != null) {
			limitOfStopLimitPrices.add(price2.getStringValue());
		}
	}

	/**
	 * Adds an empty holder at price2 only when the position has an entry whose price string equals
	 * the order's stop price and differs from price2. A buy-sell id of 0 fills the bid-side holder
	 * and 1 the offer side, and an existing holder is left alone.
	 */
	private void addEmptyOrderStateForPrice2(Order stopLimitOrder){
		Price price2 = stopLimitOrder.getOrderInfo().getPrice2(); 
		Price price = stopLimitOrder.getOrderInfo().getPrice();
		if (tradable == null || traderAccount == null || price2 == null) {
			return;
		}
		TraderPosition pos = tradable.getTraderPosition(traderAccount);
		if(pos == null) {
			return;
		}
		Iterator<OrderPositionEntry> iter = pos.getOrderPositionEntries();
		PriceDataItem bidOrderState = getPriceDataItem(price2,
				RoundingPreferences.ROUND_DOWN);
		PriceDataItem offerOrderState = getPriceDataItem(price2,
				RoundingPreferences.ROUND_UP);
		while (iter.hasNext()) {
			OrderPositionEntry entry = iter.next();
			String orderPositionEntryPrice = entry.getPrice().getStringValue();
			if (price.getStringValue().equals(orderPositionEntryPrice)
					&& !orderPositionEntryPrice
							.equals(price2.getStringValue())) {
				if (bidOrderState.bidOrderHolder == null
						&& 0 == stopLimitOrder.getBuySell()
								.getId()) {
					bidOrderState.updateEmptyOrderState(price2, true);
				}
				if (offerOrderState.offerOrderHolder == null
						&& 1 == stopLimitOrder.getBuySell()
								.getId()) {
					offerOrderState.updateEmptyOrderState(price2, false);
				}
			}
		}
	}

	/**
	 * Clears the stored limit prices and tells the views to repaint them.
	 */
	public void clearLimitsOfStopLimit() {
		limitOfStopLimitPrices.clear();
		propertyChangeSupport.firePropertyChange(LIMIT_ON_STOP_LIMIT_CHANGE, null, null);
	}

	public void scrollUp() {
		upperModel.scrollOrderStateUp();
		lowerModel.scrollOrderStateUp();
	}

	public void scrollDown() {
		upperModel.scrollOrderStateDown();
		lowerModel.scrollOrderStateDown();
	}

	/**
	 * The old value in the event is the negation of the new one, which is exact because the event
	 * fires only after a real change.
	 */
	public void setOrderPriceLockActive(boolean ordersLocked) {
		if (this.ordersLocked != ordersLocked) {
			this.ordersLocked = ordersLocked;
			propertyChangeSupport.firePropertyChange(ORDERPRICE_LOCK,
					!this.ordersLocked, this.ordersLocked);
		}
	}

	public boolean isOrderPriceLockActive() {
		return ordersLocked;
	}

	public boolean isBidOrderStateLocked() {
		return isBidOrdersLocked;
	}

	/**
	 * Ignored unless the order price lock is active or the value is unchanged; lockOfferOrderState
	 * follows the same rule.
	 */
	public void lockBidOrderState(boolean lock) {
		if (ordersLocked && lock != isBidOrdersLocked) {
			isBidOrdersLocked = lock;
			propertyChangeSupport.firePropertyChange(BID_ORDER_STATE_LOCK,
					!lock, lock);
		}
	}

	public void setLotsPriceLockActive(boolean lotsLocked) {
		if (this.lotsLocked != lotsLocked) {
			this.lotsLocked = lotsLocked;
			propertyChangeSupport.firePropertyChange(LOTSPRICE_LOCK,
					!this.lotsLocked, this.lotsLocked);
		}
	}

	public boolean isLotsPriceLockActive() {
		return lotsLocked;
	}

	public boolean isOfferOrderStateLocked() {
		return isOfferOrdersLocked;
	}

	public RflrProtectionAttributes getProtectionAttributes() {
		return protectionAttributes;
	}

	public void setProtectionAttributes(
			RflrProtectionAttributes protectionAttributes) {
		this.protectionAttributes = protectionAttributes;
	}

	public void lockOfferOrderState(boolean lock) {
		if (ordersLocked && lock != isOfferOrdersLocked) {
			isOfferOrdersLocked = lock;
			propertyChangeSupport.firePropertyChange(OFFER_ORDER_STATE_LOCK,
					!lock, lock);
		}
	}

	/**
	 * Amends every order in the holder to the new price; an OrderException is reported through
	 * reportError rather than thrown.
	 */
	public void amendPrice(OrderStateHolder orderStateHolder, Price price, Component comp) {
		try {
			if (orderStateHolder != null && price != null) {
				OrderAmendment amendment = new OrderAmendment(price);
				orderHandler.amendOrders(orderStateHolder.getOrders(), amendment, comp);
			}
		} catch (OrderException ex) {
			reportError(ex.getLocalizedMessage());
		}
	}

	/**
	 * Re-files order holders on the current items without clearing the cache first.
	 */
	public void positionChanged(TraderPositionEvent evt) {
		installOrderStateHolders();
	}

	/**
	 * FIFO_AMEND selects lifoAmendOrders, and any other method, SPLIT_AMEND included, splits the
	 * volume across the orders.
	 */
	public void amendVolume(int volume, List<Order> orders, Component comp) {
		try {
			if (tool.getVolumeAmendMethod() == RflrTool.SPLIT_AMEND) {
				orderHandler.splitAmendOrders(orders, volume, comp);
			} else if (tool.getVolumeAmendMethod() == RflrTool.FIFO_AMEND) {
				orderHandler.lifoAmendOrders(orders, volume, comp);
			} else {
				orderHandler.splitAmendOrders(orders, volume, comp);
			}
		} catch (OrderException e) {
			reportError(e.getLocalizedMessage());
		}
	}

	//********************************************************
	//*
	//*   In side market view handling
	//*
	//********************************************************
	
	/**
	 * Get the InsideMarketStyle for this reflector.
	 * 
	 * @return the inside market style
	 */
	public InsideMarketStyle getInsideMarketStyle() {
		return insideMarketStyle;
	}

	/**
	 * @param style
	 *            the new inside market style
	 */
	public void setInsideMarketStyle(InsideMarketStyle style) {
		if (insideMarketStyle != style) {
			InsideMarketStyle oldStyle = insideMarketStyle;
			insideMarketStyle = style;
			insideMarketStyleAction.adjust();

			getPropertyChangeSupport().firePropertyChange("insidemarketstyle",
					oldStyle, style);
		}
	}

	public BasicAction getInsideMarketStyleAction() {
		if (insideMarketStyleAction == null) {
			insideMarketStyleAction = new InsideMarketStyleAction();
		}

		return insideMarketStyleAction;
	}

	/**
	 * Toggles between IN_POPUPS and IN_SIDE_PANEL, leaving any other style as it is, and shows the
	 * tick icon while the side panel is active.
	 */
	@SuppressWarnings("serial")
	private class InsideMarketStyleAction extends BasicAction {
		InsideMarketStyleAction() {
			putValue(Action.NAME, bundle.getString("InsideMarketStyleAction"));
			adjust();
		}

		public void adjust() {
			if (insideMarketStyle == InsideMarketStyle.IN_SIDE_PANEL) {
				putValue(Action.SMALL_ICON, SELECTED_ICON);
			} else {
				putValue(Action.SMALL_ICON, NOT_SELECTED_ICON);
			}
		}

		public void actionPerformed(ActionEvent e) {
			if (insideMarketStyle == InsideMarketStyle.IN_POPUPS) {
				setInsideMarketStyle(InsideMarketStyle.IN_SIDE_PANEL);
			} else if (insideMarketStyle == InsideMarketStyle.IN_SIDE_PANEL) {
				setInsideMarketStyle(InsideMarketStyle.IN_POPUPS);
			}
		}
	}
}
