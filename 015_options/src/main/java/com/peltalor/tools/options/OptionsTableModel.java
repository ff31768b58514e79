/*
 * Supplies the cells of a Swing table of option strikes, where each row is an Option whose call
 * side fills the columns left of the strike column and whose put side, reached through the
 * option's partner, fills the columns to its right. The rows are a window of list-model indices
 * kept by the inner DisplayRange: it picks a strike nearest a reference price, taken from the
 * delivery month's future or the options' underlying, and then adds a number of indices below and
 * above it. updateDisplayRange swaps the old window for the new one, and runs after list
 * additions, add and remove requests, a purged option and restored preferences. A bus listener
 * drops the shared underlying and delivery month references when either is published under
 * ExpiryDelegate. Each row listener also registers the partner option, so the row is tied to both
 * sides.
 */
package com.peltalor.tools.options;

import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Option;
import com.peltalor.api.Price;
import com.peltalor.api.RFQ;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderPosition;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.tools.options.tradeinitiators.OptionsTradeInitiators;
import com.peltalor.util.interconnect.Bus;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;

import org.apache.log4j.Logger;

/**
 * Implements the TableModel for a OptionsTable.
 * 
 */
public class OptionsTableModel extends AbstractTradableTableModel {
	private static final Logger logger = Logger.getLogger(OptionsTableModel.class);
	/**
	 * Kept in a field so that the same instance added to the bus in the constructor can be removed
	 * in dispose.
	 */
	private final ExpiryDelegateListener	listener = new ExpiryDelegateListener();
	private OrderHandler orderHandler;

	/**
	 * Column indices must match the positions in COLUMN_INFOS. Call columns are 0–16 and 18–24,
	 * STRIKE_PRICE is 17, and put columns are 25–48.
	 */
	public static final int CALL_BID_VOLUME = 0;
	public static final int CALL_BID_PRICE = 1;
	public static final int CALL_OFFER_PRICE = 2;
	public static final int CALL_OFFER_VOLUME = 3;
	public static final int CALL_INDICATIVE_BID_PRICE = 4;
	public static final int CALL_INDICATIVE_BID_SIZE= 5;
	public static final int CALL_INDICATIVE_OFFER_PRICE = 6;
	public static final int CALL_INDICATIVE_OFFER_SIZE = 7; 
	public static final int CALL_LAST_PRICE = 8;
	public static final int CALL_LAST_SIZE = 9;
	public static final int CALL_TOTAL_SIZE = 10;
	public static final int CALL_HIGH_PRICE = 11;
	public static final int CALL_LOW_PRICE = 12;
	public static final int CALL_OPEN = 13;
	public static final int CALL_SETTLEMENT_PRICE = 14;
	public static final int CALL_YDSP = 15;
	public static final int CALL_NET_POSITION = 16;
	public static final int STRIKE_PRICE = 17;
	public static final int CALL_RFQI_BID_VOLUME = 18;
	public static final int CALL_RFQI_OFFER_VOLUME = 19;
	public static final int CALL_RFQI_2_SIDES_VOLUME = 20;
	public static final int CALL_RFQT_BID_VOLUME = 21;
	public static final int CALL_RFQT_OFFER_VOLUME = 22;
	public static final int CALL_RFQT_2_SIDES_VOLUME = 23;
	public static final int CALL_RFQT_CROSS_VOLUME = 24; 
	public static final int PUT_BID_VOLUME = 25;
	public static final int PUT_BID_PRICE = 26;
	public static final int PUT_OFFER_PRICE = 27;
	public static final int PUT_OFFER_VOLUME = 28;
	public static final int PUT_INDICATIVE_BID_PRICE = 29;
	public static final int PUT_INDICATIVE_BID_SIZE = 30;
	public static final int PUT_INDICATIVE_OFFER_PRICE = 31;
	public static final int PUT_INDICATIVE_OFFER_SIZE = 32;
	public static final int PUT_LAST_PRICE = 33;
	public static final int PUT_LAST_SIZE = 34;
	public static final int PUT_TOTAL_SIZE = 35;
	public static final int PUT_HIGH_PRICE = 36;
	public static final int PUT_LOW_PRICE = 37;
	public static final int PUT_OPEN = 38;
	public static final int PUT_SETTLEMENT_PRICE = 39;
	public static final int PUT_YDSP = 40;
	public static final int PUT_NET_POSITION = 41;
	public static final int PUT_RFQI_BID_VOLUME = 42;
	public static final int PUT_RFQI_OFFER_VOLUME = 43;
	public static final int PUT_RFQI_2_SIDES_VOLUME = 44;
	public static final int PUT_RFQT_BID_VOLUME = 45;
	public static final int PUT_RFQT_OFFER_VOLUME = 46;
	public static final int PUT_RFQT_2_SIDES_VOLUME = 47;
	public static final int PUT_RFQT_CROSS_VOLUME = 48; 
	
