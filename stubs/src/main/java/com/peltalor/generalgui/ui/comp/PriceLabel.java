// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import com.peltalor.api.Price;

/** A label showing a price in the user's price display format. */
public class PriceLabel extends JLabel {
	private Price price;
	private int ticksPerPoint;

	public PriceLabel() {
		super("", SwingConstants.RIGHT);
	}

	public PriceLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
	}

	/**
	 * Shows a price (a Price), or a ready text (a String); null clears the label.
	 */
	public void setPrice(Object priceOrText) {
		if (priceOrText instanceof Price) {
			setPrice((Price) priceOrText, ticksPerPoint);
		} else {
			price = null;
			setText(priceOrText == null ? "" : priceOrText.toString());
		}
	}

	/** Shows the price; ticksPerPoint is the tradable's tick count per point (0: not known). */
	public void setPrice(Price price, int ticksPerPoint) {
		this.price = price;
		this.ticksPerPoint = ticksPerPoint;
		setText(PriceSpinnerWithBigButtons.format(price));
	}

	public Price getPrice() {
		return price;
	}

	public int getTicksPerPoint() {
		return ticksPerPoint;
	}

	/** Nothing to release; kept for the callers. */
	public void dispose() {
	}
}
