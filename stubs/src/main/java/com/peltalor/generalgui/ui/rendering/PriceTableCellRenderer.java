// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

import java.awt.Graphics;

import javax.swing.SwingConstants;

import com.peltalor.api.FractionalPrice;
import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.settings.GUISettings;

/**
 * Renders a price in the user's price format (fractions when the display settings ask for them),
 * right aligned. The two-line variant leaves room for a second line; the single-line instance is
 * shared.
 */
public class PriceTableCellRenderer extends InsetCellRenderer {
	private static PriceTableCellRenderer singleLineInstance;

	/** The value when it is a fractional price (painted as whole part and fraction). */
	protected FractionalPrice fractionalPrice;
	protected boolean isLeftToRight = true;
	private final boolean twoLine;

	public PriceTableCellRenderer() {
		this(false);
	}

	public PriceTableCellRenderer(boolean twoLine) {
		this.twoLine = twoLine;
		alignment = getDefaultAlignment();
	}

	/** A shared single-line renderer. */
	public static synchronized PriceTableCellRenderer getSingleLineInstance() {
		if (singleLineInstance == null) singleLineInstance = new PriceTableCellRenderer(false);
		return singleLineInstance;
	}

	public boolean isTwoLine() {
		return twoLine;
	}

	protected int getDefaultAlignment() {
		return SwingConstants.TRAILING;
	}

	protected void setValue(Object value) {
		isLeftToRight = getComponentOrientation().isLeftToRight();
		fractionalPrice = null;
		if (value instanceof Price) {
			Price p = (Price) value;
			boolean fractional = GUISettings.getDisplaySettings().getFractionalPricesRequired();
			if (fractional && p instanceof FractionalPrice) fractionalPrice = (FractionalPrice) p;
			setText(p.getStringValue(fractional, GUISettings.getDisplaySettings().getLCDFractionalPricesRequired()));
		} else {
			super.setValue(value);
		}
	}

	public void paint(Graphics g) {
		paintComponent(g);
	}

	/** Paints background and price text. */
	public void paintComponent(Graphics g) {
		paintText(g);
	}
}