	/**
	 * Positions in the three-element array built by DisplayRange: the lowest list index shown, the
	 * chosen strike's index and the highest list index shown, all inclusive.
	 */
	public static final int LOW_RANGE_INDEX = 0;
	public static final int STRIKE_INDEX = 1;
	public static final int HIGH_RANGE_INDEX = 2;
		
	
	/**
	 * Array order is column index order. Only the four call and four put bid and offer columns
	 * carry a left-click trade initiator, which getLeftClickTradeInitiator reads back.
	 */
	public static final ColumnInfo COLUMN_INFOS[] =
			{ new ColumnInfo("CallBidVolume", Price.class, 
					 OptionsTradeInitiators.CLICK_ON_CALL_BID_VOLUME_INITIATOR, null),
				new ColumnInfo("CallBidPrice", Price.class, 
						OptionsTradeInitiators.CLICK_ON_CALL_BID_PRICE_INITIATOR, null),
			  new ColumnInfo("CallOfferPrice", Price.class, 
					OptionsTradeInitiators.CLICK_ON_CALL_OFFER_PRICE_INITIATOR, null),
			  new ColumnInfo("CallOfferVolume", Price.class, 
					OptionsTradeInitiators.CLICK_ON_CALL_OFFER_VOLUME_INITIATOR, null),
			  new ColumnInfo("CallIndicativeBidPrice", Price.class, null, null),
			  new ColumnInfo("CallIndicativeBidSize", Price.class, null, null),
			  new ColumnInfo("CallIndicativeOfferPrice", Price.class, null, null),
			  new ColumnInfo("CallIndicativeOfferSize", Price.class, null, null),
			  new ColumnInfo("CallLastPrice", Price.class, null, null),
			  new ColumnInfo("CallLastSize", Price.class, null, null),
			  new ColumnInfo("CallTotalSize", Price.class, null, null),
			  new ColumnInfo("CallHighPrice", Price.class, null, null),
			  new ColumnInfo("CallLowPrice", Price.class, null, null),
			  new ColumnInfo("CallOpen", Price.class, null, null),
			  new ColumnInfo("CallSettlementPrice", Price.class, null, null),
			  new ColumnInfo("CallYDSP", Price.class, null, null),
			  new ColumnInfo("CallNetPosition", Price.class,  null, null),
			  new ColumnInfo("StrikePrice", Price.class, null, null),
			  new ColumnInfo("CallRFQIBidVolume", Integer.class, null, null),
			  new ColumnInfo("CallRFQIOfferVolume", Integer.class, null, null),
			  new ColumnInfo("CallRFQI2SidesVolume", Integer.class, null, null),
			  new ColumnInfo("CallRFQTBidVolume", Integer.class, null, null),
			  new ColumnInfo("CallRFQTOfferVolume", Integer.class, null, null),
			  new ColumnInfo("CallRFQT2SidesVolume", Integer.class, null, null),
			  new ColumnInfo("CallRFQTCrossVolume", Integer.class, null, null),
			  new ColumnInfo("PutBidVolume", Price.class, 
						OptionsTradeInitiators.CLICK_ON_PUT_BID_VOLUME_INITIATOR, null),
			  new ColumnInfo("PutBidPrice", Price.class, 
						OptionsTradeInitiators.CLICK_ON_PUT_BID_PRICE_INITIATOR, null),
			  new ColumnInfo("PutOfferPrice", Price.class, 
						OptionsTradeInitiators.CLICK_ON_PUT_OFFER_PRICE_INITIATOR, null),
			  new ColumnInfo("PutOfferVolume", Price.class, 
						OptionsTradeInitiators.CLICK_ON_PUT_OFFER_VOLUME_INITIATOR, null),
			  new ColumnInfo("PutIndicativeBidPrice", Price.class, null, null),
			  new ColumnInfo("PutIndicativeBidSize", Price.class, null, null),
			  new ColumnInfo("PutIndicativeOfferPrice", Price.class, null, null),
			  new ColumnInfo("PutIndicativeOfferSize", Price.class, null, null),
			  new ColumnInfo("PutLastPrice", Price.class, null, null),
			  new ColumnInfo("PutLastSize", Price.class, null, null),
			  new ColumnInfo("PutTotalSize", Price.class, null, null),
			  new ColumnInfo("PutHighPrice", Price.class, null, null),
			  new ColumnInfo("PutLowPrice", Price.class, null, null),
			  new ColumnInfo("PutOpen", Price.class, null, null),
			  new ColumnInfo("PutSettlementPrice", Price.class, null, null),
			  new ColumnInfo("PutYDSP", Price.class,  null, null),
			  new ColumnInfo("PutNetPosition", Price.class,  null, null),
			  new ColumnInfo("PutRFQIBidVolume", Integer.class, null, null),
			  new ColumnInfo("PutRFQIOfferVolume", Integer.class, null, null),
			  new ColumnInfo("PutRFQI2SidesVolume", Integer.class, null, null),
			  new ColumnInfo("PutRFQTBidVolume", Integer.class, null, null),
			  new ColumnInfo("PutRFQTOfferVolume", Integer.class, null, null),
			  new ColumnInfo("PutRFQT2SidesVolume", Integer.class, null, null),
			  new ColumnInfo("PutRFQTCrossVolume", Integer.class, null, null)
			  
			};
		
	private DisplayRange displayRange = null;
	private DeliveryMonth deliveryMonth;
	/**
	 * Consulted by getATMIndex only when there is no delivery month future, and cleared by
	 * ExpiryDelegateListener.
	 */
	private Tradable underlying;
	/**
	 * Preferences key for the row count written by saveState and compared in loadState.
	 */
	private static final String STRIKES_VISIBLE = "strikes_visible";
	
	/**
	 * Passes no delivery month and zero strikes on either side, so the initial window is just the
	 * middle list index.
	 */
	public OptionsTableModel(ListModel listModel) {
		this(listModel, null, 0, 0, new DefaultOrderHandler());
	}
	
	/**
	 * super must set up the list model before DisplayRange is built, because DisplayRange's
	 * constructor already calls getListModel() to compute a first window.
	 */
	public OptionsTableModel(ListModel listModel, DeliveryMonth deliveryMonth, 
			int numLower, int numHigher, OrderHandler orderHandler) {
		super(listModel, COLUMN_INFOS, false);
		displayRange = new DisplayRange(numLower, numHigher);
		this.deliveryMonth = deliveryMonth;
		this.orderHandler = orderHandler;
		// Needs displayRange to be assigned already, because it computes the initial window from
		// it.
		loadOptionsFromSource(deliveryMonth);
		
		// Subscribes to expiry notices, and dispose removes the same listener instance.
		Bus.getTypedAccessor().addListener(ExpiryDelegate.class, listener);		
	}
	
