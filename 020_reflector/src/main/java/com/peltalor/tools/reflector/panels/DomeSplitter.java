/*
 * Paints the strip between the two halves of the prices grid to show whether the market is normal,
 * inside or crossed. It listens for the model's start and current bid and offer changes and
 * recomputes the state from the start prices and the tradable's first two price levels. Each
 * change into inside or crossed starts a FlasherThread. That thread steps the shared flashMode
 * field and calls repaint. paintComponent reads flashMode and fills the whole area with either a
 * solid colour or one of four cyclic gradients.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.tools.reflector.RflrTool;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**A splitter which is used in the centre of the prices grid. The splitter is coloured and flashes
 * when the market is inside or crossed.
 */
public class DomeSplitter extends JComponent implements PropertyChangeListener, Disposable{
    

    /** Standard copyright string*/
    public static final String COPYRIGHT
        = "Copyright (c) Sample Systems Limited 2000-2005";
	 
	Polygon offerbutton = new Polygon();
	
	private RflrModel model;
	
	/**
	 * 0 paints the solid colour for marketState; 1 and 2 are the yellow gradient pair used while
	 * inside; 3, 4 and any other value use the red pair used while crossed.
	 */
	private int flashMode = 0;
	
	private enum Market {NORMAL, INSIDE_MKT, CROSS_MKT};
	
	private Market marketState = Market.NORMAL;
	
	private RflrTool tool;
	
	
	
	GradientPaint paint1;
	GradientPaint paint2;
	
	GradientPaint paint3;
	GradientPaint paint4;
	
	/**
	 * The size the gradients were last built for; both start at 0.
	 */
	int height, width;
	

	/**
	 * Keeps its own copy of the state it was started with, so a later change to the outer
	 * marketState does not switch its colours mid-flash.
	 */
	private class FlasherThread implements Runnable {
		
		private Market marketState;
		
		public FlasherThread(Market marketState) {
			this.marketState = marketState;
		}
		
		/**
		 * Each round sleeps twice, alternating between the two gradients of the pair. For example,
		 * 3 flashes at a 200 ms interval run about 1.2 s before flashMode returns to 0 and the
		 * solid colour is painted again.
		 */
		public void run() {
			try {
				for (int i = 0; i < tool.getNumberOfFlashes(); i++) {
					flashMode = marketState == Market.INSIDE_MKT ? 1:3;
					Thread.sleep(tool.getFlashInterval());
					repaint();
					flashMode = marketState == Market.INSIDE_MKT ? 2:4;
					Thread.sleep(tool.getFlashInterval());
					repaint();
				}
				flashMode = 0;
				repaint();
			} catch (InterruptedException e) {
			}
		}		
	}
	
	/**Constructs an instance of <code>DomeSplitter</code>. */
	public DomeSplitter(RflrTool tool, RflrModel model) {
		this.model =model;
		model.addPropertyChangeListener("START_BID_CHANGE", this);
		model.addPropertyChangeListener("START_OFFER_CHANGE", this);
		model.addPropertyChangeListener("BID_CHANGE", this);
		model.addPropertyChangeListener("OFFER_CHANGE", this);
		this.tool = tool;
		this.setOpaque(true);
		
	}
	
	private void createGradientPaint() {
		
		Rectangle rect = getBounds();
		// Gradients depend on the component size, so they are rebuilt only when the bounds change.
		if (rect.width == width && rect.height == height) {
			return;
		}
		
		width = rect.width;
		height = rect.height;
		
		paint1 = new GradientPaint(
				0,
				0,Color.YELLOW,
				rect.width, rect.height, Color.BLACK,true); 

		// Same colours as paint1 with the direction reversed, so alternating paint1 and paint2
		// makes the yellow appear to swap corners.
		paint2 = new GradientPaint(
				rect.width,
				rect.height,Color.YELLOW,
				0, 0, Color.BLACK,true);
		
		paint3 = new GradientPaint(
				0,
				0,Color.RED,
				rect.width, rect.height, Color.BLACK,true); 

		paint4 = new GradientPaint(
				rect.width,
				rect.height,Color.RED,
				0, 0, Color.BLACK,true);

	}
	
	public void paintComponent(Graphics g) {
		Rectangle rect = getBounds();
		createGradientPaint();
		Graphics2D g2 = (Graphics2D)g;
		if (flashMode == 0) {
			// With no flash running, NORMAL falls back to the component background.
			g.setColor(marketState == Market.INSIDE_MKT ? Color.YELLOW :
				marketState == Market.CROSS_MKT ? Color.RED : getBackground());
		} else if (flashMode == 1) {
			g2.setPaint(paint1);
		} else if (flashMode == 2) {
			g2.setPaint(paint2);
		} else  if (flashMode == 3) {
			g2.setPaint(paint3);
		} else {
			g2.setPaint(paint4);			
		}
		
		g.fillRect(0, 0, rect.width, rect.height);
	}
	
	public void dispose() {
		model.removePropertyChangeListener("START_BID_CHANGE", this);
		model.removePropertyChangeListener("START_OFFER_CHANGE", this);
		model.removePropertyChangeListener("BID_CHANGE", this);
		model.removePropertyChangeListener("OFFER_CHANGE", this);
		
	}
	
	public void priceChange(PriceEvent evt) {
	}
	
	private void checkInsideMarket() {
		Market result = getMarketState();
		if (result != marketState) {
			marketState = result;
			// A flasher starts only on a transition into inside or crossed; a return to NORMAL
			// only repaints.
			if (marketState != Market.NORMAL) {
				Thread t = new Thread(new FlasherThread(marketState), "Reflector split flasher");
				t.start();
			}
			repaint();
		}
	}
	
	private Market getMarketState() {
		Price bid = model.getStartBidPrice();
		Price offer = model.getStartOfferPrice();
		if (bid == null || offer == null) {
			return Market.NORMAL;
		}
		// An offer more than one offset away from the bid counts as inside. For example, an offset
		// of 2 gives INSIDE_MKT, while 1 or less goes on to the cross check.
		if (offer.getPriceOffset(bid) > 1) {
			return Market.INSIDE_MKT;
		} else {
			if (model.getTradable() != null) {
				Price bidPrice = model.getTradable().getPrice(0);
				Price offerPrice = model.getTradable().getPrice(1);
				// The market is crossed when the level-1 price is at or below the level-0 price
				// and still has volume.
				if (bidPrice != null && offerPrice != null && offerPrice.getPrice() <= bidPrice.getPrice() &&
						offerPrice.getVolume() != 0) {
					return Market.CROSS_MKT;
				}
			}
			return Market.NORMAL;
		}
	}
	
	/**
	 * Catches property change events for the starting and current bid and offer prices and
	 * re-evaluates whether the market is inside or crossed.
	 * @param evt the instance of PropertyChangeEvent that identifies the price changing.
	 */
	public void
	propertyChange(PropertyChangeEvent evt) {
		String property = evt.getPropertyName();
		// Current bid or offer changes are acted on only when a start price is missing or the
		// start prices are exactly one apart. Start price changes always re-evaluate.
		if (property.equals("BID_CHANGE") || property.equalsIgnoreCase("OFFER_CHANGE")) {
			Price startBid = model.getStartBidPrice();
			Price startOffer = model.getStartOfferPrice();
			if (startBid != null && startOffer != null &&
					startOffer.getPriceOffset(startBid) != 1) {
				return;
			}
		}
		checkInsideMarket();
	}
    
}
