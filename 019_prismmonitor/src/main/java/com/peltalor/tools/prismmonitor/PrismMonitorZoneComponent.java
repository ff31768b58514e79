/*
 * A label that shows an order's absolute distance, with an icon for stopped, hot zone or cold
 * zone. It listens to the order's "state" property and to its distance object. setOrder and
 * dispose add and remove these listeners, so dispose must run before the label is dropped.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.api.PrismOrder;
import com.peltalor.api.prism.TradeDistance;
import com.peltalor.swingext.ImageManager;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class PrismMonitorZoneComponent extends JLabel
								implements PropertyChangeListener, Disposable {

	private static final ImageIcon COLD_ZONE_ICON = new ImageIcon(ImageManager.getImage(PrismMonitorZoneComponent.class, "/com/peltalor/generalgui/images/snow.png"));
	private static final ImageIcon HOT_ZONE_ICON = new ImageIcon(ImageManager.getImage(PrismMonitorZoneComponent.class, "/com/peltalor/generalgui/images/hot_flame.png"));
	private static final ImageIcon PRISM_STOPPED_ICON = new ImageIcon(ImageManager.getImage(PrismMonitorZoneComponent.class, "/com/peltalor/generalgui/images/stop.png"));
	
	private PrismOrder prismOrder;
	
	public PrismMonitorZoneComponent() {
		this(null);
	}
	
	public PrismMonitorZoneComponent(PrismOrder order) {
		setHorizontalTextPosition(TRAILING);
		setIconTextGap(2);
		setOrder(order);
	}
	
	public void setOrder(PrismOrder order) {
		// Unregisters from the previous order first, so the label never listens to two orders at
		// once.
		dispose();
		this.prismOrder = order;
		
		if (prismOrder != null) {
			prismOrder.addPropertyChangeListener("state", this);
			prismOrder.getDistance().addPropertyChangeListener(this);
		}
		
		update();
	}

	@Override
	public void dispose() {
		if (prismOrder != null) {
			prismOrder.removePropertyChangeListener("state", this);
			prismOrder.getDistance().removePropertyChangeListener(this);
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		// A state event triggers a refresh only when the new state is stopped; other state changes
		// show up on the next "DC" or "HZ" event.
		if (("state".equals(name) && isPrismStopped())
				|| "DC".equals(name)
				|| "HZ".equals(name)) {
			update();
		}
	}

	private String getDistance() {
		String td = "";
		if (prismOrder != null) {
			TradeDistance tdv = prismOrder.getDistance();
			if (tdv != null && tdv.getDistance() != null) {
				// The sign is dropped, so -7 shows as 7; a missing distance gives empty text.
				td = Integer.toString(Math.abs(tdv.getDistance().intValue()));
			}
		}
		return td; 
	}
	
	private boolean isInHotZone() {
		boolean value = false;
		if (prismOrder != null) {
			TradeDistance tdv = prismOrder.getDistance();
			// The hot zone is inclusive: with a size of 5, distances from -5 to 5 count as hot.
			value = tdv != null && tdv.getDistance() != null && Math.abs(tdv.getDistance().intValue()) <= prismOrder.getOrderInfo().getHotZoneSize();
		}
		return value;
	}
	
	private boolean isPrismStopped() {
		// 21 is the stopped order state
		return prismOrder != null && prismOrder.getOrderInfo().getOrderState() == 21;
	}
	
	private void update() {
		setText(getDistance());
		
		Icon ic = null;
		if (prismOrder != null) {
			// Stopped takes precedence over the zone; with no order there is neither text nor
			// icon.
			if (isPrismStopped()) {
				ic = PRISM_STOPPED_ICON;
			} else if (isInHotZone()) {
				ic = HOT_ZONE_ICON;
			} else {
				ic = COLD_ZONE_ICON;
			}
		}
		setIcon(ic);
	}
}