	public void setUnderlying(Tradable t) {
		underlying = t;
	}
	
	/**
	 * Adds a table row entry to the model.
	 */
	protected void tableRowEntryAdded(TableRowEntry tre) {
		// Registers a row listener that also follows the partner option, stores it in
		// tableRowListeners under the entry, and subscribes this model to the option's
		// ExpiryStatus changes, which propertyChange handles.
		TableRowListener t = new OptionTableRowListener(tre);
		tableRowListeners.put(tre, t);
		((Option)tre.getObject()).addPropertyChangeListener("ExpiryStatus", this);
	}
	
	/**
	 * Removes a table row entry from the model.
	 */
	protected void tableRowEntryRemoved(TableRowEntry tre) {
		// Base cleanup runs first, and then the ExpiryStatus subscription made in
		// tableRowEntryAdded is dropped.
		super.tableRowEntryRemoved(tre);
		((Option)tre.getObject()).removePropertyChangeListener("ExpiryStatus", this);
	}
	
	/**
	 * Listen to option ExpiryStatus attribute.
	 */
	public void propertyChange(PropertyChangeEvent evt) {		
		// When any shown option reaches PURGED, removeAll zeroes both side counts and sets
		// allRemoved. The following updateDisplayRange then removes the current rows (if the
		// recomputed window differs) and adds none, and the order handler's selection is cleared.
		super.propertyChange(evt);
		if(evt.getPropertyName().equals("ExpiryStatus") && evt.getSource() instanceof Option) {
			Option option = (Option)evt.getSource();
			if(option.getExpiryStatus() == ExpiryStatus.PURGED){
				displayRange.removeAll();
				updateDisplayRange(displayRange.getLastTradedPrice());
				if (orderHandler != null) {
					orderHandler.setSelectedTradable(null);
				}
			}
		}
	}
	
	/**
	 * @return -1 if the ATM contract wasn't found, or the row index of the table model
	 */
	public int getATMIndex() {
		Tradable t = null;
		// Picks the reference tradable: the delivery month's future when there is one, otherwise
		// the tradable given to setUnderlying.
		if (deliveryMonth != null && deliveryMonth.getFuture() != null) {
			t = deliveryMonth.getFuture();
		} else {
			t = underlying;
		}
		if(t == null) {
			return -1;
		}
		// Without a price in slot 5 of the reference, no row can be chosen.
		Price lastTradePrice = t.getPrice(5);
		double previousOptionPrice = -1;
		if (lastTradePrice == null ) {
			return -1;
		}
		// Rows are scanned in order until the first strike above the price, and the method returns
		// that row or the previous one, whichever strike is nearer; a tie keeps the later row.
		// Example: price 102 with strikes 100 and 105 gives |102-105| = 3 against |100-102| = 2,
		// so the 100 row is returned. If no strike is above the price, the result is -1.
		for (int i = 0 ; i < getRowCount(); i++) {
			Option option = (Option)getTradable(i);
			if(lastTradePrice.getPrice() < option.getStrike()) {
				if(previousOptionPrice != -1) {
					double dist = lastTradePrice.getPrice() - option.getStrike();
					double distPrev = previousOptionPrice - lastTradePrice.getPrice();
					if(Math.abs(dist) > Math.abs(distPrev)){
						return i - 1;
					}
				} 
				return i;
			} 
			previousOptionPrice = option.getStrike();
		}
		return -1;
	}
	
	/**
	 * Maps a cell to the tradable it concerns: the row's option for call columns, the option's
	 * underlying for the strike column and the option's partner for every put column.
	 */
	public Tradable getTradable(int row, int column) {
		Tradable tr = getTradable(row);
		if (tr != null && tr instanceof Option) {
			try {
				switch (column) {
					case STRIKE_PRICE :
							tr = ((Option) tr).getUnderlying();
							break;
					case PUT_BID_VOLUME :
					case PUT_BID_PRICE :
					case PUT_OFFER_PRICE :
					case PUT_OFFER_VOLUME :
					case PUT_INDICATIVE_BID_PRICE :
					case PUT_INDICATIVE_BID_SIZE : 
					case PUT_INDICATIVE_OFFER_PRICE :
					case PUT_INDICATIVE_OFFER_SIZE : 
					case PUT_LAST_PRICE :
					case PUT_LAST_SIZE :
					case PUT_TOTAL_SIZE :
					case PUT_HIGH_PRICE :
					case PUT_LOW_PRICE :
					case PUT_OPEN :
					case PUT_SETTLEMENT_PRICE:
					case PUT_YDSP :
					case PUT_NET_POSITION :
					case PUT_RFQI_BID_VOLUME :
					case PUT_RFQI_OFFER_VOLUME :
					case PUT_RFQI_2_SIDES_VOLUME :
					case PUT_RFQT_BID_VOLUME : 
					case PUT_RFQT_OFFER_VOLUME :
					case PUT_RFQT_2_SIDES_VOLUME :
					case PUT_RFQT_CROSS_VOLUME :
						tr = ((Option) tr).getPartner();
						break;
					default :
						break;
				}
			} catch(IOException ioe) {
				logger.error("Failed to retrieve partner option for " + tr.getFullDisplayName());
				tr = null;
			}
		}
		return tr;
	}
	
