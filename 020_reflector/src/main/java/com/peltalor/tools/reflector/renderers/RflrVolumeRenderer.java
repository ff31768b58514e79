/*
 * Paints a volume cell, which is split into a volume half and a held-price half when the holder
 * carries a hold price, with fonts shrunk to fit. Anchor cells get a centred marker. setValue
 * stores the VolumeHolder that both paint and getBackground read, and priceSide picks which half
 * the price takes.
 */
package com.peltalor.tools.reflector.renderers;

import com.peltalor.swingext.grid.ExtendedCellRenderer;
import com.peltalor.tools.reflector.RflrTool;
import com.peltalor.tools.reflector.model.VolumeHolder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

import javax.swing.JTable;

public class RflrVolumeRenderer extends ExtendedCellRenderer {
	public static final String COPYRIGHT = "Copyright (c) Example Trading Limited 2000-2005";
	/**
	 * Holder for the cell being painted; null makes paint fill the cell blank.
	 */
	private VolumeHolder volume;
	/**
	 * Compared only with PRICES_ON_THE_RIGHT; any other value places prices on the left.
	 */
	private int priceSide;

	public static final int PRICES_ON_THE_LEFT = 0;
	public static final int PRICES_ON_THE_RIGHT = 1;

	private static final int VOLUME_MARGIN = 1;

	/**
	 * Floor for reduceFont in this renderer.
	 */
	private int minFontSize = 10;
	
	public RflrVolumeRenderer(int priceSide) {
		super();
		this.priceSide = priceSide;
	}

	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setFont(getFont());
		dim = getSize(dim);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        String strPrice = null;
        Rectangle volRect = new Rectangle(0, 0, dim.width, dim.height);
		Rectangle priceRect = null;

		// An empty cell is filled with unselectedBackground and nothing is drawn on it.
		if (volume == null) {
			g.setColor(unselectedBackground);
			g.fillRect(0, 0, dim.width, dim.height);
			return;
		}

		String volumeString = Integer.toString(volume.getVolume());

		if (volume.getHoldPrice() != null) {
			strPrice = volume.getHoldPriceAsString();
		}

		// Uses integer halves of the width. With PRICES_ON_THE_RIGHT the volume takes the left
		// half; otherwise the volume moves to the right half and the price takes the left.
		if (strPrice != null) {
			if (priceSide == PRICES_ON_THE_RIGHT) {
				volRect.width = dim.width / 2;
				priceRect = new Rectangle(dim.width / 2, 0, dim.width / 2, dim.height);
			} else {
				volRect.width = volRect.x = dim.width / 2;
				priceRect = new Rectangle(0, 0, dim.width / 2, dim.height);
			}
		}

		// A zero volume shows no text, and implied volumes get a trailing asterisk.
		if (volume.getVolume() == 0) {
			volumeString = null;
		}
		if (volume.isImplied()) {
			volumeString = volumeString + "*";
		}
		if (priceRect == null) {
			// Without a price the volume uses the whole cell, and any font shrink is copied back
			// to the component.
			drawTextInRectangle(g2, volRect, volumeString, getBackground(), getForeground(), false);
			super.setFont(g2.getFont());
		} else {
			// The price is drawn black on white. The saved font is then restored so that the
			// volume text does not inherit the font the price shrink left on the Graphics when its
			// own measurement needs no shrink.
			Font prevFont = g2.getFont();
			if (strPrice.length() == 0) {
				strPrice = null;
			}
			drawTextInRectangle(g2, priceRect, strPrice, Color.WHITE, Color.BLACK, false);
			g2.setFont(prevFont);
			drawTextInRectangle(g2, volRect, volumeString, getBackground(), getForeground(), true);
		}

