/*
 * Feeds a market indicator with five markers whose positions are counted in ticks against the
 * model's start bid and start offer. reset takes a snapshot of those start prices, with the bid
 * moved by addTicks(1), and stores their midpoint. The markers compare that snapshot with the
 * model's current start prices to draw the inside-market box, the rise and fall arrows and the
 * vanished areas. Property changes from the model and the reflector tool drive resets, and every
 * change ends in a ChangeEvent to the registered listeners.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.tools.reflector.RflrTool;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Market indicator model for the reflector
 */
public class RflrMarketIndicatorModel implements MarketIndicatorModel, PropertyChangeListener, Disposable {

	private EventListenerList listenerList;
	
	private double midPrice;
	
	private Price bidPrice, offerPrice;
	
	private InsideMarketMarker insideMarketMarker;
	private RaisingMarker raisingMarker;
	private FallingMarker fallingMarker;
	private VanishMarker upMarker, downMarker;
	
	private RflrModel model;
	
	
	/**
	 * Constructor
	 */ 
	public RflrMarketIndicatorModel(RflrModel model) {
		this.model = model;
		this.model.addPropertyChangeListener(this);
		this.model.getReflectorTool().addPropertyChangeListener(this);
		
		this.reset();
		
		insideMarketMarker = new InsideMarketMarker();
		raisingMarker = new RaisingMarker();
		fallingMarker = new FallingMarker();
		upMarker = new VanishMarker(false);
		downMarker = new VanishMarker(true);
	}
	
	public void reset() {
		// When either start price is null, the snapshot is cleared, which hides the inside-market
		// box, and midPrice keeps its old value. Listeners are notified in both cases.
		if (model.getStartBidPrice() == null || model.getStartOfferPrice() == null) {
			bidPrice = null;
			offerPrice = null;
		}	
		else {
			bidPrice = model.getStartBidPrice().addTicks(1);
			offerPrice = model.getStartOfferPrice().getClone();
			
			midPrice = (bidPrice.getPrice() + offerPrice.getPrice())/2;
		}

		fireStateChanged();
	}
	
	public void resetAll() {
		RflrTool tool = model.getReflectorTool();
		tool.resetAllIndicator();
	}
	
	
	/**
	 * <p>This is the interface method for MarketIndicatorModel. Note that it assumes a 
	 * constant number of markers.
	 */
	public int getMarkerCount() {
		return 5;
	}
	
	
	/**
	 * <p>This is the interface method for MarketIndicatorModel.
	 */
	public Marker getMarker(int i) {
		// Indexes 0 to 4 map to the five markers counted by getMarkerCount; any other index yields
		// null.
		if (i==0)
			return insideMarketMarker;
		else 
		if (i==1)
			return raisingMarker;
		else
		if (i==2)
			return fallingMarker;
		else
		if (i==3)
			return upMarker;
		else
		if (i==4)
			return downMarker;
			
		else
			return null;
	}
	
	
	/**
	 * <p>This is the interface method for MarketIndicatorModel.
	 */
	public double getMaxValue() {
		// The scale runs from minus the lower table's row count up to the upper table's row count.
		return model.getUpperTableModel().getRowCount();
	}

	/**
	 * <p>This is the interface method for MarketIndicatorModel.
	 */
	public double getMinValue() {
		return -model.getLowerTableModel().getRowCount();
	}
	
	
	/**
	 * Converts a price to ticks. Above the start offer it is the positive tick distance from the
	 * offer; at or below the start bid it is the tick distance from the bid minus one; anything in
	 * between is 0. With bid 100, offer 101 and tick 0.5, value 102 gives 2, 100 gives -1, 99
	 * gives -3 and 100.5 gives 0. Missing start prices also give 0.
	 */
	private double getLocationOfValue(double value) {
		
		Price offer = model.getStartOfferPrice();
		Price bid = model.getStartBidPrice();
		if (bid == null || offer == null)
			return 0;
		Tradable tradable = model.getTradable();
		
		if (value > offer.getPrice())
			return (value - offer.getPrice())/PriceUtils.getTickSize(tradable);
		else 
			if (value <= bid.getPrice())
				return (value - bid.getPrice())/PriceUtils.getTickSize(tradable) - 1;
			else 
				return 0;
	}
	
	
	