	/**
	 * @return Object at specified row and column index. Null if there is
	 * no option in the row. If the column isn't specified by the COLUMN_INFOS,
	 * a null is returned.
	 */
	public Object getValueAt(int row, int column) {
		// The cast expects every list element to be an Option.
		Option option = (Option)getTradable(row);

		if (option == null)
			return null;
		
		// Every branch runs inside this try. An IOException is logged, and a NullPointerException
		// is swallowed, for example from a missing put side or a null orderHandler; both cases end
		// in the null at the bottom.
		try {
			switch(column) {
				// The volume and price columns of one side share a single price-slot lookup, so
				// both cells get the same Price. Each lookup also passes
				// orderHandler.getImpliedPrices().
				case CALL_BID_VOLUME :
				case CALL_BID_PRICE:
					return option.getCallOption().getPrice(0, orderHandler.getImpliedPrices());
				case CALL_OFFER_PRICE:
				case CALL_OFFER_VOLUME:
					return option.getCallOption().getPrice(1, orderHandler.getImpliedPrices());
				// The price and size columns of the indicative quote read the same slot, 78 for
				// bid and 79 for offer, and so get the same Price.
				case CALL_INDICATIVE_BID_PRICE:
					return option.getCallOption().getPrice(78, orderHandler.getImpliedPrices());
				case CALL_INDICATIVE_BID_SIZE:
					return option.getCallOption().getPrice(78, orderHandler.getImpliedPrices());
				case CALL_INDICATIVE_OFFER_PRICE:
					return option.getCallOption().getPrice(79, orderHandler.getImpliedPrices());
				case CALL_INDICATIVE_OFFER_SIZE:
					return option.getCallOption().getPrice(79, orderHandler.getImpliedPrices());
				case CALL_LAST_PRICE:
				case CALL_LAST_SIZE:
					return option.getCallOption().getPrice(5, orderHandler.getImpliedPrices());
				case CALL_TOTAL_SIZE:
					return option.getCallOption().getPrice(25, orderHandler.getImpliedPrices());
				case CALL_HIGH_PRICE:
					return option.getCallOption().getPrice(26, orderHandler.getImpliedPrices());
				case CALL_LOW_PRICE:
					return option.getCallOption().getPrice(27, orderHandler.getImpliedPrices());
				case CALL_OPEN:
					return option.getCallOption().getPrice(28, orderHandler.getImpliedPrices());
				case CALL_SETTLEMENT_PRICE:
					return option.getCallOption().getPrice(29, orderHandler.getImpliedPrices());
				case CALL_YDSP:
					return option.getCallOption().getPrice(77, orderHandler.getImpliedPrices());
				case CALL_NET_POSITION:
					// Net position is bought lots minus sold lots for the order handler's selected
					// account, with a leading plus only when positive. For example, 5 bought and 2
					// sold gives "+3", 2 bought and 5 sold gives "-3", and equal counts give "0".
					TraderPosition callTraderPosition = 
						option.getCallOption().getTraderPosition(orderHandler.getSelectedAccount());
					if (callTraderPosition == null) {
						return null;
					}
					int callFills = callTraderPosition.getBoughtLots() - callTraderPosition.getSoldLots();
					if (callFills > 0) {
						return "+" + callFills;
					} else {
						return Integer.toString(callFills);
					}
				case STRIKE_PRICE:
					return option.getDecimalStrikePrice();
				case CALL_RFQI_BID_VOLUME :
					// The last RFQ volume is looked up by type and side. Zero becomes null so the
					// cell shows blank instead of 0, and other values are boxed to Integer,
					// matching the column's Integer.class.
					int value = option.getCallOption().getLastRFQVolume(RFQ.Type.INDICATIVE, RFQ.Side.BID);
					return value == 0 ? null : value;
				case CALL_RFQI_OFFER_VOLUME :
					value = option.getCallOption().getLastRFQVolume(RFQ.Type.INDICATIVE, RFQ.Side.OFFER);
					return value == 0 ? null : value;
				case CALL_RFQI_2_SIDES_VOLUME :
					value = option.getCallOption().getLastRFQVolume(RFQ.Type.INDICATIVE, RFQ.Side.TWOSIDED);
					return value == 0 ? null : value;
				case CALL_RFQT_BID_VOLUME : 
					value = option.getCallOption().getLastRFQVolume(RFQ.Type.TRADABLE, RFQ.Side.BID);
					return value == 0 ? null : value;
				case CALL_RFQT_OFFER_VOLUME :
					value = option.getCallOption().getLastRFQVolume(RFQ.Type.TRADABLE, RFQ.Side.OFFER);
					return value == 0 ? null : value;
				case CALL_RFQT_2_SIDES_VOLUME :
					value = option.getCallOption().getLastRFQVolume(RFQ.Type.TRADABLE, RFQ.Side.TWOSIDED);
					return value == 0 ? null : value;
				case CALL_RFQT_CROSS_VOLUME :
					value = option.getCallOption().getLastRFQVolume(RFQ.Type.TRADABLE, RFQ.Side.CROSS);
					return value == 0 ? null : value;
				case PUT_BID_VOLUME :
				case PUT_BID_PRICE :
					// Put bid and offer cells check for a missing put side explicitly. The other
					// put columns reach the same null result through the NullPointerException
					// catch.
					if(option.getPutOption() == null) {
						return null;
					}
					return option.getPutOption().getPrice(0, orderHandler.getImpliedPrices());
				case PUT_OFFER_PRICE:
				case PUT_OFFER_VOLUME:
					if(option.getPutOption() == null) {
						return null;
					}
					return option.getPutOption().getPrice(1, orderHandler.getImpliedPrices());
				case PUT_INDICATIVE_BID_PRICE:
					return option.getPutOption().getPrice(78, orderHandler.getImpliedPrices());
				case PUT_INDICATIVE_BID_SIZE:
					return option.getPutOption().getPrice(78, orderHandler.getImpliedPrices());
				case PUT_INDICATIVE_OFFER_PRICE:
					return option.getPutOption().getPrice(79, orderHandler.getImpliedPrices());
				case PUT_INDICATIVE_OFFER_SIZE:
					return option.getPutOption().getPrice(79, orderHandler.getImpliedPrices());
				case PUT_LAST_PRICE:
				case PUT_LAST_SIZE:
					return option.getPutOption().getPrice(5, orderHandler.getImpliedPrices());
				case PUT_TOTAL_SIZE:
					return option.getPutOption().getPrice(25, orderHandler.getImpliedPrices());
				case PUT_HIGH_PRICE:
					return option.getPutOption().getPrice(26, orderHandler.getImpliedPrices());
				case PUT_LOW_PRICE:
					return option.getPutOption().getPrice(27, orderHandler.getImpliedPrices());
				case PUT_OPEN:
					return option.getPutOption().getPrice(28, orderHandler.getImpliedPrices());
				case PUT_SETTLEMENT_PRICE:
					return option.getPutOption().getPrice(29, orderHandler.getImpliedPrices());
				case PUT_YDSP:
					return option.getPutOption().getPrice(77, orderHandler.getImpliedPrices());
				case PUT_NET_POSITION:
					TraderPosition putTraderPosition = 
						option.getPutOption().getTraderPosition(orderHandler.getSelectedAccount());
					if (putTraderPosition == null) {
						return null;
					}
					int putFills = putTraderPosition.getBoughtLots() - putTraderPosition.getSoldLots();
					if (putFills > 0) {
						return "+" + putFills;
					} else {
						return Integer.toString(putFills);
					}
				case PUT_RFQI_BID_VOLUME :
					// Same zero-to-null rule as the call RFQ columns, applied to the put side.
					int lastRFQ = option.getPutOption().getLastRFQVolume(RFQ.Type.INDICATIVE, RFQ.Side.BID);
					return lastRFQ == 0 ? null : lastRFQ;
				case PUT_RFQI_OFFER_VOLUME :
					lastRFQ = option.getPutOption().getLastRFQVolume(RFQ.Type.INDICATIVE, RFQ.Side.OFFER);
					return lastRFQ == 0 ? null : lastRFQ;
				case PUT_RFQI_2_SIDES_VOLUME :
					lastRFQ = option.getPutOption().getLastRFQVolume(RFQ.Type.INDICATIVE, RFQ.Side.TWOSIDED);
					return lastRFQ == 0 ? null : lastRFQ;
				case PUT_RFQT_BID_VOLUME : 
					lastRFQ = option.getPutOption().getLastRFQVolume(RFQ.Type.TRADABLE, RFQ.Side.BID);
					return lastRFQ == 0 ? null : lastRFQ;
				case PUT_RFQT_OFFER_VOLUME :
					lastRFQ = option.getPutOption().getLastRFQVolume(RFQ.Type.TRADABLE, RFQ.Side.OFFER);
					return lastRFQ == 0 ? null : lastRFQ;
				case PUT_RFQT_2_SIDES_VOLUME :
					lastRFQ = option.getPutOption().getLastRFQVolume(RFQ.Type.TRADABLE, RFQ.Side.TWOSIDED);
					return lastRFQ == 0 ? null : lastRFQ;
				case PUT_RFQT_CROSS_VOLUME :
					lastRFQ = option.getPutOption().getLastRFQVolume(RFQ.Type.TRADABLE, RFQ.Side.CROSS);
					return  lastRFQ == 0 ? null : lastRFQ;
				default :
					break;
			}
		} catch(IOException ioe) {
			logger.error("Failed to retrieve partner option for " + option.getFullDisplayName());
		} catch (NullPointerException e){
			// value unavailable; the cell is shown empty
		}
		return null;
	}