		// The marker is 8 pixels across and centred in the cell: a valid anchor gets a yellow dot
		// with a black outline, and an invalid one gets a red cross drawn over a wider white cross
		// for contrast.
		if (volume.isAnchor()) {
			if (volume.isAnchorValid()) {
				g2.setColor(Color.yellow);
				g2.fillArc((dim.width / 2) - 4, (dim.height / 2) - 4, 8, 8, 0, 360);
				g2.setColor(Color.black);
				g2.drawArc((dim.width / 2) - 4, (dim.height / 2) - 4, 8, 8, 0, 360);
			} else {
				g2.setColor(Color.white);
				g2.setStroke(new BasicStroke(5.0f));
				g2.drawLine((dim.width / 2) - 4, (dim.height / 2) - 4, (dim.width / 2) + 4, (dim.height / 2) + 4);
				g2.drawLine((dim.width / 2) + 4, (dim.height / 2) - 4, (dim.width / 2) - 4, (dim.height / 2) + 4);
				g2.setColor(Color.red);
				g2.setStroke(new BasicStroke(3.0f));
				g2.drawLine((dim.width / 2) - 4, (dim.height / 2) - 4, (dim.width / 2) + 4, (dim.height / 2) + 4);
				g2.drawLine((dim.width / 2) + 4, (dim.height / 2) - 4, (dim.width / 2) - 4, (dim.height / 2) + 4);
			}
		}
	}

    /**
     * For nariyuki-market holders, the over, under and nariyuki volume backgrounds are checked in
     * that order; otherwise the inherited background is used.
     */
    public Color getBackground() {
        if (volume != null && volume.isNariyukiMarket()) {
            if (volume.isOverVolume()) {
                return RflrTool.OVER_PRICE_BACKGROUND.getColor();
            } else if (volume.isUnderVolume()) {
                return RflrTool.UNDER_PRICE_BACKGROUND.getColor();
            } else
            if (volume.isNariyukiVolume()) {
                return RflrTool.NARIYUKI_BACKGROUND.getColor();
            }
        }
        return super.getBackground();
    }

    /**
     * Fills bg, then centres the text using the shrunk bounds. If the text is still wider than the
     * rectangle, it is right-aligned, or, when blankIfNotFit is set, the rectangle is covered with
     * yellow and black stripes repeating every 3 pixels vertically and no text is drawn.
     */
    private void drawTextInRectangle(Graphics2D g, Rectangle rect, String text, Color bg, Color fg, boolean blankIfNotFit) {
		g.setPaint(bg);
		g.fillRect(rect.x, rect.y, rect.width, rect.height);
		g.setPaint(fg);
		if (text != null) {
			Rectangle2D bounds = reduceFont(getFont(), text, rect.width, rect.height, g);
			int x = rect.x + (rect.width - bounds.getBounds().width) / 2;
			int y = rect.y + (rect.height + bounds.getBounds().height) / 2;
			if (bounds.getWidth() > rect.getWidth()) {
				if (blankIfNotFit) {
					Paint p = new GradientPaint(0, 0, Color.YELLOW, 0, 3, Color.BLACK, true);
					g.setPaint(p);
					g.fillRect(rect.x, rect.y, rect.width, rect.height);
					return;
				}
				x = rect.x + rect.width - bounds.getBounds().width;
			}
			g.drawString(text, x, y);
		}
	}

	protected void setAttributes(JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.setAttributes(tbl, value, isSelected, hasFocus, row, column);
	}

	/**
	 * A null value clears the volume; other values that are not a VolumeHolder leave the previous
	 * volume in place.
	 */
	protected void setValue(Object value) {
		if (value instanceof VolumeHolder) {
			volume = (VolumeHolder) value;
		} else if (value == null) {
			volume = null;
		}
	}

	/**
	 * Same shrink loop as the price renderer, but with only 2 pixels of slack and minFontSize as
	 * the floor; returns bounds that may still exceed the rectangle.
	 */
	private Rectangle2D reduceFont(Font font, String txt, int width, int height, Graphics2D g) {
		int size = font.getSize(); // Start at default size for column.
		Font smallerFont = font;
		FontRenderContext frc = g.getFontRenderContext();
		TextLayout tl = new TextLayout(txt, smallerFont, frc);
		Rectangle2D rect = tl.getBounds();
		// Keep reducing font size till string fits in the given dimensions, or the minimum is reached.
		while ((rect.getHeight() > height - 2 || rect.getWidth() > width - 2) && size > minFontSize) {
			int style = font.getStyle();
			smallerFont = font.deriveFont(style, --size);
			tl = new TextLayout(txt, smallerFont, frc);
			rect = tl.getBounds();
		}
		if (font != smallerFont) {
			g.setFont(smallerFont);
		}
		return rect;
	}

	/**
	 * Sets only the component font; paint takes the starting size for each cell from it.
	 */
	public void adjustFont(Font font) {
		super.setFont(font);
	}

    /**
     * Any value other than PRICES_ON_THE_RIGHT puts prices on the left on the next paint.
     */
    public void setPriceSide(int pricesOnTheRight) {
        this.priceSide = pricesOnTheRight;
    }
}