	/**
	 * <p>This is the interface method for PropertyChangeListener. 
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("MARKET_INDICATOR_RESET")) 
			reset();
		// The reset after TRADABLE_UPDDATED runs 200 ms later on a new java.util.Timer thread, not
		// on the thread that delivered the event.
		if (evt.getPropertyName().equals("TRADABLE_UPDDATED")) {
			//Reset after a short delay
			java.util.Timer t = new java.util.Timer();
			t.schedule(new MyTimerTask(), 200);
		}
 
		
		// Any event triggers a reset while the snapshot is missing, so the box appears as soon as
		// both start prices exist. The closing fireStateChanged then notifies listeners even for
		// events that changed nothing.
		if(!insideMarketMarker.isVisible())
			reset();
		
		fireStateChanged();
	}
	
	
	
	/** 
	 * <p>Method to implement com.peltalor.util.Disposable interface
	 */
	public void dispose() {
		model.removePropertyChangeListener(this);
		model.getReflectorTool().removePropertyChangeListener(this);
	}
	
	
	//MAIN MARKERS
	private class InsideMarketMarker implements Marker {
		public double getStartPosition() {
			return getLocationOfValue(bidPrice.getPrice());
		}
	
		public double getEndPosition() {
			return getLocationOfValue(offerPrice.getPrice());
		}
	
		public MarkerType getType() {
			return MarkerType.BOX;
		}
		
		public boolean isVisible() {
			return (bidPrice != null && offerPrice != null);
		}
	
		public String getTooltip() {
			return "";
		}
		public String getText() {
			return "";
		}
	}
	
	public void addChangeListener(ChangeListener l) {
		// The listener list is created lazily; fireStateChanged does nothing until a listener has
		// been added.
		if (listenerList == null) 
			listenerList = new EventListenerList();
		listenerList.add(ChangeListener.class, l);
	}


	public void removeChangeListener(ChangeListener l) {
		if (listenerList != null)
			listenerList.remove(ChangeListener.class, l);
	}


	protected void fireStateChanged() {
		if (listenerList != null) {
			ChangeEvent evt = new ChangeEvent(this);
			EventListener[] listeners = listenerList.getListeners(ChangeListener.class);
			for (EventListener listener: listeners)
				((ChangeListener)listener).stateChanged(evt);
		}	
	}

	class MyTimerTask extends TimerTask {
	    public void run() {
	    	reset();
	    }
	}
	
	
	private class RaisingMarker implements Marker {
		public double getStartPosition() {
			return getLocationOfValue(midPrice);
		}
		
		public double getEndPosition() {
			return 0;
		}

		public MarkerType getType() {
			return MarkerType.ARROW_RAISE;
		}
		
		public boolean isVisible() {
			// Shown when the snapshot midpoint lies at or below the current start bid. With start
			// bid 101, offer 102 and tick 0.5, a midPrice of 100.5 gives (100.5-101)/0.5-1 = -2,
			// and the text reads +2.
			return (getStartPosition() < 0);
		}
		
		public String getTooltip() {
			return null;
		}
		
		public String getText() {
			return "+" + (int)(0.5 - getLocationOfValue(midPrice));
		}
	}
	
	
	private class FallingMarker implements Marker {
		public double getStartPosition() {
			return getLocationOfValue(midPrice);
		}

		public double getEndPosition() {
			return 0;
		}

		public MarkerType getType() {
			return MarkerType.ARROW_FALL;
		}
		
		public boolean isVisible() {
			// Visible for locations above 0.99999, that is, from one tick above the current start
			// offer. The text rounds the location half up, so 2.4 shows as -2.
			return (getStartPosition() > 0.99999);
		}
		
		public String getTooltip() {
			return null;
		}
		
		public String getText() {
			return "-" + (int)(getLocationOfValue(midPrice)+0.5);
		}
	}
	
	
	private class VanishMarker implements Marker {
		private boolean bid;
		
		VanishMarker(boolean bid) {
			this.bid = bid;
		}
		
		public double getStartPosition() {
			return 0;
		}
	
		/**
		 * For the bid side, the snapshot bid moved by addTicks(-1) is set against the current
		 * start bid; for the offer side, the snapshot offer is set against the current start
		 * offer. The result is the negated getPriceOffset, or 0 when the current start price is
		 * missing.
		 */
		public double getEndPosition() {
			Price refPrice;
			Price currentPrice;
			if (bid) {
				refPrice = bidPrice.addTicks(-1);
				currentPrice = model.getStartBidPrice();
			}
			else {
				refPrice = offerPrice; 
				currentPrice = model.getStartOfferPrice();
			}	
	
			if (currentPrice == null || refPrice == null)
				return 0;
			else
				return -refPrice.getPriceOffset(currentPrice);
		}
		
		public MarkerType getType() {
			return MarkerType.AREA_VANISHED;
		}
		
		public boolean isVisible() {
			// Visible while the snapshot price lies above the current start bid and at or below
			// the current start offer, or while a start price is missing, since getLocationOfValue
			// returns 0 in all these cases.
			if (bid && bidPrice != null)
				return (getLocationOfValue(bidPrice.getPrice()) == 0);
			if (!bid && offerPrice != null)
				return (getLocationOfValue(offerPrice.getPrice()) == 0);
			else
				return false;
		}
		
		public String getTooltip() {
			return null;
		}
		
		public String getText() {
			return null;
		}
	}


}