	/**
	 * Does nothing here; the first rows come from loadOptionsFromSource in the constructor.
	 */
	protected void loadFromSource() {}
		
	/**
	 * Adds nothing when the list is empty. Otherwise it centres on the strike nearest the
	 * reference tradable's slot-5 price and falls back to slot 28; with no price at all it centres
	 * on the middle index. Each index in the inclusive span is added, and one insert event covers
	 * the whole span.
	 */
	protected void loadOptionsFromSource(DeliveryMonth deliveryMonth) {
		if (getListModel().getSize() <= 0) {
			return;
		}
		Tradable tr = getUnderlyingFromDeliveryMonth(deliveryMonth);
		Price price = null;
	    if(tr != null) {
	    	price = tr.getPrice(5);
	    }
		// If no price exists, then take
		// the opening price
		if (tr != null && price == null) {
			price = tr.getPrice(28);
		}

		// The result is empty only when the list model has no elements.
		int[] range = displayRange.getDisplayRange(price);
		if (range.length == 0)
			return;
		
		for (int i = range[LOW_RANGE_INDEX]; i <= range[HIGH_RANGE_INDEX]; i++) {			
			addEntry(i, true, false);
			if (logger.isDebugEnabled()) {
				logger.debug("Added list index to model: " + i);
			}
		}
		fireTableRowsInserted(range[LOW_RANGE_INDEX], range[HIGH_RANGE_INDEX]);
	}
	
	/**
	 * Prefers the month's future and otherwise takes the underlying of the month's first option.
	 * Any exception during that lookup is printed, and the method returns null.
	 */
	private Tradable getUnderlyingFromDeliveryMonth(DeliveryMonth dm) {
		if (dm == null) {
			return null;
		}
		if (dm.getFuture() != null) {
			return dm.getFuture();
		}
		ListModel options = dm.getOptions();
		if (options.getSize() > 0) {
			try {
				Option o = (Option) options
						.getElementAt(0);
				return o != null ? o.getUnderlying() : null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/** Recomputes the displayed range once new options have been added */
	public void intervalAdded(ListDataEvent evt) {
		// New list elements change what the window should cover, so it is recomputed later on the
		// Swing event thread, after the base class has handled the insert.
		super.intervalAdded(evt);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// With a null price, the window recentres on count / 2 with the current side
				// counts; for example, 11 options with 2 on each side gives rows 3..7. It also
				// clears the stored price that later add and remove calls reuse.
				updateDisplayRange(null);
			}
		});		
	}
	
	public void updateDisplayRange(Price lastTradedPrice) {
		// Read before getDisplayRange, which replaces the stored array with a new one, so range
		// still holds the previous window. Two empty arrays count as equal, so nothing changes
		// when both windows are empty.
		int[] range = displayRange.getDisplayedRange();
		int[] newRange = displayRange.getDisplayRange(lastTradedPrice);

		if (Arrays.equals(range, newRange)) {
			return;
		}		
		if (range.length > 0) {
			// Old indices are removed from highest to lowest, and one delete event then covers the
			// old span.
			for(int index = range[HIGH_RANGE_INDEX]; index >= range[LOW_RANGE_INDEX]; index--) {
				removeEntry(index, false);
			}
			fireTableRowsDeleted(range[LOW_RANGE_INDEX], range[HIGH_RANGE_INDEX]);
		} else {
			// no range displayed: clear every entry
			for(int i = getListModel().getSize() -1; i >= 0; i--){
				removeEntry(i, false);
			}
			// Rows still in the table are then removed through their list indices, starting from
			// the last row.
			for(int rowCount = getRowCount() - 1; rowCount >= 0; rowCount--){
				removeEntry(getListIndex(rowCount), true);
			}
		}
		// Rows are added only for a non-empty window that has not been blocked by removeAll.
		// Nothing in this class sets allRemoved back to false.
		if (newRange.length != 0 && !displayRange.isAllRemoved()) {
			if (logger.isDebugEnabled()) {
				logger.debug("New range, low: " +
						newRange[OptionsTableModel.LOW_RANGE_INDEX] +
						", strike: " + 
						newRange[OptionsTableModel.STRIKE_INDEX]  + 
						", high: " +
						newRange[OptionsTableModel.HIGH_RANGE_INDEX]);
			}
			for(int i = newRange[OptionsTableModel.LOW_RANGE_INDEX]; 
			i <= newRange[OptionsTableModel.HIGH_RANGE_INDEX]; i++) {
				addEntry(i, false, false);
			}
			fireTableRowsInserted(newRange[OptionsTableModel.LOW_RANGE_INDEX], newRange[OptionsTableModel.HIGH_RANGE_INDEX]);
		}
	}
	
	/**
	 * Add a row to the table and the model
	 * @param action
	 * @return true if the displayed range was extended
	 */
	public boolean addViewEntry(String action) {
		// Only "ADD_LOW" and "ADD_HIGH" change a side count, but any other action still recomputes
		// the window. The result is false when no window exists or after removeAll, and a null
		// action throws NullPointerException.
		boolean retVal = false;
		if (action.equals("ADD_LOW")) {
			retVal = displayRange.addLowEntry();
		} else if (action.equals("ADD_HIGH")) {
			retVal = displayRange.addHighEntry();
		}	
		// Reuses the price from the last recomputation, so the window keeps the same centring rule
		// while it widens.
		updateDisplayRange(displayRange.getLastTradedPrice());
		return retVal;
	}
	
	/**
	 * Both sides are attempted before their results are combined, and the window is recomputed
	 * once; the result is true only if both counts grew.
	 */
	public boolean addBothSides() {
		boolean retVal1 = displayRange.addLowEntry();
		boolean retVal2 = displayRange.addHighEntry();
		updateDisplayRange(displayRange.getLastTradedPrice());
		return retVal2 && retVal1;
	}
	
	
	/**
	 * Remove a row from the table and the model
	 * @param action
	 * @return true if entries remain on that side of the strike, otherwise false
	 */
	public boolean removeViewEntry(String action) {
		// A side count never drops below zero. For example, with 1 entry below the strike,
		// "REMOVE_LOW" leaves 0 and returns false; with 0 below, it stays 0 and also returns
		// false.
		boolean retVal = false;
		if (action.equals("REMOVE_LOW")) {
			retVal = displayRange.removeLowEntry();
		} else if (action.equals("REMOVE_HIGH")) {
			retVal = displayRange.removeHighEntry();			
		}
		updateDisplayRange(displayRange.getLastTradedPrice());
		return retVal;
	}
	
	/**
	 * Narrows both sides before a single recomputation; the result is true only if entries remain
	 * on both sides.
	 */
	public boolean removeBothSides() {
		boolean retVal1 = displayRange.removeLowEntry();
		boolean retVal2 = displayRange.removeHighEntry();
		updateDisplayRange(displayRange.getLastTradedPrice());
		return retVal2 && retVal1;
	}
	
	public void dispose(){
		if (logger.isDebugEnabled()) {
			logger.debug("Disposing OptionsTableModel");
		}
		// The bus listener is removed before base disposal.
		Bus.getTypedAccessor().removeListener(listener);
		super.dispose();
	}

	public boolean isCellVisible(int rowIndex, int columnIndex) {
		// Every cell reports itself visible.
		return true;
	}
	 
	public void saveState(Preferences node) throws BackingStoreException {
		super.saveState(node);
		// Stores the current row count after the base state, for loadState to compare against.
		node.putInt(STRIKES_VISIBLE, getRowCount());
		
	}

	public void loadState(Preferences node) throws BackingStoreException {
		super.loadState(node);
		// A missing key gives 4 strikes.
		int numberOfStrikes = node.getInt(STRIKES_VISIBLE, 4);
		if (numberOfStrikes == getRowCount()) {
			return;
		}
		if (numberOfStrikes < getRowCount()) {
			// The difference is halved because each step removes one entry on each side. For
			// example, 9 shown and 5 saved gives (9-5)/2 = 2 steps, and an odd difference rounds
			// down.
			int numberToRemove = (getRowCount() - numberOfStrikes) / 2;
			for (int i = 0; i < numberToRemove; i++) {
				removeBothSides();
			}
			return;
		}
		if (numberOfStrikes > getRowCount()) {
			// Each addBothSides step widens both sides. Near a list end the window is clamped, so
			// a step can add fewer than two rows and the restored count can fall short of the
			// saved one.
			int numberToAdd = (numberOfStrikes - getRowCount()) / 2;
			for (int i = 0; i < numberToAdd; i++) {
				addBothSides();
			}
			return;
		}
    }

	/**
	 * Holds the side counts, the last computed window [low, strike, high] of list indices and the
	 * price it was computed for. getDisplayRange computes and stores a window, while
	 * getDisplayedRange only returns the stored one.
	 */
	private class DisplayRange {
		int numLower = 2;
		int numHigher = 2;
		/**
		 * Stays empty while the list is empty, and the add and remove methods refuse to act until
		 * a window exists.
		 */
		int[] displayRange = new int[0];
		Price lastTradedPrice = null;
		/**
		 * Set only by removeAll. Once set, the add methods refuse to act and updateDisplayRange
		 * adds no rows.
		 */
		boolean allRemoved = false;

		/**
		 * A negative count keeps its default of 2, and the upper count is raised to the lower one
		 * when it is smaller; for example, (3, 1) gives 3 below and 3 above, while (1, 3) stays 1
		 * and 3. The first window is computed with no price.
		 */
		public DisplayRange(int low, int high) {
			if (low >= 0) numLower = low;
			if (high >= 0) numHigher = (high > low) ? high : low;
			displayRange = getDisplayRange(null);
		}

		/**
		 * There is no upper limit here; getHighIndex clamps the window to the list end instead.
		 */
		boolean addHighEntry() {
			if(displayRange.length == 0 || allRemoved)
				return false;
			numHigher ++;
			return true;
		}
		
		boolean addLowEntry() {
			if(displayRange.length == 0 || allRemoved){
				return false;
			}
			numLower ++;
			return true;
		}

		/**
		 * The count floors at zero, and the result tells whether any entries remain above the
		 * strike.
		 */
		boolean removeHighEntry() {
			if(displayRange.length == 0){
				return false;
			}
			if (numHigher > 0) {	
				numHigher --;
				if (logger.isDebugEnabled()) {
					logger.debug("Entries above strike: " + numHigher);
				}
			}
			return numHigher > 0;
		}
		
		void removeAll(){
			numLower = 0;
			numHigher = 0;
			allRemoved = true;
		}
		
		boolean isAllRemoved(){
			return allRemoved;
		}

		boolean removeLowEntry() {
			if(displayRange.length == 0){
				return false;
			}
			if (numLower > 0) {
				numLower --;
				if (logger.isDebugEnabled()) {
					logger.debug("Entries below strike: " + numLower);
				}
			}	
			return numLower > 0;
		}

		
		int[] getDisplayedRange() {
			return displayRange;
		}
		
		Price getLastTradedPrice() {
			return lastTradedPrice;
		}
		
		/**
		 * The strike search is fresh when no window exists; otherwise it first checks the current
		 * strike. When the search gives -1 (null price or empty list), the window centres on count
		 * / 2 clamped to the list bounds. For example, count 10 with 2 below and 3 above gives [3,
		 * 5, 8].
		 */
		int[] getDisplayRange(Price lastTradedPrice) {
			this.lastTradedPrice = lastTradedPrice;
			int result = -1;
			if (displayRange.length == 0) {
				result = getStrikeIndex(lastTradedPrice);
			} else {
				result = getStrikeIndex(lastTradedPrice, displayRange[OptionsTableModel.STRIKE_INDEX]);
			}
			if (result == -1) {
				ListModel lm = getListModel();
				int count = lm.getSize();
				
				int midStrike = count / 2;
				if (count == 0) {
					displayRange = new int[0];
				} else {
					displayRange = new int[3];
					displayRange[OptionsTableModel.LOW_RANGE_INDEX] = 
							midStrike - numLower >= 0 ? midStrike - numLower : 0;
					displayRange[OptionsTableModel.STRIKE_INDEX] = midStrike;
					displayRange[OptionsTableModel.HIGH_RANGE_INDEX] = 
							midStrike + numHigher < count ? 
									midStrike + numHigher : count -1;
				}
			} else {
				displayRange = new int[3];
				displayRange[OptionsTableModel.LOW_RANGE_INDEX] = getLowIndex(result);
				displayRange[OptionsTableModel.STRIKE_INDEX] = result;
				displayRange[OptionsTableModel.HIGH_RANGE_INDEX] = getHighIndex(result);
			}

			return displayRange;
		}
	
		private int getHighIndex(int strikeIndex) {
			int count = getListModel().getSize(); 
			// Clamps to the last list index; for example, count 10, strike 8 and 3 above give 9.
			return strikeIndex + numHigher >= count ? count -1 : strikeIndex + numHigher;
		}
			
		private int getLowIndex(int strikeIndex) {
			// Clamps to zero; for example, strike 1 with 3 below gives 0.
			return strikeIndex - numLower < 0 ? 0 : strikeIndex - numLower;
		}

	
		/* 
		 * Search direction from lowest and upwards.
		 * Pick previous strike if it is closer to lastTradedPrice than 
		 * the current strike.
		 */
		private int getStrikeIndex(Price lastTradedPrice, int currentStrikeIndex) {
			// A negative hint means the search starts from index 0.
			if (currentStrikeIndex < 0)
				currentStrikeIndex = 0;
			ListModel listModel = getListModel();
			// -1 tells getDisplayRange to fall back to the middle index.
			if(listModel.getSize() <= 0 || lastTradedPrice == null){
				return -1;
			}
			
			Option option = (Option)listModel.getElementAt(currentStrikeIndex);
			// A null element yields index 0, not -1.
			if(option == null){
				return 0;
			}
			double optionsStrikeValue = option.getStrike();
			Price optionsStrikePrice = option.getPriceFormat().getPriceFor(optionsStrikeValue);
			double lastTradedValue = lastTradedPrice.getPrice();
			// If the hinted option's strike, formatted as a Price, equals the given Price, the
			// current strike is kept.
			if(optionsStrikePrice.equals(lastTradedPrice)){
				return currentStrikeIndex;
			}
			
			// Otherwise the search restarts at index 0 and walks up while the strike is below the
			// price, stopping at the last index, so it finds the nearest strike only when list
			// strikes ascend.
			currentStrikeIndex = 0;
			option = (Option)listModel.getElementAt(currentStrikeIndex);
			optionsStrikeValue = option.getStrike();
			optionsStrikePrice = option.getPriceFormat().getPriceFor(optionsStrikeValue);
			while(optionsStrikeValue < lastTradedValue && currentStrikeIndex < listModel.getSize() - 1){
				currentStrikeIndex++;
				option = (Option)listModel.getElementAt(currentStrikeIndex);
				if(option == null){
					return 0;
				}
				optionsStrikeValue = option.getStrike();
				optionsStrikePrice = option.getPriceFormat().getPriceFor(optionsStrikeValue);
			}
			
			//pick previous if closer to lastTradedValue.
			if(currentStrikeIndex > 0){
				// A tie keeps the higher strike. For example, with strikes 100, 105 and 110 and
				// price 103, the walk stops at 105 (index 1); |100-103| = 3 is not below |105-103|
				// = 2, so index 1 stays.
				double previousStrikeValue = ((Option)listModel.getElementAt(currentStrikeIndex - 1)).getStrike();
				if((Math.abs(previousStrikeValue - lastTradedValue) < Math.abs(optionsStrikeValue - lastTradedValue))){
					optionsStrikeValue = previousStrikeValue;
					currentStrikeIndex--;
				}
			}
			
			return currentStrikeIndex;
		}

		/* Searches from the lowest strike upwards */ 
		private int getStrikeIndex(Price lastTradedPrice) {
			return getStrikeIndex(lastTradedPrice, -1);
		}
	}	
	
	public TradeInitiator getLeftClickTradeInitiator(int row, int column) {
		// Depends only on the column and ignores the row; columns without an initiator give null.
		final ColumnInfo<TradeInitiator> info = getColumnInfo(column);
		return (TradeInitiator)info.leftClick;
	}
	
	public TradeInitiator getRightClickTradeInitiator(
			int rowIndex, int colIndex) {
		// No cell has a right-click trade initiator.
		return null;
	}
	
	protected int drillDown(int tableRowIndex) {
		// Returns 0 for every row.
		return 0;
	}
	
	/**
	 * Row listener that also follows the row option's partner.
	 */
	private class OptionTableRowListener extends TableRowListener {
		Option partner;
		public OptionTableRowListener(TableRowEntry entry) {
			super(OptionsTableModel.this, entry);

			Option o = (Option)tradable;
			// The partner is looked up after the base constructor. If getPartner throws, the error
			// is logged and partner stays null.
			try {
				partner = o.getPartner();
				register(partner);
			} catch(IOException e) {
				logger.error("Could not find partner", e);
			}
		}
		/**
		 * Each register of the row's tradable also registers the partner.
		 */
		protected void register(Tradable t) {
			super.register(t);
			super.register(partner);
		}
		
		/**
		 * Each deregister of the row's tradable also deregisters the partner.
		 */
		protected void deregister(Tradable t) {
			super.deregister(t);
			super.deregister(partner);
		}
		
		public void dispose() {
			super.dispose();
			// Deregisters the partner explicitly after base disposal.
			deregister(partner);
		}
		
	}
	
    /**
     * Compares each value published on the bus with the two references by identity. A match sets
     * that reference to null, so getATMIndex falls back to the underlying or returns -1. Other
     * values, and rows already shown, are left alone.
     */
    private class ExpiryDelegateListener implements Bus.Listener {
        public void grab(Object key, Object value) {
            if (value == underlying) {
            	underlying = null;
                logger.debug("Purged underlying from option table model: " + value + " (" + Integer.toHexString(value.hashCode()) + ")");
            } else if (value == deliveryMonth){
            	deliveryMonth = null;
                logger.debug("Purged delivery month from option table model: " + value + " (" + Integer.toHexString(value.hashCode()) + ")");            	
            }
        }
    }	

}
